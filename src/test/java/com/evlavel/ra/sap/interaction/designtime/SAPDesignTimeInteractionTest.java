package com.evlavel.ra.sap.interaction.designtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlavel.builder.AbstractField;
import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ClassBuilder;
import com.evlavel.builder.ClassMetaData;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.CciEISClassRecord;
import com.evlavel.ra.cci.CciXSDRecord;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.interaction.InvalidFunctionException;
import com.evlavel.ra.sap.interaction.SAPDesignTimeInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.schema.SAPSchemaBuilder;
import com.evlavel.ra.sap.spi.SAPManagedConnectionFactory;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.StandInSAP;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.lang.model.SourceVersion;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Record;
import javax.tools.ToolProvider;

import org.exolab.castor.xml.schema.writer.SchemaWriter;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SAP design time through the adapter's own path: schemas, generated classes
 * (and a runtime call with them through EISClassRecordTranslator) and IDoc models.
 */
public class SAPDesignTimeInteractionTest {

    /**
     * Package of the generated classes. generate() turns it into a directory under the temporary
     * folder by swapping dots for the file separator.
     */
    private static final String PACKAGE = "com.evlavel.ra.sap.generated";

    /**
     * A class rule gives one folder for the whole class, so sources written by one test remain for
     * the tests after it.
     */
    @ClassRule
    public static TemporaryFolder sources = new TemporaryFolder();

    /**
     * Static because JUnit builds a new instance for each test; an instance flag would rewrite and
     * recompile the classes every time.
     */
    private static boolean generated = false;

    private Connection connection;

    @Before
    public void open() throws Exception {
        // Each test opens its own connection and close() releases it, so no state is carried
        // between tests.
        SAPManagedConnectionFactory mcf = new SAPManagedConnectionFactory();
        mcf.setUserName(StandInSAP.DEFAULT_USER);
        mcf.setPassword(StandInSAP.DEFAULT_PASSWORD);
        mcf.setClient("100");
        mcf.setLanguage("EN");
        mcf.setServer("localhost");
        mcf.setSystemNumber("00");
        connection = ((ConnectionFactory) mcf.createConnectionFactory()).getConnection();
    }

    @After
    public void close() throws Exception {
        connection.close();
    }

    /**
     * By the tests here, code 0 gives the request schema, 1 the response schema, 2 and 3 write
     * classes and return null, and 4 and 5 give IDoc models. The input record is null, so
     * everything comes from the spec.
     */
    private Record design(int code, String name, boolean idoc, boolean expand) throws Exception {
        SAPDesignTimeInteractionSpec spec = new SAPDesignTimeInteractionSpec();
        spec.setFunction((short) code);
        spec.setFunctionName(name);
        spec.setSapIDocument(idoc);
        spec.setExpandIDocument(expand);
        ClassMetaData mData = new ClassMetaData();
        mData.setSourceDir(sources.getRoot().getPath());
        mData.setPackageName(PACKAGE);
        spec.setClassMetaData(mData);
        return connection.createInteraction().execute(spec, null);
    }

    /**
     * Fails with a ClassCastException for any record that is not a CciXSDRecord, such as the null
     * from codes 2 to 4.
     */
    private static String xsd(Record record) throws Exception {
        StringWriter out = new StringWriter();
        new SchemaWriter(out).write(((CciXSDRecord) record).getXSDDocument());
        return out.toString();
    }

    /**
     * Serialized text is compared, so two separately built trees can be checked for equal content.
     */
    private static String xml(Document document) {
        return new XMLOutputter().outputString(document);
    }

