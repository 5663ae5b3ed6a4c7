/*
 * Converts between CCI mapped records and SAP JCo function objects, in both directions.
 * init(Object[]) must run first: it stores the connection and interaction spec that toNative uses
 * to pick the function name and load its template. toNative reads the "IMPORT_PARAMS" and
 * "TABLE_PARAMS" sub-records and fills a new JCO.Function through setFunction, which hands
 * scalars, structures and tables to setValue, setStructure and setTable. toRecord goes the other
 * way, placing export parameters under "EXPORT_PARAMS" and each table's rows, keyed "item0",
 * "item1" and so on, under "TABLE_PARAMS". Most failures surface as EISException, with the cause
 * linked where one was caught.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.CciMappedRecord;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.util.SAPFunctionTemplate;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

/*
 * Translates CCI mapped record to and from JCO Function
 */
public class MappedRecordTranslator implements RecordTranslator {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.translator.MappedRecordTranslator";
	private Logger logger = null;
	/**
	 * Set only by init(Object[]) and passed to SAPFunctionTemplate when toNative looks up the
	 * function template.
	 */
	protected Connection connection = null;
	/**
	 * Also set by init(Object[]); if init was not called, toNative fails with a
	 * NullPointerException, which is wrapped in an EISException.
	 */
	protected SAPRuntimeInteractionSpec iSpec = null;

	public MappedRecordTranslator() {
		logger = Logger.getLogger(CLASS_NAME);
	}

	public void init(Object obj) throws EISException {
		// Always rejects the single-object form, so callers must pass an array holding both the
		// connection and the spec.
		throw new EISException("init(Object obj) not supported");
	}

	/*
	 * Initialize the translator
	 * 
	 * @param objs (Connection, SAPRuntimeInteractionSpec)
	 * 
	 * @throws EISException
	 */
	public void init(Object[] objs) throws EISException {
		logger.entering(CLASS_NAME, "init(Object[])", objs);
		try {
			// A null array, an array with fewer than two elements or an element of the wrong type
			// raises an exception that the catch below turns into one generic error key. Null
			// elements pass the casts without error.
			connection = (Connection) objs[0];
			iSpec = (SAPRuntimeInteractionSpec) objs[1];
		} catch (Exception e) {
			EISException ee = new EISException("mappedrecord_translator_init_error");
			logger.throwing(CLASS_NAME, "init()", ee);
			throw ee;
		}
		logger.exiting(CLASS_NAME, "init{Object[])");
	}

	/*
	 * Convert CCI mapped record to SAP Function (JCO.Function)
	 * 
	 * CciMappedRecord ----> JCO.Function
	 * 
	 * @param input CciMappedRecord as input parameter
	 * 
	 * @return Object SAP Function
	 * 
	 * @throws EISException
	 */
	public Object toNative(Record input) throws EISException {
		logger.entering(CLASS_NAME, "toNative()");
		logger.finest("Request SAP Mapped Record : \n" + input);
		JCO.Function function = null;
		try {
			// validate input
			if (input == null) {
				// This and the next validation error are thrown inside the try, so the catch below
				// rewraps them: the caller gets a new EISException with the same message and the
				// original linked.
				EISException ee = new EISException("input_record_null");
				logger.throwing(CLASS_NAME, "toNative()", ee);
				throw ee;
			}
			// check instance of
			if (!(input instanceof CciMappedRecord)) {
				EISException ee = new EISException("not_instanceof_CciEISClassRecord");
				logger.throwing(CLASS_NAME, "toNative()", ee);
				throw ee;
			}
			// Getting SAP function name
			String functionName = iSpec.getFunctionName();
			logger.finer("SAP Function Name :" + functionName);
			// For IDoc interactions the configured function name is replaced, so the template
			// loaded is that of the fixed inbound IDoc function.
			if (iSpec.isSapIDocument()) {
				functionName = "IDOC_INBOUND_ASYNCHRONOUS";
			}
			// Initialize imports
			CciMappedRecord inputMap = (CciMappedRecord) input;
			// A value under either key that is not a CciMappedRecord raises a ClassCastException,
			// which is wrapped below. A null sub-record is treated by setFunction as having no
			// entries.
			CciMappedRecord paramsMap = (CciMappedRecord) inputMap.get("IMPORT_PARAMS");
			CciMappedRecord tableParamsMap = (CciMappedRecord) inputMap.get("TABLE_PARAMS");
			logger.finest("SAP Import Params : \n" + paramsMap);
			logger.finest("SAP Table Params  : \n" + tableParamsMap);
			// Retrieve function
			IFunctionTemplate template = SAPFunctionTemplate.getFunctionTemplate(connection, functionName);
			// With no template, function stays null and toNative returns null without raising an
			// error.
			if (template != null) {
				function = new JCO.Function(template);
				JCO.ParameterList importParams = function.getImportParameterList();
				JCO.ParameterList tableParams = function.getTableParameterList();
				setFunction(function, paramsMap, tableParamsMap, importParams, tableParams);
			}
		} catch (Exception ie) {
			// Unlike the other handlers, this one uses only the cause's message, not its toString.
			EISException ee = new EISException(ie.getMessage());
			ee.setLinkedException(ie);
			logger.throwing(CLASS_NAME, "toNative", ie);
			throw ee;
		}
		logger.finest("SAP JCO Function: " + function);
		logger.exiting(CLASS_NAME, "toNative()");
		return function;
	}

