package com.evlavel.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.ls.LSSerializer;

/** Schema walking with its handlers, the template factories and XMLUtil's reading, writing and XPath helpers. */
public class SchemaTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads order.xsd from the classpath next to this class, and party.xsd is read from the same
     * folder.
     */
    static File xsd() throws Exception {
        return new File(SchemaTest.class.getResource("order.xsd").toURI());
    }

    /**
     * Prints only the root element, so no XML declaration appears in the compared strings.
     */
    static String xml(Document d) {
        return new XMLOutputter().outputString(d.getRootElement());
    }

    @Test public void schemaReportsItsTreeToAHandler() throws Exception {
        List<String> seen = new ArrayList<>();
        Schema s = new Schema(xsd(), new SchemaHandler() {
            public void foundRootElement(String n) { seen.add("root " + n); }
            public void foundComplexType(int d, String n, String x) { seen.add(d + " type " + x + " " + n); }
            public void foundElement(int d, String n, String v, String x) { seen.add(d + " element " + x + " " + v); }
            public void foundAttribute(int d, String n, String v, String x) { seen.add(d + " attribute " + x + " " + v); }
        });
        // Only the first two names are pinned, so any later entries may change without failing
        // this.
        assertEquals(Arrays.asList("OrderType", "order"), new ArrayList<>(Arrays.asList(s.getRootElementNames())).subList(0, 2));
        assertNotNull(s.getTypeElement("Party")); // from the included schema
        s.handle("order");
        // The depth starts at 1 for the root's type, and attributes come before child elements.
        // Values are null with no values document, and the walk does not go down into next.
        assertEquals(Arrays.asList("root order", "1 type /order order", "2 attribute /order@status null",
                "2 element /order/id null", "2 type /order/customer customer", "3 element /order/customer/name null",
                "2 element /order/qty null", "2 type /order/next next*"), seen);
        try {
            // An unknown root name is an IllegalArgumentException, and so is a missing file below;
            // a null file is a NullPointerException.
            s.handle("missing");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new Schema((File) null, null);
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            new Schema(new File(tmp.getRoot(), "none.xsd"), null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test public void handlersBuildTemplateAndDefaultDocuments() throws Exception {
        Document values = XMLUtil.getJDOMDocument(
                "<order status='new'><id>7</id><customer><name>Ann</name></customer><qty>2</qty></order>");
        JDOMSchemaTemplateHandler template = new JDOMSchemaTemplateHandler();
        new Schema(xsd(), template, values).handle("order");
        // XMLOutputter prints <x /> for an element with no content and <x></x> for one whose
        // content prints as nothing, so next and id must keep their different forms.
        assertEquals("<order status=\"new\"><id>7</id><customer><name>Ann</name></customer><qty>2</qty><next></next></order>",
                xml(template.getDefaultDoc()));
        JDOMDefaulDocSchemaHandler defaults = new JDOMDefaulDocSchemaHandler();
        new Schema(xsd(), defaults).handle("order");
        // The defaults document has no status attribute at all, not an empty one.
        String empty = "<order><id /><customer><name /></customer><qty /><next></next></order>";
        assertEquals(empty, xml(defaults.getDefaultDoc()));
        org.w3c.dom.Document party = XMLUtil.getDocument(new File(xsd().getParentFile(), "party.xsd"));
        // The node comes from another document, so it must be imported before appendChild, which
        // DOM refuses across documents.
        party.getDocumentElement().appendChild(party.importNode(XMLUtil.getDocument(
                "<xs:element xmlns:xs='http://www.w3.org/2001/XMLSchema' name='party' type='Party'/>").getDocumentElement(), true));
        assertEquals("<party><name /></party>", xml(SchemaTemplateFactory.getTemplateFromSchema(party, "party")));
        // Both routes must give the same template from the same DOM schema.
        assertEquals("<party><name /></party>", xml(XMLUtil.getDocFromSchema(XMLUtil.getJDOMDocument(party), "party")));
    }

    static final String XS = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>";

    @Test public void unknownRefsAndListTypesAreWalked() throws Exception {
        JDOMDefaulDocSchemaHandler defaults = new JDOMDefaulDocSchemaHandler();
        // A ref to an element that is never declared is skipped without error, and the list type
        // yields empty content like next above.
        new Schema(XMLUtil.getDocument(XS + "<xs:simpleType name='Codes'><xs:list itemType='xs:string'/></xs:simpleType>"
                + "<xs:element name='r'><xs:complexType><xs:sequence><xs:element ref='none'/><xs:element name='codes' type='Codes'/>"
                + "<xs:element name='id' type='xs:string'/></xs:sequence></xs:complexType></xs:element></xs:schema>"), defaults).handle("r");
        assertEquals("<r><codes></codes><id /></r>", xml(defaults.getDefaultDoc()));
    }

    @Test public void includesResolveFromDocumentsAndInCycles() throws Exception {
        String party = new File(xsd().getParentFile(), "party.xsd").getPath();
        // The include holds a full path, because a schema built from an in-memory document has no
        // location to resolve relative paths from. The handler may be null when only type lookups
        // are used.
        Schema s = new Schema(XMLUtil.getDocument(XS + "<xs:include schemaLocation='" + party + "'/></xs:schema>"), null);
        assertNotNull(s.getTypeElement("Party"));
        java.nio.file.Files.writeString(tmp.newFile("a.xsd").toPath(), XS + "<xs:include schemaLocation='b.xsd'/><xs:complexType name='A'/></xs:schema>");
        // a and b include each other, and b spells the path ./a.xsd. The constructor has to end
        // and still see types from both files.
        java.nio.file.Files.writeString(tmp.newFile("b.xsd").toPath(), XS + "<xs:include schemaLocation='./a.xsd'/><xs:complexType name='B'/></xs:schema>");
        s = new Schema(new File(tmp.getRoot(), "a.xsd"), null);
        assertNotNull(s.getTypeElement("B"));
        // An unknown type name gives null, not an exception.
        assertNull(s.getTypeElement("C"));
    }

    @Test public void castorSchemasAndRecords() throws Exception {
        org.exolab.castor.xml.schema.Schema castor = com.evlavel.castor.SchemaFactory.getInstance("xsd", "http://www.w3.org/2001/XMLSchema");
        assertEquals("http://www.w3.org/2001/XMLSchema", castor.getNamespace("xsd"));
        // An unknown prefix gives null.
        assertNull(castor.getNamespace(""));
        org.exolab.castor.xml.schema.Schema read = XMLUtil.getCastorSchema(new File(xsd().getParentFile(), "party.xsd"));
        assertNotNull(read.getComplexType("Party"));
    }

    @Test public void xmlUtilBuildsReadsWritesAndQueries() throws Exception {
        // LinkedHashMap keeps b before d in the output. The empty value for /a/e produces no
        // element, as the expected string shows.
        Map<String, String> paths = new LinkedHashMap<>();
        paths.put("/a/b/c", "1");
        paths.put("/a/b@k", "v");
        paths.put("/a/d", "<x & y>");
        paths.put("/a/e", "");
        Document doc = XMLUtil.makeDocument("a", paths);
        // "@k" sets attribute k on b, and text is escaped when written.
        assertEquals("<a><b k=\"v\"><c>1</c></b><d>&lt;x &amp; y&gt;</d></a>", xml(doc));
        assertEquals(xml(doc), xml(XMLUtil.makeDocument(paths)));
        XMLUtil.setValue(doc, "/a/b/c", "2");
        assertEquals("2", XMLUtil.getXPathValue("/a/b/c", doc));
        assertEquals("v", XMLUtil.getXPathValue("/a/b@k", doc));
        // A path to an element gives a List of matches, not its text, and a path that matches
        // nothing gives null.
        assertEquals(1, ((List) XMLUtil.getXPathValue("/a/b", doc)).size());
        assertNull(XMLUtil.getXPathValue("/a/zz", doc));

        File f = tmp.newFile("a.xml");
        XMLUtil.writeDocument(doc, f);
        assertEquals("2", XMLUtil.getXPathValue("/a/b/c", XMLUtil.getJDOMDocument(f)));
        // Reading back unescapes the text to its original form.
        assertEquals("<x & y>", XMLUtil.getXPathValue("/a/d", XMLUtil.getJDOMDocument(new FileInputStream(f))));
        org.w3c.dom.Document dom = XMLUtil.getDocument(f);
        assertEquals("v", ((org.w3c.dom.Element) dom.getElementsByTagName("b").item(0)).getAttribute("k"));
        dom.getDocumentElement().setAttribute("w", "dom");
        XMLUtil.writeDocument(dom, f);
        assertEquals("dom", XMLUtil.getXPathValue("/a@w", XMLUtil.getJDOMDocument(XMLUtil.getDocument(f))));
        assertEquals(xml(doc), xml(XMLUtil.getJDOMDocument(XMLUtil.getDocument(doc))));

        StringBuffer html = new StringBuffer();
        XMLUtil.toHTML(doc, html);
        // This pins toHTML's exact tab, newline and &nbsp; layout, so any whitespace change there
        // breaks it.
        assertTrue(html.toString(), html.toString().contains("&nbsp;&nbsp;&nbsp;d</td>\n\t<td class='value'>&lt;x &amp; y&gt;</td>"));
        // Malformed XML and missing files give null instead of throwing.
        assertNull(XMLUtil.getJDOMDocument("<a>"));
        assertNull(XMLUtil.getDocument("<a>"));
        assertNull(XMLUtil.getJDOMDocument(new File(tmp.getRoot(), "none.xml")));
    }

    @Test public void nodeHelpersAndLoadSave() throws Exception {
        org.w3c.dom.Document dom = XMLUtil.getDocument("<r><a/><b/><a/><!--c--></r>");
        assertEquals(2, NodeUtil.getElementsWithTagName(dom.getDocumentElement(), "a").length);
        assertEquals("element", NodeUtil.getNodeTypeName(dom.getDocumentElement().getNodeType()));
        assertEquals("comment", NodeUtil.getNodeTypeName(dom.getDocumentElement().getLastChild().getNodeType()));
        assertEquals("unknown node type:42", NodeUtil.getNodeTypeName((short) 42));
        LSSerializer ser = DOMImplementationLSFactory.getDOMImplementationLS().createLSSerializer();
        // The declaration is turned off so the output compares to the bare markup.
        ser.getDomConfig().setParameter("xml-declaration", false);
        assertEquals("<r><a/><b/><a/><!--c--></r>", ser.writeToString(dom));
        // A dom4j document with no root element reads as null.
        assertNull(new DOMDocumentReader().read(org.dom4j.DocumentHelper.createDocument()));
        try {
            XMLUtil.verify(new com.evlavel.common.Adapter(), new org.jdom.Element("appserver"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
