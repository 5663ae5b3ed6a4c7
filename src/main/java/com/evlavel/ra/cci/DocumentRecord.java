/*
 * Record that stores a DOM Document as serialized XML text and rebuilds a Document from that text
 * on each read. It keeps its own name and description fields, separate from whatever CciBaseRecord
 * holds, and its implicit constructor calls CciBaseRecord's no-argument constructor.
 */
package com.evlavel.ra.cci;

import com.evlavel.xml.DOMImplementationLSFactory;
import com.evlavel.xml.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * This class holds a W3C Document in its serialized string form.
 */
public class DocumentRecord extends CciBaseRecord {
    private String  recordName = null;
    private String description = null;
    private String documentString = null;

    public String getRecordName() {
        return recordName;
    }
    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordShortDescription() {
        return description;
    }
    public void setRecordShortDescription(String description) {
        this.description = description;
    }

    public Object clone() {
        return null;
    }

    /**
     * Serializes with an LSSerializer from DOMImplementationLSFactory; if that fails, the trace is
     * printed and the previously stored string is kept.
     */
    public void setDocument(Document document) {
        try {
            DOMImplementationLS impl = DOMImplementationLSFactory.getDOMImplementationLS();
            LSSerializer serializer = impl.createLSSerializer();
            this.documentString = serializer.writeToString(document);
        } catch(Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The local document is always null at the test, so a parse happens whenever a string is
     * stored. Each call returns a new Document, and edits to it are not kept unless it is passed
     * back to setDocument; null comes back when no string is stored or parsing fails.
     */
    public Document getDocument() {
        Document document=null;
        if(document == null && documentString != null) {
            try {
                document = XMLUtil.getDocument(documentString);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return document;
     }

    public String getDocumentString() {
        return this.documentString;
    }

    public void setDocumentString(String documentString) {
        this.documentString = documentString;
    }

    public void read(java.io.InputStream in)
        throws java.io.IOException {
    }
    public void write(java.io.OutputStream out)
        throws java.io.IOException {
    }

    public static String getCVSVersion() {
        return "$Id: DocumentRecord.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }
}
