package com.evlavel.ra.spi;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * ConnectionManagerImpl is singleton.It should not be instantiated externally,
 * to get the instance of this singleton,use the getInstance() method.
 *
 * ConnectionManagerImpl maintains the HashTable of various connection pools,
 * keyed by the hash code of the ManagedConnectionFactory.
 */
public class ConnectionManagerImpl implements ConnectionManager
{
    // singleton instance of ConnectionManager
    private static ConnectionManager instance = null;
    // Hash Table of various connection pools
    private Hashtable pools = new Hashtable();

    // logging specific fields
    private static String CLASS_NAME =
	"com.evlavel.ra.spi.ConnectionManagerImpl";

    private static Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Private constructor for singleton pattern.
     */
    private ConnectionManagerImpl()
    {
    }

    /**
     * Gets the singleton instance of ConnectionManager.
     */
    public static ConnectionManager getInstance()
    {
	logger.entering(CLASS_NAME, "getInstance()");

        if (instance == null) {
	    logger.info("ConnectionManager initialized");
	    instance = new ConnectionManagerImpl();
        }

	logger.exiting(CLASS_NAME, "getInstance()", instance);
        return instance;
    }

    /**
     * Allocates a connection handle for the given ManagedConnectionFactory.
     *
     * If no pool exists yet for the ManagedConnectionFactory, one is created and
     * filled with its initial ManagedConnections. If a ManagedConnection is available
     * in the pool it is used; otherwise the pool is grown by its increment count,
     * up to its maximum.
     *
     * @param   mcf  		managed connection factory reference.
     * @param   cxRequestInfo	connection specific properties.
     * @return  Object   connection handle of the allocated ManagedConnection.
     * @exception ResourceException  if the maximum number of connections is in use
     *            or the ManagedConnection cannot be created.
     */

    public synchronized Object allocateConnection(ManagedConnectionFactory mcf,
        ConnectionRequestInfo cxRequestInfo) throws ResourceException
    {
	Object[] array = new Object[2];
	array[0] = mcf;
	array[1] = cxRequestInfo;
	logger.entering(CLASS_NAME, "allocateConnection(managedconnectionfactory,connectionrequestinfo)", array );

       	// Pools are keyed by the decimal text of mcf.hashCode(), so factories with equal hash
       	// codes share one pool. A hash of 12345 gives the key "12345". For
       	// ManagedConnectionFactoryImpl the hash comes from its ConnectionRequestInfo.
       	String mcfkey = mcf.hashCode() + "";
	logger.finer("ManagedConnectionFactory HashCode = " + mcfkey);

	// Check if a pool exists for the ManagedConnectionFactory
	if (!pools.containsKey(mcfkey)) {

		logger.finer("creating a new pool for this managedconnectionfactory");
        	// Create a ConnectionPool and initialize a MinCapacity of 
	 	// ManagedConnections for the MCFactory 
          	initializePool(mcf,cxRequestInfo);
	}

        ConnectionPool pool = (ConnectionPool)pools.get(mcfkey);
	// With a connection available, no new ManagedConnection is created here.
	if (pool.getAvailableCount() > 0) {
              Object conn = getConnection(mcf, cxRequestInfo);
	      logger.exiting(CLASS_NAME, "allocateConnection",conn);
	      return conn;
        }

	logger.finer("Available Connections : " + pool.getAvailableCount() );
	if (pool == null) {
		logger.warning("pool props are null for key: " + mcfkey);
	}

        // The request is refused once the used count has reached the maximum, before any growth is
        // tried.
        if (pool.getUsedCount() == pool.getMaxCount()){ 
		throw new ResourceException("Maximum no. of connections "+pool.getMaxCount() +" already in use.");
        }

	// Growth stops at the increment count or at the maximum, whichever comes first. With increment
	// 5, total 8 and maximum 10, only 2 connections are added.
	for (int i = 0; i < pool.getIncrementCount() && pool.getTotalConnectionCount() < pool.getMaxCount(); i++) {
		logger.finer("Created Managed Connection !!!!!!!" + i);
        	ManagedConnection mc = mcf.createManagedConnection(null,cxRequestInfo);
	        pool.addNewConnection(mc);
	}
        return getConnection(mcf, cxRequestInfo);
    }


