package com.evlavel.ra.siebel.eai.translator;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.DocumentRecord;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.output.DOMOutputter;

public class JDOMRecordTranslator implements RecordTranslator {
    private SiebelInteractionSpec ixSpec = null;

    private DOMRecordTranslator translator = null;

    public JDOMRecordTranslator(){
        translator = new DOMRecordTranslator();
    }

     /**
     * Initialize the object.
     *
     * @param objs InteractionSpec object.
     * @throws EISException In case of any error.
     */
    public void init(Object[] objs) throws EISException {
        if (objs != null && objs.length == 1) {
            Object object = objs[0];
            if (object instanceof SiebelInteractionSpec) {
                ixSpec = (SiebelInteractionSpec)object;
                translator.init(ixSpec);
            } else {
                throw new EISException("JDOMRecordTranslator requires an instance of com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec");
            }
         } else {
                 throw new EISException("Object is null. Requires an instance of  com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec");
         }
     }

    public void init(Object object) throws EISException {
        init(new Object[] { object });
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

        if (input instanceof JDOMRecord) {
            Document doc = ((JDOMRecord)input).getDocument();
            DOMOutputter outputter = new DOMOutputter();
            DocumentRecord record = new DocumentRecord();
            try {
                record.setDocument(outputter.output(doc));
            } catch (JDOMException je) {
                throw new EISException(je.getMessage());
            }
            inputXML = (String)translator.toNative(record);
        }
        return inputXML;
    }

    /**
     * Translates the given native EISDataType to a
     * desired javax.resource.cci.Record
     *
     * @param object the native EISDataType to be translated
     * @return the JDOMRecord record
     * @throws EISException In case of an error during the operation
     */
    public javax.resource.cci.Record toRecord(Object object)
    throws EISException {

        JDOMRecord  record = new JDOMRecord();
        DOMBuilder builder = new DOMBuilder();
        DocumentRecord dRecord = (DocumentRecord)translator.toRecord(object);
        Document document = builder.build(dRecord.getDocument());
        document.getRootElement().setName("RESPONSE");
        record.setDocument(document);
        return record;
    }

}