	/*
	 * Convert SAP Function (JCO.Function) to CCI mapped record
	 * 
	 * JCO.Function ----> CciMappedRecord
	 * 
	 * @param obj SAP Function as input parameter
	 * 
	 * @return Record CCI mapped record
	 * 
	 * @throws EISException
	 */
	public Record toRecord(Object obj) throws EISException {
		logger.entering(CLASS_NAME, "toRecord()", obj);
		CciMappedRecord response = new CciMappedRecord();
		// Setting JCO.Function
		JCO.Function function = null;
		JCO.ParameterList exportParams = null;
		JCO.ParameterList tableParams = null;
		// Null input or any other type yields an empty response record, not an error.
		if (obj != null && obj instanceof JCO.Function) {
			function = (JCO.Function) obj;
			// Initializing parameter lists
			exportParams = function.getExportParameterList();
			tableParams = function.getTableParameterList();
			if (exportParams != null) {
				logger.finest("Export:" + exportParams.toXML());
			}
			if (tableParams != null) {
				logger.finest("Table:" + tableParams.toXML());
			}
			try {
				if (exportParams != null) {
					CciMappedRecord outputParamsMap = new CciMappedRecord();
					setExportValue(outputParamsMap, exportParams);
					response.put("EXPORT_PARAMS", outputParamsMap);
				}
				if (tableParams != null) {
					CciMappedRecord tableParamsMap = new CciMappedRecord();
					// Every field of the table list must be a table; any other field aborts the
					// conversion. TABLE_PARAMS is put again on each pass, but always with the same
					// map, so the result is one entry. A list with no fields adds no TABLE_PARAMS
					// key.
					for (int i = 0; i < tableParams.getFieldCount(); i++) {
						if (tableParams.isTable(i)) {
							JCO.Table table = tableParams.getTable(i);
							setTableValue(tableParamsMap, table);
							response.put("TABLE_PARAMS", tableParamsMap);
						} else {
							EISException ee = new EISException("invalid_param_in_table_param");
							logger.throwing(CLASS_NAME, "toRecord", ee);
							throw ee;
						}
					}
				}
			} catch (Exception e) {
				// Also catches errors from setExportValue and the non-table error above, so the
				// caller sees them rewrapped with the cause linked.
				EISException ee = new EISException(e + "");
				ee.setLinkedException(e);
				logger.throwing(CLASS_NAME, "toRecord()", e);
				throw ee;
			}
		}
		logger.finest("SAP Response Mapped Record : \n" + response);
		logger.exiting(CLASS_NAME, "toRecord(Object)");
		return response;
	}

	/*
	 * Convert CCI Mapped Record to JCO.Function to invoke SAP RFM
	 * 
	 * @param function JCO.Function
	 * 
	 * @param paramsMap Import parameters, CCI mapped record
	 * 
	 * @param tableParamsMap Table parameters, CCI mapped record
	 * 
	 * @param params JCO import parameter list
	 * 
	 * @param tableParams JCO table parameter list
	 * 
	 * @throws EISException
	 */
	protected void setFunction(JCO.Function function, CciMappedRecord paramsMap, CciMappedRecord tableParamsMap,
			JCO.ParameterList params, JCO.ParameterList tableParams) throws EISException {
		logger.entering(CLASS_NAME, "setFunction()");
		// process parameter
		Set pkeyset = paramsMap != null ? paramsMap.keySet() : Collections.EMPTY_SET;
		Iterator pit = pkeyset.iterator();
		while (pit.hasNext()) {
			String name = (String) pit.next();
			Object value = paramsMap.get(name);
			IMetaData imetadata = params.getMetaData();
			int type = imetadata.getType(name);
			// 17: structure, 99: table
			if (type == JCO.TYPE_STRUCTURE) {
				setStructure(params, name, (CciMappedRecord) value);
			} else if (type != JCO.TYPE_TABLE) {
				setValue(params, params.getType(name), name, value);
			}
		}
		// process table parameter
		Set tkeyset = tableParamsMap != null ? tableParamsMap.keySet() : Collections.EMPTY_SET;
		Iterator tableit = tkeyset.iterator();
		while (tableit.hasNext()) {
			String name = (String) tableit.next();
			Object value = tableParamsMap.get(name);
			IMetaData imetadata = tableParams.getMetaData();
			int type = imetadata.getType(name);
			// Only table-typed entries whose value is a CciMappedRecord are filled. Other entries
			// are ignored without an error.
			if (type == JCO.TYPE_TABLE) {
				if (value != null && value instanceof CciMappedRecord) {
					setTable(tableParams, type, name, (CciMappedRecord) value);
				}
			}
		}
		logger.exiting(CLASS_NAME, "setFunction()");
	}

