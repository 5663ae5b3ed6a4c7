package com.evlavel.ra.sap.interaction.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.CciEISClassRecord;
import com.evlavel.ra.cci.CciMappedRecord;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.spi.SAPManagedConnectionFactory;
import com.evlavel.ra.sap.translator.EISClassRecordTranslator;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.StandInSAP;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runtime calls through the adapter's own start: SAPManagedConnectionFactory,
 * createConnectionFactory(), getConnection(), createInteraction(), execute().
 */
public class SAPRuntimeInteractionTest {

	/**
	 * One factory for the class; each call opens and closes its own connection.
	 */
	private static ConnectionFactory cf;

	@BeforeClass
	public static void createFactory() throws ResourceException {
		cf = factory("runtime.sap.test", StandInSAP.DEFAULT_PASSWORD);
	}

	/**
	 * Only the server and password vary between factories. All properties are set before
	 * createConnectionFactory.
	 */
	static ConnectionFactory factory(String server, String password) throws ResourceException {
		SAPManagedConnectionFactory mcf = new SAPManagedConnectionFactory();
		mcf.setUserName(StandInSAP.DEFAULT_USER);
		mcf.setPassword(password);
		mcf.setClient("100");
		mcf.setLanguage("EN");
		mcf.setServer(server);
		mcf.setSystemNumber("00");
		return (ConnectionFactory) mcf.createConnectionFactory();
	}

	/**
	 * The finally block closes the connection even when execute throws, so the refusal tests leave
	 * nothing open.
	 */
	private static Record call(InteractionSpec spec, Record input) throws ResourceException {
		Connection connection = cf.getConnection();
		try {
			Interaction interaction = connection.createInteraction();
			return interaction.execute(spec, input);
		} finally {
			connection.close();
		}
	}

	private static SAPRuntimeInteractionSpec spec(String functionName) {
		SAPRuntimeInteractionSpec spec = new SAPRuntimeInteractionSpec();
		spec.setFunctionName(functionName);
		return spec;
	}

	private static Element element(String name, String text) {
		return new Element(name).setText(text);
	}

	private static Element element(String name, Element... children) {
		Element element = new Element(name);
		for (Element child : children) {
			element.addContent(child);
		}
		return element;
	}

	/** <REQUEST><function>parts</function></REQUEST> */
	private static JDOMRecord request(String function, Element... parts) {
		return new JDOMRecord(new Document(element("REQUEST", element(function, parts))));
	}

	/**
	 * The root must be RESPONSE. A missing function element gives null, and the caller then fails
	 * with a NullPointerException.
	 */
	private static Element answer(Record record, String function) {
		Element root = ((JDOMRecord) record).getDocument().getRootElement();
		assertEquals("RESPONSE", root.getName());
		return root.getChild(function);
	}

	private static Element connectionRequest(String text) {
		return element("INPUT", element("REQUTEXT", text));
	}

	@Test
	public void callsFunctionWithXMLRequest() throws ResourceException {
		Record response = call(spec("STFC_CONNECTION"),
				request("STFC_CONNECTION", connectionRequest("hello, SAP")));

		Element output = answer(response, "STFC_CONNECTION").getChild("OUTPUT");
		assertEquals("hello, SAP", output.getChildText("ECHOTEXT"));
		assertTrue(output.getChildText("RESPTEXT"), output.getChildText("RESPTEXT").contains("user EVLAVEL"));
	}

	private static Element rfctest(String name, String char4, String int4, String flt, String date, String time) {
		return element(name, element("RFCCHAR4", char4), element("RFCINT4", int4), element("RFCFLOAT", flt),
				element("RFCDATE", date), element("RFCTIME", time));
	}

