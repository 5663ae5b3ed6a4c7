package com.evlavel.ra.siebel.eai.descriptor;

import java.io.Serializable;

import javax.resource.cci.ConnectionSpec;

/**
  * SiebelRepositorySpec implementation
  *
  */
public class SiebelRepositorySpec implements ConnectionSpec, Serializable
  {
  private String userName = null;
  private String password = null;
  private String databaseType = null;
  private String connectString = null;

  /**
   * default constructor
   */
  public SiebelRepositorySpec()
    {
    }

  /**
   * constructor with userName, password, databaseType, connectString
   * @param userName
   * @param password
   * @param dbType
   * @param connectString
   */
  public SiebelRepositorySpec(String userName, String password, String dbType, String connectString)
    {
    this.userName = userName;
    this.password = password;
    this.databaseType = dbType;
    this.connectString = connectString;
    }

  /**
   * set userName
   * @param userName
   */
  public void setUserName(String userName)
    {
    this.userName = userName;
    }

  /**
   * return userName
   * @return String
   */
  public String getUserName()
    {
    return userName;
    }

/**
 * set password
 * @param password
 */
  public void setPassword(String password)
    {
    this.password = password;
    }

/**
 * return password
 * @return String
 */
  public String getPassword()
    {
    return password;
    }


  /**
   * set database type
   * @param databaseType
   */
  public void setDatabaseType(String databaseType)
    {
    this.databaseType = databaseType;
    }

/**
 * return database type
 * @return String
 */
  public String getDatabaseType()
    {
    return databaseType;
    }

/**
 * set connectString
 * @param connectString
 */
  public void setConnectString(String connectString)
    {
    this.connectString = connectString;
    }

/**
 * get connectString
 * @return String
 */
  public String getConnectString()
    {
    return connectString;
    }

  /**
   * toString
   * @return String
   */
  public String toString()
    {
    return "SiebelRepositorySpec(userName=" + userName +", password=" + password + ", databaseType=" + databaseType +", connectString=" + connectString + ")";
    }
  }
