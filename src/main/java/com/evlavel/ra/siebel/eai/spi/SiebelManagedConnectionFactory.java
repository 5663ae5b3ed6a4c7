/*
 * Sets up a connection factory for the EAI adapter by placing adapter-specific metadata,
 * connection request info and an EIS factory into inherited fields during construction. The user
 * name, password and server URL properties are all kept on that one request-info object rather
 * than in fields of this class.
 */
package com.evlavel.ra.siebel.eai.spi;

import com.evlavel.ra.siebel.eai.cci.SiebelResourceAdapterMetaData;
import com.evlavel.ra.siebel.eai.factory.SiebelEISFactory;
import com.evlavel.ra.spi.ManagedConnectionFactoryImpl;

import java.util.logging.Logger;

public class SiebelManagedConnectionFactory extends ManagedConnectionFactoryImpl
  {
  private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.spi.SiebelManagedConnectionFactory";
  
  public SiebelManagedConnectionFactory()
    {
    super();
    // The logger is assigned before the entering trace that uses it.
    logger = Logger.getLogger(CLASS_NAME);
	logger.entering(CLASS_NAME, "SiebelManagedConnectionFactory");
	
	adapterMetaData = new SiebelResourceAdapterMetaData();
	cxRequestInfo = new SiebelConnectionRequestInfo();
  	eisFactory = new SiebelEISFactory();
  	
	logger.exiting(CLASS_NAME, "SiebelManagedConnectionFactory");
    }

  /**
   * Each accessor casts cxRequestInfo, so it relies on that field still holding the
   * SiebelConnectionRequestInfo the constructor created.
   */
  public void setUserName(String userName)
    {
    ((SiebelConnectionRequestInfo)cxRequestInfo).setUserName(userName);
    }

 public String getUserName()
   {
   return ((SiebelConnectionRequestInfo)cxRequestInfo).getUserName();
   }

 public void setPassword(String password)
   {
   ((SiebelConnectionRequestInfo)cxRequestInfo).setPassword(password);
   }

 public String getPassword()
   {
   return ((SiebelConnectionRequestInfo)cxRequestInfo).getPassword();
   }

 public void setServerUrl(String serverUrl)
   {
   ((SiebelConnectionRequestInfo)cxRequestInfo).setServerUrl(serverUrl);
   }

 public String getServerUrl()
   {
   return ((SiebelConnectionRequestInfo)cxRequestInfo).getServerUrl();
   }

  }