	@Test
	public void passesStructureAndTableBothWays() throws ResourceException {
		// Dates are sent as eight digits and times as six; the response returns them as yyyy-MM-dd
		// and HH:mm:ss.
		Record response = call(spec("STFC_STRUCTURE"), request("STFC_STRUCTURE",
				element("INPUT", rfctest("IMPORTSTRUCT", "ABCD", "42", "2.5", "20261210", "173000")),
				element("TABLES", element("RFCTABLE", rfctest("item", "ROW1", "7", "0.5", "20260101", "080000")))));

		Element function = answer(response, "STFC_STRUCTURE");
		Element echo = function.getChild("OUTPUT").getChild("ECHOSTRUCT");
		assertEquals("ABCD", echo.getChildText("RFCCHAR4"));
		assertEquals("42", echo.getChildText("RFCINT4"));
		// Compared as a parsed number, because the text form of a float may vary.
		assertEquals(2.5, Double.parseDouble(echo.getChildText("RFCFLOAT")), 0.0);
		assertEquals("2026-12-10", echo.getChildText("RFCDATE"));
		assertEquals("17:30:00", echo.getChildText("RFCTIME"));

		// Two rows come back: the sent row, then one copied from the import structure.
		List rows = function.getChild("TABLES").getChild("RFCTABLE").getChildren("item");
		assertEquals(2, rows.size());
		assertEquals("ROW1", ((Element) rows.get(0)).getChildText("RFCCHAR4"));
		assertEquals("ABCD", ((Element) rows.get(1)).getChildText("RFCCHAR4"));
		assertEquals("42", ((Element) rows.get(1)).getChildText("RFCINT4"));
	}

	@Test
	public void callsFunctionWithMappedRecord() throws ResourceException {
		// Mapped input uses the top-level keys IMPORT_PARAMS and TABLE_PARAMS, with table rows
		// keyed item0, item1 and so on.
		CciMappedRecord struct = new CciMappedRecord();
		struct.put("RFCCHAR4", "WXYZ");
		struct.put("RFCINT4", Integer.valueOf(9));
		struct.put("RFCFLOAT", Double.valueOf(1.25));
		CciMappedRecord imports = new CciMappedRecord();
		imports.put("IMPORTSTRUCT", struct);
		CciMappedRecord row = new CciMappedRecord();
		row.put("RFCCHAR4", "ROW1");
		CciMappedRecord table = new CciMappedRecord();
		table.put("item0", row);
		CciMappedRecord tables = new CciMappedRecord();
		tables.put("RFCTABLE", table);
		CciMappedRecord input = new CciMappedRecord();
		input.put("IMPORT_PARAMS", imports);
		input.put("TABLE_PARAMS", tables);

		SAPRuntimeInteractionSpec spec = spec("STFC_STRUCTURE");
		spec.setTranslatorClass(SAPRuntimeInteractionSpec.MAPPED_TRANSLATOR);
		CciMappedRecord response = (CciMappedRecord) call(spec, input);

		// the translator keys structures and tables by the name of their type (RFCTEST)
		CciMappedRecord exports = (CciMappedRecord) response.get("EXPORT_PARAMS");
		CciMappedRecord echo = (CciMappedRecord) exports.get("RFCTEST");
		assertEquals("WXYZ", echo.get("RFCCHAR4"));
		assertEquals(9, ((Number) echo.get("RFCINT4")).intValue());
		assertEquals(1.25, ((Number) echo.get("RFCFLOAT")).doubleValue(), 0.0);
		// "2 rows" counts the sent row plus the one the function appends.
		assertTrue((String) exports.get("RESPTEXT"), ((String) exports.get("RESPTEXT")).contains("2 rows"));
		CciMappedRecord rows = (CciMappedRecord) ((CciMappedRecord) response.get("TABLE_PARAMS")).get("RFCTEST");
		assertEquals("ROW1", ((CciMappedRecord) rows.get("item0")).get("RFCCHAR4"));
		assertEquals("WXYZ", ((CciMappedRecord) rows.get("item1")).get("RFCCHAR4"));
	}

	@Test
	public void mappedRecordKeepsEveryTable() throws ResourceException {
		// Both tables must come back in the answer, not only the last one read.
		CciMappedRecord control = new CciMappedRecord();
		control.put("IDOCTYP", StandInSAP.IDOC_TYPE);
		CciMappedRecord segment = new CciMappedRecord();
		segment.put("SEGNAM", "Z1ORDHD");
		segment.put("SDATA", "4711      20261210");
		CciMappedRecord controls = new CciMappedRecord();
		controls.put("item0", control);
		CciMappedRecord segments = new CciMappedRecord();
		segments.put("item0", segment);
		CciMappedRecord tables = new CciMappedRecord();
		tables.put("IDOC_CONTROL_REC_40", controls);
		tables.put("IDOC_DATA_REC_40", segments);
		CciMappedRecord input = new CciMappedRecord();
		// An empty import record is given for a call that passes tables only.
		input.put("IMPORT_PARAMS", new CciMappedRecord());
		input.put("TABLE_PARAMS", tables);

		SAPRuntimeInteractionSpec spec = spec(StandInSAP.IDOC_TYPE);
		spec.setSapIDocument(true);
		spec.setTranslatorClass(SAPRuntimeInteractionSpec.MAPPED_TRANSLATOR);
		CciMappedRecord answered = (CciMappedRecord) ((CciMappedRecord) call(spec, input)).get("TABLE_PARAMS");
		// keyed by the tables' types
		CciMappedRecord controlRows = (CciMappedRecord) answered.get("EDI_DC40");
		assertEquals(StandInSAP.IDOC_TYPE, ((CciMappedRecord) controlRows.get("item0")).get("IDOCTYP"));
		CciMappedRecord segmentRows = (CciMappedRecord) answered.get("EDI_DD40");
		assertEquals("Z1ORDHD", ((CciMappedRecord) segmentRows.get("item0")).get("SEGNAM"));
	}

