package com.evlavel.ra.sap.listener;

import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.EventInteractionSpec;
import com.evlavel.ra.sap.util.IDocumentUtility;
import com.evlavel.util.LoggerFactory;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.resource.cci.Record;

/**
 * JCO server listening on a program ID and dispatching incoming functions to
 * the registered <code>FunctionListener</code> objects.
 */
public class ListenerThread extends JCO.Server {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.listener.ListenerThread";
	
	/**
	 * Logger object used for logging purposes.
	 */	
	private static Logger logger =  LoggerFactory.getLogger(CLASS_NAME, "sap-bundle");	 
	
    /**
     * Program ID for this object.
     */ 
	private String programId = null;
	
	/**
	 * TreeMap object to store <code>FunctionListener</code> objects.
	 */	
	private Map functionMap = null;	
	
 /**
  * This constructor is used to create a new server connection to listen for
  * SAP events.
  */
	public ListenerThread (String gwhost, String gwserv, String programId, IRepository repository) {
		super (gwhost, gwserv, programId, repository);
		this.programId = programId;
		// Keyed by FunctionListener.toString(), so a lookup needs only the program ID and function
		// name.
		functionMap = Collections.synchronizedMap(new TreeMap());
	}	
	
	/**
	 * This method is called by the framework whenever a message is received in
	 * the specified program ID. Inside this method, an appropriate
	 * <code>AbstractMessageListener</code> object is delegated for forwarding
	 * the message.
	 * 
	 * @param function
	 *            The JCO object.
	 */	
	public void handleRequest(JCO.Function function) throws IllegalArgumentException, Exception {
	 logger.entering (CLASS_NAME, "handleRequest",
	   function.getName());
	 logger.finest(functionMap.toString());
	 String functionName = function.getName();
	 // For IDoc inbound functions the lookup uses the IDoc type, so IDoc listeners must be
	 // registered under that type, not the function name.
	 if (functionName.equalsIgnoreCase("IDOC_INBOUND_ASYNCHRONOUS")||functionName.equalsIgnoreCase("INBOUND_IDOC_PROCESS")){
		 functionName = IDocumentUtility.getIDocumentType(function);
	 }
	 FunctionListener functionListener;
	 
	 
	 try {
	  // A listener-less FunctionListener builds the same key string that addFunctionListener
	  // stored.
	  FunctionListener rootListener = new FunctionListener(
	    programId, functionName, null);
	  String key = rootListener.toString();
	  // An unregistered function is rejected before any translator is created.
	  if (!functionMap.containsKey(key)) {
	   IllegalArgumentException ee = new IllegalArgumentException(
	     "no_function_defined:"+functionName);
	   logger.throwing (CLASS_NAME, "handleRequest", ee);
	   logger.warning("no_listener");
	   throw ee;
	  }
	  functionListener = (FunctionListener) functionMap
	    .get(key);
	  AbstractMessageListener listener = functionListener
	    .getListener();
	  try {
	   // A new translator is built by reflection for every request from the class named in the
	   // listener's EventInteractionSpec; it needs a public no-argument constructor.
	   RecordTranslator translator = (RecordTranslator) 
	   		Class.forName(listener.getEventInteractionSpec().getTranslatorClass()).newInstance();
	   if (translator != null) {
		translator.init(new Object[] { function ,
				listener.getEventInteractionSpec() });
	    Record eventMessage = translator.toRecord(null);
	    Object response = listener.performAction(eventMessage);
	    // Only synchronous listeners write a reply back into the JCO function. The listener must
	    // be a SAPMessageListener, and a synchronous one must return a Record.
	    if (((SAPMessageListener) listener).getReplyType() == EventInteractionSpec.SYNCHRONOUS) {
		    translator.toNative((Record) response);	    	
	    }
	    
	   }else{
		   EISException ee  = new EISException("invalid_translator");
		   logger.throwing (CLASS_NAME, "handleRequest", ee);
		   throw ee;
	   }
	  } catch (EISException ee) {
	   logger.throwing (CLASS_NAME, "handleRequest",
	     ee);
	   throw ee;
	  }
	 } catch (Exception ee) {
	  logger.throwing (CLASS_NAME, "handleRequest", ee);
	  throw ee;
	 }
	 logger.exiting(CLASS_NAME, "handleRequest");
	}

	/**
	 * Adds a FunctionListener to the list of listeners associated with this
	 * thread.
	 * 
	 * @param functionListener
	 *            A <code>FunctionListener</code> instance.
	 */	
	public void addFunctionListener (FunctionListener functionListener) {
		String key = functionListener.toString();
		// A second registration for the same program ID and function name is rejected, even with a
		// different listener.
		if(!functionMap.containsKey(key)) {
			functionMap.put(key, functionListener);
		} else {
			IllegalArgumentException ie = new IllegalArgumentException("program_id:functionName already exists");
			logger.throwing (CLASS_NAME, "addFunctionListener", ie);
			throw ie;
		} 
	}
	
	/**
	 * Removes a FunctionListener from the list of listeners associated with this
	 * thread.
	 * 
	 * @param functionListener
	 *            A <code>FunctionListener</code> instance.
	 */	
	public void removeFunctionListener (FunctionListener functionListener) {
		// Removal matches by key only, so any FunctionListener with the same program ID and
		// function name removes the registered one; an absent key is ignored.
		functionMap.remove(functionListener.toString());
	}
	
	
	/**
	 * Returns number of function listeners registered with this object.
	 * 
	 * @return Number of function listeners associated with this object.
	 */
	public int functionListenerCount () {
		return functionMap.size();
	}

}
