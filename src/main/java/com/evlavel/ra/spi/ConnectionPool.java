package com.evlavel.ra.spi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnection;

/**
 * ConnectionPool Manages a pool of ManagedConnections for a given MCFactory,
 * keeping track of the available and the used ManagedConnections.
 */
public class ConnectionPool implements ConnectionEventListener{
	// Private Variables
	private static final int INITIAL_POOLSIZE=2, MAXIMUM_POOLSIZE=10, INCREMENT_POOLSIZE=2;
	private static final int SHRINK_TIME_MINS=1, SHRINK_COUNT=1;

	private Set usedConnections = null;
	private Set availableConnections = null;
	private String key = null;

	// logging specific fields
	private static String CLASS_NAME = "com.evlavel.ra.spi.ConnectionPool";

	private static Logger logger = Logger.getLogger(CLASS_NAME);

	private int min = INITIAL_POOLSIZE;
    	private int max = MAXIMUM_POOLSIZE;
	private int incrementby = 1;
    	private boolean shrinkEnabled = false;
    	private int shrinkMins = SHRINK_TIME_MINS;
    	private int shrinkCount = SHRINK_COUNT;

    	private ConnectionPoolShrinker poolshrinker = null;

	/**
	 * Constructor 
	 *
	 * @param   key                  pool key.
	 */
	public ConnectionPool(String key, int min, int max, int increment,boolean shrinkenabled, int shrinkmins,  int shrinkcount) {
		this.key = key;
		setMinCount(min);
		setMaxCount(max);
		setIncrementCount(increment);
		setShrinkEnabled(shrinkenabled);
		setShrinkMins(shrinkmins);
		setShrinkCount(shrinkcount);

		// create a new HashSet of used connections
		usedConnections = Collections.synchronizedSet(new HashSet());
		// create a new HashSet of available connections
		availableConnections = Collections.synchronizedSet(new HashSet());

            	// register the pool with the Shrinker
            	poolshrinker = ConnectionPoolShrinker.getInstance();
            	poolshrinker.addPool(this);
	}

	public ConnectionPool(String key, int min, int max, int increment) {
		this(key, min, max, increment,false,-1,-1);
	}

   	public int getMinCount(){
       		return (min);
   	}

	public int getMaxCount(){
		return (max);
	}

	public int getIncrementCount(){
		return (incrementby);
	}

	public void setMinCount(int m) {
        	if (m <= 0 ) m = INITIAL_POOLSIZE;
        	min = m;
    	}

    	public void setMaxCount(int m) {
        	if (m <= 0 || m < this.getMinCount()) m = MAXIMUM_POOLSIZE;
        	max = m;
    	}

	public void setIncrementCount(int i) {
        	if (i <= 0 || i > this.getMaxCount()) i = INCREMENT_POOLSIZE;
        	incrementby = i;
    	}
	
	/**
	 * Return the available ManagedConnections pool count.
	 *
	 * @return	int 	ManagedConnections pool count.
	 */
	public int getAvailableCount() {
		return availableConnections.size();
	}

	/**
	 * Return the used ManagedConnections count.
	 *
	 * @return	int 	used ManagedConnections count.
	 */
	public int getUsedCount() {
		return usedConnections.size();
	}

    	public int getShrinkCount(){
    		return shrinkCount;
    	}   


    	public void setShrinkCount(int shrinkCount){
		if (shrinkCount <=0) shrinkCount = SHRINK_COUNT;
		this.shrinkCount = shrinkCount;
    	}   


    	public int getShrinkMins(){
        	return shrinkMins;
    	}   

    	public void setShrinkMins(int shrinkMins){
		if (shrinkMins <= 0) shrinkMins = SHRINK_TIME_MINS;
		this.shrinkMins = shrinkMins;
    	}
    
    	public boolean isShrinkEnabled(){
        	return shrinkEnabled;
    	}   

    	public void setShrinkEnabled(boolean shrinkEnabled){
        	this.shrinkEnabled = shrinkEnabled;
    	}   
	
	public int getTotalConnectionCount() {
	  return getAvailableCount()+getUsedCount();
	}

	/**
	 * Adds a new ManagedConnection to the pool.
	 *
	 * @param   mc  ManagedConnection instance.
	 */
	public void addNewConnection(ManagedConnection mc){
		// add the ManagedConnection in the hash of available ManagedConnection
         	availableConnections.add(mc);
	}

