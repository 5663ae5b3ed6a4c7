/*
 * Base for an adapter's connection request info. Subclasses store the logon and the connection
 * spec, while this class keeps five pool settings. Each pool setting is an Integer that stays null
 * until set, so a null value means not given, as distinct from zero.
 */
package com.evlavel.eis.spi;

import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;

/**
 * EISConnectionRequestInfo is the connection request information of an adapter:
 * the logon of its connections and the settings of their pool.
 */
public abstract class EISConnectionRequestInfo implements ConnectionRequestInfo {

  /**
   * Boxed rather than int, so callers must check for null before unboxing.
   */
  private Integer initialCount = null;
  private Integer maximumCount = null;
  private Integer incrementCount = null;
  private Integer shrinkMinutes = null;
  private Integer shrinkCount = null;

  public abstract void setUserName(String userName);

  public abstract String getUserName();

  public abstract void setPassword(String password);

  public abstract String getPassword();

  /**
   * Subclasses decide how the connection spec and the separate user name and password setters
   * relate.
   */
  public abstract void setConnectionSpec(ConnectionSpec cSpec);

  public abstract ConnectionSpec getConnectionSpec();

  /**
   * @return a copy of this request info, with the same logon
   */
  public abstract EISConnectionRequestInfo getClonedObject();

  public Integer getInitialCount() {
    return initialCount;
  }

  public void setInitialCount(Integer initialCount) {
    this.initialCount = initialCount;
  }

  public Integer getMaximumCount() {
    return maximumCount;
  }

  public void setMaximumCount(Integer maximumCount) {
    this.maximumCount = maximumCount;
  }

  public Integer getIncrementCount() {
    return incrementCount;
  }

  public void setIncrementCount(Integer incrementCount) {
    this.incrementCount = incrementCount;
  }

  public Integer getShrinkMinutes() {
    return shrinkMinutes;
  }

  public void setShrinkMinutes(Integer shrinkMinutes) {
    this.shrinkMinutes = shrinkMinutes;
  }

  public Integer getShrinkCount() {
    return shrinkCount;
  }

  public void setShrinkCount(Integer shrinkCount) {
    this.shrinkCount = shrinkCount;
  }
}
