package com.evlavel.ra.sap.interaction.designtime;

import com.evlavel.eis.exception.EISException;

import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

public class SAPResponseIDocModelBuilder extends SAPBaseIDocModelBuilder {
	private static final String CLASS_NAME = "SAPResponseIDocModelBuilder";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Constructor
	 * 
	 * @param connection -
	 *            the connection
	 */

	public SAPResponseIDocModelBuilder(Connection connection) {
		super(connection, CLASS_NAME, logger);
	}

	/**
	 * generates the IDoc's Control records and Data structure and returns a
	 * Record containing them
	 * 
	 * @param idocType -
	 *            the name of the IDoc to be created
	 * 
	 * @exception EISException
	 *                is thrown in case the connection is closed or could not
	 *                fetch the IDoc
	 * 
	 * @return Record
	 */
	public Record build(String idocType) throws EISException {
		return super.build(idocType, (short) 5);
	}
}
