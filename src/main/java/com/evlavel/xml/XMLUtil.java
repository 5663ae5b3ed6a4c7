/*
 * Static helpers that move XML between JDOM documents, W3C DOM documents, strings, streams and
 * files, and that build or read documents from simple slash-separated paths. Most string and file
 * parsers log or print failures and return null, while the stream, DOM-conversion and schema
 * helpers let exceptions propagate. setValue and getXPathValue split paths the same way, with "/"
 * before each element step and "@" marking a final attribute step; makeDocument routes every map
 * entry through setElement into one document. toHTML renders an element tree as indented table
 * rows, escaping names and text through escapeHtml. getNewJDOMDocument keeps static flags
 * recording whether its first JDOM Document construction succeeded.
 */
package com.evlavel.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspWriter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.XMLOutputter;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLUtil {

	private static final String CLASS_NAME = XMLUtil.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);


	/**
	 * Converts the JDOM schema to W3C DOM, lets Schema walk it from rootElementName with the
	 * handler attached, and returns the document the handler built during that walk.
	 */
	public static Document getDocFromSchema(Document schema, String rootElementName) throws JDOMException {

		JDOMSchemaTemplateHandler handler = new JDOMSchemaTemplateHandler();
    	Schema s = new Schema(XMLUtil.getDocument(schema), handler);
    	s.handle(rootElementName);
    	return handler.getDefaultDoc();

	}

	public static void writeDocument(Document doc, File file) throws IOException {

		// Uses a two-space indent with newlines turned on.
		writeDocument(doc, file, "  ", true);
	}

	public static void writeDocument(Document doc, File file, String indent, boolean newlines) throws IOException {

		XMLOutputter outputter = new XMLOutputter();
		outputter.setIndent(indent);
		outputter.setNewlines(newlines);
		// The stream is opened before the try, so a failed open leaves nothing to close; the
		// finally closes it even when output throws.
		FileOutputStream fos =  new FileOutputStream(file);
		try {
			outputter.output(doc, fos);
		} finally {
			fos.close();
		}

	}


	/**
	 * Converts to JDOM first so DOM input gets the same default formatting as the JDOM overload.
	 */
	public static void writeDocument(org.w3c.dom.Document doc, File file) throws IOException {

		logger.entering(CLASS_NAME, "writeDocument", new Object[] {doc, file});
		Document jdoc = getJDOMDocument(doc);
		writeDocument(jdoc, file);

	}

	/**
	 * Set to true by the first call whatever its outcome, so only the first construction is
	 * guarded by the catch below.
	 */
	private static boolean checkedJDOMVersion = false;
	/**
	 * Becomes false only when that first construction throws, and it never resets afterwards.
	 */
	private static boolean correctJDOMVersion = true;

	public static Document getNewJDOMDocument(Element root) throws InvocationTargetException {

		Document doc = null;
		if(!checkedJDOMVersion) {

			checkedJDOMVersion = true;
			try {

				// Catching Throwable also catches Errors thrown while creating the Document, not
				// only Exceptions.
				doc = new Document(root);
			} catch(Throwable t) {

				logger.log(Level.WARNING, "throwable getting jdom document", t);
				correctJDOMVersion = false;
			}
		} else {


			doc = new Document(root);
		}

		// Once the first attempt has failed, every later call throws here, even if its own
		// construction succeeded.
		if(!correctJDOMVersion) {

			String msg = "Could not create JDOM Document.  Please check your JDOM version.";
			throw new InvocationTargetException(new Throwable(msg), msg);
		} else {

			return doc;
		}

	}


	/**
	 * Returns null on any failure. A null xml string throws inside the try at getBytes, gets
	 * logged, and also yields null.
	 */
	public static Document getJDOMDocument(String xml) {

		logger.entering(CLASS_NAME, "getJDOMDocument");
		logger.finest(xml);
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new NoOpEntityResolver());
		Document jdoc = null;
		try {

			// The text is encoded as UTF-8 bytes and parsed from a byte stream rather than from a
			// character reader.
			byte[] byteArray = xml.getBytes("UTF-8");
			InputStream inputStream = new ByteArrayInputStream(byteArray);
			jdoc = builder.build(inputStream);
		} catch(Exception ex) {

			logger.log(Level.WARNING, "could not build JDOM doc", ex);
			logger.warning("could not build JDOM document from string:\n" + xml);
		}
		logger.exiting(CLASS_NAME, "getJDOMDocument", jdoc);
		return jdoc;
	}

	/**
	 * Unlike the String and File overloads, parse and I/O failures reach the caller here.
	 */
	public static Document getJDOMDocument(InputStream is) throws IOException, JDOMException {

		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new NoOpEntityResolver());
		return builder.build(is);
	}

	/**
	 * Returns null on failure; the warning carries only the path, and the stack trace is logged at
	 * FINE.
	 */
	public static Document getJDOMDocument(File file) {

		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new NoOpEntityResolver());
		Document jdoc = null;
		try {

			jdoc = builder.build(file);
		} catch(Exception ex) {

			String msg = "exception building JDOM document from file: " + file.getAbsolutePath();
			logger.warning(msg);
			logger.log(Level.FINE, msg, ex);
		}

		return jdoc;

	}
	
	public static org.w3c.dom.Document getDocument(Document doc) throws JDOMException {

		DOMOutputter o = new DOMOutputter();
		return o.output(doc);
	}

	/**
	 * Parses namespace-aware with external general and parameter entities disabled. Any failure is
	 * printed and null is returned.
	 */
	public static org.w3c.dom.Document getDocument(File file) {

		logger.entering(CLASS_NAME, "getDocument", file);
		org.w3c.dom.Document document = null;


		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		if (factory != null)
			factory.setNamespaceAware(true);

		try {

			//do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// setFeature throws ParserConfigurationException if the parser lacks a feature; the
			// catch below then returns null without parsing.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder builder = factory.newDocumentBuilder();
			// Installed before parsing so recoverable errors abort the parse instead of being
			// ignored.
			setErrorHandler(builder);

			document = builder.parse(file);

		} catch (SAXParseException spe) {

			spe.printStackTrace();

			logger.finest("*** Parsing error, line " + spe.getLineNumber() + ", uri " + spe.getSystemId());
			logger.finest("   " + spe.getMessage() );

			// Prints the wrapped cause when the SAX exception carries one, since it is usually
			// more specific.
			Exception x = spe;

			if (spe.getException() != null)
				x = spe.getException();

			x.printStackTrace();
		} catch (SAXException sxe) {

			sxe.printStackTrace();

			Exception x = sxe;

			if (sxe.getException() != null)
				x = sxe.getException();

			x.printStackTrace();
		} catch (ParserConfigurationException pce) {

			pce.printStackTrace();
		} catch (IOException ioe) {

			ioe.printStackTrace();
		}

		return document;
	}

	/**
	 * Same steps as the File overload, but reads characters through a StringReader, so no byte
	 * encoding is involved.
	 */
	public static org.w3c.dom.Document getDocument(String xml) {

		logger.entering(CLASS_NAME, "getDocument", xml);
		org.w3c.dom.Document document = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		if (factory != null)
			factory.setNamespaceAware(true);

		try {

			//do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder builder = factory.newDocumentBuilder();
			setErrorHandler(builder);

			document = builder.parse(new InputSource(new StringReader(xml)));
		} catch (SAXParseException spe) {

			spe.printStackTrace();

			logger.finest("*** Parsing error, line " + spe.getLineNumber() + ", uri " + spe.getSystemId());
			logger.finest("   " + spe.getMessage() );

			Exception x = spe;

			if (spe.getException() != null)
				x = spe.getException();

			x.printStackTrace();
		} catch (SAXException sxe) {

			sxe.printStackTrace();

			Exception x = sxe;

			if (sxe.getException() != null)
				x = sxe.getException();

			x.printStackTrace();
		} catch (ParserConfigurationException pce) {

			pce.printStackTrace();
		} catch (IOException ioe) {

			ioe.printStackTrace();
		}

		return document;
	}

	/**
	 * error rethrows, so the parse stops and getDocument's SAXParseException catch handles it.
	 * warning only prints to standard output and parsing goes on. fatalError adds no handling of
	 * its own.
	 */
	private static void setErrorHandler(DocumentBuilder builder) {

	    builder.setErrorHandler(new ErrorHandler() {

	    	public void fatalError(SAXParseException exception)
	        throws SAXException {
	        }

	        public void error(SAXParseException e) throws SAXParseException {

	          throw e;
	        }

	        public void warning(SAXParseException err) throws SAXParseException {

	          System.out.println("** Warning" + ", line " + err.getLineNumber() + ", uri " + err.getSystemId() );
	          System.out.println("   " + err.getMessage());
	        }
	    });
	}

	/**
	 * The root name comes from the first step of whichever key the map yields first.
	 */
	public static Document makeDocument(Map xpaths) {

		return makeDocument(null, xpaths);

	}

	/**
	 * Returns null when no root name is given and the map is empty. Values must be Strings,
	 * because each one is cast before it is set.
	 */
	public static Document makeDocument(String rootName, Map xpaths) {

		logger.entering("makeDocument", xpaths.toString());
		Document doc = null;

		//without a root name, the root is the first step of the first xpath
		if((rootName == null || rootName.length() == 0) && !xpaths.isEmpty())
			rootName = new StringTokenizer((String) xpaths.keySet().iterator().next(), "/@").nextToken();

		// Example: key "/order/item@id" gives root "order". With an unordered map the "first" key
		// is arbitrary, so all keys should start with the same root step.
		if(rootName != null && rootName.length() > 0) {

			try {

				// Turns the checked failure of getNewJDOMDocument into an unchecked one.
				doc = getNewJDOMDocument(new Element(rootName));
			} catch(Throwable t) {

				logger.log(Level.SEVERE, "exception making jdom doc", t);
				throw new RuntimeException("exception making jdom doc");
			}
		}


		// Every entry goes through setElement without addEmptyValues, so entries with null or
		// empty values create nothing new.
		for (Iterator it = xpaths.keySet().iterator(); it.hasNext();) {
			String xpath = (String) it.next();
			String value = (String) xpaths.get(xpath);
			setElement(doc, xpath, value);
		}

		logger.exiting("makeDocument", String.valueOf(doc));
		return doc;
	}

	public static void addChild(Element parent, String childname, String childvalue) {

		Element child = new Element(childname);
		child.setText(childvalue);
		parent.addContent(child);
	}

	/**
	 * Same as setElement: new nodes are only created for non-empty values.
	 */
	public static void setValue(Document doc, String xpath, String value) {

		setValue(doc, xpath, value, false);
	}

	public static void setElement(Document doc, String xpath, String value) {

		setValue(doc, xpath, value, false);
	}

	public static void setElement(Document doc, String xpath, String value, boolean addEmptyValues) {

		setValue(doc, xpath, value, addEmptyValues);
	}

	/**
	 * Each loop pass reads an optional "/", an optional "@", then one name. Example
	 * "/order/item@id" = "7" on a document rooted at order: step 0 matches the root; step 1 finds
	 * no item, so it adds an empty item, since more tokens follow; step 2 sets id="7" on it. An
	 * existing child is reused through getChild, which returns the first match, so repeating a
	 * path overwrites text instead of adding a sibling.
	 */
	public static void setValue(Document doc, String xpath, String value, boolean addEmptyValues) {
		//a token is an xml element
		StringTokenizer st = new StringTokenizer(xpath,"/@",true);
		// Counts steps; step 0 is always the root element.
		int i=0;
		boolean isAttribute = false;
		Element current = null;

		while(st.hasMoreElements()) {
			isAttribute = false;
			String toke = st.nextToken();

			if (toke.equals("/")) {
				toke = st.nextToken();
			}

			if (toke.equals("@")) {
				isAttribute = true;
				toke = st.nextToken();
			}

			//root element
			if (i ==0 && doc == null) {
				logger.finest("creating root element:"+toke);
				try {

					doc = getNewJDOMDocument(new Element(toke));
				} catch(Throwable t) {

					logger.log(Level.SEVERE, "could not make jdom doc", t);
					throw new RuntimeException("could not make jdom doc");
				}
				//add root element
				current = doc.getRootElement();
			}
			//root element
			else if (i == 0) {
				current = doc.getRootElement();
				// A mismatch is only logged, and the remaining steps still run under the real
				// root.
				if (!toke.equals(current.getName()))	logger.warning("*** Mismatched root element - cannot set xpath.");
			}
			else {
				if (current == null || current.getChild(toke) == null ){
					Element newE = null;
					// An empty value is either null or "". Intermediate elements are created only
					// under this condition too.
					if (addEmptyValues || (value != null && !"".equals(value))) {
						if (isAttribute) {
							current.setAttribute(toke, value);
							logger.finest("--- setting attribute:"+newE + " to:" + current + "\n\n");
						}
						else {
							newE = new Element(toke);
							// Only the final step receives text; intermediate elements stay empty.
							if (!st.hasMoreElements()) newE.setText(value);
							current.addContent(newE);
							logger.finest("adding child:"+newE + " to:" + current);
						}
					}
					// After an attribute step, or when nothing was added, newE is null, so current
					// becomes null. An attribute therefore has to be the last step.
					current = newE;
				} else {
					//get existing
					current = current.getChild(toke);
					//know that there are no more elements
					if (!st.hasMoreElements() && (addEmptyValues || (value != null && value.length() > 0))) {
						logger.finest("setting value:"+value);
						//this should wipe out existing value
						current.setText(value);
					}
				}
			}
			i++;
		}
	}

	/**
	 * converts a Document to an html table representation
	 * @param doc
	 * @param out
	 * @throws IOException
	 */
	public static void toHTML(Document doc, JspWriter out) throws IOException {

		Element root = doc.getRootElement();
		// Emits only tr rows; the caller supplies the surrounding table element.
		toHTML(root, out, "");
	}


	/**
	 * generate an html table layout for a section of a document represented by root element
	 * @param e
	 * @param out
	 * @param prefix
	 */
	public static void toHTML(Element e, JspWriter out, String prefix) throws IOException {

		// The name cell gets three non-breaking spaces per depth level, e.g. six for a grandchild
		// of the root. Mixed-content elements show only their trimmed text, so a parent holding
		// just child elements gets an empty value cell.
		out.println("<tr>");
		out.print("\t<td class='valueId'>");
		out.print(prefix);
		out.print(escapeHtml(e.getName()));
		out.println("</td>");
		out.print("\t<td class='value'>");
		out.print(escapeHtml(e.getTextTrim()));
		out.println("</td>");
		out.println("</tr>");

		//loop through all descendents
		for(Iterator kids = e.getChildren().iterator();kids.hasNext();) {

			Element kid = (Element)kids.next();
			// The prefix is HTML markup and stays unescaped. Children appear in document order,
			// depth first, right after their parent.
			toHTML(kid, out, prefix + "&nbsp;&nbsp;&nbsp;");
		}
	}

	/**
	 * converts a Document to an html table representation
	 * @param doc
	 * @param sb
	 * @throws IOException
	 */
	public static void toHTML(Document doc, StringBuffer sb) throws IOException {

		Element root = doc.getRootElement();
		// Same rows as the JspWriter version, collected into the buffer instead.
		toHTML(root, sb, "");
	}


	/**
	 * generate an html table layout for a section of a document represented by root element
	 * @param e
	 * @param sb
	 * @param prefix
	 */
	public static void toHTML(Element e, StringBuffer sb, String prefix) throws IOException {

		sb.append("<tr>\n");
		sb.append("\t<td class='valueId'>");
		sb.append(prefix);
		sb.append(escapeHtml(e.getName()));
		sb.append("</td>\n");
		sb.append("\t<td class='value'>");
		sb.append(escapeHtml(e.getTextTrim()));
		sb.append("</td>\n");
		sb.append("</tr>\n");

		//loop through all descendents
		for(Iterator kids = e.getChildren().iterator();kids.hasNext();) {

			Element kid = (Element)kids.next();
			// Same recursion and indentation as the JspWriter overload.
			toHTML(kid, sb, prefix + "&nbsp;&nbsp;&nbsp;");
		}
	}

	/**
	 * Null stays null. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s) {

		if (s == null)
			return null;
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}


	/**
	 * Returns the trimmed text for a leaf element, the child list for an element that has
	 * children, the attribute value when the path ends in an attribute, or null when a step is
	 * missing. The attribute marker must follow the element name directly, as in "/order/item@id".
	 */
	public static Object getXPathValue(String xpath, Document document) {

		Object value = null;

		StringTokenizer st = new StringTokenizer(xpath,"/@",true);
		String toke = null;
		Element element = null;
		boolean isElement = true;

		//this section ensures the root element matches the first part of the xpath
		if (st.hasMoreElements()) {
			toke = (String)st.nextElement();
			//take a pass
			if ("/".equals(toke))
				toke = (String)st.nextElement();

			// The root step is only checked and warned about; the walk starts from the real root
			// either way.
			element = document.getRootElement();
			if (element.getName() == null || !element.getName().equals(toke)) {
				logger.warning("root element is not: '" + toke + "'");
			}

		}


		while (st.hasMoreElements()) {

			//first element is '/'
			toke = (String)st.nextElement();

			/*
			 * test to see what the next element is
			 * if '/', then next seg is element
			 * if '@', then next seg is attribute
			 */
			if ("/".equals(toke)) {

				isElement = true;
			}
			else if ("@".equals(toke))
				isElement = false;

			// A path ending in "/" or "@" has no name after it, so nextElement throws
			// NoSuchElementException.
			toke = (String)st.nextElement();

			//get last section, the attribute name
			if (isElement == false)
				break;

			//descend to the named child element
			element = element.getChild(toke);
			// A missing child ends the walk, and the null element makes the method return null.
			if (element == null)
				break;


		}



		if (element != null) {
			if (isElement) {
				if (element.getChildren() != null) {
					//no elements beneath it
					if (element.getChildren().size() == 0) {
						value = element.getTextTrim();
					}
					//there are elements
					else value = element.getChildren();
				}
				else if (isElement) {
					value = element.getTextTrim();
				}

			}
			//value = AttributeValue, or no element or attribute found
			else value = element.getAttributeValue(toke);
		}

		return value;

	}

	/**
	 * Builds a JDOM copy of a W3C DOM document, the reverse of getDocument(Document).
	 */
	public static Document getJDOMDocument(org.w3c.dom.Document source){

		DOMBuilder builder = new DOMBuilder();
        return builder.build(source);
	}
	
	/**
	 * Parses the file as a Castor schema and closes the reader in the finally, whether or not the
	 * read succeeds.
	 */
	public static org.exolab.castor.xml.schema.Schema getCastorSchema(File file) throws IOException {
		
		FileReader fr 	= new FileReader(file);
		try {
			InputSource is 	= new InputSource(fr);
			SchemaReader reader = new SchemaReader(is);
			return reader.read();
		} finally {
			fr.close();
		}
	}

	/**
	 * Checks that the element's name equals the object's root element name. It returns silently
	 * when they match, throws NullPointerException for either null argument, and throws
	 * IllegalArgumentException on a mismatch.
	 */
	public static void verify(XMLSerializable object, Element e) {

		if(object == null)
			throw new NullPointerException("cannot verify null object for element: " + e);

		if(e == null)
			throw new NullPointerException("cannot fill from null element");

		if(!e.getName().equals(object.getRootElementName()))
			throw new IllegalArgumentException("cannot instantiate class: " + object.getClass().getName() + " with element named: '" + e.getName() + "'. Name must be: '" + object.getRootElementName() + "'");
	}

}
