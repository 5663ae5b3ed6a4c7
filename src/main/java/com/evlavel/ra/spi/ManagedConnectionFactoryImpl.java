package com.evlavel.ra.spi;

import com.evlavel.eis.cci.EISResourceAdapterMetaData;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.cci.ConnectionFactoryImpl;
import com.evlavel.ra.util.PasswordCredentialHelper;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * ManagedConnectionFactoryImpl implements <code>javax.resource.spi.ManagedConnectionFactory</code>
 * and is a factory of <code>ManagedConnection</code> implementation classes.
 * <code>equals</code> and <code>hashCode</code> are based on the ConnectionRequestInfo,
 * so that connection pooling can use them to locate the pool of a ManagedConnectionFactory.
 */
public class ManagedConnectionFactoryImpl implements ManagedConnectionFactory
{

  // Connection request info of this factory
  protected ConnectionRequestInfo cxRequestInfo=null; 

  // A Protected Variable used to set a print writer instance
  protected PrintWriter logWriter=null;

  protected EISResourceAdapterMetaData adapterMetaData = null;

  // The EISFactory is our factory for the creation of ManagedConnections
  protected EISFactory eisFactory = null;

  /**
   * for instrumentation purposes
   */
  protected Logger logger = null;

  /**
   * Protected Constructor to do initialization.
   */
  protected ManagedConnectionFactoryImpl()
  {

  }

  /**
   * Creates a Connection Factory instance that uses the given ConnectionManager.
   *
   * @param cxManager    ConnectionManager to be used by CF instance
   * @return Connection Factory instance.
   * @throws ResourceException  Generic exception if operation fails
   */
  public Object createConnectionFactory(javax.resource.spi.ConnectionManager cxManager)
      throws javax.resource.ResourceException
  {
    
    logger.entering("ManagedConnectionFactoryImpl", "createConnectionFactory(ConnectionManager)", cxManager);

    ConnectionFactory connectionFactory = null;
    
    // The connection factory receives this factory with its request info, the manager, the adapter
    // metadata and the log writer.
    connectionFactory = new ConnectionFactoryImpl(this, cxRequestInfo, cxManager, adapterMetaData, logWriter);
    
    logger.exiting("ManagedConnectionFactoryImpl", "createConnectionFactory(ConnectionManager)");
    
    return connectionFactory;
  }

  /**
   * This is the case of non-managed applications 
   */
  public Object createConnectionFactory() throws javax.resource.ResourceException
  {

    // Non-managed use shares the ConnectionManagerImpl singleton, so all such factories keep their
    // pools in one table.
    javax.resource.spi.ConnectionManager cxManager =
        ConnectionManagerImpl.getInstance();

    return createConnectionFactory(cxManager);
  }

  /**
   * Creates a new physical connection to the underlying EIS resource manager.
   *
   * @param subject       Caller's security information
   * @param cxRequestInfo Additional resource adapter specific connection request information;
   *      if null, a clone of this factory's ConnectionRequestInfo is used
   * @return ManagedConnection instance
   * @throws ResourceException Generic exception if operation fails
   */
  public javax.resource.spi.ManagedConnection createManagedConnection(javax.security.auth.Subject subject,
    javax.resource.spi.ConnectionRequestInfo cxRequestInfo)
      throws javax.resource.ResourceException
  {
 
    Object[] objs = new Object[2];
    objs[0] = subject;
    objs[1] = cxRequestInfo;
    
    logger.entering("ManagedConnectionFactoryImpl", "createManagedConnection", objs);
  	  	  
    javax.resource.spi.ManagedConnection mc = null;
    ConnectionRequestInfo cri = null;
    
    if (cxRequestInfo != null) {
      cri = cxRequestInfo;
    }
    else {
      // A null request uses getClonedObject() of the factory's own info, which must be an
      // EISConnectionRequestInfo.
      cri = ((EISConnectionRequestInfo)this.cxRequestInfo).getClonedObject();
    }

    // Each connection keeps this factory, the EIS factory and the chosen request info.
    // matchManagedConnections later compares connections by the spec of their request info.
    mc = new ManagedConnectionImpl(this, logWriter, eisFactory, subject, cri);
    logger.finest(mc.toString());
    
    logger.exiting("ManagedConnectionFactoryImpl", "createManagedConnection");
    
    return mc;
  }

