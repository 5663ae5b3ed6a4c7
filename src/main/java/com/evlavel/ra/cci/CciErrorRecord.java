/*
 * Record holding an XML error document, kept either as a W3C Document or, after Java
 * deserialization, as its serialized text. getDocument lazily parses that text back into a
 * Document with dom4j. toString and writeObject prefer the text and otherwise render the Document
 * through dom4j's XMLWriter. The serialized form is three strings in a fixed order: name,
 * description and document text.
 */
package com.evlavel.ra.cci;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.DocumentException;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;

/**
 * This Record is a container for an XML document describing
 * an error that occurred during an execution.
 */
public class CciErrorRecord extends CciBaseRecord {
    private static final String NAME = "CciErrorRecord";
    private static final String SHORT_DESCRIPTION = "Error Record";

    // CciErrorRecord items
    public static final String ERROR_DATA = "ErrorData";
    public static final String CCI_FUNCTION_NAME = "CciFunctionName";
    public static final String JAVA_METHOD = "JavaMethod";
    public static final String MESSAGE = "Message";
    public static final String LOCALIZED_MESSAGE = "LocalizedMessage";
    public static final String DESCRIPTION = "Description";
    public static final String STACK_TRACE = "StackTrace";


    private Document document = null;
    /**
     * Set only by readObject. setDocument clears it so that a newly set Document is not shadowed
     * by stale text in toString or writeObject.
     */
    private String docAsString = null;
    public CciErrorRecord() {
        super(NAME,SHORT_DESCRIPTION);
    }
    public CciErrorRecord(Document document) {
        this();
        this.document = document;
    }

    public void setDocument(Document document) {
        this.document = document;
        this.docAsString = null;
    }

    public Document getDocument() {
        // Parses only when no Document is held yet, and caches the result in document so later
        // calls reuse it. On a DocumentException the trace is printed and null is returned.
        if(document == null && docAsString != null) {
            try {
                StringReader sReader = new StringReader(docAsString);
                SAXReader reader = new SAXReader();
                DOMWriter writer = new DOMWriter();
                document = writer.write(reader.read(sReader));
            } catch (DocumentException de) {
                de.printStackTrace();
            }
        }
        return document;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        try {
            StringWriter writer = new StringWriter();
            writer.write(sb.toString()+", Record=");
            // The text form wins over the Document. When both are null, only the base string
            // followed by ", Record=" is returned.
            if(this.docAsString != null) {
                writer.write(docAsString);
            } else {
                if(document != null) {
                    XMLWriter xmlWriter = new XMLWriter(writer);
                    xmlWriter.write(new DOMReader().read(document));
                }
            }
            // The writer's buffer already starts with the base string, so it replaces sb wholesale
            // rather than being appended.
            sb = writer.getBuffer();
        } catch (IOException io) {
            io.printStackTrace();
        }
        return sb.toString();
    }

    private void readObject(java.io.ObjectInputStream stream) throws java.io.IOException, java.lang.ClassNotFoundException {
        // Reads in the same order writeObject writes. The Document itself is never serialized,
        // only its text, which getDocument re-parses on demand.
        super.setRecordName((String)stream.readObject());
        super.setRecordShortDescription((String)stream.readObject());
        this.docAsString = (String)stream.readObject();
    }

    private void writeObject(java.io.ObjectOutputStream stream) throws java.io.IOException {
        stream.writeObject(super.getRecordName());
        stream.writeObject(super.getRecordShortDescription());
        if(this.docAsString != null) {
            stream.writeObject(docAsString);
        } else {
            if(document != null) {
                StringWriter sWriter = new StringWriter();
                XMLWriter xmlWriter = new XMLWriter(sWriter);
                // Converts the W3C Document to a dom4j document so XMLWriter can render it as
                // text.
                xmlWriter.write(new DOMReader().read(document));
                sWriter.flush();
                stream.writeObject(sWriter.toString());
            } else {
                // readObject always expects a document entry
                stream.writeObject(null);
            }
        }
        stream.flush();
    }

    public static String getCVSVersion() {
        return "$Id: CciErrorRecord.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }
}
