package com.evlavel.ra.sap.listener;

import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.ra.sap.cci.SAPEventConnectionSpec;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.evlavel.ra.sap.util.SAPConfiguration;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.sap.mw.jco.IRepository;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;

/**
 * The class represents a <code>MessageEndpoint</code> which listens for
 * incoming messages on a SAP EIS. Each object of this class is registered in the
 * system with a particular <code>EventInteractionSpec</code>. A
 * <code>MessageEndpoint</code> can use this information to listen to messages
 * whose criteria matches the one indicated in the
 * <code>EventInteractionSpec</code>.
 * 
 */
public class SAPMessageListener extends AbstractMessageListener {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.listener.SAPMessageListener";
	
	/**
	 * Logger object used for logging purposes.
	 */	
	private static Logger logger = Logger.getLogger(CLASS_NAME, "sap-bundle");

	/**
	 * TreeMap object to store thread objects.
	 */
	private static TreeMap map = null;

	/**
	 * Function Name.
	 */
	private String functionName = null;

	/**
	 * Program ID for this object.
	 */
	private String programId = null;

	/**
	 * Variable to store string representation of gateway host.
	 */
	private String gwhost = null;

	/**
	 * Variable to store string representation of gateway server.
	 */
	private String gwserver = null;

	/**
	 * variable to denote a listener start succesfully
	 */
	private boolean listenerStarted = false;

	static {
		map = new TreeMap();
	}
	
	/**
	 * Starts a MessageEndpoint listening for incoming messages. The steps
	 * involved in starting a listener are:
	 * 
	 * <li>Get a connection from the EIS</li> <li>Create an instance of
	 * <code>ListenerThread</code></li> <li>Start the ListenerThread using JCO
	 * framework</li>
	 */
	public void start() throws EICSException {
		logger.entering (CLASS_NAME, "start");
		Connection connection = null;
		try {
			functionName = ((SAPEventInteractionSpec) eventISpec)
					.getFunctionName();
			programId = ((SAPEventInteractionSpec) eventISpec).getProgramId();
			gwhost = ((SAPEventConnectionSpec) eventCSpec).getGatewayHost();
			gwserver = ((SAPEventConnectionSpec) eventCSpec).getGatewayServer();
			String key = programId;
			synchronized (map) {
				// MAP contains two parts:
				// key part is Program ID that is being listened to and value
				// part is list of threads
				// listening to messages for this program ID.
				LinkedList list = (LinkedList) map.get(key);
				if (list == null) {
					logger.finest("Starting a new thread with 'program-id'"
							+ programId);
					connection = service.getConnection(cDesc);
					SAPConnectionRequestInfo cri = (SAPConnectionRequestInfo) SAPConnectionUtil
							.getConnectionRequestInfo(connection);
					RepositoryManager manager = RepositoryManager.getInstance();
					// start number of threads listening to one Program ID.
					list = new LinkedList();
					for (int i = 0; i < SAPConfiguration.getThreadCount(); i++) {
						IRepository repository = manager.getRepository(cri,
								gwhost, gwserver);
						ListenerThread thread = new ListenerThread(gwhost,
								gwserver, programId, repository);
						FunctionListener listener = new FunctionListener(
								programId, functionName, this);
						thread.addFunctionListener(listener);
						thread.start();
						list.add(thread);
					}
					map.put(key, list);
				} else {
					logger
							.finest("Found an exciting thread with 'program-id':"
									+ programId);
					Iterator iterator = list.iterator();
					while (iterator.hasNext()) {
						ListenerThread thread = (ListenerThread) iterator.next();
						FunctionListener listener = new FunctionListener(
								programId, functionName, this);
						thread.addFunctionListener(listener);
					}
				}
			}
		} catch (ResourceException re) {
			EICSException ee = new EICSException(re.getMessage(), re);
			logger.throwing (CLASS_NAME, "start", re);
			throw ee;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (ResourceException re) {
				logger.warning ("error_closing_connection");
			}
		}
		logger.exiting (CLASS_NAME, "start");
	}

	/**
	 * Stop a MessageEndpoint from listening for incoming messages. The steps
	 * involved in stopping a listener are:
	 * 
	 * <li>Find the <code>ListenerThread</code> instances for the program ID</li>
	 * <li>Remove this function from each thread</li> <li>Stop threads without
	 * remaining functions using JCO framework</li> <li>Remove the program ID
	 * from the map and release the repository</li>
	 */
	public void stop() throws EICSException {
		logger.entering (CLASS_NAME, "stop");
		String key = programId;
		synchronized (map) {
			LinkedList list = (LinkedList) map.get(key);
			if (list != null) {
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					ListenerThread thread = (ListenerThread) iterator.next();
					FunctionListener listener = new FunctionListener(programId,
							functionName, this);
					thread.removeFunctionListener(listener);
					if (thread.functionListenerCount() == 0) {
						logger.finest("stopping_programid");
						thread.disconnect();
						thread.stop();
						map.remove(key);
						RepositoryManager manager = RepositoryManager
								.getInstance();
						manager.releaseRepository(gwhost, gwserver);
					}
				}
			}
		}
		logger.exiting (CLASS_NAME, "stop");
	}
	
	/**
	 * Returns the reply type of the <code>EventInteractionSpec</code>.
	 * 
	 * @return An <code>int</code> for an execute method.
	 */
	public int getReplyType () {
		return ((SAPEventInteractionSpec) eventISpec).getReplyType();
	}
}
