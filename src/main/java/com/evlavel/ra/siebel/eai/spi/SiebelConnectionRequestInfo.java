/*
 * Holds the user name, password and server URL used to open a SiebelConnection, and copies the
 * user name and password into a SiebelConnectionSpec that each constructor creates. The credential
 * setters and setConnectionSpec keep the fields and the spec matched in both directions; the
 * server URL is kept only here. Equality and hashing use only the server URL, so two requests for
 * the same URL with different credentials compare equal.
 */
package com.evlavel.ra.siebel.eai.spi;

import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.siebel.eai.cci.SiebelConnectionSpec;

import java.io.Serializable;

import javax.resource.cci.ConnectionSpec;

public class SiebelConnectionRequestInfo extends EISConnectionRequestInfo implements Serializable
  {
  private String userName = null;
  private String password = null;
  private String serverUrl = null;
  private SiebelConnectionSpec cSpec = null;


 public SiebelConnectionRequestInfo()
   {
   cSpec = new SiebelConnectionSpec();
   }

 public SiebelConnectionRequestInfo(String userName, String password, String serverUrl)
   {
   this();
   this.userName = userName;
   this.password = password;
   this.serverUrl = serverUrl;
   cSpec.setUserName(userName);
   cSpec.setPassword(password);
   }

 public void setUserName(String userName)
   {
   this.userName = userName;
   cSpec.setUserName(userName);
   }

 public String getUserName()
   {
   return userName;
   }

 public void setPassword(String password)
   {
   this.password = password;
   cSpec.setPassword(password);
   }

 public String getPassword()
   {
   return password;
   }

 public void setServerUrl(String serverUrl)
   {
   this.serverUrl = serverUrl;
   }

 public String getServerUrl()
   {
   return serverUrl;
   }

 /**
  * The fields are overwritten from the given spec. A null spec is stored as is and leaves userName
  * and password unchanged, after which toString throws NullPointerException.
  */
 public void setConnectionSpec(ConnectionSpec cSpec)
   {
   this.cSpec = (SiebelConnectionSpec)cSpec;
   if (cSpec != null)
   	{
   	userName = ((SiebelConnectionSpec)cSpec).getUserName();
   	password = ((SiebelConnectionSpec)cSpec).getPassword();
   	}
   }
 public ConnectionSpec getConnectionSpec()
   {
   return cSpec;
   }

 /**
  * serverUrl must be set before hashing or comparing; a null URL throws NullPointerException here
  * and in equals.
  */
 public int hashCode()
   {
   return serverUrl.hashCode();
   }

 public boolean equals(Object obj)
   {
   boolean equalFlag = false;
   if (obj != null && obj instanceof SiebelConnectionRequestInfo)
   	{
   	SiebelConnectionRequestInfo cxRequestInfo = (SiebelConnectionRequestInfo)obj;
   	if (serverUrl.equals(cxRequestInfo.getServerUrl()))
   		{
   		equalFlag = true;
   		}
   	}
   return equalFlag;
   }

  /**
   * The copy is built through the three-argument constructor, so it gets a new spec holding only
   * the user name and password, not the original spec object.
   */
  public Object clone() throws java.lang.CloneNotSupportedException
  	{
  	return new SiebelConnectionRequestInfo(userName, password, serverUrl);
  	}

  /**
   * Returns null only if clone throws CloneNotSupportedException, which this class's clone never
   * does.
   */
  public EISConnectionRequestInfo getClonedObject()
    {
    EISConnectionRequestInfo eisCxRequestInfo = null;
    try
        {
    	eisCxRequestInfo = (EISConnectionRequestInfo)clone();
  	    }
  	  catch(CloneNotSupportedException ce)
  	    {
	    }
  	  return eisCxRequestInfo;
    }



 public String toString()
   {
   return cSpec.toString() +", ServerUrl:" + serverUrl;
   }
  }
