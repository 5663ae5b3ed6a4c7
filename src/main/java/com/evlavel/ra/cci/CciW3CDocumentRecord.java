package com.evlavel.ra.cci;

import org.w3c.dom.Document;

/**
 * This resource adapter specific data type implements
 * an XML document container using the W3C data type.
 */
public class CciW3CDocumentRecord extends CciBaseRecord {
    private static final String NAME = "CciW3CDocumentRecord";
    private static final String SHORT_DESCRIPTION = "W3C Document Record";
    private Document document = null;
    public CciW3CDocumentRecord() {
        super(NAME, SHORT_DESCRIPTION);
    }

    public Document getDocument() {
        return this.document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }
    public static String getCVSVersion() {
        return "$Id: CciW3CDocumentRecord.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }
}