	/**
	 * get all available ManagedConnections from the Pool
	 *
	 * @return   Set  available ManagedConnections.
	 */
	public Set getAvailableConnections() {
		return availableConnections;
	}
	
	/**
	 * Takes the ManagedConnection from the available pool and keeps reference
	 * in the used ManagedConnection pool
	 *
	 * @param   mc  ManagedConnection instance.
	 */
	public void useConnection(ManagedConnection mc) {
		//Use the MC, since its available	
        	if (availableConnections.contains(mc)) {
			availableConnections.remove(mc);
        	}

		usedConnections.add(mc);
	}

	/**
 	 * Invoked by the Managed Connection when close is called on the connection handle
 	 * @param event ConnectionEvent instance
 	 */
	public synchronized void connectionClosed(ConnectionEvent  event) {
		
		logger.entering(CLASS_NAME,"connectionClosed(connectionevent)",event);
		try {
			// Get a referernce to the ManagedConnection (the event source)
			ManagedConnection mc = (ManagedConnection)event.getSource();

        		// Mark the Connection as free
        		if (usedConnections != null && usedConnections.contains(mc)) {
				// check if ManagedConnection is in used pool
				// remove the ManagedConnection from used list
				usedConnections.remove(mc);

				logger.finest(" Available Count = "+getAvailableCount());
				logger.finest(" Used Count = "+getUsedCount());
				logger.finest(" Max Count = "+getMaxCount());
				// Add the ManagedConnection to free list. 
				availableConnections.add(mc);
			}
		} catch (Exception exp){
			logger.warning("Exception in connectionClosed : \n"+exp);
		}
		logger.exiting(CLASS_NAME,"connectionClosed()");
	}

	/**
	 * Not handled by the pool.
	 *
	 * @param event  ConnectionEvent instance
	 */
	public synchronized void localTransactionStarted(ConnectionEvent event) {
	}

	/**
	 * Not handled by the pool.
	 *
	 * @param   event  ConnectionEvent instance
	 */
	public synchronized void localTransactionCommitted(ConnectionEvent event) {
	}

	/**
	 * Not handled by the pool.
	 *
	 * @param   event ConnectionEvent instance
	 */
	public synchronized void localTransactionRolledback(ConnectionEvent event) {
	}

	/**
	 * Invoked by the Managed Connection when an error occurs on the connection;
	 * the ManagedConnection is dropped from the used list and destroyed.
	 * @param event ConnectionEvent instance
	 */
	public synchronized void connectionErrorOccurred(ConnectionEvent  event) {
		
		logger.entering(CLASS_NAME,"connectionErrorOccurred(connectionevent)",event);
		try {
			// Get a referernce to the ManagedConnection (the event source)
			ManagedConnection mc = (ManagedConnection)event.getSource();

        		if (usedConnections != null && usedConnections.contains(mc)) {
				// remove the ManagedConnection from used list
				usedConnections.remove(mc);	
			}
			
			mc.destroy();
			logger.finest("Managed Connection Destroyed");
		
		} catch (Exception exp){
			logger.warning("Exception in connectionClosed : \n"+exp);
		}
		
		logger.exiting(CLASS_NAME,"connectionErrorOccurred()");
    }    
    @Override
    public String toString() {
    	StringBuffer buffer = new StringBuffer();
        
        buffer.append("Connection Pool: \n");
        
        buffer.append("Available Connections: "+availableConnections.size()+"\n");
        buffer.append("Used Connections: "+usedConnections.size()+"\n");
        buffer.append("Min Capacity: "+min+"\n");
        buffer.append("Max Capacity: "+max+"\n");
        return buffer.toString();
    }
    /**
     * Shrinks the pool against the shrink parameters
     */
    public void shrink() {
        if (this.isShrinkEnabled()) {
            // synchronize on the list of free objects
            synchronized(availableConnections) {
				// get a copy of the list of free object
				ArrayList list = new ArrayList(availableConnections);
					
				if (this.getAvailableCount() > this.getMinCount()) {
					for (int i = 1 ; i < list.size() && i <= this.getShrinkCount() ; i++) {
						ManagedConnection mc = (ManagedConnection)list.get(i);
						list.remove(i);
						availableConnections.remove(mc);
						try {
							mc.destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}	
            }
			logger.info("Connection Pool after Shrinking : \n" + this);
        } else {
            System.out.println("Please enable connection pool shrinking.");
        }
    }

}