	/*
	 * Set Value to appropriate data type
	 * 
	 * @param record
	 * 
	 * @param paramType
	 * 
	 * @param name
	 * 
	 * @param obj
	 * 
	 * @throws EISException
	 */
	protected void setValue(JCO.Record record, int paramType, String name, Object obj) throws EISException {
		logger.entering(CLASS_NAME, "setValue", new Object[] { record.getName(), new Integer(paramType), name, obj });
		// Character, date, numeric-text and byte types take the object unchanged. Float needs a
		// Double and the integer types need an Integer. A value of another class raises
		// ClassCastException, which these catches do not handle, so it reaches the caller's
		// handler. Types not listed hit the default case and are ignored.
		switch (paramType) {
		case JCO.TYPE_CHAR:
		case JCO.TYPE_DATE:
		case JCO.TYPE_BCD:
		case JCO.TYPE_TIME:
		case JCO.TYPE_NUM:
		case JCO.TYPE_STRING:
			record.setValue(obj, name);
			break;
		case JCO.TYPE_BYTE:
		case JCO.TYPE_XSTRING:
			record.setValue(obj, name);
			break;
		case JCO.TYPE_FLOAT:
			try {
				record.setValue(((Double) obj).doubleValue(), name);
			} catch (NumberFormatException ne) {
				EISException ee = new EISException("number_format_exception");
				logger.throwing(CLASS_NAME, "setValue(,,)", ne);
				throw ee;
			}
			break;
		case JCO.TYPE_INT:
		case JCO.TYPE_INT2:
		case JCO.TYPE_INT1:
			try {
				record.setValue(((Integer) obj).intValue(), name);
			} catch (NumberFormatException ne) {
				EISException ee = new EISException("number_format_exception");
				logger.throwing(CLASS_NAME, "setValue(,,)", ne);
				throw ee;
			}
			break;
		default:
			break;
		}
	}

	/*
	 * Set Structure parameter
	 * 
	 * @param param JCO.ParameterList
	 * 
	 * @param name Structure name
	 * 
	 * @param value Mapped Record that contains input
	 * 
	 * @throws EISException
	 */
	protected void setStructure(JCO.ParameterList param, String name, CciMappedRecord value) throws EISException {
		logger.entering(CLASS_NAME, "setStructure");
		try {
			logger.finest("SAP Structure Mapped Record : \n" + value);
			JCO.Structure structure = param.getStructure(name);
			// The error thrown here is caught by the handler at the end of this method and
			// rewrapped with this exception linked.
			if (structure == null) {
				EISException ee = new EISException("invalid_structure");
				logger.warning("invalid_structure:" + name);
				logger.throwing(CLASS_NAME, "setStructure(,,)", ee);
				throw ee;
			} else {
				CciMappedRecord map = value;
				Set mapset = map.keySet();
				Iterator mapit = mapset.iterator();
				while (mapit.hasNext()) {
					String sname = (String) mapit.next();
					Object svalue = map.get(sname);
					// Null entries are skipped, so those structure fields keep whatever value they
					// already hold.
					if (svalue != null) {
						setValue(structure, structure.getType(sname), sname, svalue);
					}
				}
			}
		} catch (Exception ie) {
			EISException ee = new EISException(ie + "");
			ee.setLinkedException(ie);
			logger.throwing(CLASS_NAME, "setStructure(,,)", ie);
			throw ee;
		}
		logger.finest("SAP Structure : " + param);
		logger.exiting(CLASS_NAME, "setStructure");
	}

