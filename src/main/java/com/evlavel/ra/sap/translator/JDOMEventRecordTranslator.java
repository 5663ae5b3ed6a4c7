/*
 * Translates between JDOM XML records and a JCo function for SAP event handling, using a function
 * and event spec supplied once through init. toNative copies an XML request into the stored
 * function's export and table parameter lists and returns null, since it fills the function in
 * place. toRecord ignores its argument except for logging and reads the same function's import and
 * table parameters back out as a REQUEST document. When the event spec asks for it, toRecord also
 * expands IDoc data rows through the spec's IDoc model. init(Object[]) must run before either
 * conversion, because both dereference the stored function.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.util.LoggerFactory;
import com.sap.mw.jco.JCO;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.cci.Record;

import org.jdom.Document;
import org.jdom.Element;

public class JDOMEventRecordTranslator implements RecordTranslator {

    private final static String CLASS_NAME = "com.evlavel.ra.sap.translator.JDOMEventRecordTranslator";
    private Logger logger = LoggerFactory.getLogger(CLASS_NAME, "sap-bundle");
    /**
     * Function whose parameter lists both conversions read and write; only init(Object[]) sets it.
     */
    JCO.Function function = null;
    /**
     * Event spec that toRecord consults for IDoc expansion; it stays null when the second init
     * argument is not a SAPEventInteractionSpec.
     */
    SAPEventInteractionSpec eSpec = null;


    /**
     * Only the two-element array form of init is accepted, so this overload always throws.
     */
    public void init(Object obj) throws EISException {
        throw new EISException("init(Object obj) not supported");
    }

    public void init(Object objs[]) throws EISException {
        logger.entering(CLASS_NAME, "init");

        // Expects exactly {JCO.Function, SAPEventInteractionSpec}: a wrong array length or a wrong
        // first element raises EISException, while a wrong second element is silently ignored.
        if (objs.length == 2) {
            if (objs[0] instanceof JCO.Function) {
                function = (JCO.Function) objs[0];
                if (objs[1] instanceof SAPEventInteractionSpec) {
                    eSpec = (SAPEventInteractionSpec) objs[1];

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
     * Converts the CCI Input Record (JDOMRecord) into SAP
     * <Code>JCO.ParameterList</Code> (for export and table parameters)
     *
     * @param record CCI Input Record for <code>JDOMEventRecordTranslator</code>
     * @return null
     */
    public Object toNative(Record record) throws EISException {

        logger.entering(CLASS_NAME, "toNative");
        if (record != null && (logger.isLoggable(Level.FINEST))) {
            logger.finest(record.toString());

        }

        JCO.ParameterList exportParams = null;
        JCO.ParameterList tableParams = null;

        // A null record skips all parameter work and still returns null.
        if (record != null) {
            if ((record instanceof JDOMRecord) == false) {
                EISException ee = new EISException("object_no_instance_of_JDOMRecord");
                logger.throwing(CLASS_NAME, "toNative", ee);
                throw ee;
            }

            Document inputDoc = ((JDOMRecord) record).getDocument();
            exportParams = function.getExportParameterList();
            tableParams = function.getTableParameterList();
            // The request may wrap its fields in a child named after the function or put them
            // directly under the root; for a function named Z_EVT, <ROOT><Z_EVT>…</Z_EVT></ROOT>
            // uses the Z_EVT element, otherwise ROOT itself is used.
            Element request = inputDoc.getRootElement().getChild(function.getName());
            if (request == null) {
                request = inputDoc.getRootElement();
            }

            JDOMRecordTranslatorUtility.setExportParams(request, exportParams);

            JDOMRecordTranslatorUtility.setTableParameters(request, tableParams);
            if (exportParams != null) {
                logger.finest(exportParams.toXML());
            }

            if (tableParams != null) {
                logger.finest(tableParams.toXML());
            }
        }
        // Null is returned because the parameters were written into the shared function object
        // rather than into a new native value.
        logger.exiting(CLASS_NAME, "toNative");
        return null;
    }

    /**
     * Converts the SAP
     * <Code>JCO.ParameterList</Code> (Import and Table Parameter) into CCI JDOMRecord
     *
     * @param object inbound SAP <Code>JCO.ParameterList</Code> parameter
     * @return CCI JDOMRecord containing the inbound XML document.
     */
    public Record toRecord(Object object) throws EISException {

        logger.entering(CLASS_NAME, "toRecord");
        if (object != null && logger.isLoggable(Level.FINEST)) {
            logger.finest(object.toString());

        }

        JDOMRecord record = null;
        StringBuffer response = new StringBuffer();

        // The output is built from the stored function, not from the argument, giving
        // <REQUEST><NAME>import XML then table XML</NAME></REQUEST>; a null import or table list
        // is simply left out.
        response.append("<REQUEST><" + function.getName() + ">");

        JCO.ParameterList importParams = function.getImportParameterList();
        JCO.ParameterList tableParams = function.getTableParameterList();

        if (importParams != null) {
            response.append(importParams.toXML());
        }

        if (tableParams != null) {
            response.append(tableParams.toXML());
        }

        response.append("</" + function.getName() + "></REQUEST>");

        record = new JDOMRecord();

        record.setDocumentString(response.toString());

        // When both the IDoc and the expand flags are set, the IDOC_DATA_REC_40 table under TABLES
        // is expanded in the parsed document using the spec's request IDoc model, and the record's
        // string form is then cleared.
        if (eSpec.isSapIDocument() && eSpec.isExpandIDocument()) {
            String xpath = "/REQUEST/" + function.getName() + "/TABLES/" + "IDOC_DATA_REC_40";
            JDOMRecordTranslatorUtility.expandIDoc(record.getDocument(), eSpec.getRequestIDocModel(), xpath);

            record.setDocumentString(null);

        }

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest(record.getDocumentString());

        }
        logger.exiting(CLASS_NAME, "toRecord");
        return record;
    }
}
