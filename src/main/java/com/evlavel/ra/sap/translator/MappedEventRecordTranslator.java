/*
 * Translates between CCI mapped records and the parameter lists of one JCO function for event
 * interactions. init must run first with the function and an event interaction spec, because both
 * conversions read the stored function. toNative hands the EXPORT_PARAMS and TABLE_PARAMS
 * sub-records, together with the function's export and table lists, to setFunction and returns
 * null. toRecord reads the function's import and table lists back into a record keyed
 * IMPORT_PARAMS and TABLE_PARAMS. Failures are logged and raised as EISException.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.CciMappedRecord;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.sap.mw.jco.JCO;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.cci.Record;

public class MappedEventRecordTranslator extends MappedRecordTranslator {

    private final static String CLASS_NAME = "com.evlavel.ra.sap.translator.MappedEventRecordTranslator";
    private Logger logger = null;
    /**
     * Set by init together with function.
     */
    protected SAPEventInteractionSpec eSpec = null;
    /**
     * The JCO function that both conversions read from and write into; it stays null until init
     * succeeds.
     */
    private JCO.Function function = null;

    public MappedEventRecordTranslator() {
        logger = Logger.getLogger(CLASS_NAME);
    }

    /**
     * Expects exactly two entries, in this order: a JCO.Function, then a SAPEventInteractionSpec.
     * Any other count or type throws EISException. When only the second entry has the wrong type,
     * the function field has already been replaced before the throw.
     */
    public void init(Object[] objs) throws EISException {
        logger.entering(CLASS_NAME, "init");
        if (objs.length == 2) {
            if (objs[0] instanceof JCO.Function) {
                function = (JCO.Function) objs[0];
                if (objs[1] instanceof SAPEventInteractionSpec) {
                    eSpec = (SAPEventInteractionSpec) objs[1];

                } else {
                    EISException ee = new EISException("not_instanceof_SAPEventInteractionSpec");
                    logger.throwing(CLASS_NAME, "init", ee);
                    throw ee;
                }
            } else {
                EISException ee = new EISException("no_instanceof_JCOFunction");
                logger.throwing(CLASS_NAME, "init", ee);
                throw ee;
            }
        } else {
            EISException ee = new EISException("wrong_no_parameters");
            logger.throwing(CLASS_NAME, "init", ee);
            throw ee;
        }
    }

    /**
     * Converts the CCI Mapped Input Record into SAP
     * <Code>JCO.ParameterList</Code> (for export and table parameters)
     *
     * @param input CCI Input Record for <code>MappedRecordTranslator</code>
     * @return null
     */
    public Object toNative(Record input) throws com.evlavel.eis.exception.EISException {

        logger.entering(CLASS_NAME, "toNative()");

        // An Exception raised in this block is wrapped in a new EISException that carries its
        // message and links the original as its cause.
        try {

            if (input == null) {
                EISException ee = new EISException("input_record_null");
                logger.throwing(CLASS_NAME, "toNative()", ee);
                throw ee;
            }

            if ((input instanceof CciMappedRecord) != true) {
                EISException ee = new EISException("not_instanceof_CciMappedRecord");
                logger.throwing(CLASS_NAME, "toNative()", ee);
                throw ee;
            }

            CciMappedRecord exportMap = null;
            CciMappedRecord tableParamsMap = null;
            CciMappedRecord inputMap = (CciMappedRecord) input;

            // The casts throw ClassCastException if these entries are not CciMappedRecords, and
            // the catch below turns that into an EISException.
            exportMap = (CciMappedRecord) inputMap.get("EXPORT_PARAMS");

            tableParamsMap = (CciMappedRecord) inputMap.get("TABLE_PARAMS");

            if (inputMap == null) {
                EISException ee = new EISException("Input Record is NULL");
                logger.throwing(CLASS_NAME, "toNative()", ee);
                throw ee;
            }

            JCO.ParameterList exportParams = function.getExportParameterList();
            JCO.ParameterList tableParams = function.getTableParameterList();

            // Both lists come from the stored function, so any change setFunction makes to them
            // stays on that function. The caller gets null back instead of a native object.
            setFunction(function, exportMap, tableParamsMap, exportParams, tableParams);

        } catch (Exception ie) {
            EISException ee = new EISException(ie.getMessage());
            ee.setLinkedException(ie);
            logger.throwing(CLASS_NAME, "toNative", ie);
            throw ee;
        }

        // Dumps the lists at FINEST, only after the conversion has completed without an exception.
        if (function.getExportParameterList() != null) {
            logger.finest("Export params:" + function.getExportParameterList().toXML());

        }

        if (function.getTableParameterList() != null) {
            logger.finest("Table params:" + function.getTableParameterList().toXML());

        }

        logger.exiting(CLASS_NAME, "toNative");

        return null;
    }

    /**
     * Converts the SAP
     * <Code>JCO.ParameterList</Code> (Import and Table Parameter) into CCI Mapped Record
     *
     * @param obj inbound SAP <Code>JCO.ParameterList</Code> parameter
     * @return CCI Mapped Record containing the import and table parameters.
     */
    public Record toRecord(Object obj) throws com.evlavel.eis.exception.EISException {

        logger.entering(CLASS_NAME, "toRecord");

        // Keys are added only for lists the function has. A null import list leaves out
        // IMPORT_PARAMS, and a table list with no fields leaves out TABLE_PARAMS.
        Record record = new CciMappedRecord();

        try {

            JCO.ParameterList importParams = function.getImportParameterList();
            JCO.ParameterList tableParams = function.getTableParameterList();

            if (logger.isLoggable(Level.FINEST)) {

                if (importParams != null) {
                    logger.finest(importParams.toXML());

                }
                if (tableParams != null) {
                    logger.finest(tableParams.toXML());

                }

            }

            Record importParamsMap = null;
            Record tableParamsMap = null;

            if (importParams != null) {

                importParamsMap = new CciMappedRecord();

                setImportValue((CciMappedRecord) importParamsMap, importParams);

                ((CciMappedRecord) record).put("IMPORT_PARAMS", importParamsMap);
            }

            if (tableParams != null) {

                tableParamsMap = new CciMappedRecord();
                // Every field of the table list must be a table, or EISException is thrown. Each
                // table goes to setTableValue with the one shared tableParamsMap, so the same map
                // is put under TABLE_PARAMS again on each pass.
                for (int i = 0; i < tableParams.getFieldCount(); i++) {

                    if (tableParams.isTable(i) != true) {
                        EISException ee = new EISException("invalid_param_in_table_param");
                        logger.throwing(CLASS_NAME, "toRecord", ee);
                        throw ee;
                    }

                    JCO.Table table = tableParams.getTable(i);
                    setTableValue((CciMappedRecord) tableParamsMap, table);

                    ((CciMappedRecord) record).put("TABLE_PARAMS", tableParamsMap);
                }
            }

        } catch (Exception ie) {
            EISException ee = new EISException(ie.getMessage());
            ee.setLinkedException(ie);
            logger.throwing(CLASS_NAME, "toRecord", ie);
            throw ee;
        }

        logger.exiting(CLASS_NAME, "toRecord");

        return record;
    }

    /**
     * Walks the import list field by field. Structures go to setStructureValue with the same
     * record, and scalar import fields are stored under their own name with the value JCO returns.
     * Any other field stops the walk with EISException, and entries put before the failure stay in
     * record.
     */
    protected void setImportValue(CciMappedRecord record, JCO.ParameterList importParams) throws EISException {

        for (int i = 0; i < importParams.getFieldCount(); i++) {
            String name = importParams.getName(i);

            if (importParams.isStructure(i)) {
                JCO.Structure structure = importParams.getStructure(i);
                setStructureValue(record, structure);

            } else {
                if (importParams.isImport(i)) {
                    Object value = importParams.getValue(i);
                    record.put(name, value);

                } else {
                    EISException ee = new EISException("invalid_param_in_import_param");
                    logger.throwing(CLASS_NAME, "toRecord()", ee);
                    throw ee;

                }

            }

        }
    }

}
