/*
 * Wraps one physical EIS connection, opened in the constructor, and hands it out through
 * ConnectionImpl handles while forwarding connection events to registered listeners. The
 * constructor merges any password credential into the request info, then gets and opens the EIS
 * connection; getConnection and associateConnection keep exactly one handle linked in the
 * connection field, cleanup drops that handle, and destroy closes the physical connection. The
 * subject and request info saved at construction are checked or replaced by later getConnection
 * calls. The fire methods share the listener vector and the error flag, so an error event
 * suppresses the closed events that follow it until a new handle is issued.
 */
package com.evlavel.ra.spi;

import com.evlavel.LConfig;
import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.cci.ConnectionImpl;
import com.evlavel.ra.util.PasswordCredentialHelper;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * ManagedConnectionImpl helps in 
 * 1) cleanup between connections during pooling.
 * 2) constructs the actual connection to the underlying eis
 * 3) fires managed connection events
 * 4) provides access to metadata, transaction utils and associated
 *    connection handles
 */

public class ManagedConnectionImpl implements ManagedConnection {
  private static final String CLASS_NAME = "com.evlavel.ra.spi.ManagedConnectionImp";
  
  protected PrintWriter  logWriter    = null;
  protected ManagedConnectionFactory mcf = null;
  protected ConnectionRequestInfo    cxRequestInfo = null;
  protected Subject                  subject       = null;
  /**
   * Created lazily by the first addConnectionEventListener call; while it is null no listener is
   * registered, and every fire method checks for null before iterating.
   */
  protected Vector                   listenerVector= null;
  protected EISFactory               eisFactory    = null;
  protected EISConnection            eisConnection = null;
  /**
   * Gates getLocalTransaction and changes only through setLocalTransaction; xaTransaction below is
   * only stored and returned.
   */
  private   boolean                  localTransaction = false;
  private   boolean                  xaTransaction    = false;
  /**
   * The one handle currently linked to this managed connection; getConnection, associateConnection
   * and cleanup replace or clear it, and every fired event carries it, so it may be null after
   * cleanup.
   */
  private   Object                   connection    = null;
  private   ManagedConnectionMetaData metaData     = null;
  private   Logger                   logger        = Logger.getLogger(CLASS_NAME);
  /**
   * Set after an error event is fired and cleared by getConnection, so a handle that reported an
   * error sends no closed event afterwards.
   */
  private   boolean                  errorOccurredEventFired = false;