  /**
   * Returns the first ManagedConnection of the set whose ConnectionSpec equals
   * the ConnectionSpec of the connection request info. If a subject is given,
   * its password credential is copied into the connection request info.
   *
   * @param connectionSet	Set of ManagedConnection instances
   * @param subject  		Caller's security information
   * @param connReqInfo  	Additional resource adapter specific
   *                            connection request information
   * @return ManagedConnection if resource adapter finds an
   * appropriate match if not null
   * @throws ResourceException Generic exception if operation fails
   */
  public javax.resource.spi.ManagedConnection matchManagedConnections(Set connectionSet,
      javax.security.auth.Subject subject, ConnectionRequestInfo connReqInfo)
       throws ResourceException
  {

    javax.resource.spi.ManagedConnection mc = null;
    
    Object[] objs = new Object[3];
    objs[0] = connectionSet;
    objs[1] = subject;
    objs[2] = connReqInfo;
    
    logger.entering("ManagedConnectionFactoryImpl", "matchManagedConnections", objs);
    
    // A null set returns null without touching the request info.
    if (connectionSet != null) {
      Iterator iterator = connectionSet.iterator();

      if (connReqInfo == null) {
        // Same default as in createManagedConnection, taken before the spec is read.
        connReqInfo = ((EISConnectionRequestInfo)this.cxRequestInfo).getClonedObject();
	    }
      // Each candidate's spec is compared against this one with equals, so it must not be null.
      ConnectionSpec cSpec = ((EISConnectionRequestInfo)connReqInfo).getConnectionSpec();
      
      if (subject!=null) {
        PasswordCredential credential = PasswordCredentialHelper.getPasswordCredential(subject,
            null, 
            this);
        // verify the type of spec
        
        if (!(connReqInfo instanceof EISConnectionRequestInfo)) {
        	
          ResourceException re
          = new ResourceException("ConnectionSpec not an instance of EISConnectionSpec");
          logger.throwing("ManagedConnectionFactoryImpl", "matchManagedConnection", re);
          throw re;
        }

        if (credential!=null) {
          // The name ANONYMOUS is never copied, and a null name or password leaves the request
          // value as it is. These setters change the request info passed in, so the caller sees
          // the credential afterwards.
          if (credential.getUserName()!=null && !"ANONYMOUS".equals(credential.getUserName())) {
            ((EISConnectionRequestInfo)connReqInfo).setUserName(credential.getUserName());	
		      }
          
          if (credential.getPassword()!= null) {
            ((EISConnectionRequestInfo)connReqInfo).setPassword(new String(credential.getPassword()));
          }
        }
      }
      
      /*
       * Run through the connections and take the first one whose
       * ConnectionSpec matches the requested one.
       */
      while (iterator.hasNext()) {
        // we test make sure we match buy comparing the ConnectionSpec objects
        ManagedConnectionImpl mcTemp = (ManagedConnectionImpl)iterator.next();
        ConnectionRequestInfo cri = mcTemp.getConnectionRequestInfo();
        ConnectionSpec cSpecTemp = ((EISConnectionRequestInfo)cri).getConnectionSpec();
        
        // The first connection in the set's iteration order whose spec equals the requested one
        // wins. Null is returned when none matches or the set is null.
        if (cSpec.equals(cSpecTemp)) {
          mc = mcTemp;
          break;
        }
      }
    }
    
    logger.exiting("ManagedConnectionFactoryImpl", "matchManagedConnections");
    
    return mc;
  }

