package com.evlavel.ra.sap.interaction.designtime;

import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class provides the base functionality for extracting the IDOC schema for
 * an R/3 IDOC type from an SAP backend.<br>
 * 
 */
public class SAPBaseIDocModelBuilder {
	private String className = null;

	private Logger logger = null;

	private static final String DEFAULT_REPOSITORY_NAME = "EVLAVEL";

	private Connection connection = null;

	protected SAPBaseIDocModelBuilder(Connection connection, String className,
			Logger logger) {
		this.connection = connection;
		this.className = className;
		this.logger = logger;
	}

	/**
	 * This method extracts an IDOC schema from a back-end SAP system, and
	 * creates a Record, based on the requested idocType and model type.<br>
	 * Every segment is added with its fields, their lengths and positions.
	 * For model type 4 the segments are named by their segment type,
	 * otherwise by their segment definition.
	 * 
	 * @param idocType
	 *            The type of IDOC.
	 * @param modelType
	 *            The type of model requested.
	 * @return The extracted IDOC model as a record.
	 * @throws EISException
	 *             In case of any kind of error that may occur in the back-end.
	 */
	public Record build(String idocType, short modelType) throws EISException {

		Record outRecord = null;

		SAPConnection sapConnection = null;

		JCO.Client jcoClient = null;

		Document document = null;

		sapConnection = SAPConnectionUtil.getConnection(connection);

		try {

			IFunctionTemplate idocFunctionTemplate = getFunctionTemplate("EDI_IDOC_SYNTAX_GET");

			IFunctionTemplate segFunctionTemplate = getFunctionTemplate("SEGMENT_READ_COMPLETE");

			JCO.Function iDocFunction = new JCO.Function(idocFunctionTemplate);

			JCO.ParameterList idocIParams = iDocFunction
					.getImportParameterList();

			if (idocIParams != null) {
				idocIParams.setValue(idocType, "PI_IDOCTYP");
				idocIParams.setValue(" ", "PI_CIMTYP");
			}

			jcoClient = sapConnection.getJCOClient();

			jcoClient.execute(iDocFunction);

			JCO.ParameterList idocTParams = iDocFunction
					.getTableParameterList();

			JCO.Table iDocTable = idocTParams.getTable("PT_SYNTAX_TABLE");

			if (iDocTable != null && iDocTable.getNumRows() > 0) {

				outRecord = new JDOMRecord();

				document = new Document(new Element(idocType));

				Element rootElement = document.getRootElement();

				iDocTable.firstRow();

				do {

					JCO.Function segFunction = new JCO.Function(
							segFunctionTemplate);

					JCO.ParameterList segIParams = segFunction
							.getImportParameterList();

					segIParams.setValue(iDocTable.getValue("SEGTYP").toString(),
							"PI_SEGTYP");

					segIParams.setValue("46C", "PI_RELEASE");
					segIParams.setValue("3", "PI_VERSION");

					jcoClient.execute(segFunction);

					JCO.ParameterList segEParams = segFunction
							.getExportParameterList();

					JCO.ParameterList segTParams = segFunction
							.getTableParameterList();

					JCO.Structure segEStructure = segEParams
							.getStructure("PE_HEADER");

					JCO.Table segTable = segTParams.getTable("PT_FIELDS");

					segTable.firstRow();

					if (segTable != null && segTable.getNumRows() > 0) {

						Element segElement = null;

						if (modelType == 4) {
							segElement = new Element(segEStructure
									.getString("SEGMENTTYP"));
						} else {
							segElement = new Element(segEStructure
									.getString("SEGMENTDEF"));
						}

						while (true) {

							int startPos = segTable.getInt("BYTE_FIRST");
							int endPos = segTable.getInt("BYTE_LAST");
							String lengthString = segTable.getString("EXTLEN");

							Element element = null;

							element = new Element(segTable
									.getString("FIELDNAME"));

							// the length is stored with leading zeros
							for (int i = 0; i < lengthString.length(); i++) {
								if (lengthString.charAt(i) != '0') {
									element.setAttribute("length",
											lengthString.substring(i));
									break;
								}

							}

							element.setAttribute("startpos", Integer
									.toString(startPos - 64));
							element.setAttribute("endpos", Integer
									.toString(endPos - 64));

							segElement.addContent(element);

							if (segTable.nextRow() == false) {
								rootElement.addContent(segElement);
								break;
							}

						}

					}

				} while (iDocTable.nextRow() != false);

				((JDOMRecord) outRecord).setDocument(document);

			}

			sapConnection.releaseClient();

		} finally {
			if (jcoClient != null) {
				sapConnection.releaseClient();
			}
		}

		return outRecord;

	}

	protected IFunctionTemplate getFunctionTemplate(String functionName) throws EISException {

		JCO.Client jcoClient = null;

		SAPConnection sapConnection = SAPConnectionUtil.getConnection(connection);

		IFunctionTemplate funcTemplate = null;

		if (functionName == null) {
			EISException ee = null;
			if ("".equals(functionName)) {
				ee = new EISException("function_name_empty");
			} else {
				ee = new EISException("function_name_null");
			}
			logger.throwing(className, "getFunctionTemplate", ee);
			throw ee;
		}

		try {

			jcoClient = sapConnection.getJCOClient();

			JCO.Repository repository = new JCO.Repository(
					DEFAULT_REPOSITORY_NAME, jcoClient);

			funcTemplate = repository
					.getFunctionTemplate(functionName.trim());

			sapConnection.releaseClient();

			if (funcTemplate == null) {
				EISException ee = new EISException("func_template_null");
				logger.throwing(className, "getFunctionTemplate", ee);
				throw ee;
			}

		} catch (JCO.Exception je) {
			logger.throwing(className, "getFunctionTemplate", je);
			EISException ee = new EISException(je.getMessage());
			ee.setLinkedException(je);
			throw ee;
		} finally {
			if (jcoClient != null) {
				sapConnection.releaseClient();
			}
		}

		return funcTemplate;

	}

}