    /**
     * Create and initialize a new connection pool based on the key i.e the ManagedConnectionFactory
     * and fill it with the initial count of ManagedConnections.
     *
     * @param   mcf		ManagedConnectionFactory for which the pool is to be initialized.
     * @param   cxRequestInfo	ConnectionRequestInfo for this pool 
     * @exception ResourceException  if failed to initialize the Pool.
     */
    private synchronized void initializePool(ManagedConnectionFactory mcf,ConnectionRequestInfo cxRequestInfo) throws ResourceException
    {
      	Object[] array = new Object[2];
      	array[0] = mcf;
      	array[1] = cxRequestInfo;
      	logger.entering(CLASS_NAME, "initializePool(managedconnectionfactory, connectionrequestinfo)", array);
       	try {
       		String mcfkey = mcf.hashCode() + "";

        	// -1 stays for every value not read. That happens when mcf is not a
        	// ManagedConnectionFactoryImpl or a getter throws, for example intValue() on a null
        	// count. Values read before the failing getter are kept.
        	int min=-1, max=-1, increment=-1,shrinkcount=-1,shrinkmin=-1;
        	try {
           		if (mcf instanceof ManagedConnectionFactoryImpl) {
           			ManagedConnectionFactoryImpl mcfimpl = (ManagedConnectionFactoryImpl)mcf;
		   		min = mcfimpl.getInitialCount().intValue();
		   		max = mcfimpl.getMaximumCount().intValue();
		   		increment = mcfimpl.getIncrementCount().intValue();
		   		shrinkmin = mcfimpl.getShrinkMinutes().intValue();
		   		shrinkcount = mcfimpl.getShrinkCount().intValue();
           		}
        	}
        	catch (Exception exp) {
              		logger.warning("Failed to retrive the connection pool properties for the adapter.");
        	}

	        // Create a Connection Pool
       		ConnectionPool pool = new ConnectionPool(mcfkey,min,max,increment,true,shrinkmin,shrinkcount);
       		// put a MinCapacity of ManagedConnection in ConnectionPool of this MCFactory
	
      		for (int i = 0; i < pool.getMinCount(); i++){
            		// Only a failure on the first connection aborts. Later failures are dropped,
            		// leaving the pool below its minimum. A minimum of 0 or less creates nothing.
            		try {
				ManagedConnection mc = mcf.createManagedConnection(null,cxRequestInfo);
       				pool.addNewConnection(mc);
            		} catch (Exception e) { 
             			// if failed to fill min capacity pool, ok, otherwise rethrow
             			if (i==0) throw e;
            		}

      		}

      		// The pool is stored only after filling. When the first creation fails nothing is
      		// stored, and the next allocation tries initialization again.
      		pools.put(mcfkey, pool);

 		logger.info("Pool initialized successfully");
 		logger.info("Connection Pool : " + pool);

	    	
            	logger.exiting(CLASS_NAME, "initializePool(managedconnectionfactory, connectionrequestinfo)",pool);
            	return;
       	} catch (Exception exp) {
         // Any failure, including a ResourceException from the first creation, is rethrown as a
         // new ResourceException carrying the cause's text.
         logger.log(Level.SEVERE, "Failed to initialize the connection pool:",exp);
         throw new ResourceException("Failed to initialize the connection pool. Exception is : \n" +
             exp);
       	}
    }


    /**
     * Get a unique ManagedConnection from the pool for a given ManagedConnectionFactory
     * and return its connection handle.
     *
     * @param   mcf  		ManagedConnectionFactory instance.
     * @param   cri  	ConnectionRequestInfo.
     * @return  Object connection handle.
     * @exception  ResourceException  if the ManagedConnection cannot be created or matched.
     */
    private Object getConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cri)
        throws ResourceException
    {
	Object[] array = new Object[2];
	array[0] = mcf;
	array[1] = cri;
	logger.entering(CLASS_NAME, "getConnection(managedconnectionfactory,  connectionrequestinfo)", array);

        // get the pool of ManagedConnections for a ManagedConnectionFactory
	String mcfkey = mcf.hashCode() + "";
        ConnectionPool pool = (ConnectionPool)pools.get(mcfkey);

        ManagedConnection mc = null;
	logger.finer("Available Connections : " + pool.getAvailableCount() );

	if (pool.getAvailableCount() > 0) {
            // A null subject is passed, so matching compares only the connection spec of the
            // request info.
            mc = mcf.matchManagedConnections(pool.getAvailableConnections(), null, cri);
        }

	logger.finer("Managed Connection from matching is : " + mc);

        if (mc == null) {
		// With no match, one extra connection is created only while the total is below the
		// maximum.
		if (pool.getTotalConnectionCount() < pool.getMaxCount())  {
			mc = mcf.createManagedConnection(null, cri);
			logger.finer("New Managed Connection created is : " + mc);
        		pool.useConnection(mc);
		}
        } else {
        	pool.useConnection(mc);
        }

	// The pool is registered as event listener on each checkout, for matched and newly created
	// connections alike.
	mc.addConnectionEventListener(pool);
	logger.finer("Adding Connection Listener to ManagedConnection");

	logger.info("Connection Pool = " + pool);

        logger.exiting(CLASS_NAME, "getConnection(managedconnectionfactory,  connectionrequestinfo)");
        return mc.getConnection(null, cri);
    }
}
