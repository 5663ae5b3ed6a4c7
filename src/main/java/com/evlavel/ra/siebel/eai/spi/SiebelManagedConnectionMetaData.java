/*
 * Reports a fixed product name and version for a managed connection. It also carries a user name
 * that stays null until set.
 */
package com.evlavel.ra.siebel.eai.spi;

import javax.resource.spi.ManagedConnectionMetaData;

public class SiebelManagedConnectionMetaData implements ManagedConnectionMetaData
 {
 private static final String eisProductName = "Siebel EAI Resource Adapter";
 private static final String eisProductVersion = "1.0";

 private String userName = null;

 public String getEISProductName()
 	{
 	return eisProductName;
 	}

 public String getEISProductVersion()
 	{
 	return eisProductVersion;
 	}

 public String getUserName()
 	{
 	return userName;
 	}
 public void setUserName(String userName)
 	{
 	this.userName = userName;
 	}

 /**
  * Reports the largest int value rather than a specific connection cap.
  */
 public int getMaxConnections()
 	{
 	return Integer.MAX_VALUE;
 	}
}