	@Test
	public void commitsAfterTheCallOnlyWhenAsked() throws ResourceException {
		// Commits are recorded across all tests, so counts are measured from the state before this
		// test.
		int before = StandInSAP.getCommits().size();
		call(spec("STFC_CONNECTION"), request("STFC_CONNECTION", connectionRequest("no commit")));
		assertEquals(before, StandInSAP.getCommits().size());

		SAPRuntimeInteractionSpec spec = spec("STFC_CONNECTION");
		spec.setCommitTransaction(true);
		call(spec, request("STFC_CONNECTION", connectionRequest("commit")));

		List<StandInSAP.Commit> commits = StandInSAP.getCommits();
		assertEquals(before + 1, commits.size());
		// This test's commit sits at index before. Its last recorded call must be the function
		// itself, so the commit followed the call.
		StandInSAP.Commit commit = commits.get(before);
		assertTrue(!commit.rollback);
		assertEquals("X", commit.wait);
		assertEquals("STFC_CONNECTION", commit.calls.get(commit.calls.size() - 1));
	}

	@Test
	public void sendsIDocThroughInboundAsynchronous() throws ResourceException {
		// IDocs are recorded across tests too, so the count is measured from here.
		int before = StandInSAP.getIDocs().size();
		SAPRuntimeInteractionSpec spec = spec(StandInSAP.IDOC_TYPE);
		spec.setSapIDocument(true);
		// The spec carries the IDoc type, while the request is built for
		// IDOC_INBOUND_ASYNCHRONOUS.
		Record response = call(spec, request("IDOC_INBOUND_ASYNCHRONOUS", element("TABLES",
				element("IDOC_CONTROL_REC_40", element("item", element("IDOCTYP", StandInSAP.IDOC_TYPE),
						element("MESTYP", "ZORDERS"))),
				element("IDOC_DATA_REC_40",
						element("item", element("SEGNAM", "Z1ORDHD"), element("SDATA", "4711      20261210")),
						element("item", element("SEGNAM", "Z1ORDIT"), element("SDATA", "000010MAT-1"))))));

		answer(response, "IDOC_INBOUND_ASYNCHRONOUS");
		List<StandInSAP.IDoc> idocs = StandInSAP.getIDocs();
		assertEquals(before + 1, idocs.size());
		StandInSAP.IDoc idoc = idocs.get(before);
		assertEquals(StandInSAP.IDOC_TYPE, idoc.type);
		// Segments must arrive in the order they were sent.
		assertEquals("[Z1ORDHD, Z1ORDIT]", idoc.segments.toString());
		assertEquals("000010MAT-1", idoc.data.get(1));
	}

	@Test
	public void refusesUnknownFunctionLogonSpecAndOutputRecord() throws ResourceException {
		try {
			call(spec("Z_NO_SUCH_FUNCTION"), request("Z_NO_SUCH_FUNCTION", connectionRequest("x")));
			fail("unknown function called");
		} catch (ResourceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Z_NO_SUCH_FUNCTION"));
		}

		try {
			// A logon failure surfaces on getConnection, not on execute.
			factory("refused.sap.test", "wrong").getConnection();
			fail("logon with a wrong password accepted");
		} catch (ResourceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("RFC_ERROR_LOGON_FAILURE"));
		}

