/*
 * Stand-in for SAP's JCo 2 client library class com.sap.mw.jco.JCO, written from this
 * project's callers only (not from SAP's code or documents). It holds only what the
 * project calls: clients, repositories, functions, parameter lists, structures, tables
 * (values converted by field type), exceptions and servers. Clients, repositories and
 * servers talk to the in-memory stand-in SAP system of StandInSAP, in this process.
 * A real deployment puts SAP's own library in its place.
 */
package com.sap.mw.jco;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCO
{
	/* field type codes, as the project's translators and SAPToJavaTypes use them */
	public static final int TYPE_CHAR = 0;
	public static final int TYPE_DATE = 1;
	public static final int TYPE_BCD = 2;
	public static final int TYPE_TIME = 3;
	public static final int TYPE_BYTE = 4;
	public static final int TYPE_NUM = 6;
	public static final int TYPE_FLOAT = 7;
	public static final int TYPE_INT = 8;
	public static final int TYPE_INT2 = 9;
	public static final int TYPE_INT1 = 10;
	public static final int TYPE_STRUCTURE = 17;
	public static final int TYPE_STRING = 29;
	public static final int TYPE_XSTRING = 30;
	public static final int TYPE_TABLE = 99;

	/* groups of the stand-in's JCO.Exception */
	static final int GROUP_LOGON = 1;
	static final int GROUP_COMMUNICATION = 2;
	static final int GROUP_SYSTEM_FAILURE = 3;
	static final int GROUP_ABAP = 4;
	static final int GROUP_CONVERSION = 5;
	static final int GROUP_FIELD = 6;
	static final int GROUP_STATE = 7;

	public static Client createClient(String client, String user, String password,
		String language, String host, String systemNumber)
	{
		return new Client(client, user, password, language, host, systemNumber);
	}

	static String typeName(int type)
	{
		switch(type)
		{
			case TYPE_CHAR: return "CHAR";
			case TYPE_DATE: return "DATE";
			case TYPE_BCD: return "BCD";
			case TYPE_TIME: return "TIME";
			case TYPE_BYTE: return "BYTE";
			case TYPE_NUM: return "NUM";
			case TYPE_FLOAT: return "FLOAT";
			case TYPE_INT: return "INT";
			case TYPE_INT2: return "INT2";
			case TYPE_INT1: return "INT1";
			case TYPE_STRUCTURE: return "STRUCTURE";
			case TYPE_STRING: return "STRING";
			case TYPE_XSTRING: return "XSTRING";
			case TYPE_TABLE: return "TABLE";
			default: return "UNKNOWN";
		}
	}

	/**
	 * The fields of a parameter list, structure or table row: name, type code,
	 * length, description, and the metadata of a structure or table field.
	 * A parameter list's metadata is named INPUT, OUTPUT or TABLES.
	 */
	public static class MetaData implements IMetaData
	{
		static final int IMPORT = 1;
		static final int EXPORT = 2;

		private final String name;
		private final int direction;
		private final List<String> names = new ArrayList<String>();
		private final List<Integer> types = new ArrayList<Integer>();
		private final List<Integer> lengths = new ArrayList<Integer>();
		private final List<String> descriptions = new ArrayList<String>();
		private final List<MetaData> subs = new ArrayList<MetaData>();

		MetaData(String name)
		{
			this(name, 0);
		}

		MetaData(String name, int direction)
		{
			this.name = name;
			this.direction = direction;
		}

		MetaData add(String field, int type, int length, String description)
		{
			names.add(field);
			types.add(type);
			lengths.add(length);
			descriptions.add(description);
			subs.add(null);
			return this;
		}

		/** adds a structure (TYPE_STRUCTURE) or table (TYPE_TABLE) field of the given row metadata */
		MetaData add(String field, int type, MetaData sub, String description)
		{
			int length = 0;
			for(int i = 0; i < sub.getFieldCount(); i++)
				length += sub.getLength(i);
			add(field, type, length, description);
			subs.set(subs.size() - 1, sub);
			return this;
		}

		String getName()
		{
			return name;
		}

		int getFieldCount()
		{
			return names.size();
		}

		String getName(int index)
		{
			return names.get(check(index));
		}

		int getType(int index)
		{
			return types.get(check(index));
		}

		public int getType(String field)
		{
			return getType(indexOf(field));
		}

		int getLength(int index)
		{
			return lengths.get(check(index));
		}

		String getDescription(int index)
		{
			return descriptions.get(check(index));
		}

		MetaData getSub(int index)
		{
			return subs.get(check(index));
		}

		int getDirection()
		{
			return direction;
		}

		int find(String field)
		{
			return field == null ? -1 : names.indexOf(field.toUpperCase());
		}

		int indexOf(String field)
		{
			int index = find(field);
			if(index < 0)
				throw new Exception(GROUP_FIELD, "JCO_ERROR_FIELD_NOT_FOUND",
					"field " + field + " not a member of " + name);
			return index;
		}

		private int check(int index)
		{
			if(index < 0 || index >= names.size())
				throw new Exception(GROUP_FIELD, "JCO_ERROR_FIELD_NOT_FOUND",
					"index " + index + " out of range for " + name);
			return index;
		}
	}

	static class FunctionTemplate implements IFunctionTemplate
	{
		private final String name;
		private final MetaData imports;
		private final MetaData exports;
		private final MetaData tables;

		FunctionTemplate(String name, MetaData imports, MetaData exports, MetaData tables)
		{
			this.name = name;
			this.imports = imports;
			this.exports = exports;
			this.tables = tables;
		}

		public String getName()
		{
			return name;
		}

		public IMetaData getImportParameterList()
		{
			return imports;
		}

		public IMetaData getExportParameterList()
		{
			return exports;
		}

		public IMetaData getTableParameterList()
		{
			return tables;
		}
	}

	/** A connection (logon) to the stand-in SAP system. */
	public static class Client
	{
		final String client;
		final String user;
		final String password;
		final String language;
		final String host;
		final String systemNumber;
		private boolean trace = false;

		/* kept by the stand-in system: logon number while connected (0 otherwise), */
		/* a broken link, and the functions called since the last commit or rollback */
		int logon = 0;
		boolean linkBroken = false;
		final List<String> calls = new ArrayList<String>();

		Client(String client, String user, String password, String language,
			String host, String systemNumber)
		{
			this.client = client;
			this.user = user;
			this.password = password;
			this.language = language;
			this.host = host;
			this.systemNumber = systemNumber;
		}

		public void connect()
		{
			StandInSAP.logon(this);
		}

		public void disconnect()
		{
			StandInSAP.logoff(this);
		}

		public void execute(Function function)
		{
			StandInSAP.execute(this, function);
		}

		public boolean getTrace()
		{
			return trace;
		}

		/**
		 * This stub only stores the flag, whereas in JCo setting trace on a client switches on the
		 * RFC trace of its connection.
		 */
		public void setTrace(boolean trace)
		{
			this.trace = trace;
		}
	}

	/** Function templates read from the system through a client, kept once read. */
	public static class Repository implements IRepository
	{
		private final Client client;
		private final Map<String, IFunctionTemplate> templates = new HashMap<String, IFunctionTemplate>();

		public Repository(String name, Client client)
		{
			this.client = client;
		}

		public synchronized IFunctionTemplate getFunctionTemplate(String functionName)
		{
			String key = functionName.toUpperCase();
			if(!templates.containsKey(key))
				templates.put(key, StandInSAP.lookup(client, key));
			return templates.get(key);
		}
	}

	public static class Function
	{
		private final String name;
		private final ParameterList imports;
		private final ParameterList exports;
		private final ParameterList tables;

		public Function(IFunctionTemplate template)
		{
			name = template.getName();
			imports = list(template.getImportParameterList());
			exports = list(template.getExportParameterList());
			tables = list(template.getTableParameterList());
		}

		private static ParameterList list(IMetaData metaData)
		{
			return metaData == null ? null : new ParameterList(metaData);
		}

		public String getName()
		{
			return name;
		}

		public ParameterList getImportParameterList()
		{
			return imports;
		}

		public ParameterList getExportParameterList()
		{
			return exports;
		}

		public ParameterList getTableParameterList()
		{
			return tables;
		}

		/** takes the import and table parameters of a function sent to this one */
		void receive(Function sent)
		{
			copy(imports, sent.imports);
			copy(tables, sent.tables);
		}

		/** takes the export and table parameters of the function that answered this one */
		void reply(Function answered)
		{
			copy(exports, answered.exports);
			copy(tables, answered.tables);
		}

		private static void copy(Record to, Record from)
		{
			if(to != null && from != null)
				to.copyFrom(from);
		}

		public String toString()
		{
			return name;
		}
	}

	/**
	 * Fields by name or index, with values converted by the field's type:
	 * CHAR, NUM, BCD and STRING hold a String, DATE and TIME a java.util.Date,
	 * BYTE and XSTRING a byte[], FLOAT a Double, INT, INT2 and INT1 an Integer.
	 * A table holds rows and a row cursor; the other records hold one row.
	 */
	public static class Record
	{
		final MetaData meta;
		final List<Object[]> rows = new ArrayList<Object[]>();
		int row = -1;

		Record(IMetaData metaData)
		{
			meta = (MetaData)metaData;
		}

		Object[] newRow()
		{
			Object[] values = new Object[meta.getFieldCount()];
			for(int i = 0; i < values.length; i++)
			{
				if(meta.getType(i) == TYPE_STRUCTURE)
					values[i] = new Structure(meta.getSub(i));
				else if(meta.getType(i) == TYPE_TABLE)
					values[i] = new Table(meta.getSub(i));
				else
					values[i] = convert(i, null);
			}
			return values;
		}

		Object[] current()
		{
			if(row < 0 || row >= rows.size())
				throw new Exception(GROUP_STATE, "JCO_ERROR_ILLEGAL_ROW",
					"no current row in " + meta.getName());
			return rows.get(row);
		}

		public String getName()
		{
			return meta.getName();
		}

		public int getFieldCount()
		{
			return meta.getFieldCount();
		}

		public String getName(int index)
		{
			return meta.getName(index);
		}

		public int getType(int index)
		{
			return meta.getType(index);
		}

		public int getType(String name)
		{
			return meta.getType(name);
		}

		public String getTypeAsString(int index)
		{
			return typeName(meta.getType(index));
		}

		public String getDescription(int index)
		{
			return meta.getDescription(index);
		}

		public int getLength(int index)
		{
			return meta.getLength(index);
		}

		public boolean isStructure(int index)
		{
			return meta.getType(index) == TYPE_STRUCTURE;
		}

		public boolean isTable(int index)
		{
			return meta.getType(index) == TYPE_TABLE;
		}

		public boolean isTable(String name)
		{
			return isTable(meta.indexOf(name));
		}

		public boolean isImport(int index)
		{
			meta.getType(index);
			return meta.getDirection() == MetaData.IMPORT;
		}

		public boolean isExport(int index)
		{
			meta.getType(index);
			return meta.getDirection() == MetaData.EXPORT;
		}

		public Object getValue(int index)
		{
			meta.getType(index);
			return current()[index];
		}

		public Object getValue(String name)
		{
			return getValue(meta.indexOf(name));
		}

		public String getString(int index)
		{
			return text(meta.getType(index), getValue(index));
		}

		public String getString(String name)
		{
			return getString(meta.indexOf(name));
		}

		public int getInt(int index)
		{
			Object value = getValue(index);
			if(value instanceof Number)
				return ((Number)value).intValue();
			if(value != null && !(value instanceof String))
				throw conversion(index, value, "INT");
			String text = value == null ? "" : ((String)value).trim();
			try
			{
				return text.length() == 0 ? 0 : new BigDecimal(text).intValue();
			}
			catch(NumberFormatException ne)
			{
				throw conversion(index, value, "INT");
			}
		}

		public int getInt(String name)
		{
			return getInt(meta.indexOf(name));
		}

		public Structure getStructure(int index)
		{
			if(!isStructure(index))
				throw new Exception(GROUP_FIELD, "JCO_ERROR_FIELD_NOT_FOUND",
					meta.getName(index) + " is not a structure");
			return (Structure)current()[index];
		}

		public Structure getStructure(String name)
		{
			return getStructure(meta.indexOf(name));
		}

		public Table getTable(int index)
		{
			if(!isTable(index))
				throw new Exception(GROUP_FIELD, "JCO_ERROR_FIELD_NOT_FOUND",
					meta.getName(index) + " is not a table");
			return (Table)current()[index];
		}

		public Table getTable(String name)
		{
			return getTable(meta.indexOf(name));
		}

		public void setValue(String value, String name)
		{
			set(meta.indexOf(name), value);
		}

		public void setValue(int value, String name)
		{
			set(meta.indexOf(name), Integer.valueOf(value));
		}

		public void setValue(double value, String name)
		{
			set(meta.indexOf(name), Double.valueOf(value));
		}

		public void setValue(Object value, String name)
		{
			set(meta.indexOf(name), value);
		}

		private void set(int index, Object value)
		{
			int type = meta.getType(index);
			if(type == TYPE_STRUCTURE || type == TYPE_TABLE)
				throw conversion(index, value, typeName(type));
			current()[index] = convert(index, value);
		}

		/** the value a field of this record holds when given the value (null: the initial value) */
		Object convert(int index, Object value)
		{
			int type = meta.getType(index);
			int length = meta.getLength(index);
			String text = value == null ? "" : value instanceof byte[] ? hex((byte[])value) : value.toString();
			try
			{
				switch(type)
				{
					case TYPE_CHAR:
						if(length > 0 && text.length() > length)
							text = text.substring(0, length);
						return stripEnd(text);
					case TYPE_STRING:
						return text;
					case TYPE_NUM:
						if(value instanceof Number)
							text = Long.toString(((Number)value).longValue());
						text = text.trim();
						if(!text.matches("[0-9]*") || text.length() > length)
							throw conversion(index, value, "NUM");
						while(text.length() < length)
							text = "0" + text;
						return text;
					case TYPE_BCD:
						return text.trim().length() == 0 ? "0" : new BigDecimal(text.trim()).toPlainString();
					case TYPE_FLOAT:
						if(value instanceof Number)
							return Double.valueOf(((Number)value).doubleValue());
						return Double.valueOf(text.trim().length() == 0 ? 0 : Double.parseDouble(text.trim()));
					case TYPE_INT:
					case TYPE_INT2:
					case TYPE_INT1:
						int number = value instanceof Number ? ((Number)value).intValue()
							: text.trim().length() == 0 ? 0 : Integer.parseInt(text.trim());
						if((type == TYPE_INT1 && (number < 0 || number > 255))
							|| (type == TYPE_INT2 && (number < Short.MIN_VALUE || number > Short.MAX_VALUE)))
							throw conversion(index, value, typeName(type));
						return Integer.valueOf(number);
					case TYPE_DATE:
					case TYPE_TIME:
						if(value instanceof Date)
							return new Date(((Date)value).getTime());
						text = text.trim();
						if(text.length() == 0 || text.matches("[0\\-:]*"))
							return null;
						boolean date = type == TYPE_DATE;
						String pattern = text.indexOf(date ? '-' : ':') >= 0
							? (date ? "yyyy-MM-dd" : "HH:mm:ss") : (date ? "yyyyMMdd" : "HHmmss");
						SimpleDateFormat format = new SimpleDateFormat(pattern);
						format.setLenient(false);
						return format.parse(text);
					case TYPE_BYTE:
					case TYPE_XSTRING:
						if(value == null)
							return null;
						if(value instanceof byte[])
							return ((byte[])value).clone();
						if(text.length() % 2 != 0)
							throw conversion(index, value, typeName(type));
						byte[] bytes = new byte[text.length() / 2];
						for(int i = 0; i < bytes.length; i++)
							bytes[i] = (byte)Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
						return bytes;
					default:
						throw conversion(index, value, typeName(type));
				}
			}
			catch(NumberFormatException ne)
			{
				throw conversion(index, value, typeName(type));
			}
			catch(ParseException pe)
			{
				throw conversion(index, value, typeName(type));
			}
		}

		private Exception conversion(int index, Object value, String type)
		{
			return new Exception(GROUP_CONVERSION, "JCO_ERROR_CONVERSION",
				"cannot convert '" + value + "' to " + type + " for field " + meta.getName(index));
		}

		/** a field value as text: DATE yyyy-MM-dd, TIME HH:mm:ss, bytes in hex */
		static String text(int type, Object value)
		{
			if(value == null)
				return "";
			if(value instanceof Date)
				return new SimpleDateFormat(type == TYPE_TIME ? "HH:mm:ss" : "yyyy-MM-dd").format((Date)value);
			if(value instanceof byte[])
				return hex((byte[])value);
			if(value instanceof Double)
				return BigDecimal.valueOf(((Double)value).doubleValue()).toPlainString();
			return value.toString();
		}

		private static String hex(byte[] bytes)
		{
			StringBuilder text = new StringBuilder();
			for(int i = 0; i < bytes.length; i++)
				text.append(String.format("%02X", bytes[i] & 0xff));
			return text.toString();
		}

		private static String stripEnd(String text)
		{
			int end = text.length();
			while(end > 0 && text.charAt(end - 1) == ' ')
				end--;
			return text.substring(0, end);
		}

		/** takes the values of the same-named fields of another record (for a table: its rows) */
		void copyFrom(Record from)
		{
			if(this instanceof Table)
			{
				rows.clear();
				for(Object[] values : from.rows)
				{
					Object[] copy = newRow();
					copyRow(copy, from, values);
					rows.add(copy);
				}
				row = rows.isEmpty() ? -1 : 0;
			}
			else
				copyRow(current(), from, from.current());
		}

		private void copyRow(Object[] to, Record from, Object[] values)
		{
			for(int i = 0; i < to.length; i++)
			{
				int j = from.meta.find(meta.getName(i));
				if(j < 0)
					continue;
				if(to[i] instanceof Record)
					((Record)to[i]).copyFrom((Record)values[j]);
				else
					to[i] = convert(i, values[j]);
			}
		}

		/**
		 * This record as XML: an element named as the record holding one element per
		 * field; a structure field as an element holding its fields, a table as an
		 * element holding one item element per row.
		 */
		public String toXML()
		{
			StringBuilder xml = new StringBuilder();
			appendXML(xml, getName());
			return xml.toString();
		}

		void appendXML(StringBuilder xml, String element)
		{
			xml.append('<').append(element).append('>');
			if(this instanceof Table)
			{
				for(Object[] values : rows)
				{
					xml.append("<item>");
					appendFields(xml, values);
					xml.append("</item>");
				}
			}
			else
				appendFields(xml, current());
			xml.append("</").append(element).append('>');
		}

		private void appendFields(StringBuilder xml, Object[] values)
		{
			for(int i = 0; i < values.length; i++)
			{
				String name = meta.getName(i);
				if(values[i] instanceof Record)
					((Record)values[i]).appendXML(xml, name);
				else
				{
					xml.append('<').append(name).append('>');
					String text = text(meta.getType(i), values[i]);
					for(int c = 0; c < text.length(); c++)
					{
						char ch = text.charAt(c);
						if(ch == '<')
							xml.append("&lt;");
						else if(ch == '>')
							xml.append("&gt;");
						else if(ch == '&')
							xml.append("&amp;");
						else
							xml.append(ch);
					}
					xml.append("</").append(name).append('>');
				}
			}
		}

		public String toString()
		{
			return toXML();
		}
	}

	/** The import, export or table parameters of a function. */
	public static class ParameterList extends Record
	{
		public ParameterList(IMetaData metaData)
		{
			super(metaData);
			rows.add(newRow());
			row = 0;
		}

		public IMetaData getMetaData()
		{
			return meta;
		}
	}

	public static class Structure extends Record
	{
		Structure(MetaData metaData)
		{
			super(metaData);
			rows.add(newRow());
			row = 0;
		}
	}

	/** Rows of fields and a row cursor; appending moves the cursor to the (first) new row. */
	public static class Table extends Record
	{
		Table(MetaData metaData)
		{
			super(metaData);
		}

		public int getNumRows()
		{
			return rows.size();
		}

		public void appendRow()
		{
			appendRows(1);
		}

		public void appendRows(int count)
		{
			int first = rows.size();
			for(int i = 0; i < count; i++)
				rows.add(newRow());
			if(count > 0)
				row = first;
		}

		public void firstRow()
		{
			row = rows.isEmpty() ? -1 : 0;
		}

		public boolean nextRow()
		{
			if(row + 1 >= rows.size())
				return false;
			row++;
			return true;
		}
	}

	public static class Exception extends RuntimeException
	{
		private final int group;
		private final String key;

		public Exception(int group, String key, String message)
		{
			super(message);
			this.group = group;
			this.key = key;
		}

		public int getGroup()
		{
			return group;
		}

		public String getKey()
		{
			return key;
		}
	}

	/**
	 * A server registered with the stand-in system's gateway for its gateway host,
	 * service and program id while started; functions sent to the program id run
	 * through handleRequest, built from the server's repository.
	 */
	public static class Server
	{
		final String gatewayHost;
		final String gatewayService;
		final String programId;
		final IRepository repository;

		public Server(String gatewayHost, String gatewayService, String programId, IRepository repository)
		{
			this.gatewayHost = gatewayHost;
			this.gatewayService = gatewayService;
			this.programId = programId;
			this.repository = repository;
		}

		public void start()
		{
			StandInSAP.register(this);
		}

		public void stop()
		{
			StandInSAP.unregister(this);
		}

		public void disconnect()
		{
			StandInSAP.unregister(this);
		}

		protected void handleRequest(Function function) throws java.lang.Exception
		{
			throw new Exception(GROUP_ABAP, "FUNCTION_NOT_HANDLED",
				"server " + programId + " does not handle " + function.getName());
		}
	}
}
