/*
 * Record that holds a javax.wsdl Definition and renders it as WSDL XML inside toString. It reuses
 * the same name and short description strings as CciMappedRecord, and setXSDDocument and
 * setWsdlDefinition both assign the same field.
 */
package com.evlavel.ra.cci;

import java.io.StringWriter;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;

/**
 * This class wraps a WSDL Definition.
 */
public class CciWSDLRecord extends CciBaseRecord {
    private static final String NAME = "CciMappedRecord";
    private static final String SHORT_DESCRIPTION = "Mapped Record";
    private Definition wsdlDefinition;

    public CciWSDLRecord() {
        super(NAME, SHORT_DESCRIPTION);
    }

    public CciWSDLRecord(Definition wsdlDefinition) {
        this();
        this.wsdlDefinition = wsdlDefinition;
    }

    public void setXSDDocument(Definition wsdlDefinition) {
        this.wsdlDefinition = wsdlDefinition;
    }

    public String toString() {
        String retStr = super.toString();
        // retStr is replaced only after writeWSDL finishes, so if the factory, the writer or the
        // output fails, the exception is dropped and only the base description is returned; a null
        // definition also yields just the base text.
        try {
            if (wsdlDefinition != null) {
                StringWriter stringWriter = new StringWriter();
                stringWriter.write(retStr);
                stringWriter.write(", " + "WSDLdefinition=");
                WSDLFactory factory = WSDLFactory.newInstance();
                WSDLWriter writer = factory.newWSDLWriter();
                writer.writeWSDL(this.wsdlDefinition, stringWriter);
                retStr = stringWriter.toString();
            }
        } catch (Exception ie) {
        }
        return retStr;
    }


    public Definition getWsdlDefinition() {
        return wsdlDefinition;
    }

    public void setWsdlDefinition(Definition wsdlDefinition) {
        this.wsdlDefinition = wsdlDefinition;
    }
    public static String getCVSVersion() {
        return "$Id: CciWSDLRecord.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }
}
