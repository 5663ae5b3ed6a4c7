/*
 * Record that keeps XMLDocument objects in a HashMap under string keys, with DATA, REPORT,
 * DATA_FILTER and ERROR as the predefined keys. Setting a key that is already present replaces its
 * document, and getXMLDocument returns null for an absent key.
 */
package com.evlavel.ra.cci;

import com.evlavel.xml.XMLDocument;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This resource adapter specific data type implements
 * a container for XML documents.
 */
public class CciXMLRecord extends CciBaseRecord {
    private static final String NAME = "CciXMLRecord";
    private static final String SHORT_DESCRIPTION = "XML Record";

    // CciXMLRecord items
    public static final String DATA = "DATA";
    public static final String REPORT = "REPORT";
    public static final String DATA_FILTER = "DATA_FILTER";
    public static final String ERROR = "ERROR";

    private Map xmlDocuments = null;
    public CciXMLRecord() {
        super(NAME, SHORT_DESCRIPTION);
        xmlDocuments = new HashMap();
    }

    public void setXMLDocument(String key, XMLDocument document) {
        this.xmlDocuments.put(key, document);
    }

    public XMLDocument getXMLDocument(String key) {
        return (XMLDocument)this.xmlDocuments.get(key);
    }
    /**
     * Hands out the live map, so callers can add or remove documents directly.
     */
    public Map getXMLDocumentsMap() {
        return this.xmlDocuments;
    }

    /**
     * Appends each entry after the base text and a comma, separating entries with "::". With DATA
     * and ERROR set, the tail looks like Key='DATA'<doc>::Key='ERROR'<doc>, and an empty map
     * leaves a trailing ", ".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString()+", ");
        Iterator iterator = this.xmlDocuments.keySet().iterator();
        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            XMLDocument document = (XMLDocument)this.xmlDocuments.get(key);
            sb.append("Key='"+key+"'"+document.toString());
            if(iterator.hasNext()) {
                sb.append("::");
            }
        }
        return sb.toString();
    }
    public static String getCVSVersion() {
        return "$Id: CciXMLRecord.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }
}