  /**
   * <p> 
   * Set the log writer for this ManagedConnectionFactoryImpl
   * </p>
   *
   * @param logWriter PrintWriter - an out stream for error logging and tracing
   * @throws <code>ResourceException</code> Exception - generic exception if operation fails
   * @throws <code>ResourceAdapterInternalException</code> ResourceAdapterInternalException -
   * resource adapter related error condition
   */
  public void setLogWriter(PrintWriter logWriter) throws ResourceException,
      ResourceAdapterInternalException
  {
    this.logWriter = logWriter;
  }

  /**
   * Return the log writer
   *
   * @return value of property LogWriter
   * @throws ResourceException Generic exception if operation fails
   * @throws ResourceAdapterInternalException Resource adapter related error condition
   */
  public PrintWriter getLogWriter() throws ResourceException,
      ResourceAdapterInternalException
  {
    return logWriter;
  }

  /**
   * Hashcode based on the connection request info.
   */
  @Override
  public int hashCode()
  {
    // ConnectionManagerImpl finds pools by this value. cxRequestInfo must be set before the
    // factory is used, and changing it later changes the key under which its pool is found.
    return cxRequestInfo.hashCode();
  }

  /**
   * Equal when the connection request infos are equal.
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean isEquals = false;

    if (obj != null && obj instanceof ManagedConnectionFactoryImpl) {
      ManagedConnectionFactoryImpl mcf = (ManagedConnectionFactoryImpl)obj;
      // Equality follows the request infos, matching hashCode. A null cxRequestInfo on this side
      // throws NullPointerException.
      isEquals = this.cxRequestInfo.equals(mcf.getConnectionRequestInfo());
    }

    return isEquals;
  }

  /**
   * To get the connection request info instance that was set
   * on an instance of the ConnectionFactory
   *
   *@return ConnectionRequestInfo	Connection specific properties.
   */
  public ConnectionRequestInfo getConnectionRequestInfo()
  {
    return this.cxRequestInfo;
  }

  /**
   * Replacing the request info also replaces hashCode and equals, and with them the pool key.
   */
  public void setConnectionRequestInfo(ConnectionRequestInfo cxRequestInfo)
  {
    this.cxRequestInfo = cxRequestInfo;
  }

  /************ EISConnectionRequestInfo delegation starts**************/
  public Integer getInitialCount()
  {
    // These delegates need cxRequestInfo to be an EISConnectionRequestInfo. ConnectionManagerImpl
    // reads the counts with intValue(), so a null count there leaves the remaining pool settings
    // at -1.
    return ((EISConnectionRequestInfo)cxRequestInfo).getInitialCount();    
  }
  
  public void setInitialCount(Integer count)
  {
    ((EISConnectionRequestInfo)cxRequestInfo).setInitialCount(count);    
  }
  public Integer getMaximumCount()
  {
    return ((EISConnectionRequestInfo)cxRequestInfo).getMaximumCount();    
  }
  
  public void setMaximumCount(Integer count)
  {
    ((EISConnectionRequestInfo)cxRequestInfo).setMaximumCount(count);    
  }
  public void setIncrementCount(Integer count)
  {
    ((EISConnectionRequestInfo)cxRequestInfo).setIncrementCount(count);    
  }
  
  public Integer getIncrementCount()
  {
    return ((EISConnectionRequestInfo)cxRequestInfo).getIncrementCount();    
  }
  
  public Integer getShrinkMinutes()
  {
    return ((EISConnectionRequestInfo)cxRequestInfo).getShrinkMinutes();    
  }
  
  public void setShrinkMinutes(Integer shrinkMinutes)
  {
    ((EISConnectionRequestInfo)cxRequestInfo).setShrinkMinutes(shrinkMinutes);    
  }
  
  public Integer getShrinkCount()
  {
    return ((EISConnectionRequestInfo)cxRequestInfo).getShrinkCount();    
  }
  
  public void setShrinkCount(Integer shrinkCount)
  {
    ((EISConnectionRequestInfo)cxRequestInfo).setShrinkCount(shrinkCount);    
  }

  /**
   * CVS Version
   */
  public static String getCVSVersion()
  {
    return "$Id: ManagedConnectionFactoryImpl.java,v 1.1.1.1 2007/09/01 01:53:50 devuser Exp $";
  }
}