    @Test
    public void schemasOfAFunction() throws Exception {
        // Each schema holds only its own direction's parameters. TABLES is in both because tables
        // travel both ways.
        String request = xsd(design(0, "STFC_STRUCTURE", false, false));
        String response = xsd(design(1, "STFC_STRUCTURE", false, false));
        for (String name : new String[] {"REQUEST", "STFC_STRUCTURE", "INPUT", "IMPORTSTRUCT", "TABLES", "RFCTABLE", "RFCDATE"})
            assertTrue(name, request.contains("name=\"" + name + "\""));
        for (String name : new String[] {"RESPONSE", "OUTPUT", "ECHOSTRUCT", "RESPTEXT", "TABLES", "RFCTABLE"})
            assertTrue(name, response.contains("name=\"" + name + "\""));
        assertFalse(request.contains("name=\"ECHOSTRUCT\""));
        assertFalse(response.contains("name=\"INPUT\""));

        // the schema builder of the services layer gives the same schemas as documents
        SAPRuntimeInteractionSpec rtSpec = new SAPRuntimeInteractionSpec();
        rtSpec.setFunctionName("STFC_STRUCTURE");
        SAPSchemaBuilder builder = new SAPSchemaBuilder();
        // SchemaWriter's text is parsed back and serialized the same way as the builder's
        // document, so layout differences of the writer do not count.
        assertEquals(xml(new SAXBuilder().build(new StringReader(request))), xml(builder.createRequestSchema(connection, rtSpec)));
        assertEquals(xml(new SAXBuilder().build(new StringReader(response))), xml(builder.createResponseSchema(connection, rtSpec)));
    }

    @Test
    public void schemaOfAnIDocHoldsItsSegments() throws Exception {
        String schema = xsd(design(0, StandInSAP.IDOC_TYPE, true, true));
        for (String name : new String[] {"IDOC_CONTROL_REC_40", "IDOC_DATA_REC_40", "Z2ORDHD000", "Z2ORDIT000", "Z2ORDTX000", "ORDERNO", "TDLINE"})
            assertTrue(name, schema.contains("name=\"" + name + "\""));
    }

    @Test
    public void refusals() throws Exception {
        try {
            // An empty name is refused before any lookup in the system.
            design(0, "", false, false);
            fail("empty function name");
        } catch (ResourceException expected) {
        }
        // An unknown name is refused alike for schema building (0) and class writing (2).
        for (int code : new int[] {0, 2}) {
            try {
                design(code, "Z_NO_SUCH_FUNCTION", false, false);
                fail("unknown function, code " + code);
            } catch (ResourceException expected) {
            }
        }
        try {
            // The setter refuses the code itself, before any connection is used.
            new SAPDesignTimeInteractionSpec().setFunction((short) 6);
            fail("function code 6");
        } catch (InvalidFunctionException expected) {
        }
        // an IDoc model is only built for an expanded IDoc
        assertNull(design(4, StandInSAP.IDOC_TYPE, true, false));
    }

