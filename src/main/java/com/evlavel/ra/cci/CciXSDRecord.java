/*
 * Record that holds a Castor Schema and, in toString, appends that schema serialized as XML Schema
 * text by Castor's SchemaWriter after the base description.
 */
package com.evlavel.ra.cci;

import java.io.IOException;
import java.io.StringWriter;

import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.writer.SchemaWriter;
import org.xml.sax.SAXException;

/**
 * This class wraps a Castor Schema that represents an XML Schema Document.
 */
public class CciXSDRecord extends CciBaseRecord {
    private static final String NAME = "CciMappedRecord";
    private static final String SHORT_DESCRIPTION = "Mapped Record";
    private Schema xsdDocument = null;

    public CciXSDRecord() {
        super(NAME, SHORT_DESCRIPTION);
    }
    public void setXSDDocument(Schema xsdDocument) {
        this.xsdDocument = xsdDocument;
    }
    public Schema getXSDDocument() {
        return this.xsdDocument;
    }

    public String toString() {
        String retStr = super.toString();
        // With no schema the base text is returned unchanged. If writing fails with an IOException
        // or SAXException, the stack trace is printed and the base text is returned without any
        // partial schema output.
        try {
            if(xsdDocument != null) {
                StringWriter stringWriter = new StringWriter();
                SchemaWriter schemaWriter = new SchemaWriter(stringWriter);
                schemaWriter.write(this.xsdDocument);
                retStr += ", XSDDocument=" + stringWriter.toString();
            }
        } catch(IOException ie) {
            ie.printStackTrace();
        } catch(SAXException se) {
            se.printStackTrace();
        }
        return retStr;
    }
    public static String getCVSVersion() {
        return "$Id: CciXSDRecord.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }
}
