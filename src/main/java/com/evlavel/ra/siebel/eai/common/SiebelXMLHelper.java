package com.evlavel.ra.siebel.eai.common;

import com.evlavel.eis.exception.EISException;
import com.evlavel.xml.XMLUtil;

import java.io.PrintWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SiebelXMLHelper builds the SiebelMessage XML of a request and reads the answer.
 * The records of an integration object are the elements inside a ListOf... element.
 */
public class SiebelXMLHelper {

	private static final String OPERATION = "operation";
	private static final String LIST_OF = "ListOf";
	private static final String SIEBEL_MESSAGE = "SiebelMessage";

	/**
	 * parse an XML string into a Document
	 */
	public static Document createDocument(String xml) throws EISException {
		Document document = XMLUtil.getDocument(xml);
		if (document == null) {
			throw new EISException("Not a well-formed XML document: " + xml);
		}
		return document;
	}

	/**
	 * write the document, with its XML declaration
	 */
	public static void toXML(PrintWriter out, Document document) throws EISException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(document), new StreamResult(out));
			out.flush();
		} catch (Exception ee) {
			throw new EISException("Cannot write the XML document: " + ee.getMessage());
		}
	}

	/**
	 * set the operation attribute on every record of the integration object
	 */
	public static void addOperationAttribute(Document document, String operationType) {
		NodeList elements = document.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			Node parent = element.getParentNode();
			if (parent instanceof Element && ((Element) parent).getTagName().startsWith(LIST_OF)) {
				element.setAttribute(OPERATION, operationType);
			}
		}
	}

	/**
	 * remove the operation attributes of the document
	 */
	public static void removeOperationAttribute(Document document) {
		NodeList elements = document.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			((Element) elements.item(i)).removeAttribute(OPERATION);
		}
	}

	/**
	 * wrap the content of the root element in a SiebelMessage element
	 */
	public static void addSiebelMessage(Document document, String messageId, String messageType, String intObjectName) {
		Element root = document.getDocumentElement();
		Element message = document.createElement(SIEBEL_MESSAGE);
		if (messageId != null) {
			message.setAttribute("MessageId", messageId);
		}
		if (messageType != null) {
			message.setAttribute("MessageType", messageType);
		}
		if (intObjectName != null) {
			message.setAttribute("IntObjectName", intObjectName);
		}
		while (root.getFirstChild() != null) {
			message.appendChild(root.getFirstChild());
		}
		root.appendChild(message);
	}

	/**
	 * remove every occurrence of a tag from an XML string
	 */
	public static String removeXMLTag(String xml, String tag) {
		return xml.replace(tag, "");
	}
}