		try {
			// A spec from outside the adapter is refused before any call is made.
			call(new InteractionSpec() {
			}, request("STFC_CONNECTION", connectionRequest("x")));
			fail("foreign interaction spec executed");
		} catch (EISException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("invalid_interaction_spec"));
		}

		SAPRuntimeInteractionSpec mapped = spec("STFC_CONNECTION");
		mapped.setTranslatorClass(SAPRuntimeInteractionSpec.MAPPED_TRANSLATOR);
		try {
			call(mapped, request("STFC_CONNECTION", connectionRequest("x")));
			fail("mapped translator took a JDOMRecord");
		} catch (EISException e) {
			// The mapped translator refuses a JDOMRecord.
			assertEquals("not_instanceof_CciEISClassRecord", e.getMessage());
		}

		// the metadata says input record only
		Connection connection = cf.getConnection();
		try {
			// The three-argument execute is refused whenever an output record is passed.
			connection.createInteraction().execute(spec("STFC_CONNECTION"),
					request("STFC_CONNECTION", connectionRequest("x")), new JDOMRecord());
			fail("execute with an output record accepted");
		} catch (EISException e) {
			assertEquals("execute_with_output_record_not_supported", e.getMessage());
		} finally {
			connection.close();
		}
	}

	@Test
	public void mappedRecordMayLackImportsOrTables() throws ResourceException {
		// A mapped record may leave out TABLE_PARAMS, and further down IMPORT_PARAMS.
		CciMappedRecord imports = new CciMappedRecord();
		imports.put("REQUTEXT", "no tables");
		CciMappedRecord input = new CciMappedRecord();
		input.put("IMPORT_PARAMS", imports);
		SAPRuntimeInteractionSpec spec = spec("STFC_CONNECTION");
		spec.setTranslatorClass(SAPRuntimeInteractionSpec.MAPPED_TRANSLATOR);
		CciMappedRecord response = (CciMappedRecord) call(spec, input);
		assertEquals("no tables", ((CciMappedRecord) response.get("EXPORT_PARAMS")).get("ECHOTEXT"));

		CciMappedRecord row = new CciMappedRecord();
		row.put("RFCCHAR4", "ONLY");
		CciMappedRecord table = new CciMappedRecord();
		table.put("item0", row);
		CciMappedRecord tables = new CciMappedRecord();
		tables.put("RFCTABLE", table);
		input = new CciMappedRecord();
		input.put("TABLE_PARAMS", tables);
		spec = spec("STFC_STRUCTURE");
		spec.setTranslatorClass(SAPRuntimeInteractionSpec.MAPPED_TRANSLATOR);
		CciMappedRecord rows = (CciMappedRecord) ((CciMappedRecord) ((CciMappedRecord) call(spec, input))
				.get("TABLE_PARAMS")).get("RFCTEST");
		assertEquals("ONLY", ((CciMappedRecord) rows.get("item0")).get("RFCCHAR4"));
	}

	/** A request class for STFC_CONNECTION with a property of its own; its text is read only once set. */
	public static class ConnectionRequest extends AbstractFunction {
		private String requtext;

		public ConnectionRequest() {
			// Only REQUTEXT has metadata. getNote is a bean property without metadata and must not
			// reach the function.
			super(new ElementMetaData[] { new ElementMetaData("requtext", "REQUTEXT", (short) 0, (short) 0, null) });
		}

		public String getRequtext() {
			// Throws until the text is set, so reading the property reflectively fails with an
			// InvocationTargetException.
			if (requtext == null)
				throw new IllegalStateException("no text set");
			return requtext;
		}

		public void setRequtext(String requtext) {
			this.requtext = requtext;
		}

		public String getNote() {
			return "not sent";
		}
	}

	@Test
	public void classTranslatorSkipsOwnPropertiesAndReportsUnreadableOnes() throws ResourceException {
		SAPRuntimeInteractionSpec spec = spec("STFC_CONNECTION");
		spec.setResponseClass(ConnectionRequest.class.getName());
		ConnectionRequest request = new ConnectionRequest();
		CciEISClassRecord input = new CciEISClassRecord();
		input.setRequestFunction(request);
		Connection connection = cf.getConnection();
		try {
			EISClassRecordTranslator translator = new EISClassRecordTranslator();
			// init takes the connection and the spec, in that order, as an Object array.
			translator.init(new Object[] { connection, spec });
			try {
				translator.toNative(input);
				fail("a function built from an unreadable request");
			} catch (EISException e) {
				// The linked exception is the reflective wrapper around the getter's
				// IllegalStateException.
				assertTrue(String.valueOf(e.getLinkedException()), e.getLinkedException() instanceof InvocationTargetException);
			}
			request.setRequtext("with a note");
			// The same translator and record are reused after the failure; only the text has been
			// set since.
			JCO.Function function = (JCO.Function) translator.toNative(input);
			assertEquals("with a note", function.getImportParameterList().getString("REQUTEXT"));
		} finally {
			connection.close();
		}
	}
}
