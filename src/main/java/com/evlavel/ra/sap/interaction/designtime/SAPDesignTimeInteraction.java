package com.evlavel.ra.sap.interaction.designtime;

import com.evlavel.builder.ClassMetaData;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.sap.builder.SAPEISClassBuilder;
import com.evlavel.ra.sap.interaction.SAPDesignTimeInteractionSpec;
import com.evlavel.util.LoggerFactory;

import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

/**
 * 
 * The SAPDesignTimeInteraction class provides methods to perform design time
 * operations of the SAP Resource Adapter
 * 
 */

public class SAPDesignTimeInteraction {
	private static final String CLASS_NAME = "com.evlavel.ra.sap.interaction.designtime.SAPDesignTimeInteraction";
	private static Logger logger = LoggerFactory.getLogger(CLASS_NAME,
			"sap-bundle");
	private Connection connection = null;

	/**
	 * Constructor
	 * 
	 * @param connection -
	 *            the connection
	 */
	public SAPDesignTimeInteraction(Connection connection) {
		this.connection = connection;
	}

	/**
	 * executes a design time operation - generates the function,table, export
	 * or import xsds, the request or response classes or the sap idoc models
	 * depending on what the SAPDesignTimeInteractionSpec contains.
	 * 
	 * @param iSpec -
	 *            the interaction spec to use
	 * 
	 * @return the resulting record, or null if the operation produces none
	 * 
	 * @throws EISException
	 *             thrown in case the design time operation fails
	 */
	public Record execute(SAPDesignTimeInteractionSpec iSpec)
			throws EISException {
		logger.entering(CLASS_NAME, "execute()", iSpec);
		Record outRecord = null;
		boolean expandIDocument = false;

		// 1.If it is an IDOC use the inbound idoc function and, if an
		// extended IDOC is asked for, mark the expandIDocument flag as true
		String functionName = iSpec.getFunctionName();
		// For an IDoc the builders get the fixed inbound function as their first argument, while
		// the spec's own name, the IDoc type, still goes in as the second.
		if (iSpec.isSapIDocument()) {

			functionName = "IDOC_INBOUND_ASYNCHRONOUS";
			if (iSpec.isExpandIDocument()) {
				expandIDocument = true;
			}
		}

		// This tests the spec's name, not the local functionName, so an IDoc spec with an empty
		// name is rejected even though functionName was replaced above.
		if (iSpec.getFunctionName() == null || iSpec.getFunctionName().equals("")) {
			EISException ee = new EISException("invalid_function_name");
			logger.throwing(CLASS_NAME, "execute", ee);
			throw ee;
		} else {
			// 2.if it is a Function Request,get the schema for the request
			// function
			if (iSpec.getFunction() == 0) {
				SAPRequestSchemaBuilder builder = new SAPRequestSchemaBuilder(
						connection);
				outRecord = builder.execute(functionName, iSpec
						.getFunctionName(), expandIDocument);
			}
			// 3. if it is a Function Response
			// get the schema for the response
			// structure
			else if (iSpec.getFunction() == 1) {
				SAPResponseSchemaBuilder builder = new SAPResponseSchemaBuilder(
						connection);
				outRecord = builder.execute(functionName, iSpec
						.getFunctionName(), expandIDocument);
			}

			// 4. if it is a request class creation
			// create the request class for the function
			else if (iSpec.getFunction() == 2) {
				SAPEISClassBuilder builder = new SAPEISClassBuilder(connection);
				ClassMetaData mData = iSpec.getClassMetaData();
				// This sets the class name on the metadata before the class is built, e.g.
				// "BAPI_USER_GET" gives "BAPIUSERGET".
				mData.setFunction(generateClassName(iSpec.getFunctionName()));
				builder.createRequestClass(iSpec, mData);
			}
			// 5. if it is a response class creation
			// create the response class for the function
			else if (iSpec.getFunction() == 3) {
				SAPEISClassBuilder builder = new SAPEISClassBuilder(connection);
				ClassMetaData mData = iSpec.getClassMetaData();
				mData.setFunction(generateClassName(iSpec.getFunctionName()));
				builder.createResponseClass(iSpec, mData);
			}
			// 6. if it is a request for an expanded idoc,
			// build the request idoc model
			else if (iSpec.getFunction() == 4) {

				// Codes 4 and 5 build a model only for an expanded IDoc. Otherwise the result
				// stays null.
				if (iSpec.isSapIDocument() && iSpec.isExpandIDocument()) {
					SAPRequestIDocModelBuilder builder = new SAPRequestIDocModelBuilder(
							connection);
					outRecord = builder.build(iSpec.getFunctionName());
				}
			}

			// 7.if it is a response for an expanded idoc,
			// build the response idoc model
			else if (iSpec.getFunction() == 5) {
				if (iSpec.isSapIDocument() && iSpec.isExpandIDocument()) {
					SAPResponseIDocModelBuilder builder = new SAPResponseIDocModelBuilder(
							connection);
					outRecord = builder.build(iSpec.getFunctionName());
				}
			}
		}
		logger.exiting(CLASS_NAME, "execute()");
		return outRecord;
	}

	/**
	 * generates a java class name from the function or idoc name by dropping
	 * its underscores
	 * 
	 * @param functionName -
	 *            the function or idoc name
	 * 
	 * @return String
	 */
	private String generateClassName(String functionName) {
		String className = "";
		int startIndex = 0;
		int index;
		// Every underscore is dropped and nothing is capitalised: "Z_MY_FUNC" gives "ZMYFUNC", and
		// "A__B" gives "AB". A name without underscores is returned unchanged, and a null name
		// throws NullPointerException.
		while (functionName.indexOf("_", startIndex) != -1) {
			index = functionName.indexOf("_", startIndex);
			className += functionName.substring(startIndex, index);
			startIndex = index + 1;
		}
		className += functionName.substring(startIndex, functionName.length());
		return className;

	}

}
