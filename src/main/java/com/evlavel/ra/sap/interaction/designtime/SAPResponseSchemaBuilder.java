package com.evlavel.ra.sap.interaction.designtime;

import com.evlavel.eis.exception.EISException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

import org.exolab.castor.xml.schema.SchemaException;

/**
 * This class provides methods to generate the sap xsd for the
 * export/table structures of a sap function.
 * 
 */

class SAPResponseSchemaBuilder extends SAPBaseSchemaBuilder {
	private static final String CLASS_NAME = "com.evlavel.ra.sap.interaction.desgintime.SAPResponseSchemaBuilder";
	private Connection connection = null;

	/**
	 * Constructor
	 * 
	 * @param connection -
	 *            the connection
	 */

	SAPResponseSchemaBuilder(Connection connection) {
		super(CLASS_NAME, connection);
	}

	/**
	 * generates the Function/Export/Tables structure for a sap function
	 * and returns a Record containing them
	 * 
	 * @param functionName -
	 *            the function name
	 * @param idocType--
	 *            the type of the idoc
	 * @param expandIDocument --
	 *            specifies whether the user wants all the fields of idoc or
	 *            only a minimal idoc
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
		JCO.ParameterList exportParams = null;
		JCO.ParameterList tableParams = null;
		IMetaData iMetaData = null;

		this.idocType = idocType;
		this.expandIDocument = expandIDocument;
		// 1.Get the Export and Table parameter list
		if (functionName != null && !functionName.equals("")) {
			IFunctionTemplate funcTemplate = getFunctionTemplate(functionName);

			iMetaData = funcTemplate.getExportParameterList();
			if (iMetaData != null) {
				exportParams = new JCO.ParameterList(iMetaData);
			}

			iMetaData = funcTemplate.getTableParameterList();
			if (iMetaData != null) {
				tableParams = new JCO.ParameterList(iMetaData);
			}

		}
		// 2. Convert the parameter lists to schemas

		try {
			output = generateSchemaRecord((short) 1, functionName,
					exportParams, tableParams);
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
