/*
 * Translates a JDOM XML request into a populated JCo function, and a returned function back into a
 * JDOM response, for SAP calls. init(Object[]) must first supply the connection and interaction
 * spec; toNative uses them to look up the function template by name. Both conversions cast the
 * spec to SAPRuntimeInteractionSpec. IDoc interactions target IDOC_INBOUND_ASYNCHRONOUS instead of
 * the spec's function name. The iteration methods report no further records.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.util.SAPFunctionTemplate;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.TreeMap;
import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class JDOMRecordTranslator implements SAPRecordTranslator {


    private final static String CLASS_NAME = "com.evlavel.ra.sap.translator.JDOMRecordTranslator";
    private static XMLOutputter outputter = null;
    private Connection connection = null;
    private InteractionSpec iSpec = null;
    private Logger logger = Logger.getLogger(CLASS_NAME);
    private static TreeMap treeMap = new TreeMap();

    public JDOMRecordTranslator() {
        outputter = new XMLOutputter();
    }

    public void init(Object obj) throws EISException {

        throw new EISException("init(Object objs) not supported");
    }

    public void init(Object objs[]) throws EISException {

        // Arguments are cast without checks, so objs[0] must be a Connection and objs[1] an
        // InteractionSpec, and the conversions further need a SAPRuntimeInteractionSpec; other
        // types cause a ClassCastException.
        if (objs.length != 2)
            throw new EISException("Requires two parameters");

        connection = (Connection) objs[0];
        iSpec = (InteractionSpec) objs[1];

    }

    /**
     * Converts the XML into SAP
     * <Code>JCO.ParameterList</Code> (for import and table parameters)
     *
     * @param input CCI Input Record for <code>JDOMRecordTranslator</code>
     * @return the populated <Code>JCO.Function</Code>
     */
    public Object toNative(Record input) throws EISException {

        logger.entering(CLASS_NAME, "toNative");
        logger.finest(input.toString());

        JCO.Function function = null;
        IFunctionTemplate functionTemplate = null;
        JCO.ParameterList importParams = null;
        JCO.ParameterList tableParams = null;

        if (input instanceof JDOMRecord) {

            String functionName = ((SAPRuntimeInteractionSpec) iSpec).getFunctionName();

            // IDoc sends go through the standard inbound IDoc function whatever name the spec
            // holds, and toRecord applies the same substitution so request and response use the
            // same element name.
            if ((((SAPRuntimeInteractionSpec) iSpec)).isSapIDocument()) {
                functionName = "IDOC_INBOUND_ASYNCHRONOUS";

            }
            Document inputDoc = ((JDOMRecord) input).getDocument();

            // The template is resolved through the stored connection, and a null result is
            // reported with the name appended, for example func_template_null:Z_TEST.
            functionTemplate = SAPFunctionTemplate.getFunctionTemplate(connection, functionName);
            if (functionTemplate == null) {
                throw new EISException("func_template_null:" + functionName);
            }
            function = new JCO.Function(functionTemplate);

            importParams = function.getImportParameterList();
            tableParams = function.getTableParameterList();

            // As in the event translator, the fields may sit under a child named after the
            // function or directly under the root element.
            Element request = inputDoc.getRootElement().getChild(functionName);
            if (request == null) {
                request = inputDoc.getRootElement();
            }

            // Import and table parameters are filled here because they form the input side of the
            // call.
            JDOMRecordTranslatorUtility.setImportParams(request, importParams);
            JDOMRecordTranslatorUtility.setTableParameters(request, tableParams);

            if (importParams != null) {
                logger.finest(importParams.toXML());

            }

            if (tableParams != null) {
                logger.finest(tableParams.toXML());

            }
        } else {
            throw new EISException("JDOMRecordTranslator requires an instance of JDOMRecord");

        }


        logger.exiting(CLASS_NAME, "toNative");
        // The new function is returned unexecuted, and toRecord later accepts only a JCO.Function.
        return function;

    }

    /**
     * Converts the SAP
     * <Code>JCO.ParameterList</Code> (Export and Table Parameter) into CCI JDOMRecord
     *
     * @param object SAP <Code>JCO.Function</Code> holding the response parameters
     * @return CCI JDOMRecord containing the response XML document.
     */
    public Record toRecord(Object object) throws EISException {

        logger.entering(CLASS_NAME, "toRecord");
        logger.finest(object.toString());

        JDOMRecord record = null;
        String functionName = ((SAPRuntimeInteractionSpec) iSpec).getFunctionName();

        if ((((SAPRuntimeInteractionSpec) iSpec)).isSapIDocument()) {
            functionName = "IDOC_INBOUND_ASYNCHRONOUS";

        }

        if (object instanceof JCO.Function) {
            StringBuffer response = new StringBuffer();

            // Export and table parameters form the response, giving <RESPONSE><NAME>export XML
            // then table XML</NAME></RESPONSE>; a null list is left out.
            response.append("<RESPONSE><" + functionName + ">");

            JCO.Function function = (JCO.Function) object;
            JCO.ParameterList exportParams = function.getExportParameterList();
            JCO.ParameterList tableParams = function.getTableParameterList();

            if (exportParams != null) {
                response.append(exportParams.toXML());
            }

            if (tableParams != null) {
                response.append(tableParams.toXML());
            }

            response.append("</" + functionName + "></RESPONSE>");

            record = new JDOMRecord();

            record.setDocumentString(response.toString());
            logger.finest(record.getDocumentString());

        } else {
            throw new EISException("JDOMRecordTranslator requires an instance of JCO.Function");
        }
        logger.exiting(CLASS_NAME, "toRecord");
        return record;

    }

    /**
     * Each conversion yields a single record, so there is never a next one, and append and next
     * both return null.
     */
    public boolean hasNext() throws EISException {
        return false;

    }

    public Record append(Object obj) throws EISException {
        return null;

    }

    public Object next() throws EISException {
        return null;
    }
}
