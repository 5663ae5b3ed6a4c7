package com.evlavel.ra.spi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * ConnectionPoolShrinker
 */
public class ConnectionPoolShrinker {

    private Hashtable pools = new Hashtable();
    
    // singleton instance
    private static ConnectionPoolShrinker instance = null;

    // Private constructor, starts the shrink thread
    private ConnectionPoolShrinker(){
	logger.entering(CLASS_NAME, "init()");
        //start the thread for checking the time to check the pool for shrinking
        ConnectionPoolShrinkThread shrinkThread = new ConnectionPoolShrinkThread();
        shrinkThread.setDaemon(true);
        shrinkThread.start();

	logger.exiting(CLASS_NAME, "init()");
    }

    // logging specific fields
    private static String CLASS_NAME =
	"com.evlavel.ra.spi.ConnectionPoolShrinker";

    private static Logger logger = Logger.getLogger(CLASS_NAME);

    private long sleepTime = 1;
    private int mincount = 0;

    /**
     * Gets the singleton instance of ConnectionPoolShrinker
     */
    public static ConnectionPoolShrinker getInstance() {
	logger.entering(CLASS_NAME, "getInstance()");

        if (instance == null ) {
            instance = new ConnectionPoolShrinker();
        }

	logger.exiting(CLASS_NAME, "getInstance()", instance);
        return instance;
    }
    

    /**
     * Adds a Pool to the list of pools maintained by Pool Shrinker
     */
    public void addPool(ConnectionPool pool) {
	logger.entering(CLASS_NAME, "addPool()");

        // notifiy the shrink thread about
        // the new object
        synchronized (pools) {
            Integer key = new Integer(pool.getShrinkMins());
            ArrayList poollist = (ArrayList)pools.get(key);
            
            if (poollist==null) {
                poollist =  new ArrayList();
            }
            
            poollist.add(pool);
            
            pools.put(key, poollist);
            
            pools.notify();
        }
	logger.exiting(CLASS_NAME, "addPool()");
    }
    
    /**
     * Removes a pool from the list of pool being maintained by pool shrinker
     */
    public void removePool(ConnectionPool pool) {
	logger.entering(CLASS_NAME, "removePool()");

        //remove from the hash entries
        synchronized(pools) {
            List poollist = (List)pools.get(new Integer(pool.getShrinkMins()));
            poollist.remove(pool);            
        }

	logger.exiting(CLASS_NAME, "removePool()");
    }

    /**
     * This thread is responsible for shrinking the pools
     */
    class ConnectionPoolShrinkThread extends Thread {

        @Override
        public void run(){
            
        	logger.entering(CLASS_NAME, "run()");

            // synchronize on the hashtable of pools
            synchronized(pools) {
                while (true) {        
                    try {
						// calculate the sleep time, synchronize on the pools
						long delay = (sleepTime * 60L) * 1000L;
                        pools.wait(delay);
                        mincount++;
                    
                        // shrink all the pools for the given interval
						logger.info("Notifying Connection Pools, interval: " + delay);

						// get all the keys from pools
						Iterator keyIterator = pools.keySet().iterator();
						
						while (keyIterator.hasNext()) {
							// get the key, and the timecount corresponding to the key
							int shrinkkey = ((Integer)keyIterator.next()).intValue();
							int modcount = mincount%shrinkkey;

							// perform the shrink if the interval is a multiple of the timecount
							if (modcount == 0) {
								List poollist = (List)pools.get(new Integer(shrinkkey));

								for (int index =0; index < poollist.size(); index++) {
									ConnectionPool pool = (ConnectionPool)poollist.get(index);
									
                        					if (pool.isShrinkEnabled()) {
									logger.finer("Connection Pool before Shrinking: \n" + pool);
                            						pool.shrink();
									logger.finer("Connection Pool after Shrinking: \n" + pool);
                        					}
									
								}
							}
						}
		    			} catch (InterruptedException ie) {
					logger.warning("ConnectionPoolShrinkerThread has been interrupted. Error : "+ie); 
					return;
                    			} catch (Throwable e) {
                        			logger.severe("Unexpected Exception. "+e);
                    			}
                    		}
                    }
                }
    	}
}
