/*
 * Holds a user name and password for a CCI connection request, given either through the
 * two-argument constructor or the setters; both stay null until set.
 */
package com.evlavel.eis.cci;

import java.io.Serializable;

import javax.resource.cci.ConnectionSpec;

/**
 * EISConnectionSpec holds the logon of a connection: user name and password.
 */
public class EISConnectionSpec implements ConnectionSpec, Serializable {

  private String userName = null;
  private String password = null;

  /**
   * The no-argument constructor lets a spec be created empty and filled later through its setters.
   */
  public EISConnectionSpec() {
  }

  public EISConnectionSpec(String userName, String password) {
    this.userName = userName;
    this.password = password;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return userName;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPassword() {
    return password;
  }
}