	/*
	 * Set Table parameter
	 * 
	 * @param param JCO.ParameterList
	 * 
	 * @param type Table parameter type
	 * 
	 * @param name Table parameter name
	 * 
	 * @param map Mapped Record that contains input
	 * 
	 * @throws EISException
	 */
	protected void setTable(JCO.ParameterList param, int type, String name, CciMappedRecord map) throws EISException {
		logger.entering(CLASS_NAME, "setTable");
		// This lookup sits outside the try, so an exception from it propagates unwrapped.
		JCO.Table table = param.getTable(name);
		logger.finest("SAP Table Mapped Record  : \n" + map);
		try {
			// A null table leaves the parameter untouched. An empty row map, by contrast, is
			// reported as an error.
			if (table != null) {
				if (map.size() > 0) {
					Set set = map.keySet();
					Iterator iterator = set.iterator();
					while (iterator.hasNext()) {
						String itemName = (String) iterator.next();
						Object itemValue = map.get(itemName);
						// Each non-null CciMappedRecord entry becomes one row, in the map's
						// iteration order. appendRow makes the new row current, so the setValue
						// calls below write into it. Example: {"item0":{A:1},"item1":{}} appends
						// one row with A set; empty row maps append nothing.
						if (itemValue != null && itemValue instanceof CciMappedRecord) {
							CciMappedRecord itemMap = (CciMappedRecord) itemValue;
							Set iset = itemMap.keySet();
							Iterator ii = iset.iterator();

							if (!itemMap.isEmpty()) {
								table.appendRow();
							}
							while (ii.hasNext()) {
								String iname = (String) ii.next();
								Object ivalue = itemMap.get(iname);
								if (ivalue != null) {
									setValue(table, table.getType(iname), iname, ivalue);
								}
							}
						}
					}
				} else {
					EISException ee = new EISException("invalid_table_name");
					logger.throwing(CLASS_NAME, "setTable(,,)", ee);
					throw ee;
				}
			}
		} catch (Exception ie) {
			EISException ee = new EISException(ie + "");
			ee.setLinkedException(ie);
			logger.throwing(CLASS_NAME, "setTable(,,)", ie);
			throw ee;
		}
		logger.exiting(CLASS_NAME, "setTable");
	}

	protected void setExportValue(CciMappedRecord record, JCO.ParameterList exportParams) throws EISException {
		logger.entering(CLASS_NAME, "setExportValue");
		logger.finest("SAP Export Params : " + exportParams);
		// Set all export parameters
		for (int i = 0; i < exportParams.getFieldCount(); i++) {
			if (exportParams.isStructure(i)) {
				JCO.Structure structure = exportParams.getStructure(i);
				// A structure is stored as a nested record under the structure's own name, not
				// flattened into the export map.
				setStructureValue(record, structure);
			} else if (exportParams.isExport(i)) {
				Object value = exportParams.getValue(i);
				record.put(exportParams.getName(i), value);
			} else {
				EISException ee = new EISException("invalid_param_in_export_param");
				logger.throwing(CLASS_NAME, "toRecord()", ee);
				throw ee;
			}
		}
		logger.exiting(CLASS_NAME, "setExportValue");
	}

	protected void setStructureValue(CciMappedRecord record, JCO.Structure structure) throws SecurityException,
			IllegalArgumentException {
		logger.entering(CLASS_NAME, "setStructureValue()");
		// Copies every field, nulls included, into a new record keyed by field name.
		CciMappedRecord structRecord = new CciMappedRecord();
		logger.finest("SAP JCO Structure : " + structure);
		for (int i = 0; i < structure.getFieldCount(); i++) {
			String name = structure.getName(i);
			Object value = structure.getValue(i);
			structRecord.put(name, value);
		}
		logger.finest("SAP Structure Mapped Record :\n" + structRecord);
		record.put(structure.getName(), structRecord);
		logger.exiting(CLASS_NAME, "setStructureValue");
	}

	protected void setTableValue(CciMappedRecord record, JCO.Table table) throws SecurityException,
			IllegalArgumentException {
		logger.entering(CLASS_NAME, "setTableValue");
		logger.finest("SAP JCO Table : \n" + table);

		CciMappedRecord tablerecord = null;
		// avoid create mapped record when size less than 1
		if (table.getNumRows() > 0) {
			// Create Mapped Record
			tablerecord = new CciMappedRecord();
		}
		// getValue reads the current row and nextRow advances it, so the row keys follow the
		// cursor. Example: two rows produce "item0" and "item1".
		for (int i = 0; i < table.getNumRows(); i++) {
			CciMappedRecord tablerow = new CciMappedRecord();
			for (int j = 0; j < table.getFieldCount(); j++) {
				String name = table.getName(j);
				Object value = table.getValue(j);
				// Null cells are left out of the row map rather than stored as null.
				if (value != null) {
					tablerow.put(name, value);
				}
			}
			// append mapped record of each rows to table's mapped record
			tablerecord.put("item" + i, tablerow);
			table.nextRow();
		}
		record.put(table.getName(), tablerecord);
		logger.finest("SAP Table Mapped Record : \n" + record);
		logger.exiting(CLASS_NAME, "setTableValue()");
	}

}
