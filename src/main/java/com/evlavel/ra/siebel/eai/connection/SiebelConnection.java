package com.evlavel.ra.siebel.eai.connection;

import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.siebel.eai.spi.SiebelConnectionRequestInfo;
import com.evlavel.ra.siebel.eai.spi.SiebelManagedConnectionMetaData;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

import javax.resource.spi.ManagedConnectionMetaData;
import javax.transaction.xa.XAResource;

public class SiebelConnection implements EISConnection
 {
	private static final String SET_COOKIE                   = "Set-Cookie";
	private static final String COOKIE                   = "Cookie";
	private static final int SUCCESS_CODE 					 = 200;
	private static final String SOURCE_NAME_TAG 				= "SWEExtSource=";
	private static final String SOURCE_VALUE_TAG 			= "SiebelExecute";
	private static final String CMD_TAG 						= "SWEExtCmd=";
	private static final String LOGIN_VALUE_TAG 				= "ExecuteLogin";
	private static final String LOGOFF_VALUE_TAG				= "Logoff";
	private static final String USERNAME_TAG 					= "UserName=";
	private static final String PASSWORD_TAG 					= "Password=";

	private String userName = null;
	private String password = null;
	private String serverUrl = null;

	private boolean connectedFlag = false; // is connection alive
	private String sessionId = null;

	private Logger logger = null;

/**
 * Constructor with ConnectionRequestInfo
 * @param cxRequestInfo
 */
public SiebelConnection(EISConnectionRequestInfo cxRequestInfo)
 	{
 	logger = Logger.getLogger("Connector");
	userName = ((SiebelConnectionRequestInfo)cxRequestInfo).getUserName();
	password = ((SiebelConnectionRequestInfo)cxRequestInfo).getPassword();
	serverUrl = ((SiebelConnectionRequestInfo)cxRequestInfo).getServerUrl();
 	}

/**
 * open a physical connection
 * Logs in and off again to check that the server accepts the credentials.
 * @throws EISException
 */
public void openConnection() throws EISException
 	{
    logger.entering("SiebelConnection", "openConnection");
   	login(null);
  	logoff();
    logger.exiting("SiebelConnection", "openConnection");
 	}

/**
 * close a physical connection
 * @throws EISException
 */
public void closeConnection() throws EISException
 	{
  	logger.entering("SiebelConnection", "closeConnection");


    logger.exiting("SiebelConnection", "closeConnection");
	}


/**
 * is connection alive?
 * @return boolean
 * @throws EISException
 */
public boolean isAlive() throws EISException
 	{
 	return connectedFlag;
 	}

/**
 * login to server to receive a cookie.  This cookie will be used for subsequent calls.
 * @param source
 * @throws EISException
 */
public void login(String source) throws EISException
 {
 logger.entering("SiebelConnection", "login", source);

 if (source == null || source.equals(""))
 	{
	source = SOURCE_VALUE_TAG;
 	}

 String loginString =
   SOURCE_NAME_TAG + source
   + "&" + CMD_TAG + LOGIN_VALUE_TAG
   + "&" + USERNAME_TAG + userName
   + "&" + PASSWORD_TAG + password;
 HttpURLConnection connection = null;

 try
   {
   URL loginURL = new URL(serverUrl);
   connection = (HttpURLConnection) loginURL.openConnection();
   connection.setDoOutput(true);

   // send the login command and credentials in the body
   PrintWriter out = new PrintWriter(connection.getOutputStream());
   out.print(loginString);
   out.flush();
   out.close();

   int returnCode = connection.getResponseCode();
   if (returnCode != SUCCESS_CODE)
     {
     throw new EISException("Error loggin in:" + getErrorMessage(connection));
     }
   connectedFlag = true; // for the time being, assume that logging in is opening a connection

   // retrieve the cookie returned from the server.
   sessionId = connection.getHeaderField(SET_COOKIE);
   logger.finest("login successful");
   }
 catch (Exception ee)
   {
   EISException eisException =
   	new EISException("Exception opening connection: " + getErrorMessage(connection, ee));
   eisException.setLinkedException(ee);
   throw eisException;
   }
 finally
   {
   if (connection != null)
     {
     connection.disconnect();
     }
   }
 logger.exiting("SiebelConnection", "login");
 }

 /**
 * logoff from server with a command appended to payload.
 * @throws EISException
 */
 public void logoff() throws EISException
 {
 logger.entering("SiebelConnection", "logoff");

 HttpURLConnection connection = null;
 String logoffStr = CMD_TAG + LOGOFF_VALUE_TAG;

try
  {
   URL logoffURL = new URL(serverUrl);
   connection = (HttpURLConnection) logoffURL.openConnection();
   // Set the session cookie
   connection.setDoOutput(true);
   connection.setRequestProperty(COOKIE, sessionId);

   // set the command in the body
   PrintWriter out = new PrintWriter(connection.getOutputStream());
   out.print(logoffStr);
   out.flush();
   out.close();

   int returnCode = connection.getResponseCode();

   if (returnCode == SUCCESS_CODE)
  	 {
	 connectedFlag = false;
   	 sessionId = null;
 	 }
   else
     {
     logger.warning("logoff_failed"  + getErrorMessage(connection));
     }
   }

  catch (Exception ee)
    {
	EISException eisException =
	  new EISException("Error: logoff failed" + getErrorMessage(connection, ee));
    eisException.setLinkedException(ee);
    throw eisException;
    }
  finally
    {
    if (connection != null)
      {
      connection.disconnect();
      }
    }
  logger.exiting("SiebelConnection", "logoff");
  }

/**
 * Return metadata injformation regarding the Siebel EIS
 * @return ManagedConnectionMetaData
 */
 public ManagedConnectionMetaData getManagedConnectionMetaData()
  {
  ManagedConnectionMetaData metaData = new SiebelManagedConnectionMetaData();
  ((SiebelManagedConnectionMetaData)metaData).setUserName(userName);
  return metaData;
  }

/**
 * return server URL
 * @return String
 */
 public String getServerUrl()
 	{
 	return serverUrl;
 	}

/**
  * return sessionId
  * @return String
  */
  public String getSessionId()
  	{
  	return sessionId;
  	}
/**
 * get error message from the connection
 * @param connection
 * @return String
 */
 public String getErrorMessage(HttpURLConnection connection)
  {
  return getErrorMessage(connection, null);
  }

/**
 * get error message from the exception
 * @param ee
 * @param connection
 * @return String
 */
 public String getErrorMessage(HttpURLConnection connection,  Exception ee)
  {
  StringBuffer stringBuffer = new StringBuffer();
  if (connection != null)
    {
    try
      {
      stringBuffer.append("Siebel-Error-Symbol-1:");
      stringBuffer.append(connection.getHeaderField("Siebel-Error-Symbol-1"));
      stringBuffer.append(", Siebel-Error-Message-1:");
      stringBuffer.append(connection.getHeaderField("Siebel-Error-Message-1"));
      stringBuffer.append(", ");
      }
    catch(Exception yae)
      {
      }
    }
  if (ee != null)
    {
    stringBuffer.append("Exception message=");
    stringBuffer.append(ee.getMessage());
    }
  return stringBuffer.toString();
  }

/**
 * Return XAResource (this is used for XA EIS)
 * @return XAResource
 * @throws EISException
 */
public XAResource getXAResource() throws EISException
	{
	throw new EISException("XA Resource is NOT suported");
	}
}
