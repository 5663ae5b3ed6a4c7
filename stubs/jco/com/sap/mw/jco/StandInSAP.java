/*
 * Stand-in for an SAP R/3 system behind the JCo stand-in (JCO), written from this
 * project's callers only (not from SAP's code or documents). It keeps its data in
 * memory, in this process, and computes every answer from its input:
 * - a logon check: the one user and password it accepts are the system properties
 *   sap.standin.user and sap.standin.password (defaults EVLAVEL and standin);
 * - STFC_CONNECTION, STFC_STRUCTURE;
 * - BAPI_TRANSACTION_COMMIT and BAPI_TRANSACTION_ROLLBACK, recorded per logon;
 * - IDOC_INBOUND_ASYNCHRONOUS, which stores the IDoc, and for its own IDoc type
 *   ZORDERS01 EDI_IDOC_SYNTAX_GET and SEGMENT_READ_COMPLETE;
 * - a broken link (breakLink) and a gateway on which started JCO.Servers register
 *   their program ids, to which send delivers a function.
 * The public methods are for tests and runs that play SAP's part.
 */
package com.sap.mw.jco;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInSAP
{
	public static final String USER_PROPERTY = "sap.standin.user";
	public static final String PASSWORD_PROPERTY = "sap.standin.password";
	public static final String DEFAULT_USER = "EVLAVEL";
	public static final String DEFAULT_PASSWORD = "standin";

	/** The stand-in's own IDoc type, known to EDI_IDOC_SYNTAX_GET and SEGMENT_READ_COMPLETE. */
	public static final String IDOC_TYPE = "ZORDERS01";

	/** A commit or rollback a logon asked for, with the functions it called since its last one. */
	public static final class Commit
	{
		public final int logon;
		public final String user;
		public final boolean rollback;
		public final String wait;
		public final List<String> calls;

		Commit(int logon, String user, boolean rollback, String wait, List<String> calls)
		{
			this.logon = logon;
			this.user = user;
			this.rollback = rollback;
			this.wait = wait;
			this.calls = Collections.unmodifiableList(new ArrayList<String>(calls));
		}
	}

	/** An IDoc stored by IDOC_INBOUND_ASYNCHRONOUS: its number, type, and segment names and data in order. */
	public static final class IDoc
	{
		public final String docnum;
		public final String type;
		public final List<String> segments;
		public final List<String> data;

		IDoc(String docnum, String type, List<String> segments, List<String> data)
		{
			this.docnum = docnum;
			this.type = type;
			this.segments = Collections.unmodifiableList(segments);
			this.data = Collections.unmodifiableList(data);
		}
	}

	private static final Map<String, JCO.FunctionTemplate> functions = new HashMap<String, JCO.FunctionTemplate>();
	/* segment type -> {segment definition, description, parent segment type} and its fields {name, data type, length, description} */
	private static final Map<String, String[]> segments = new LinkedHashMap<String, String[]>();
	private static final Map<String, String[][]> segmentFields = new HashMap<String, String[][]>();

	private static int logons = 0;
	private static final Set<JCO.Client> open = new HashSet<JCO.Client>();
	private static final List<Commit> commits = new ArrayList<Commit>();
	private static final List<IDoc> idocs = new ArrayList<IDoc>();
	private static final Map<String, List<JCO.Server>> gateway = new HashMap<String, List<JCO.Server>>();

	static
	{
		JCO.MetaData rfctest = new JCO.MetaData("RFCTEST")
			.add("RFCFLOAT", JCO.TYPE_FLOAT, 8, "Floating point")
			.add("RFCCHAR1", JCO.TYPE_CHAR, 1, "Character, length 1")
			.add("RFCINT2", JCO.TYPE_INT2, 2, "Two-byte integer")
			.add("RFCINT1", JCO.TYPE_INT1, 1, "One-byte integer")
			.add("RFCCHAR4", JCO.TYPE_CHAR, 4, "Character, length 4")
			.add("RFCINT4", JCO.TYPE_INT, 4, "Four-byte integer")
			.add("RFCTIME", JCO.TYPE_TIME, 6, "Time")
			.add("RFCDATE", JCO.TYPE_DATE, 8, "Date")
			.add("RFCDATA1", JCO.TYPE_CHAR, 50, "Character, length 50");
		function("STFC_CONNECTION",
			input().add("REQUTEXT", JCO.TYPE_CHAR, 255, "Request text"),
			output().add("ECHOTEXT", JCO.TYPE_CHAR, 255, "Echo of the request text")
				.add("RESPTEXT", JCO.TYPE_CHAR, 255, "Response text"),
			null);
		function("STFC_STRUCTURE",
			input().add("IMPORTSTRUCT", JCO.TYPE_STRUCTURE, rfctest, "Structure sent"),
			output().add("ECHOSTRUCT", JCO.TYPE_STRUCTURE, rfctest, "Copy of the structure sent")
				.add("RESPTEXT", JCO.TYPE_CHAR, 255, "Response text"),
			tables().add("RFCTABLE", JCO.TYPE_TABLE, rfctest, "Rows, one appended per call"));
		function("BAPI_TRANSACTION_COMMIT",
			input().add("WAIT", JCO.TYPE_CHAR, 1, "Wait for the update to finish"), null, null);
		function("BAPI_TRANSACTION_ROLLBACK", null, null, null);

		JCO.MetaData control = new JCO.MetaData("EDI_DC40")
			.add("TABNAM", JCO.TYPE_CHAR, 10, "Table name")
			.add("MANDT", JCO.TYPE_CHAR, 3, "Client")
			.add("DOCNUM", JCO.TYPE_NUM, 16, "IDoc number")
			.add("DIRECT", JCO.TYPE_CHAR, 1, "Direction")
			.add("IDOCTYP", JCO.TYPE_CHAR, 30, "IDoc type")
			.add("CIMTYP", JCO.TYPE_CHAR, 30, "Extension")
			.add("MESTYP", JCO.TYPE_CHAR, 30, "Message type")
			.add("SNDPOR", JCO.TYPE_CHAR, 10, "Sender port")
			.add("SNDPRT", JCO.TYPE_CHAR, 2, "Sender partner type")
			.add("SNDPRN", JCO.TYPE_CHAR, 10, "Sender partner")
			.add("RCVPOR", JCO.TYPE_CHAR, 10, "Receiver port")
			.add("RCVPRT", JCO.TYPE_CHAR, 2, "Receiver partner type")
			.add("RCVPRN", JCO.TYPE_CHAR, 10, "Receiver partner");
		// the fields before SDATA take bytes 1 to 63: SDATA starts at byte 64
		JCO.MetaData data = new JCO.MetaData("EDI_DD40")
			.add("SEGNAM", JCO.TYPE_CHAR, 30, "Segment type")
			.add("MANDT", JCO.TYPE_CHAR, 3, "Client")
			.add("DOCNUM", JCO.TYPE_NUM, 16, "IDoc number")
			.add("SEGNUM", JCO.TYPE_NUM, 6, "Segment number")
			.add("PSGNUM", JCO.TYPE_NUM, 6, "Parent segment number")
			.add("HLEVEL", JCO.TYPE_CHAR, 2, "Hierarchy level")
			.add("SDATA", JCO.TYPE_CHAR, 1000, "Segment data");
		function("IDOC_INBOUND_ASYNCHRONOUS", null, null,
			tables().add("IDOC_CONTROL_REC_40", JCO.TYPE_TABLE, control, "Control record")
				.add("IDOC_DATA_REC_40", JCO.TYPE_TABLE, data, "Data records"));

		function("EDI_IDOC_SYNTAX_GET",
			input().add("PI_IDOCTYP", JCO.TYPE_CHAR, 30, "IDoc type")
				.add("PI_CIMTYP", JCO.TYPE_CHAR, 30, "Extension"),
			null,
			tables().add("PT_SYNTAX_TABLE", JCO.TYPE_TABLE, new JCO.MetaData("EDISYNTAX")
				.add("NR", JCO.TYPE_NUM, 4, "Position in the IDoc type")
				.add("SEGTYP", JCO.TYPE_CHAR, 30, "Segment type")
				.add("PARSEG", JCO.TYPE_CHAR, 30, "Parent segment type")
				.add("HLEVEL", JCO.TYPE_NUM, 2, "Hierarchy level"), "Segments of the IDoc type"));
		function("SEGMENT_READ_COMPLETE",
			input().add("PI_SEGTYP", JCO.TYPE_CHAR, 30, "Segment type")
				.add("PI_RELEASE", JCO.TYPE_CHAR, 4, "Release")
				.add("PI_VERSION", JCO.TYPE_CHAR, 4, "Version"),
			output().add("PE_HEADER", JCO.TYPE_STRUCTURE, new JCO.MetaData("EDISEGHEAD")
				.add("SEGMENTTYP", JCO.TYPE_CHAR, 30, "Segment type")
				.add("SEGMENTDEF", JCO.TYPE_CHAR, 30, "Segment definition")
				.add("DESCRP", JCO.TYPE_CHAR, 60, "Description"), "Segment header"),
			tables().add("PT_FIELDS", JCO.TYPE_TABLE, new JCO.MetaData("EDISEGFLDS")
				.add("FIELDNAME", JCO.TYPE_CHAR, 30, "Field name")
				.add("DESCRP", JCO.TYPE_CHAR, 60, "Description")
				.add("DATATYPE", JCO.TYPE_CHAR, 4, "Data type")
				.add("INTLEN", JCO.TYPE_NUM, 6, "Internal length")
				.add("EXTLEN", JCO.TYPE_NUM, 6, "External length")
				.add("BYTE_FIRST", JCO.TYPE_NUM, 6, "First byte in the data record")
				.add("BYTE_LAST", JCO.TYPE_NUM, 6, "Last byte in the data record"), "Segment fields"));

		segment("Z1ORDHD", "Z2ORDHD000", "Order header", "", new String[][] {
			{"ORDERNO", "CHAR", "10", "Order number"},
			{"ORDDATE", "DATS", "8", "Order date"},
			{"ORDTIME", "TIMS", "6", "Order time"},
			{"CUSTOMER", "CHAR", "10", "Customer number"}});
		segment("Z1ORDIT", "Z2ORDIT000", "Order item", "", new String[][] {
			{"POSNR", "NUMC", "6", "Item number"},
			{"MATNR", "CHAR", "18", "Material number"},
			{"MENGE", "QUAN", "13", "Quantity"},
			{"MEINS", "UNIT", "3", "Unit of measure"}});
		segment("Z1ORDTX", "Z2ORDTX000", "Item text", "Z1ORDIT", new String[][] {
			{"SPRAS", "LANG", "1", "Language"},
			{"TDLINE", "CHAR", "70", "Text line"}});
	}

	private StandInSAP()
	{
	}

	private static JCO.MetaData input()
	{
		return new JCO.MetaData("INPUT", JCO.MetaData.IMPORT);
	}

	private static JCO.MetaData output()
	{
		return new JCO.MetaData("OUTPUT", JCO.MetaData.EXPORT);
	}

	private static JCO.MetaData tables()
	{
		return new JCO.MetaData("TABLES");
	}

	private static void function(String name, JCO.MetaData imports, JCO.MetaData exports, JCO.MetaData tables)
	{
		functions.put(name, new JCO.FunctionTemplate(name, imports, exports, tables));
	}

	private static void segment(String type, String definition, String description, String parent, String[][] fields)
	{
		segments.put(type, new String[] {definition, description, parent});
		segmentFields.put(type, fields);
	}

	/* ---------------------------------------------------------------- control */

	/** The commits and rollbacks asked for so far, oldest first. */
	public static synchronized List<Commit> getCommits()
	{
		return new ArrayList<Commit>(commits);
	}

	/** The IDocs stored so far, oldest first. */
	public static synchronized List<IDoc> getIDocs()
	{
		return new ArrayList<IDoc>(idocs);
	}

	/**
	 * Breaks the link of every logon open now: its next call fails with a JCO.Exception
	 * of key RFC_ERROR_SYSTEM_FAILURE and closes it. Later logons work.
	 */
	public static synchronized void breakLink()
	{
		for(JCO.Client client : open)
			client.linkBroken = true;
	}

	/**
	 * Breaks the link of the logons open now on one host and system number only, as
	 * breakLink does, leaving the other logons of the run alone.
	 */
	public static synchronized void breakLink(String host, String systemNumber)
	{
		for(JCO.Client client : open)
			if(host.equals(client.host) && systemNumber.equals(client.systemNumber))
				client.linkBroken = true;
	}

	/** A new function of the stand-in system, by name, e.g. to send through the gateway. */
	public static synchronized JCO.Function createFunction(String name)
	{
		return new JCO.Function(template(name.toUpperCase()));
	}

	/**
	 * Sends a function to the program id registered at the gateway host and service, as
	 * SAP does: a started server with that program id gets a copy of the function's
	 * import and table parameters in its handleRequest; its export and table parameters
	 * come back into the function. A JCO.Exception tells the sender that no server has
	 * registered the program id (RFC_ERROR_COMMUNICATION), that the server's repository
	 * does not know the function (FU_NOT_FOUND), or that handleRequest threw
	 * (RFC_ERROR_SYSTEM_FAILURE, or the server's own JCO.Exception).
	 */
	public static void send(String gatewayHost, String gatewayService, String programId, JCO.Function function)
	{
		JCO.Server server = null;
		synchronized(StandInSAP.class)
		{
			List<JCO.Server> servers = gateway.get(gatewayKey(gatewayHost, gatewayService, programId));
			if(servers == null || servers.isEmpty())
				throw new JCO.Exception(JCO.GROUP_COMMUNICATION, "RFC_ERROR_COMMUNICATION",
					"program id " + programId + " is not registered at gateway " + gatewayHost + " " + gatewayService);
			server = servers.remove(0);
			servers.add(server);
		}
		IFunctionTemplate template = server.repository.getFunctionTemplate(function.getName());
		if(template == null)
			throw new JCO.Exception(JCO.GROUP_ABAP, "FU_NOT_FOUND",
				"function " + function.getName() + " not found by the server of " + programId);
		JCO.Function request = new JCO.Function(template);
		request.receive(function);
		synchronized(server)
		{
			try
			{
				server.handleRequest(request);
			}
			catch(JCO.Exception je)
			{
				throw je;
			}
			catch(Exception e)
			{
				throw new JCO.Exception(JCO.GROUP_SYSTEM_FAILURE, "RFC_ERROR_SYSTEM_FAILURE",
					"server of " + programId + " failed: " + e);
			}
		}
		function.reply(request);
	}

	/* ----------------------------------------------------- called by JCO */

	static synchronized void logon(JCO.Client client)
	{
		if(client.logon != 0)
			return;
		String user = System.getProperty(USER_PROPERTY, DEFAULT_USER);
		String password = System.getProperty(PASSWORD_PROPERTY, DEFAULT_PASSWORD);
		if(client.user == null || !client.user.equalsIgnoreCase(user)
			|| client.password == null || !client.password.equals(password))
			throw new JCO.Exception(JCO.GROUP_LOGON, "RFC_ERROR_LOGON_FAILURE",
				"Name or password is incorrect for user " + client.user);
		client.logon = ++logons;
		client.linkBroken = false;
		client.calls.clear();
		open.add(client);
	}

	static synchronized void logoff(JCO.Client client)
	{
		open.remove(client);
		client.logon = 0;
		client.linkBroken = false;
		client.calls.clear();
	}

	static synchronized IFunctionTemplate lookup(JCO.Client client, String name)
	{
		connected(client);
		return functions.get(name);
	}

	static synchronized void register(JCO.Server server)
	{
		String key = gatewayKey(server.gatewayHost, server.gatewayService, server.programId);
		List<JCO.Server> servers = gateway.get(key);
		if(servers == null)
			gateway.put(key, servers = new ArrayList<JCO.Server>());
		if(!servers.contains(server))
			servers.add(server);
	}

	static synchronized void unregister(JCO.Server server)
	{
		List<JCO.Server> servers = gateway.get(gatewayKey(server.gatewayHost, server.gatewayService, server.programId));
		if(servers != null)
			servers.remove(server);
	}

	/** runs a function for a logon on a copy of its import and table parameters, then replies */
	static synchronized void execute(JCO.Client client, JCO.Function function)
	{
		connected(client);
		if(client.linkBroken)
		{
			logoff(client);
			throw new JCO.Exception(JCO.GROUP_SYSTEM_FAILURE, "RFC_ERROR_SYSTEM_FAILURE",
				"connection to the stand-in SAP system broken");
		}
		JCO.Function call = new JCO.Function(template(function.getName()));
		call.receive(function);
		run(client, call);
		function.reply(call);
	}

	private static void connected(JCO.Client client)
	{
		if(client.logon == 0)
			throw new JCO.Exception(JCO.GROUP_COMMUNICATION, "RFC_ERROR_COMMUNICATION",
				"not connected to the stand-in SAP system");
	}

	private static JCO.FunctionTemplate template(String name)
	{
		JCO.FunctionTemplate template = functions.get(name);
		if(template == null)
			throw new JCO.Exception(JCO.GROUP_ABAP, "FU_NOT_FOUND", "function " + name + " not found");
		return template;
	}

	private static String gatewayKey(String host, String service, String programId)
	{
		return host + " " + service + " " + programId;
	}

	/* ------------------------------------------------------ the functions */

	private static void run(JCO.Client client, JCO.Function function)
	{
		String name = function.getName();
		JCO.ParameterList in = function.getImportParameterList();
		JCO.ParameterList out = function.getExportParameterList();
		JCO.ParameterList tables = function.getTableParameterList();
		if(name.equals("BAPI_TRANSACTION_COMMIT") || name.equals("BAPI_TRANSACTION_ROLLBACK"))
		{
			boolean rollback = name.equals("BAPI_TRANSACTION_ROLLBACK");
			commits.add(new Commit(client.logon, client.user.toUpperCase(), rollback,
				rollback ? "" : in.getString("WAIT"), client.calls));
			client.calls.clear();
			return;
		}
		if(name.equals("STFC_CONNECTION"))
		{
			out.setValue(in.getString("REQUTEXT"), "ECHOTEXT");
			out.setValue(system(client), "RESPTEXT");
		}
		else if(name.equals("STFC_STRUCTURE"))
		{
			JCO.Structure sent = in.getStructure("IMPORTSTRUCT");
			out.getStructure("ECHOSTRUCT").copyFrom(sent);
			JCO.Table table = tables.getTable("RFCTABLE");
			table.appendRow();
			for(int i = 0; i < sent.getFieldCount(); i++)
				table.setValue(sent.getValue(i), sent.getName(i));
			out.setValue(system(client) + ": RFCTABLE has " + table.getNumRows() + " rows", "RESPTEXT");
		}
		else if(name.equals("IDOC_INBOUND_ASYNCHRONOUS"))
			storeIDoc(tables.getTable("IDOC_CONTROL_REC_40"), tables.getTable("IDOC_DATA_REC_40"));
		else if(name.equals("EDI_IDOC_SYNTAX_GET"))
			syntax(in.getString("PI_IDOCTYP"), tables.getTable("PT_SYNTAX_TABLE"));
		else if(name.equals("SEGMENT_READ_COMPLETE"))
			segment(in.getString("PI_SEGTYP"), out.getStructure("PE_HEADER"), tables.getTable("PT_FIELDS"));
		client.calls.add(name);
	}

	private static String system(JCO.Client client)
	{
		return "SAP R/3 stand-in on " + client.host + " system " + client.systemNumber + " client "
			+ client.client + ", user " + client.user.toUpperCase() + ", logon " + client.logon;
	}

	private static void storeIDoc(JCO.Table control, JCO.Table data)
	{
		if(control.getNumRows() != 1)
			throw new JCO.Exception(JCO.GROUP_ABAP, "IDOC_ERROR",
				"one control record expected, " + control.getNumRows() + " received");
		control.firstRow();
		String type = control.getString("IDOCTYP");
		if(type.length() == 0)
			throw new JCO.Exception(JCO.GROUP_ABAP, "IDOC_ERROR", "control record without IDOCTYP");
		List<String> names = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		data.firstRow();
		for(int i = 0; i < data.getNumRows(); i++, data.nextRow())
		{
			names.add(data.getString("SEGNAM"));
			texts.add(data.getString("SDATA"));
		}
		String docnum = Long.toString(1000000 + idocs.size() + 1);
		while(docnum.length() < 16)
			docnum = "0" + docnum;
		idocs.add(new IDoc(docnum, type, names, texts));
	}

	private static void syntax(String idocType, JCO.Table table)
	{
		if(!idocType.equals(IDOC_TYPE))
			throw new JCO.Exception(JCO.GROUP_ABAP, "OBJECT_UNKNOWN", "IDoc type " + idocType + " unknown");
		int number = 0;
		for(Map.Entry<String, String[]> segment : segments.entrySet())
		{
			int level = 1;
			for(String parent = segment.getValue()[2]; parent.length() > 0; parent = segments.get(parent)[2])
				level++;
			table.appendRow();
			table.setValue(++number, "NR");
			table.setValue(segment.getKey(), "SEGTYP");
			table.setValue(segment.getValue()[2], "PARSEG");
			table.setValue(level, "HLEVEL");
		}
	}

	/** the segment's header and fields, each field's bytes counted from byte 64, where SDATA starts */
	private static void segment(String type, JCO.Structure header, JCO.Table table)
	{
		String[] segment = segments.get(type);
		if(segment == null)
			throw new JCO.Exception(JCO.GROUP_ABAP, "SEGMENT_UNKNOWN", "segment type " + type + " unknown");
		header.setValue(type, "SEGMENTTYP");
		header.setValue(segment[0], "SEGMENTDEF");
		header.setValue(segment[1], "DESCRP");
		int first = 64;
		for(String[] field : segmentFields.get(type))
		{
			int length = Integer.parseInt(field[2]);
			table.appendRow();
			table.setValue(field[0], "FIELDNAME");
			table.setValue(field[3], "DESCRP");
			table.setValue(field[1], "DATATYPE");
			table.setValue(length, "INTLEN");
			table.setValue(length, "EXTLEN");
			table.setValue(first, "BYTE_FIRST");
			table.setValue(first + length - 1, "BYTE_LAST");
			first += length;
		}
	}
}