  /**
   * Constructor
   */
  public ManagedConnectionImpl (ManagedConnectionFactory mcf, PrintWriter logWriter, EISFactory eisFactory,
                                Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException
  {
    Object[] objs = { mcf, logWriter, eisFactory, subject, cxRequestInfo };
    logger.entering(CLASS_NAME, "Constructor", objs);

    this.mcf           = mcf;
    this.logWriter     = logWriter;
    this.eisFactory    = eisFactory;
    this.subject       = subject;
    this.cxRequestInfo = cxRequestInfo; 
   
    // The check runs after the fields are assigned but before any credential lookup or connection
    // attempt, so a null factory fails before reaching the EIS.
    if (eisFactory == null) {
      throw new ResourceException ("EISFactory is null - cannot get connection with connection request info");
    }

  	PasswordCredential credential = null;
	// When LConfig.isWebServerOnly() is true, no credential is looked up and the request info is
	// used exactly as passed in.
	if(!LConfig.isWebServerOnly()){
		credential =
        PasswordCredentialHelper.getPasswordCredential(subject,  cxRequestInfo,mcf);
	}
	
  	if(credential != null){  			
      	// Both copies cast the request info to EISConnectionRequestInfo; the user name is copied
      	// only when it is non-null and not "ANONYMOUS", and the password char array is turned into
      	// a String only when it is non-null.
      	if(credential.getUserName() != null && !("ANONYMOUS".equals(credential.getUserName()))){
      		  ((EISConnectionRequestInfo) cxRequestInfo).setUserName(credential.getUserName());
      	}
      	if(credential.getPassword() != null){
      		  ((EISConnectionRequestInfo) cxRequestInfo).setPassword(new String(credential.getPassword()));
      	}
  	}

    // Only NoClassDefFoundError is turned into a ResourceException here; any other exception from
    // getting or opening the connection passes out of the constructor unchanged.
    try {
      this.eisConnection = eisFactory.getConnection((EISConnectionRequestInfo)cxRequestInfo);
      eisConnection.openConnection();
    } catch (NoClassDefFoundError ee){
      logger.log(Level.SEVERE, "NoClassDefFoundError getting connection", ee);
      throw new ResourceException("NoClassDefFoundError: " + ee.getMessage());
    }
  }
  
  /**
   * Creates a new connection handle for the underlying EIS
   */
  public Object getConnection (Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException
  {
    Object[] objs = { subject, cxRequestInfo };
    logger.entering(CLASS_NAME, "getConnection", objs);

    // The earlier handle is unlinked first, so it no longer refers to this managed connection once
    // the new handle replaces it.
    if (this.connection != null){
      ((ConnectionImpl)connection).setManagedConnection(null);
    }
    
    // A new subject is accepted when none is stored yet or when it equals the stored one; it is
    // refused when the stored subject differs. A null subject is refused once a subject is stored,
    // and both being null passes.
    if (subject != null){
      if (this.subject != null){
        subject.getPrivateCredentials(PasswordCredential.class);
        if (!this.subject.equals(subject)){
          // re-authentication not supported
          javax.resource.spi.SecurityException se = new javax.resource.spi.SecurityException("re-authentication not supported");
          logger.throwing(CLASS_NAME, "getConnection(,)", se);
          throw se;
        } else {
          this.subject       = subject;
        }
      } else {
        this.subject       = subject;
      }
    } else {
      if (this.subject != null){
        // re-authentication not supported
        javax.resource.spi.SecurityException se = new javax.resource.spi.SecurityException("re-authentication not supported");
        logger.throwing(CLASS_NAME, "getConnection(,)", se);
        throw se;
      }
    }
    
    // A null request info keeps the one saved earlier, so later callers still see the
    // constructor's or the last non-null value.
    if (cxRequestInfo != null){
      this.cxRequestInfo = cxRequestInfo; 
    }
    
    // Each call builds a fresh handle rather than reusing the earlier one.
    connection = new ConnectionImpl (this, eisFactory);
    
    // Reset error event flag on the managed connection for every
    // connection handle assigned.
    errorOccurredEventFired = false;
    logger.exiting(CLASS_NAME, "getConnection");
    
    return connection;
  }

  public void addConnectionEventListener (ConnectionEventListener listener)
  {
    // Removing the listener before adding it keeps each listener in the vector at most once;
    // adding one that is already registered moves it to the end of the notification order.
    if (listenerVector == null){
      listenerVector = new Vector();
    } else {
      listenerVector.remove(listener);
    }
    listenerVector.add (listener);
  }

  public void removeConnectionEventListener (ConnectionEventListener listener)
  {
    if (listenerVector != null){
      listenerVector.remove (listener);
    }
  }
  
  /**
   * Associates a connection handle with this managed connection
   */
  public void associateConnection (Object connection) throws ResourceException
  {
    logger.entering (CLASS_NAME, "associateConnection", connection);
    // Only a ConnectionImpl is linked to this managed connection and the previous handle unlinked;
    // any other object, or null, is stored without either step.
    if (connection != null && connection instanceof ConnectionImpl){
      if (this.connection != null){
        ((ConnectionImpl)this.connection).setManagedConnection(null);
      }
      ((ConnectionImpl)connection).setManagedConnection (this);
    } 
    this.connection = connection;
    
    logger.exiting (CLASS_NAME, "associateConnection");
  }
  
  public void cleanup()  throws ResourceException
  {
    logger.entering(CLASS_NAME, "cleanup");
    // Only the reference is dropped: the handle keeps its own link back here, and the physical EIS
    // connection stays open for reuse.
    this.connection = null;
    logger.exiting(CLASS_NAME, "cleanup");
  }

  public void destroy() throws ResourceException
  {
    logger.entering(CLASS_NAME, "destroy");
    // The handle is unlinked before the physical connection is closed, so it stops pointing at a
    // connection that is being torn down.
    if (connection != null){
      ((ConnectionImpl)connection).setManagedConnection(null);
    }
    connection = null;
    eisConnection.closeConnection();
    logger.exiting(CLASS_NAME, "destroy");
  }
  
  public XAResource getXAResource() throws ResourceException
  {
    try {
      return eisConnection.getXAResource();
    } catch (Exception exp){
      throw new ResourceException ("Failed to getXAResource");
    }
  }

  public javax.resource.spi.LocalTransaction getLocalTransaction() throws ResourceException
  {
    LocalTransaction transaction = null;
    // A transaction is returned only after setLocalTransaction(true) has been called; otherwise
    // every call throws.
    if (localTransaction){
      transaction = eisFactory.getLocalTransaction(getPhysicalConnection());
    } else {
      throw new ResourceException("invalid_transaction_call");
    }
    return transaction;
  }

  /**
   * Gets the metadata information for this resource adapter
   */
  public ManagedConnectionMetaData getMetaData() throws ResourceException
  {
    logger.entering (CLASS_NAME, "getMetaData");
    // Metadata is fetched from the EIS connection once and then served from the cache on later
    // calls.
    if (metaData == null){
      metaData = eisConnection.getManagedConnectionMetaData();
    }
    logger.exiting (CLASS_NAME, "getMetaData");
    
    return metaData;
  }

  public void setLogWriter (PrintWriter logWriter) throws ResourceException
  {
    this.logWriter = logWriter;
  }

  public PrintWriter getLogWriter() throws ResourceException
  {
    return logWriter;
  }
  
  public EISConnection getPhysicalConnection (){
    return eisConnection; 
  }
  
  public ConnectionRequestInfo getConnectionRequestInfo (){
    return cxRequestInfo;
  }

  public boolean equals (Object obj){
    boolean equalFlag = false;
    // Equality compares only the ConnectionSpec of both request infos, both cast to
    // EISConnectionRequestInfo; the physical connections themselves are not compared.
    if (obj != null && obj instanceof ManagedConnectionImpl){
      ManagedConnectionImpl mc = (ManagedConnectionImpl)obj;
      EISConnectionRequestInfo cRequestInfo =  (EISConnectionRequestInfo)mc.getConnectionRequestInfo();
      ConnectionSpec cSpec = ((EISConnectionRequestInfo)cxRequestInfo).getConnectionSpec();
      ConnectionSpec objSpec = cRequestInfo.getConnectionSpec();
      if (cSpec.equals(objSpec)){
        equalFlag = true;
      }
    }
    return equalFlag;
  }


  // ------------------------------------------------------------
  // Fire events to the ConnectionEvent listeners registered to 
  // this mc.
  // ------------------------------------------------------------
  public void fireConnectionHandleClosedEvent(){
    // For example, after fireConnectionErrorOccurredEvent a later close fires nothing until
    // getConnection resets the flag, so listeners see only the error for that handle.
    if (!errorOccurredEventFired){
      // Send this event only if an error event was not already sent.
      ConnectionEvent event = new ConnectionEvent (this, ConnectionEvent.CONNECTION_CLOSED);	
      event.setConnectionHandle (connection);
      ConnectionEventListener     listener;
      if (listenerVector != null){
        Enumeration e = listenerVector.elements();
        while (e.hasMoreElements()){
          listener = (ConnectionEventListener)e.nextElement();
          listener.connectionClosed(event);
        }
      }
    }
  }

  public void fireConnectionErrorOccurredEvent(){
    // Every registered listener is told of the error before the flag is set, so it is the closed
    // events that come after it that are suppressed.
    ConnectionEvent event = new ConnectionEvent (this, ConnectionEvent.CONNECTION_ERROR_OCCURRED);	
    event.setConnectionHandle (connection);
    ConnectionEventListener     listener;

    if (listenerVector != null){
      Enumeration e = listenerVector.elements();
      while (e.hasMoreElements()){
        listener = (ConnectionEventListener)e.nextElement();
        listener.connectionErrorOccurred(event);
      }
    }

    // This event indicates that the managed connection by which this 
    // is being sent is invalid. Any connection handle associated with 
    // this is dead. So, prevent sending a CLOSED event after this event.
    errorOccurredEventFired = true;
  }

  public void fireLocalTransactionStartedEvent(){
    // The three local transaction events follow the same pattern without checking the error flag,
    // and they carry whatever handle is current, which may be null.
    ConnectionEvent event = new ConnectionEvent (this, ConnectionEvent.LOCAL_TRANSACTION_STARTED);	
    event.setConnectionHandle (connection);
    ConnectionEventListener     listener;
         
    if (listenerVector != null){
      Enumeration e = listenerVector.elements();
      while (e.hasMoreElements()){
        listener = (ConnectionEventListener)e.nextElement();
        listener.localTransactionStarted(event);
      }
    }
  }
  
  public void fireLocalTransactionCommittedEvent(){
    ConnectionEvent event = new ConnectionEvent (this, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);	
    event.setConnectionHandle (connection);
    ConnectionEventListener     listener;

    if (listenerVector != null){
      Enumeration e = listenerVector.elements();
      while (e.hasMoreElements()){
        listener = (ConnectionEventListener)e.nextElement();
        listener.localTransactionCommitted(event);
      }
    }
  }
  
  public void fireLocalTransactionRolledBackEvent(){
    ConnectionEvent event = new ConnectionEvent (this, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);	
    event.setConnectionHandle (connection);
    ConnectionEventListener     listener;

    if (listenerVector != null){
      Enumeration e = listenerVector.elements();
      while (e.hasMoreElements()){
        listener = (ConnectionEventListener)e.nextElement();
        listener.localTransactionRolledback(event);
      }
    }
  }
  
  // --------------------------
  // Convenience methods.
  // --------------------------

  public String toString (){
    // Throws NullPointerException when no request info has been stored.
    return "ManagedConnection::ConnectionRequestInfo:" + cxRequestInfo.toString();
  }
  
  public void setLocalTransaction (boolean localTransaction){
    this.localTransaction = localTransaction;
  }

  public boolean isLocalTransaction (){
    return localTransaction;
  }

  public void setXATransaction (boolean xaTransaction){
    this.xaTransaction = xaTransaction;
  }

  public boolean isXATransaction (){
    return xaTransaction;
  }
  
  public static String getCVSVersion (){
     return "$Id: ManagedConnectionImpl.java,v 1.1.1.1 2007/09/01 01:53:50 devuser Exp $";
  }
}