    /** writes the request and response classes of STFC_STRUCTURE and compiles them where the tests' classes are */
    private synchronized void generate() throws Exception {
        // Runs once per class; later callers reuse the compiled classes.
        if (generated)
            return;
        // Codes 2 and 3 return null; their result is the source files in the folder.
        assertNull(design(2, "STFC_STRUCTURE", false, false));
        assertNull(design(3, "STFC_STRUCTURE", false, false));
        File dir = new File(sources.getRoot(), PACKAGE.replace('.', File.separatorChar));
        List<String> args = new ArrayList<String>();
        // Stops annotation processors on the class path from running over the generated sources.
        args.add("-proc:none");
        args.add("-cp");
        // Compiles against the location AbstractFunction was loaded from, the class the generated
        // functions extend.
        args.add(new File(AbstractFunction.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        args.add("-d");
        // Output goes to this test's own class location, so Class.forName finds the classes
        // without a new loader. This only works when that location is a directory.
        args.add(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        for (String name : new String[] {"STFCSTRUCTURERequest", "STFCSTRUCTUREResponse", "RFCTEST"})
            args.add(new File(dir, name + ".java").getPath());
        // A result of 0 means success. The null streams send compiler errors to the standard
        // output. On a runtime without a compiler, getSystemJavaCompiler returns null.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        generated = true;
    }

    /**
     * Takes the first public method of that name whatever its parameters, so the arguments must
     * fit that one method.
     */
    private static Object call(Object bean, String name, Object... args) throws Exception {
        for (Method method : bean.getClass().getMethods())
            if (method.getName().equals(name))
                return method.invoke(bean, args);
        throw new NoSuchMethodException(name);
    }

    @Test
    public void classesOfAFunction() throws Exception {
        generate();
        Class request = Class.forName(PACKAGE + ".STFCSTRUCTURERequest");
        Class response = Class.forName(PACKAGE + ".STFCSTRUCTUREResponse");
        Class row = Class.forName(PACKAGE + ".RFCTEST");
        assertEquals(AbstractFunction.class, request.getSuperclass());
        assertEquals(AbstractFunction.class, response.getSuperclass());
        assertEquals(AbstractField.class, row.getSuperclass());
        assertEquals(row, request.getMethod("getImportstruct").getReturnType());
        assertEquals(row, response.getMethod("getEchostruct").getReturnType());
        assertEquals(Collection.class, response.getMethod("getRfctable").getReturnType());
        assertEquals(String.class, response.getMethod("getResptext").getReturnType());
        assertEquals(9, ((AbstractField) row.newInstance()).getElements().length);
    }

    /** the runtime call with the generated classes through EISClassRecordTranslator */
    @Test
    public void callWithGeneratedClasses() throws Exception {
        generate();
        Object struct = Class.forName(PACKAGE + ".RFCTEST").newInstance();
        call(struct, "setRfcchar4", "ABCD");
        call(struct, "setRfcint4", Integer.valueOf(42));
        call(struct, "setRfcfloat", Double.valueOf(2.5));
        call(struct, "setRfcdate", new Date(0));
        Object sentRow = Class.forName(PACKAGE + ".RFCTEST").newInstance();
        call(sentRow, "setRfcchar4", "ROW1");
        List<Object> rows = new ArrayList<Object>();
        rows.add(sentRow);
        Object request = Class.forName(PACKAGE + ".STFCSTRUCTURERequest").newInstance();
        call(request, "setImportstruct", struct);
        call(request, "setRfctable", rows);
        CciEISClassRecord input = new CciEISClassRecord();
        input.setRequestFunction((AbstractFunction) request);

        SAPRuntimeInteractionSpec spec = new SAPRuntimeInteractionSpec();
        spec.setFunctionName("STFC_STRUCTURE");
        spec.setTranslatorClass(SAPRuntimeInteractionSpec.EIS_TRANSLATOR);
        spec.setResponseClass(PACKAGE + ".STFCSTRUCTUREResponse");
        // The translator creates the response from the class name in the spec and fills it.
        AbstractFunction response = ((CciEISClassRecord) connection.createInteraction().execute(spec, input)).getResponseFunction();

        assertEquals(spec.getResponseClass(), response.getClass().getName());
        Object echo = call(response, "getEchostruct");
        assertEquals("ABCD", call(echo, "getRfcchar4"));
        assertEquals(Integer.valueOf(42), call(echo, "getRfcint4"));
        assertEquals(Double.valueOf(2.5), call(echo, "getRfcfloat"));
        Collection table = (Collection) call(response, "getRfctable");
        // The table comes back with the sent row first and a row copied from the import structure
        // second.
        assertEquals(2, table.size());
        Iterator it = table.iterator();
        assertEquals("ROW1", call(it.next(), "getRfcchar4"));
        assertEquals("ABCD", call(it.next(), "getRfcchar4"));
        assertTrue(((String) call(response, "getResptext")).length() > 0);
    }

    @Test
    public void iDocModels() throws Exception {
        // Code 4 builds the model from the IDoc type and code 5 from its definition. Both must
        // give three segments.
        Element byType = ((JDOMRecord) design(4, StandInSAP.IDOC_TYPE, true, true)).getDocument().getRootElement();
        Element byDefinition = ((JDOMRecord) design(5, StandInSAP.IDOC_TYPE, true, true)).getDocument().getRootElement();
        assertEquals(StandInSAP.IDOC_TYPE, byType.getName());
        assertEquals(3, byType.getChildren().size());
        assertEquals(3, byDefinition.getChildren().size());
        Element header = byType.getChild("Z1ORDHD");
        assertEquals(4, header.getChildren().size());
        // Positions are inclusive: startpos 0 with length 10 ends at 9, so the next field,
        // ORDDATE, starts at 10.
        assertEquals("10", header.getChild("ORDERNO").getAttributeValue("length"));
        assertEquals("0", header.getChild("ORDERNO").getAttributeValue("startpos"));
        assertEquals("9", header.getChild("ORDERNO").getAttributeValue("endpos"));
        assertEquals("10", header.getChild("ORDDATE").getAttributeValue("startpos"));
        Element text = byDefinition.getChild("Z2ORDTX000");
        assertEquals("70", text.getChild("TDLINE").getAttributeValue("length"));
        // The elements are cloned because one that already has a parent cannot go into a new
        // Document. The rename lets the two models' segment names compare as equal.
        assertEquals(xml(new Document((Element) header.clone())),
                xml(new Document(((Element) byDefinition.getChild("Z2ORDHD000").clone()).setName("Z1ORDHD"))));
    }

    /** the declaration of the first element of that name in the schema */
    private static String declaration(String schema, String name) {
        // Throws if the name is absent (indexOf gives -1). The text is cut at the first closing
        // element tag, so a nested element ends it early.
        String rest = schema.substring(schema.indexOf("<xsd:element name=\"" + name + "\""));
        return rest.substring(0, rest.indexOf("</xsd:element>"));
    }

    @Test
    public void iDocUnitAndQuantityTypesAndAFailedExpansion() throws Exception {
        String schema = xsd(design(0, StandInSAP.IDOC_TYPE, true, true));
        assertTrue(declaration(schema, "MEINS").contains("base=\"xsd:string\""));
        assertTrue(declaration(schema, "MENGE").contains("base=\"xsd:decimal\""));

        // a system without SEGMENT_READ_COMPLETE
        SAPRequestSchemaBuilder builder = new SAPRequestSchemaBuilder(connection) {
            @Override
            protected IFunctionTemplate getFunctionTemplate(String name) throws EISException {
                if (name.equals("SEGMENT_READ_COMPLETE"))
                    throw new EISException("func_template_null");
                return super.getFunctionTemplate(name);
            }
        };
        try {
            builder.execute("IDOC_INBOUND_ASYNCHRONOUS", StandInSAP.IDOC_TYPE, true);
            fail("an IDoc schema without its segments");
        } catch (EISException e) {
            assertEquals("func_template_null", e.getMessage());
        }
    }

    @Test
    public void existingClassesAreKeptUnlessOverwriteIsSet() throws Exception {
        generate();
        File source = new File(sources.getRoot(), PACKAGE.replace('.', File.separatorChar) + File.separator + "RFCTEST.java");
        // Marks the source so we can see whether class writing replaced it. The compiled class is
        // unaffected, and generated stays true, so this file is not recompiled.
        Files.write(source.toPath(), "kept".getBytes());
        assertNull(design(2, "STFC_STRUCTURE", false, false));
        assertEquals("kept", new String(Files.readAllBytes(source.toPath())));
        ClassBuilder builder = new ClassBuilder();
        builder.setSourceDir(sources.getRoot().getPath());
        builder.setPackageName(PACKAGE);
        builder.setFunction("RFCTEST");
        builder.setOverwrite(true);
        builder.build();
        assertTrue(new String(Files.readAllBytes(source.toPath())).contains("class RFCTEST"));
    }

    @Test
    public void reservedWordsAreNotUsedAsNames() {
        // isKeyword also counts the literals true, false and null. Mixed-case words are included
        // to test that a derived name is not a keyword in any case form.
        for (String word : new String[] {"FOR", "new", "Boolean", "this", "null", "goto", "enum", "class"})
            assertFalse(word, SourceVersion.isKeyword(new ElementMetaData(word, word, (short) 0, (short) 0, null).getJavaVariableName()));
    }
}
