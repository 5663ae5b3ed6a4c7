/*
 * Loads an XML Schema document and then walks it to describe the instances it allows. Construction
 * parses the schema at once: it reads the prefix bound to the XML Schema namespace, records named
 * top-level declarations as possible roots and named complexType and simpleType declarations as
 * types, and builds a child Schema for each schemaLocation not already being read up the including
 * chain. A later handle(rootName) starts at one root, resolves refs, type names and base types
 * across this and included schemas, builds an xpath per node and reports roots, complex types,
 * elements and attributes to the SchemaHandler, with leaf values taken by xpath from the optional
 * values document.
 */
package com.evlavel.xml;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

    /**
     * A class to represent the generated types in an XML Schema instance
     *
     */
    public class Schema {
	/**
	 *a Document representation of the schema 
	 */
	private Document doc = null;
	/**
	 *a collection of other Schema instances included via schemaLocation
	 */
	private Map includedSchemas = new HashMap();
	/**
	 *a collection of root elements defined for the schema (used for typical top level xpaths possibilities from the schema
	 */
	private Map rootElements = new HashMap();
	/**
	 *a collection of type elements defined for the schema
	 */
	private Map types = new HashMap();
	/**
	 * Namespace prefix for schema used to build XML Schema file and XPaths
	 */
	private String xsdns = "";
	/**
	 * File of the schema file
	 */
	private File schemaFile = null;
	/**
	 * Handler SchemaHandler called to allow handling by type of object
	 */
	private SchemaHandler handler = null;
	/**
	 * Values instance used to resolve values for added elements / types, and attributes
	 */
	private org.jdom.Document valuesInstance = null;
	/**
	 * Flag for enabling / disabling logging
	 */
	private static boolean debug = false;
	/**
	 * Logger instance.
	 */
	private Logger logger = Logger.getLogger("com.evlavel.xml.Schema");
	/**
	 * The schema whose include or import created this one, null for the first
	 */
	private Schema including = null;
	
	/**
	 * Create a Schema instance from the XML Schema instance file given
	 * @param schemaFile a file with a valid XML schema document
	 */
	public Schema(File schemaFile, SchemaHandler handler) {
	    init(schemaFile, handler, null);
	}
	
	/**
	 * Create a Schema instance from the XML Schema instance file given
	 * @param schemaFile a file with a valid XML schema document
	 */
	public Schema(File schemaFile, SchemaHandler handler, org.jdom.Document valuesInstance) {
	    init(schemaFile,handler,valuesInstance);
	}
	
	/**
	 * Used for schemas reached through schemaLocation; including is set before init because
	 * parsing walks the including chain to skip files already being read.
	 */
	private Schema(File schemaFile, SchemaHandler handler, org.jdom.Document valuesInstance, Schema including) {
	    this.including = including;
	    init(schemaFile,handler,valuesInstance);
	}
	
	/**
	 * Built from an already parsed DOM, so schemaFile stays null: getFile returns null and
	 * schemaLocation values resolve against the working directory.
	 */
	public Schema(Document schemaDoc, SchemaHandler handler, org.jdom.Document valuesInstance) {
	    this.doc = schemaDoc;
	    init(schemaDoc,handler,valuesInstance);
	}
	
	public Schema(Document schema, SchemaHandler handler) {
	    this.doc = schema;
	    init(schema,handler,null);
	}
	
	/**
	 * Any failure while reading or parsing, including one in a nested included schema, is rethrown
	 * as IllegalArgumentException naming the file; only a null file gives a plain
	 * NullPointerException.
	 */
	private void init(File schemaFile, SchemaHandler handler, org.jdom.Document valuesInstance) {
	    if ( schemaFile == null ) {
		throw new NullPointerException("Schema file not found.");
	    }
	    try {
		this.schemaFile = schemaFile;
		this.doc = null;
		logln("schema from file:"+schemaFile);
		logln("-----------------------");
		this.doc = XMLUtil.getDocument(schemaFile);
		init(this.doc, handler, valuesInstance);
	    }catch ( Exception ex ) {
		throw new IllegalArgumentException("cannot build schema from file: "+schemaFile, ex);
	    }
	}
	
	
	/**
	 * Handler and values document are stored before parse because included schemas created during
	 * parsing receive them; a null document throws NullPointerException, wrapped as
	 * IllegalArgumentException when it came from a file.
	 */
	private void init(Document schemaDoc, SchemaHandler handler, org.jdom.Document valuesInstance) {
	    this.handler = handler;
	    this.valuesInstance = valuesInstance;
	    long start = System.currentTimeMillis();
	    if ( schemaDoc != null ) {
		parse(schemaDoc);
	    }else {
		throw new NullPointerException("cannot build schema from null document");
	    }
	    long finish = System.currentTimeMillis();
	    logln("schema parse time: "+(finish-start)+"ms");
	}
	
	
	public File getFile() {
	    return schemaFile;
	}
	
	
	
	/**
	 * The root is looked up here and in included schemas; an unknown name throws
	 * IllegalArgumentException before the handler sees anything. Otherwise the handler gets the
	 * root name and the walk starts with an empty xpath at depth 0.
	 */
	public void handle(String rootName) throws IllegalArgumentException{
	    logln("---------------------------------");
	    logln("   handling schema with handler: "+this.handler);
	    logln("---------------------------------");
	    logln("xsdns: '"+xsdns+"'");
	    Element root = getRootElement(rootName);
	    // Holds the type names on the current recursion path; each is added before descending and
	    // removed after, so a type that contains itself is reported once with a trailing "*"
	    // instead of recursing without end.
	    Vector renderedTypes = new Vector();
	    if ( root == null ) {
		throw new IllegalArgumentException("No root element found named: '"+rootName+"'");
	    }
	    handler.foundRootElement(rootName);
	    handle(root,"",0,renderedTypes);
	}
	
	
	
	/**
	 * Annotation and documentation are skipped with all their content. Unnamed nodes such as
	 * sequence or an anonymous complexType leave the xpath unchanged and only pass it on to their
	 * children at the end.
	 */
	public void handle(Element e, String xpath, int depth, Vector renderedTypes) {
	    String tagName = e.getTagName();
	    String name = e.getAttribute("name");
	    String type = e.getAttribute("type");
	    String ref = e.getAttribute("ref");
	    boolean isAttribute = false;
	    if ( tagName.equals(xsdns+"annotation") || tagName.equals(xsdns+"documentation")) {
		logln("skipping element: "+tagName);
	    }else {
		// Elements and complexTypes add "/name" while attributes add "@name" with no slash, so
		// attribute id under "/order" gives "/order@id"; a node with a ref gets its segment later
		// from the referenced declaration.
		if ( notEmpty(name) && !notEmpty(ref) ) {
		    if ( (xsdns+"element").equals(tagName) || (xsdns+"complexType").equals(tagName) ) {
			xpath += "/"+name;
		    }
		    if ( (xsdns+"attribute").equals(tagName) ) {
			isAttribute = true;
			xpath += "@"+name;
		    }
		}
		logln("--->");
		logln("1. tag   : '"+tagName+"'");
		logln("   name  : '"+name+"'");
		logln("   type  : '"+type+"'");
		logln("   xpath : "+xpath);
		if ( "".equals(type) ) {
		    type = null;
		}
		// A ref is replaced by the top-level declaration of that name from this or an included
		// schema, and the walk continues with that declaration's tag, name, type and children;
		// e.g. ref="address" under "/order" gives "/order/address". An unresolved ref drops the
		// node and its children.
		if ( notEmpty(ref) ) {
		    logln("   looking up ref:"+ref);
		    e = getRootElement(ref);
		    if ( e == null ) {
			logln("----- error, ref not found as root element:"+ref);
			return;
		    }else {
			tagName = e.getTagName();
			name = e.getAttribute("name");
			type = e.getAttribute("type");
		    }
		    if ( tagName != null ) {
			xpath += "/"+name;
		    }
		    logln("   ref tag  : '"+tagName+"'");
		    logln("   ref name : '"+name+"'");
		    logln("   ref type : '"+type+"'");
		}
		// see if the element has a base type
		String base = getBaseType(e);
		// A base found in a nested simpleType or a simpleContent or complexContent extension
		// replaces the declared type, so a restricted built-in is treated as a leaf.
		if ( notEmpty(base) ) {
		    logln("   reassigning type to base type:"+base);
		    type = base;
		}
		if ( notEmpty(name) ) {
		    // A type with the XML Schema prefix is a built-in, so the node is a leaf reported with
		    // its value from the values document, or null without one; with an empty prefix every
		    // non-empty type passes this test.
		    if ( notEmpty(type) && type.startsWith(xsdns) && !type.startsWith("this:") ) {
			logln("2. rendering type:"+type);
			depth++;
			String value = null;
			if ( this.valuesInstance != null ) {
			    value = (String)XMLUtil.getXPathValue(xpath, valuesInstance);
			}
			if ( isAttribute ) {
			    handler.foundAttribute(depth, name, value, xpath);
			}else {
			    handler.foundElement(depth, name, value, xpath);
			}
		    }else {
			if ( notEmpty(type) ) {
			    depth++;
			    logln("2. getting type:"+type);
			    // The "this:" prefix is dropped before lookup, e.g. "this:Address" becomes
			    // "Address", because types are keyed by their bare name attribute.
			    if ( type.startsWith("this:") && type.length() > 5 ) {
				type = type.substring(5);
			    }
			    Element te = getTypeElement(type);
			    if ( te == null ) {
				logln("   ----- no type found named:"+type);
			    }else {
				logln("   te tag  : "+te.getTagName());
				logln("   te name : "+te.getAttribute("name"));
				logln("   te type : "+te.getAttribute("type"));
				// A type already on the current path is reported as a complex type whose name has
				// a trailing "*" and is not expanded again, e.g. Part inside Part yields "Part*".
				if ( renderedTypes.contains(type) ) {
				    logln("3. type already rendered:"+type);
				    handler.foundComplexType(depth, name+"*", xpath);
				}else {
				    base = getBaseType(te);
				    Element extensionType = getExtensionType(te);
				    logln("-----------------");
				    logln("   extensionType:"+extensionType);
				    logln("-----------------");
				    // A type that resolves to a base is reported as a leaf element with its value;
				    // otherwise it is a complex type whose children are walked while the type is
				    // marked in progress.
				    if ( notEmpty(base) && notEmpty(name) ) {
					logln("3. base type found:"+base);
					String value = null;
					if ( this.valuesInstance != null ) {
					    value = (String)XMLUtil.getXPathValue(xpath, this.valuesInstance);
					}
					handler.foundElement(depth, name, value, xpath);
				    }else {
					handler.foundComplexType(depth, name, xpath);
					logln("4. calling handle for children of element:"+te.getTagName()+" name:"+te.getAttribute("name")+" type:"+te.getAttribute("type"));
					NodeList teNodes = te.getChildNodes();
					renderedTypes.add(type);
					handle(teNodes,xpath,depth,renderedTypes);
					renderedTypes.remove(type);
				    }
				    // Children of an extension found under the type, such as
				    // complexContent/extension, are walked after the type's own children at the
				    // same xpath and depth.
				    if ( extensionType != null ) {
					NodeList extensionNodes = extensionType.getChildNodes();
					renderedTypes.add(type);
					handle(extensionNodes,xpath,depth,renderedTypes);
					renderedTypes.remove(type);
				    }
				}
			    }
			}else {
			    // A named node with neither type nor base, such as an element with an inline
			    // anonymous type, is reported as an empty complex type; its inline content is
			    // reached by the child walk below.
			    depth++;
			    logln("2. should render empty line");
			    handler.foundComplexType(depth, name, xpath);
			}
		    }
		}
		// Unless the node was skipped or its ref unresolved, its own children are walked last with
		// the xpath built so far and the possibly raised depth; type may be null here, and the
		// Vector adds and removes it like any other entry.
		logln("5. calling handle for children of element: '"+tagName+"' name: '"+name+"'");
		renderedTypes.add(type);
		NodeList nodes = e.getChildNodes();
		handle(nodes,xpath,depth,renderedTypes);
		renderedTypes.remove(type);
		logln( "<---" );
	    }
	}
	
	/**
	 * Two passes over the same list, attributes first and then every other element child, so a
	 * handler sees an element's attributes before its child elements whatever their order in the
	 * schema.
	 */
	public void handle(NodeList nodes, String xpath, int depth, Vector renderedTypes) {
	    Node node = null;
	    for ( int i = 0; i < nodes.getLength(); i++ ) {
		node = nodes.item(i);
		if ( node.getNodeType() == Node.ELEMENT_NODE ) {
		    String tagName = ((Element)node).getTagName();
		    if ( (xsdns+"attribute").equals(tagName) ) {
			handle(node,xpath,depth,renderedTypes);
		    }
		}
	    }
	    for ( int i = 0; i < nodes.getLength(); i++ ) {
		node = nodes.item(i);
		if ( node.getNodeType() == Node.ELEMENT_NODE ) {
		    String tagName = ((Element)node).getTagName();
		    if ( !(xsdns+"attribute").equals(tagName) ) {
			handle(node,xpath,depth,renderedTypes);
		    }
		}
	    }
	}
	
	public void handle(Node node, String xpath, int depth, Vector renderedTypes) {
	    switch ( node.getNodeType() ) {
		case Node.COMMENT_NODE: break;
		case Node.ELEMENT_NODE:
		    handle((Element)node,xpath,depth,renderedTypes);
		    break;
		case Node.TEXT_NODE: break;
		    
		default: logln("----- no handler for handle nodes of type: "+NodeUtil.getNodeTypeName(node.getNodeType()));
	    }
	}
	
	/**
	 * Looks one level below each element child of e, e.g. complexType/complexContent/extension,
	 * and returns the last extension with a non-empty base, or null; extensions directly under e
	 * are not seen.
	 */
	public Element getExtensionType(Element e) {
	    Element extensionElement = null;
	    
	    String name = e.getAttribute("name");
	    
	    logln("   should be building extended type:"+name);
	    NodeList nodes = e.getChildNodes();
	    Element[] extensions = null;
	    Node node = null;
	    for ( int i = 0; i < nodes.getLength(); i++ ) {
		node = nodes.item(i);
		if ( node != null && node.getNodeType() == Node.ELEMENT_NODE ) {
		    Element child = (Element)node;
		    extensions = NodeUtil.getElementsWithTagName(child,xsdns+"extension");
		    for ( int j = 0; j < extensions.length; j++ ) {
			Element extension = extensions[j];
			String base = extension.getAttribute("base");
			logln("   extension base:"+base);
			if ( notEmpty(base) ) {
			    extensionElement = extension;
			}
		    }
		}
	    }
	    logln("   extensionElement:"+extensionElement);
	    return extensionElement;
	}
	
	/**
	 * Tries four sources in order and stops at the first that yields a base: e itself when it is a
	 * simpleType, its direct simpleType children, extension bases under simpleContent, then under
	 * complexContent. Within a step a later match overwrites an earlier one; null when nothing is
	 * found.
	 */
	public String getBaseType(Element e) {
	    String type = null;
	    String tagName = e.getTagName();
	    boolean hasType = false;
	    if ( tagName.equals(xsdns+"simpleType") ) {
		type = getSimpleTypeBaseType(e);
		hasType = notEmpty(type);
	    }
	    if ( !hasType ) {
		// get xsdns+simpleType children for getting base type
		Element[] simpleTypes = NodeUtil.getElementsWithTagName(e,xsdns+"simpleType");
		Element simpleType = null;
		for ( int i = 0; i < simpleTypes.length; i++ ) {
		    simpleType = simpleTypes[i];
		    String base = getSimpleTypeBaseType(simpleType);
		    if ( base != null && base.length() > 0 ) {
			type = base;
			hasType = true;
		    }else {
			logln("   ----- error, could not parse simple type:"+type);
		    }
		}
	    }
	    if ( !hasType ) {
		// get xsdns+simpleContent children for getting base type
		Element[] simpleContents = NodeUtil.getElementsWithTagName(e,xsdns+"simpleContent");
		Element simpleContent = null;
		Element[] extensions = null;
		for ( int i = 0; i < simpleContents.length; i++ ) {
		    simpleContent = simpleContents[i];
		    extensions = NodeUtil.getElementsWithTagName(simpleContent,xsdns+"extension");
		    Element extension = null;
		    for ( int j = 0; j < extensions.length; j++ ) {
			extension = extensions[j];
			String base = extension.getAttribute("base");
			logln("   simpleContent extension base:"+base);
			if ( base != null && base.length() > 0 ) {
			    type = base;
			    hasType = true;
			}
		    }
		}
	    }
	    if ( !hasType ) {
		// get xsdns+complexContent children for getting base type
		Element[] complexContents = NodeUtil.getElementsWithTagName(e,xsdns+"complexContent");
		Element complexContent = null;
		Element[] extensions = null;
		for ( int i = 0; i < complexContents.length; i++ ) {
		    complexContent = complexContents[i];
		    extensions = NodeUtil.getElementsWithTagName(complexContent,xsdns+"extension");
		    Element extension = null;
		    for ( int j = 0; j < extensions.length; j++ ) {
			extension = extensions[j];
			String base = extension.getAttribute("base");
			logln("   complexContent extension base:"+base);
			if ( base != null && base.length() > 0 ) {
			    type = base;
			    hasType = true;
			}
		    }
		}
	    }
	    if ( hasType ) {
		// A base without the built-in prefix is followed to its named type and replaced by that
		// type's own base if it has one, e.g. a restriction of MyCode whose base is xs:string
		// yields xs:string; otherwise the name is kept.
		if ( !type.startsWith(xsdns) ) {
		    //look for this type instead
		    Element te = getTypeElement(type);
		    if ( te != null ) {
			String base = getBaseType(te);
			if ( base != null && base.length() > 0 ) {
			    type = base;
			    hasType = true;
			}
		    }
		}
	    }
	    return type;
	}
	
	/**
	 * Each restriction overwrites base, so the last restriction decides, even when its base is
	 * empty. With no usable base, a union child makes the result the prefixed string type, e.g.
	 * "xs:string"; otherwise null or empty is returned.
	 */
	private String getSimpleTypeBaseType(Element simpleType) {
	    String base = null;
	    Element[] restrictions = NodeUtil.getElementsWithTagName(simpleType,xsdns+"restriction");
	    Element restriction = null;
	    for ( int j = 0; j < restrictions.length; j++ ) {
		restriction = restrictions[j];
		base = restriction.getAttribute("base");
		if ( base != null && base.length() > 0 ) {
		    logln("   found simpleType restiction base:"+base);
		}
	    }
	    if ( base == null || base.length() < 1 ) {
		//may be union
		Element[] unions = NodeUtil.getElementsWithTagName(simpleType,xsdns+"union");
		if ( unions != null && unions.length > 0 ) {
		    logln("   found union definiton for simpleType:"+simpleType.getAttribute("name"));
		    base = xsdns+"string";
		}
	    }
	    return base;
	}
	
	/**
	 * Checks this schema's own types first, then each included schema recursively, stopping at the
	 * first hit; included schemas come in HashMap order, which is not fixed, so a name defined in
	 * two of them may resolve to either.
	 */
	public Element getTypeElement(String typeName) {
	    Element te = (Element)types.get(typeName);
	    if ( te == null ) {
		Schema foundIn = null;
		Iterator it = includedSchemas.keySet().iterator();
		while ( it != null && it.hasNext() && te == null ) {
		    Schema schema = (Schema)it.next();
		    te = schema.getTypeElement(typeName);
		    if ( te != null ) {
			foundIn = schema;
		    }
		}
		if ( te != null ) {
		    logln("   found type:"+typeName+" in schema:"+foundIn);
		}
	    }
	    return te;
	}
	
	public Map getRootElements() {
	    return rootElements;
	}
	
	public String[] getRootElementNames() {
	    String[] names = new String[rootElements.size()];
	    names = (String[])rootElements.keySet().toArray(names);
	    return names;
	}
	
	/**
	 * Same search as getTypeElement, over root declarations: the local map first, then included
	 * schemas until one returns a match.
	 */
	public Element getRootElement(String name) {
	    Element refElement = (Element)rootElements.get(name);
	    if ( refElement == null ) {
		Element re = null;
		Iterator it = includedSchemas.keySet().iterator();
		Schema schema = null;
		while ( it != null && it.hasNext() ) {
		    schema = (Schema)it.next();
		    logln("  looking in schema:"+schema);
		    re = schema.getRootElement(name);
		    if ( re != null ) {
			refElement = re;
			logln("   found rootElement:"+name+" in schema:"+schema);
			break;
		    }
		}
	    }
	    return refElement;
	}
	
	public Node getNode(String xpath) {
	    return null;
	}
	
	/**
	 * The prefix must be read first, since every tag comparison below uses xsdns; the schema
	 * element's children are parsed as top-level declarations.
	 */
	private void parse(Document doc) {
	    Element root = doc.getDocumentElement();
	    getXMLNS(root);
	    NodeList nodes = root.getChildNodes();
	    parse(nodes, "", true);
	}
	
	/**
	 * Takes a prefixed namespace declaration bound to one of three XML Schema URIs, e.g. xmlns:xs
	 * gives "xs:"; a bare xmlns fails the length check, leaving xsdns empty so unprefixed tags
	 * match. If several match, the last one read wins.
	 */
	private void getXMLNS(Element e) {
	    NamedNodeMap attributes = e.getAttributes();
	    Attr attribute = null;
	    for ( int i = 0; i < attributes.getLength(); i++ ) {
		attribute = (Attr)attributes.item(i);
		if ( attribute.getName().startsWith("xmlns") && attribute.getName().length() > "xmlns".length() ) {
		    if ( "http://www.w3.org/2001/XMLSchema".equals(attribute.getValue()) 
                            || "http://www.w3c.org/2001/XMLSchema".equals(attribute.getValue())
                            || "http://www.w3.org/2000/10/XMLSchema".equals(attribute.getValue()) ) {
			xsdns = attribute.getName().substring(6)+":";
                        logln("xsdns:"+xsdns);
		    }
		}
	    }
	}
	
	private void parse(NodeList nodes, String xpath, boolean isRootNodeList) {
	    for ( int i = 0; i < nodes.getLength(); i++ ) {
		Node node = nodes.item(i);
		parse( node, xpath, isRootNodeList );
	    }
	}
	
	private void parse(Node node, String xpath, boolean isRootNode) {
	    switch ( node.getNodeType() ) {
		case Node.COMMENT_NODE: break;
		case Node.ELEMENT_NODE:
		    parse((Element)node,xpath,isRootNode);
		    break;
		case Node.TEXT_NODE: break;
		    
		default: logln("----- no handler for parsing nodes of type: "+NodeUtil.getNodeTypeName(node.getNodeType()));
	    }
	}
	
	/**
	 * Any element with schemaLocation spawns a Schema, resolved against this schema's directory,
	 * e.g. common.xsd beside /s/main.xsd becomes /s/common.xsd; it is fully parsed before being
	 * stored as a key with its path as value.
	 */
	private void parse(Element e, String xpath, boolean isRootElement) {
	    String tagName = e.getTagName();
	    String name = e.getAttribute("name");
	    String schemaLocation = e.getAttribute("schemaLocation");
	    if ( schemaLocation != null && schemaLocation.length() > 0 ) {
		String parent = (schemaFile != null) ? schemaFile.getParent() : null;
		String absoluteLocation = (parent != null) ? parent+File.separator+schemaLocation : schemaLocation;
		File includedSchemaFile = new File(absoluteLocation);
		if ( !isIncluding(includedSchemaFile) ) { // a file already being read by an including schema is not read again
		    Schema includedSchema = new Schema(includedSchemaFile, handler, this.valuesInstance, this);
		    includedSchemas.put(includedSchema,absoluteLocation);
		}
	    }
	    if ( name != null && name.length() > 0 ) {
		xpath += "/"+name;
	    }
	    // Only named direct children of the schema element become roots. On a clash a later
	    // simpleType or complexType replaces the entry while a later element is ignored, so a type
	    // wins over an element of the same name in either order.
	    if ( isRootElement ) {
		if ( notEmpty(name) ) {
		    logln("rootElement("+name+","+e.getAttribute("type")+")");
		    if ( rootElements.containsKey(name) ) { // in case named both a complexType and element
			if ( (xsdns+"element").equals(tagName) ) {
			    logln("----- not adding root element:"+name+", already defined by simple or complex type");
			}else if ( (xsdns+"simpleType").equals(tagName) || (xsdns+"complexType").equals(tagName) ) {
			    logln("----- overriding element definition:"+name+" with element named:"+tagName);
			    rootElements.put(name,e);
			}
		    }else {
			rootElements.put(name,e);
		    }
		}
	    }
	    // Named complexType and simpleType declarations are stored at any depth, not only at the
	    // top; a clash is just logged, with complexType also warning through the logger, and the
	    // later declaration replaces the earlier.
	    if ( name != null && name.length() > 0 ) {
		if ( (xsdns+"complexType").equals(tagName) ) {
		    logln("adding complex type:"+name);
		    if ( types.containsKey(name) ) {
			logger.warning("Name clash adding complex text: '"+name+"'");
			logln("----- ERROR: type clash adding complex type:"+name);
		    }
		    types.put(name,e);
		}
		if ( (xsdns+"simpleType").equals(tagName) ) {
		    logln("adding simple type:"+name);
		    if ( types.containsKey(name) ) {
			logln("----- ERROR: type clash adding simple type:"+name);
		    }
		    types.put(name,e);
		}
	    }
	    
	    NodeList nodes = e.getChildNodes();
	    parse(nodes,xpath,false);
	}
	
	
	/**
	 * Walks from this schema up the including chain comparing normalized absolute paths, so A
	 * including B including A stops at the second A; schemas built from a DOM have no file and
	 * never match.
	 */
	private boolean isIncluding(File file) {
	    for ( Schema s = this; s != null; s = s.including ) {
		if ( s.schemaFile != null && s.schemaFile.toPath().toAbsolutePath().normalize().equals(file.toPath().toAbsolutePath().normalize()) ) {
		    return true;
		}
	    }
	    return false;
	}
	
	private boolean notEmpty(String s) {
	    if (s != null && s.length() > 0) {
		return true;
	    }
	    return false;
	}
	
	public String toString() {
	    return schemaFile.toString();
	}
	
	/**
	 * debug starts false, so nothing is printed unless that static flag is changed.
	 */
	private static void logln(String msg) {
	    if ( debug ) {
		System.out.println( "[Schema] "+msg );
	    }
	}
	
    }
