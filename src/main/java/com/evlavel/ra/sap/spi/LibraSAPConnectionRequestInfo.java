package com.evlavel.ra.sap.spi;

import javax.resource.cci.ConnectionSpec;

/**
 * This interface contains commonly used attributes for SAP connection instance
 * like username, password. Through this interface, it is possible to
 * set/get attributes associated with a <code>Connection</code> instance.
 * 
 */
public interface LibraSAPConnectionRequestInfo {

 /**
  * Set the user name for this ConnectionRequestInfo.
  * 
  * @param userName
  *            User identifier.
  */
 public void setUserName(String userName);

 /**
  * Returns user name for this ConnectionRequestInfo.
  * 
  * @return UserName associated with this <code>ConnectionRequestInfo</code>
  */
 public String getUserName();

 /**
  * Set password for this ConnectionRequestInfo.
  * 
  * @param password
  *            Password associated with this <code>ConnectionRequestInfo</code>
  */
 public void setPassword(String password);

 /**
  * Returns password for this ConnectionRequestInfo.
  * 
  * @return Password.
  */
 public String getPassword();

 /**
  * Set the client for this ConnectionRequestInfo.
  * 
  * @param client
  *            SAP client.
  */
 public void setClient(String client);

 /**
  * Returns client for this ConnectionRequestInfo.
  * 
  * @return Client associated with this <code>ConnectionRequestInfo</code>
  */
 public String getClient();

 /**
  * Set language for this ConnectionRequestInfo.
  * 
  * @param language
  *            Logon language.
  */
 public void setLanguage(String language);

 /**
  * Returns language for this ConnectionRequestInfo.
  * 
  * @return Language associated with this <code>ConnectionRequestInfo</code>
  */
 public String getLanguage();

 /**
  * Set Server name for this ConnectionRequestInfo.
  * 
  * @param server
  *            Name of application server.
  */
 public void setServer(String server);

 /**
  * Returns name of application server.
  * 
  * @return Name of application server.
  */
 public String getServer();

 /**
  * Set System Number for this ConnectionRequestInfo.
  * 
  * @param systemNumber
  *            System number.
  */
 public void setSystemNumber(String systemNumber);

 /**
  * Returns System Number for this ConnectionRequestInfo.
  * 
  * @return System Number associated with this
  *         <code>ConnectionRequestInfo</code>
  */
 public String getSystemNumber();

 /**
  * Sets a <code>ConnectionSpec</code> object.
  * 
  * @param connectionSpec
  *            an instance of <code>ConnectionSpec</code>
  */
 public void setConnectionSpec(ConnectionSpec connectionSpec);

 /**
  * Returns <code>ConnectionSpec</code> associated with this instance.
  * 
  * @return An instance of <code>ConnectionSpec</code>
  */
 public ConnectionSpec getConnectionSpec();

 /**
  * Return a hash code value for this object.
  * 
  * @return A hash code for this object.
  */
 public int hashCode();

 /**
  * Returns <code>true</code> if two ConnectionRequestInfo objects are
  * identical.
  * 
  * @return <code>true</code> if two objects are identical, otherwise return
  *         <code>false</code>
  */
 public boolean equals(Object obj);

 /**
  * Returns a clone of this object.
  * 
  * @return A clone of this object.
  */
 public Object clone() throws CloneNotSupportedException;

 /**
  * Returns a String representation of this object.
  * 
  * @return String representation of this object.
  */
 public String toString();
}
