package com.evlavel.ra.siebel.eai.translator;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.DocumentRecord;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec;
import com.evlavel.ra.siebel.eai.common.SiebelXMLHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Document;

public class DOMRecordTranslator implements RecordTranslator {
    private SiebelInteractionSpec ixSpec = null;

    /**
     * Initialize the object.
     *
     * @param object InteractionSpec object.
     * @throws EISException In case of any error.
     */
    public void init(Object object) throws EISException {
        if (object != null) {
            if (object instanceof SiebelInteractionSpec) {
                ixSpec = (SiebelInteractionSpec)object;
            } else {
                throw new EISException("DOMRecordTranslator requires an instance of com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec");
            }
        } else {
            throw new EISException("Object is null. Requires an instance of  com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec");
        }
    }

    /**
     * Initialization from an array is not supported.
     *
     * @param objs ignored.
     * @throws EISException always.
     */
    public void init(Object[] objs) throws EISException {
        throw new EISException("Not supported");
    }

    /**
     * Translates the given input ra.Record to a native
     * EISDataType.
     *
     * @param input the ra.Record to be translated
     * @return the native EIS data type
     * @throws EISException In case of an error during the operation
     */
    public Object toNative(javax.resource.cci.Record input)
            throws EISException {
        String inputXML = null;
        if (input != null) {
            if (input instanceof DocumentRecord) {
                Document document = ((DocumentRecord)input).getDocument();
                if (ixSpec.getWorkFlow() != null) {
                    SiebelXMLHelper.removeOperationAttribute(document);
                } else {
                    SiebelXMLHelper.addOperationAttribute(document, ixSpec.getOperationType());
                }
                if (ixSpec.getRemoveEmptyTags()) {
                    throw new EISException("Remove empty tags not implemented yet.");
                }
                SiebelXMLHelper.addSiebelMessage(document, ixSpec.getMessageId(), ixSpec.getMessageType(), ixSpec.getIntObjectName());
                StringWriter  stringWriter = new StringWriter();
                PrintWriter   out = new PrintWriter( stringWriter );
                SiebelXMLHelper.toXML(out, document);
                inputXML = stringWriter.toString();
                if (inputXML.startsWith("<?xml")) {
                    // strip the XML declaration and the REQUEST wrapper
                    int index = inputXML.indexOf("<", inputXML.indexOf(">"));
                    if (index >=0) {
                        inputXML = inputXML.substring(index);
                    }
                    inputXML = SiebelXMLHelper.removeXMLTag(inputXML, "<REQUEST>");
                    inputXML = SiebelXMLHelper.removeXMLTag(inputXML, "</REQUEST>");
                    inputXML = SiebelXMLHelper.removeXMLTag(inputXML, "<REQUEST/>");
                }
                return inputXML;
            } else {
                throw new EISException("DOMRecordTranslator requires an instance of com.evlavel.ra.cci.DocumentRecord");
            }
        } else {
            throw new EISException("Input record is null. Requires an instance of  com.evlavel.ra.cci.DocumentRecord");
        }
    }

    /**
     * Translates the given native EISDataType to a
     * desired javax.resource.cci.Record
     *
     * @param object the native EISDataType to be translated
     * @return the DocumentRecord record
     * @throws EISException In case of an error during the operation
     */
    public javax.resource.cci.Record toRecord(Object object)
            throws EISException {
        DocumentRecord documentRecord = null;
        if (object != null) {
            if (object instanceof String) {
                Document document = SiebelXMLHelper.createDocument((String)object);
                documentRecord = new DocumentRecord();
                documentRecord.setDocument(document);
                return documentRecord;
            } else {
                throw new EISException("Output record requires an instance of java.util.String");
            }
        } else {
            throw new EISException("Output record is null. Requires an instance of java.util.String");
        }
    }

}
