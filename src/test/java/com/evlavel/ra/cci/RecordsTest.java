package com.evlavel.ra.cci;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.resource.cci.Record;
import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.exception.InitializationException;
import com.evlavel.ra.util.ErrorDataBuilder;
import com.evlavel.ra.util.OperationReportBuilder;
import com.evlavel.xml.XMLDocument;
import com.evlavel.xml.XMLUtil;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The ra.cci records hold and stream their content; the error and operation-report builders. */
public class RecordsTest {

    /**
     * A round trip through Java serialisation, to check what a record keeps across it.
     */
    @SuppressWarnings("unchecked")
    static <T> T copy(T o) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(o);
        oos.close();
        return (T) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
    }

    /**
     * A document that is also a dom4j document is reparsed from its XML text before the W3C tag
     * lookup.
     */
    static String text(Document d, String tag) {
        if (d instanceof org.dom4j.Document) {
            d = XMLUtil.getDocument(((org.dom4j.Document) d).asXML());
        }
        return d.getElementsByTagName(tag).item(0).getTextContent();
    }

    @Test public void errorRecordCarriesTheErrorDataAcrossSerialization() throws Exception {
        // The key "plain" is resolved in the test-messages bundle, giving "A plain message".
        Record r = new ErrorDataBuilder(new IllegalStateException("broken"), "plain", "test-messages").getRecord("STFC");
        CciErrorRecord back = copy((CciErrorRecord) r);
        Document d = back.getDocument();
        assertEquals(CciErrorRecord.ERROR_DATA, d.getDocumentElement().getTagName());
        assertEquals("STFC", text(d, CciErrorRecord.CCI_FUNCTION_NAME));
        assertEquals("A plain message", text(d, CciErrorRecord.MESSAGE));
        // The Java method is the throwing class and method, joined by "::".
        assertTrue(text(d, CciErrorRecord.JAVA_METHOD).startsWith(getClass().getName() + "::errorRecord"));
        assertEquals("java.lang.IllegalStateException: broken", text(d, CciErrorRecord.DESCRIPTION));
        assertTrue(text(d, CciErrorRecord.STACK_TRACE).contains("at " + getClass().getName()));
        assertTrue(back.toString(), back.toString().startsWith("Name:CciErrorRecord, Description:Error Record, Record=<"));
        assertTrue(r.toString().contains("<Message>A plain message</Message>"));
        // A record with no document serialises and comes back with a null document.
        assertNull(copy(new CciErrorRecord()).getDocument());
    }

    @Test public void errorRecordOfAW3CDocumentAndErrorWithoutTrace() throws Exception {
        CciErrorRecord r = new CciErrorRecord(XMLUtil.getDocument("<ErrorData><Message>m</Message></ErrorData>"));
        assertTrue(r.toString(), r.toString().endsWith("<ErrorData><Message>m</Message></ErrorData>"));
        CciErrorRecord back = copy(r);
        assertEquals("m", text(back.getDocument(), CciErrorRecord.MESSAGE));
        back.setDocument(XMLUtil.getDocument("<ErrorData><Message>n</Message></ErrorData>"));
        assertTrue(back.toString(), back.toString().endsWith("<Message>n</Message></ErrorData>"));
        Exception e = new IllegalStateException("no trace");
        // An exception with an empty stack trace still yields its message.
        e.setStackTrace(new StackTraceElement[0]);
        assertEquals("no trace", text(new ErrorDataBuilder(e).getDocument("F"), CciErrorRecord.MESSAGE));
    }

    @Test public void errorDataMessagesAndCauses() throws Exception {
        // The cause, as its toString, goes to Description. Without a cause there is no Description
        // element at all.
        Document d = new ErrorDataBuilder(new InitializationException("outer", new IOException("disk"))).getDocument("F");
        assertEquals("outer", text(d, "Message"));
        assertEquals("java.io.IOException: disk", text(d, "Description"));
        d = new ErrorDataBuilder(new InitializationException("alone")).getDocument("F");
        assertEquals(0, d.getElementsByTagName("Description").getLength());
        // Arguments are formatted into the bundle message; a key missing from the bundle is used
        // as the message itself.
        d = new ErrorDataBuilder(new RuntimeException(), "not_found", new Object[] {"table", "T1"}, "test-messages").getDocument("F");
        assertEquals("No table named T1", text(d, "Message"));
        d = new ErrorDataBuilder(new RuntimeException(), "no_such_key", "test-messages").getDocument("F");
        assertEquals("no_such_key", text(d, "Message"));
    }

    @Test public void operationReportCountsAndListsErrors() throws Exception {
        OperationReportBuilder b = new OperationReportBuilder();
        b.setOperation("INSERT");
        b.incrementSuccessCount();
        b.incrementSuccessCount();
        // Two successes, one taken back, and one error give Successful 1, Error 1, Total 2.
        b.decrementSucccessCount();
        b.incrementErrorCount();
        b.addErrorRecord("INSERT INTO T", "duplicate key");
        Document d = b.getDocument();
        assertEquals("OperationReport", d.getDocumentElement().getTagName());
        assertEquals("INSERT", text(d, "Type"));
        assertEquals("1", text(d, "Successful"));
        assertEquals("1", text(d, "Error"));
        assertEquals("2", text(d, "Total"));
        Element rec = (Element) d.getElementsByTagName("ErrorRecords").item(0).getFirstChild();
        assertEquals("Record", rec.getTagName());
        assertEquals("INSERT INTO T", text(d, "SQLStatement"));
        assertEquals("duplicate key", text(d, "ErrorMessage"));
    }

    @Test public void jdomRecordReadsWritesAndSerializes() throws Exception {
        JDOMRecord r = new JDOMRecord();
        r.read(new ByteArrayInputStream("<a><b>1</b></a>".getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        r.write(out);
        assertTrue(out.toString("UTF-8").contains("<a><b>1</b></a>"));
        JDOMRecord back = copy(r);
        assertEquals("JDOMRecord", back.getRecordName());
        assertEquals("1", XMLUtil.getXPathValue("/a/b", back.getDocument()));
        try {
            // Writing a record with no document, or reading malformed XML, ends in an IOException.
            new JDOMRecord().write(out);
            fail();
        } catch (IOException expected) {
        }
        try {
            r.read(new ByteArrayInputStream("<a>".getBytes(StandardCharsets.UTF_8)));
            fail();
        } catch (IOException expected) {
        }
        JDOMRecord s = new JDOMRecord();
        s.setDocumentString("<c/>");
        assertEquals("c", copy(s).getDocument().getRootElement().getName());
    }

    @Test public void jdomRecordKeepsDocumentAndStringAlike() throws Exception {
        JDOMRecord r = new JDOMRecord(XMLUtil.getJDOMDocument("<a/>"));
        // The JDOM output writes an empty element with a space before the slash.
        assertTrue(r.toString().contains("<a />"));
        r.setDocument(XMLUtil.getJDOMDocument("<b/>"));
        assertTrue(r.toString(), r.toString().contains("<b />"));
        r.setDocumentString("<c/>");
        assertEquals("c", r.getDocument().getRootElement().getName());
        r.read(new ByteArrayInputStream("<d/>".getBytes(StandardCharsets.UTF_8)));
        assertTrue(r.getDocumentString(), r.getDocumentString().contains("<d />"));
        JDOMRecord s = new JDOMRecord();
        s.setDocumentString("<e/>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(s).write(out);
        assertTrue(out.toString("UTF-8").contains("<e />"));
    }

    @Test public void documentRecordKeepsItsDocumentAsText() throws Exception {
        DocumentRecord r = new DocumentRecord();
        r.setDocument(XMLUtil.getDocument("<a x='1'><b>t</b></a>"));
        assertTrue(r.getDocumentString(), r.getDocumentString().contains("<a x=\"1\"><b>t</b></a>"));
        DocumentRecord back = copy(r);
        assertEquals("t", text(back.getDocument(), "b"));
        assertNull(new DocumentRecord().getDocument());
    }

    @Test public void xmlSchemaAndWsdlRecordsPrintTheirContent() throws Exception {
        CciXMLRecord x = new CciXMLRecord();
        x.setXMLDocument(CciXMLRecord.DATA, new XMLDocument(XMLUtil.getDocument("<data>1</data>")));
        // The XML declaration is followed by a newline, and the string ends with the document.
        assertTrue(x.toString(), x.toString().endsWith("Key='DATA':XMLDocument=<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>1</data>"));
        CciXSDRecord xsd = new CciXSDRecord();
        org.exolab.castor.xml.schema.Schema schema = com.evlavel.castor.SchemaFactory.getInstance("xsd", "http://www.w3.org/2001/XMLSchema");
        schema.addElementDecl(new org.exolab.castor.xml.schema.ElementDecl(schema, "order"));
        xsd.setXSDDocument(schema);
        assertTrue(xsd.toString(), xsd.toString().contains("<xsd:element name=\"order\""));
        Definition def = WSDLFactory.newInstance().newDefinition();
        def.setQName(new QName("urn:test", "Orders"));
        def.setTargetNamespace("urn:test");
        CciWSDLRecord w = new CciWSDLRecord(def);
        assertTrue(w.toString(), w.toString().contains("WSDLdefinition=") && w.toString().contains("name=\"Orders\""));
    }

    static class Function extends AbstractFunction {
        Function() { super(new ElementMetaData[] {new ElementMetaData("QTY", "QTY", (short) 1, (short) 2, "int")}); }
    }

    @Test public void plainRecordsHoldButDoNotStream() throws Exception {
        CciEISObjectRecord o = new CciEISObjectRecord("STFC", "call");
        o.setRequestFunction(new Function());
        CciEISObjectRecord back = copy(o);
        assertEquals("STFC", back.getRecordName());
        assertEquals("QTY", back.getRequestFunction().getElements()[0].getName());
        assertNull(back.getResponseFunction());
        TextRecord t = new TextRecord();
        t.setText("x");
        ObjectRecord ob = new ObjectRecord();
        ob.setObject(7);
        assertEquals("x", copy(t).getText());
        assertEquals(7, copy(ob).getObject());
        // A record equals itself, while two text records with different text are not equal.
        assertTrue(java.util.Arrays.asList(o, t, ob).contains(ob));
        assertFalse(t.equals(new TextRecord()));
        // These record types hold content but cannot stream it; write always fails with the same
        // message.
        for (CciBaseRecord r : new CciBaseRecord[] {o, t, ob, new CciW3CDocumentRecord(), new CciXMLRecord()}) {
            try {
                r.write(new ByteArrayOutputStream());
                fail(r.toString());
            } catch (IOException expected) {
                assertEquals("Method not implemented", expected.getMessage());
            }
        }
    }
}
