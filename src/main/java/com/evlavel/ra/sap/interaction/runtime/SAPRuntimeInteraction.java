package com.evlavel.ra.sap.interaction.runtime;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.ConnectionImpl;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.evlavel.ra.sap.util.SAPTransactionObject;
import com.evlavel.ra.spi.ManagedConnectionImpl;
import com.evlavel.util.LoggerFactory;
import com.sap.mw.jco.JCO;

import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

/**
 * 
 * This class provides methods to perform runtime operations on the SAP R/3
 * instance.
 * 
 */

public class SAPRuntimeInteraction {
	private static final String CLASS_NAME = "com.evlavel.ra.sap.interaction.runtime.SAPRuntimeInteraction";
	private static Logger logger = LoggerFactory.getLogger(CLASS_NAME,
			"sap-bundle");
	private Connection connection = null;

	/**
	 * Constructor
	 * 
	 * @param connection -
	 *            the connection to use
	 */
	public SAPRuntimeInteraction(Connection connection) {
		this.connection = connection;
	}

	/**
	 * executes a runtime operation - executes a JCO function for the given
	 * parameters specified in the SAPRuntimeInteractionSpec
	 * 
	 * @param iSpec -
	 *            the interaction specification specifying the runtime parameters
	 * @param input -
	 *            the input supplied
	 * 
	 * @return the record translated from the executed function
	 * 
	 * @throws EISException
	 *             thrown if the execution of the function fails
	 */
	public Record execute(SAPRuntimeInteractionSpec iSpec, Record input)
			throws EISException {
		logger.entering(CLASS_NAME, "execute()", new Object[] { iSpec, input });
		Record result = null;
		RecordTranslator translator;
		// These casts run outside the try block, so a connection of another type throws
		// ClassCastException rather than EISException.
		ManagedConnectionImpl mcImpl = (ManagedConnectionImpl) ((ConnectionImpl) connection)
				.getManagedConnection();
		SAPConnection sapConnection = null;
		try {
			// A translator is loaded and created on every call, so the named class needs a public
			// no-argument constructor. Its failures reach the caller as EISException carrying only
			// the message.
			translator = (RecordTranslator) Class.forName(
					iSpec.getTranslatorClass()).newInstance();
			translator.init(new Object[] { connection, iSpec });
			JCO.Function function = (JCO.Function) translator.toNative(input);
			sapConnection = SAPConnectionUtil.getConnection(connection);
			JCO.Client jcoClient = sapConnection.getJCOClient();
			// The trace setting is changed only when it differs, and it stays on the client after
			// it is released.
			if (iSpec.isTrace() != jcoClient.getTrace()) {
				jcoClient.setTrace(iSpec.isTrace());
			}
			jcoClient.execute(function);

			// when neither a local nor an XA transaction is
			// active and the
			// commit_transaction is set to true
			// execute the commit
			// function to commit the transaction
			if (!(mcImpl.isLocalTransaction() || mcImpl.isXATransaction())
					&& iSpec.isCommitTransaction()) {
				JCO.Function commit = null;
				commit = (JCO.Function) SAPTransactionObject
						.getCommitTransasactionObject(jcoClient);
				jcoClient.execute(commit);
				logger.finest("commit_called");
			}
			// The function is translated after any commit has run.
			result = translator.toRecord(function);

		} catch (JCO.Exception je) {
			// Only a system failure fires the error event that asks for the managed connection to
			// be closed. Other JCO errors leave it in use.
			if (je.getKey().equals("RFC_ERROR_SYSTEM_FAILURE")) {
				mcImpl.fireConnectionErrorOccurredEvent();
				logger.severe("JCO Exception:" + je.getKey() + ":"
						+ je.getGroup()
						+ ":Closing of the managed connection requested");
			} else {
				logger.severe("JCO Exception:" + je.getKey() + ":"
						+ je.getGroup());
			}
			logger.throwing(CLASS_NAME, "execute", je);
			throw new EISException(je.getKey() + ":" + je.getGroup() + ":"
					+ je.getMessage());
		} catch (Exception ee) {
			logger.throwing(CLASS_NAME, "execute", ee);
			throw new EISException(ee.getMessage());
		} finally {
			// The client is released on every path. It is null when the failure came before
			// getConnection, in translator loading or in toNative.
			if(sapConnection!=null)
			{
				sapConnection.releaseClient();
			}
		}
		return result;
	}
}
