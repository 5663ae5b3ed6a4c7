/*
 * Creates the SAP adapter's objects: each getConnection call returns a new, unopened SAPConnection
 * for the request info, and each getInteractionEngine call returns a new SAPInteractionEngine
 * bound to the given CCI connection. Neither result is cached, and local transactions keep the
 * inherited behavior that throws.
 */
package com.evlavel.ra.sap.factory;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.sap.cci.SAPInteractionEngine;
import com.evlavel.ra.sap.connection.SAPConnection;

import javax.resource.cci.Connection;

/**
 * The factory of the SAP adapter's physical connections and interaction engines.
 */
public class SAPEISFactory extends EISFactory {

	public EISConnection getConnection(EISConnectionRequestInfo cxRequestInfo)
			throws EISException {
		// SAPConnection casts the request info to SAPConnectionRequestInfo, so request info of any
		// other type fails here with ClassCastException.
		return new SAPConnection(cxRequestInfo);
	}

	public InteractionEngine getInteractionEngine(Connection connection)
			throws EISException {
		return new SAPInteractionEngine(connection);
	}
}
