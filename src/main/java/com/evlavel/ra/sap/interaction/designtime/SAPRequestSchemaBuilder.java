package com.evlavel.ra.sap.interaction.designtime;

import com.evlavel.eis.exception.EISException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

import org.exolab.castor.xml.schema.SchemaException;

/**
 * 
 * This class provides methods to generate a xsd from a SAP function.
 * 
 */

class SAPRequestSchemaBuilder extends SAPBaseSchemaBuilder {
	private static final String CLASS_NAME = "com.evlavel.ra.sap.interaction.desgintime.SAPRequestSchemaBuilder";
	private Connection connection = null;

	/**
	 * Constructor
	 * 
	 * @param connection -
	 *            the connection
	 */

	SAPRequestSchemaBuilder(Connection connection) {
		super(CLASS_NAME, connection);
	}

	/**
	 * generates the Function/Import/Tables xsds for a sap function and
	 * returns a Record containing them
	 * 
	 * @param functionName -
	 *            the function name
	 * @param idocType --
	 *            type of the idoc
	 * @param expandIDocument -
	 *            whether the user asks for the whole idoc or only a minimal
	 *            idoc
	 * 
	 * @return Record
	 * 
	 * @exception EISException
	 *                is thrown in case the connection is closed or could not
	 *                fetch the function
	 */
	@Override
	Record execute(String functionName, String idocType,
			boolean expandIDocument) throws EISException {
		logger.entering(CLASS_NAME, "execute", new Object[] { functionName,
				idocType, new Boolean(expandIDocument) });
		Record output = null;
		JCO.ParameterList importParams = null;
		JCO.ParameterList tableParams = null;

		IMetaData iMetaData = null;

		this.idocType = idocType;
		this.expandIDocument = expandIDocument;
		// 1.Get the Import and Table parameter list
		if (functionName != null && !functionName.equals("")) {
			IFunctionTemplate funcTemplate = getFunctionTemplate(functionName);

			iMetaData = funcTemplate.getImportParameterList();
			if (iMetaData != null) {
				importParams = new JCO.ParameterList(iMetaData);
			}

			iMetaData = funcTemplate.getTableParameterList();
			if (iMetaData != null) {
				tableParams = new JCO.ParameterList(iMetaData);
			}

		}
		// 2. Convert the parameter lists to schemas

		try {
			output = generateSchemaRecord((short) 0, functionName,
					importParams, tableParams);
		} catch (SchemaException se) {
			logger.throwing(CLASS_NAME, "execute", se);
			EISException ee = new EISException(se.getMessage());
			ee.setLinkedException(se);
			throw ee;
		}

		logger.exiting(CLASS_NAME, "execute");
		return output;
	}
}
