/*
 * Static helpers for reading W3C DOM nodes: a readable label for a node-type code, a filter that
 * collects the direct element children with one exact tag name, and dumps of a document type or a
 * named node map to standard output. The schema walker uses the tag filter to find restriction,
 * extension and similar children, so which schema constructs it sees depends on the filter's
 * exact-match and direct-children-only rules.
 */
package com.evlavel.xml;

import java.util.Vector;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

    public class NodeUtil {
	
	/**
	 * Maps each of the twelve DOM node-type constants to a short label; any other code gives
	 * "unknown node type:" plus the number, e.g. 99 gives "unknown node type:99".
	 */
	public static String getNodeTypeName(short nodeType) {
	    switch ( nodeType ) {
		case Node.ELEMENT_NODE: return "element";
		case Node.ATTRIBUTE_NODE: return "attribute";
		case Node.TEXT_NODE: return "text";
		case Node.CDATA_SECTION_NODE: return "cdata";
		case Node.ENTITY_REFERENCE_NODE: return "entity ref";
		case Node.ENTITY_NODE: return "entity";
		case Node.PROCESSING_INSTRUCTION_NODE: return "processing instruction";
		case Node.COMMENT_NODE: return "comment";
		case Node.DOCUMENT_NODE: return "doc";
		case Node.DOCUMENT_TYPE_NODE: return "doc type";
		case Node.DOCUMENT_FRAGMENT_NODE: return "doc fragment";
		case Node.NOTATION_NODE: return "notation";
	    }
	    return "unknown node type:"+nodeType;
	}
	
	/**
	 * Only direct children are scanned, and the match is on the full tag name with any prefix, so
	 * "extension" never matches "xs:extension". The node must be an Element or the cast throws
	 * ClassCastException; with no match an empty array is returned, never null.
	 */
	public static Element[] getElementsWithTagName(Node node, String tagName) {
	    Element nodeE = (Element)node;
	    nodeE.getAttribute("name");
	    Element[] returnElements = null;
	    Vector nodesV = new Vector();
	    NodeList nodes = node.getChildNodes();
	    Node item = null;
	    if ( nodes != null && nodes.getLength() > 0 ) {
		for ( int i = 0; i < nodes.getLength(); i++ ) {
		    item = nodes.item(i);
		    if ( item.getNodeType() == Node.ELEMENT_NODE ) {
			Element e = (Element)item;
			String childTagName = e.getTagName();
			if ( tagName.equals(childTagName) ) {
			    nodesV.add(e);
			}
		    }
		}
	    }
	    returnElements = new Element[nodesV.size()];
	    nodesV.copyInto(returnElements);
	    return returnElements;
	}
	
	public static void toText(DocumentType doctype) {
	    logln("doctype:"+doctype);
	    if ( doctype != null ) {
		NamedNodeMap entities = doctype.getEntities();
		String internalSubset = doctype.getInternalSubset();
		String name = doctype.getName();
		NamedNodeMap notations = doctype.getNotations();
		doctype.getPublicId();
		doctype.getSystemId();
		for ( int i = 0; i < entities.getLength(); i++ ) {
		    Node entity = entities.item(i);
		    logln("entity["+i+"]:"+entity);
		}
		logln("internalSubset:"+internalSubset);
		logln("name:"+name);
		for ( int i = 0; i < notations.getLength(); i++ ) {
		    Node notation = notations.item(i);
		    logln("notation["+i+"]:"+notation);
		}
	    }
	}
	
	public static void toText(NamedNodeMap nnm) {
	    toText("node",nnm);
	}
	
	public static void toText(String itemName, NamedNodeMap nnm) {
	    Node n = null;
	    for ( int i = 0; i < nnm.getLength(); i++ ) {
		n = nnm.item(i);
		logln(itemName+"["+i+"]:"+n);
	    }
	}
	
	private static void logln(String msg) {
	    System.out.println( "[NodeUtil] "+msg );
	}
	
    }
