package com.evlavel.ra.sap.connection;

import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.evlavel.ra.sap.spi.SAPManagedConnectionMetaData;
import com.sap.mw.jco.JCO;

import java.util.logging.Logger;

import javax.resource.spi.ManagedConnectionMetaData;
import javax.transaction.xa.XAResource;

/**
 * The physical connection to an SAP system: one JCO.Client, connected while
 * the managed connection lives.
 */
public class SAPConnection implements EISConnection {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.connection.SAPConnection";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	private SAPConnectionRequestInfo cxRequestInfo = null;
	private JCO.Client jcoClient = null;

	public SAPConnection(EISConnectionRequestInfo cxRequestInfo) {
		this.cxRequestInfo = (SAPConnectionRequestInfo) cxRequestInfo;
	}

	/**
	 * Creates the JCO.Client from the connection request info and connects it.
	 */
	public void openConnection() throws EISException {
		logger.entering(CLASS_NAME, "openConnection");
		try {
			jcoClient = JCO.createClient(cxRequestInfo.getClient(), cxRequestInfo.getUserName(),
					cxRequestInfo.getPassword(), cxRequestInfo.getLanguage(), cxRequestInfo.getServer(),
					cxRequestInfo.getSystemNumber());
			jcoClient.connect();
		} catch (JCO.Exception je) {
			jcoClient = null;
			EISException ee = new EISException(je.getKey() + ":" + je.getGroup() + ":" + je.getMessage());
			ee.setLinkedException(je);
			logger.throwing(CLASS_NAME, "openConnection", ee);
			throw ee;
		}
		logger.exiting(CLASS_NAME, "openConnection");
	}

	public void closeConnection() throws EISException {
		logger.entering(CLASS_NAME, "closeConnection");
		if (jcoClient != null) {
			try {
				jcoClient.disconnect();
			} catch (JCO.Exception je) {
				EISException ee = new EISException(je.getKey() + ":" + je.getGroup() + ":" + je.getMessage());
				ee.setLinkedException(je);
				throw ee;
			} finally {
				jcoClient = null;
			}
		}
		logger.exiting(CLASS_NAME, "closeConnection");
	}

	/**
	 * @return the connected JCO.Client of this connection
	 */
	public JCO.Client getJCOClient() {
		return jcoClient;
	}

	/**
	 * Gives back the client got with getJCOClient. The client stays with this
	 * connection until closeConnection, so this may be called more than once.
	 */
	public void releaseClient() {
	}

	public ManagedConnectionMetaData getManagedConnectionMetaData() throws EISException {
		SAPManagedConnectionMetaData metaData = new SAPManagedConnectionMetaData();
		metaData.setUserName(cxRequestInfo.getUserName());
		return metaData;
	}

	public XAResource getXAResource() throws EISException {
		throw new EISException("XA Resource is NOT suported");
	}
}
