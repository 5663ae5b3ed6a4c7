package com.evlavel.xml;

import com.evlavel.jce.JCEException;
import com.evlavel.jce.JCEWrapper;
import com.evlavel.util.LoggerFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * The XMLEncoder is a class which takes any kind of java object and produces the corresponding xml tree. If
 * the structure of object and resulting xml is such which can be used by the XMLDecoder to reconstruct the
 * java object from the xml again, is dependents entirely on the object and it's properties. Since it is not recommended
 * to expose java objects to the outside world, and since the objects itself does not care about xml, a
 * JavaBean can be used to translate a bean to an xml document. XMLEncoder and XMLDecoder can be
 * looked at as another serialization mechanism, which 1. does not depend on the java language and 2.
 * can be parsed by humans. The XMLEncoder class itself makes use of the Reflection and Introspection
 * API of the JDK.
 */
public class XMLEncoder implements Serializable, XMLConstants {
	
	private static final String CLASS_NAME = "com.evlavel.xml.XMLEncoder";
	
	private static final Logger logger = LoggerFactory.getLogger(CLASS_NAME);
	
	private Object obj = null;
	
	/**
	 * False by default: properties backed by transient fields are left out of the xml.
	 */
	private boolean trans = false;
	
	/**
	 * False by default; when true, String values are encrypted during toXML.
	 */
	private boolean encrypt = false;
	
	private JCEWrapper jceWrapper = null;
	
	public XMLEncoder(Object obj) {
		this.obj = obj;
	}
	
	public XMLEncoder(Object obj, boolean trans) {
		this(obj);
		this.trans = trans;
	}
	
	/**
	 * @param obj the root object of a javabean tree structure
	 * @param trans Defines the behaviour for transient objects and properties. If it is false then
	 * transient properties and objects will not be added to the xml, if it is true, they will.
	 * @param encrypt Defines if the output string (only Strings supported yet) should be encrypted or not.
	 */
	public XMLEncoder(Object obj, boolean trans, boolean encrypt) {
		this(obj, trans);
		this.encrypt = encrypt;
	}
	
	/**
	 * Translates an object to an xml representation
	 */
	public String toXML() throws IntrospectionException, IllegalAccessException, InvocationTargetException, NoSuchFieldException {
		logger.entering(CLASS_NAME, "toXML()", new Object[] {obj, new Boolean(trans), new Boolean(encrypt)});
		String xml = null;
		// The wrapper must exist before createXML runs, since String values are encrypted while
		// the tree is built. A new wrapper is made on every call.
		if (encrypt)
			jceWrapper = new JCEWrapper();
		Element rootElement = createXML(obj);
		// Records on the root whether String values in this document were encrypted.
		rootElement.setAttribute("encryption", (new Boolean(encrypt)).toString());
		Document document = XMLUtil.getNewJDOMDocument(rootElement);
		if (document == null)
			throw new NullPointerException("Could not create document from element: " + rootElement);
		else {
			XMLOutputter outputter = new XMLOutputter();
			outputter.setIndent("   ");
			outputter.setNewlines(true);
			xml = outputter.outputString(document);
		}
		logger.exiting(CLASS_NAME, "toXML()");
		return xml;
	}
	
	/**
	 * Translates an object to an xml representation
	 */
	public void toXML(OutputStream out) throws IntrospectionException, IllegalAccessException, InvocationTargetException, NoSuchFieldException, IOException {
		logger.entering(CLASS_NAME, "toXML(OutputStream)", new Object[] {obj, new Boolean(trans), new Boolean(encrypt)});
		if (encrypt)
			jceWrapper = new JCEWrapper();
		Element rootElement = createXML(obj);
		Document document = XMLUtil.getNewJDOMDocument(rootElement);
		document.setRootElement(rootElement);
		if (document != null) {
			XMLOutputter outputter = new XMLOutputter();
			outputter.setIndent("   ");
			outputter.setNewlines(true);
			outputter.output(document, out);
		}
		logger.exiting(CLASS_NAME, "toXML(OutputStream)");
	}
	
	public void setTransient(boolean trans) {
		this.trans = trans;
	}
	
	public boolean isTransient() {
		return trans;
	}
	
	public void setEncryption(boolean encrypt) {
		this.encrypt = encrypt;
	}
	
	public boolean getEncryption() {
		return encrypt;
	}
	
	/**
	 * Creates an xml tree from an object using the Reflection and Introspection API of the JDK
	 * @param object the object from which the xml representation should be generated
	 */
	private Element createXML(Object object) throws IntrospectionException, InvocationTargetException {
		logger.entering(CLASS_NAME, "createXML", obj);
		Element element = null;
		// Returns null for a null object or when isTransient(object) holds; callers skip null
		// results.
		if ((object != null) && (isTransient(object) == false)) {
			if (isPrimitiveObject(object.getClass().getName()))
				element = createPrimitiveObject(object);
			else if (isArray(object))
				element = createArrayElement(object);
			else {
				element = createRootElement(object);
				// Object is the stop class, so the getClass() accessor does not turn into a
				// "class" property.
				BeanInfo bean = Introspector.getBeanInfo(object.getClass(), Object.class);
				PropertyDescriptor pds[] = bean.getPropertyDescriptors();
				for (int i = 0; i < pds.length; i++) {
					PropertyDescriptor pd = pds[i];
					Element elem = createElement(object, pd);
					if (elem != null)
						element.addContent(elem);
				}
			}
		}
		logger.exiting(CLASS_NAME, "createXML");
		return element;
	}
	
	private Element createElement(Object object, PropertyDescriptor pd) throws InvocationTargetException {
		Element element = null;
		// Only read-write properties are encoded. A property with only a getter or only a setter
		// gives no element, and neither does one backed by a transient field while trans is false.
		if ((isTransient(object, pd) == false) && (pd.getReadMethod() != null) && (pd.getWriteMethod() != null)) {
			try {
				// A null value becomes a Null element with empty class and value. It is tested
				// before any type check, so the branches below never see null. For a non-null
				// value the getter is invoked again in the branch that builds the element, so it
				// runs twice.
				if (pd.getReadMethod().invoke(object, null) == null) {
					element = new Element("Null");
					element.setAttribute("name", pd.getName());
					element.setAttribute("class", "");
					element.setAttribute("value", "");
				} else if (isCollection(pd))
					element = createCollectionElement(object, pd);
				else if (pd.getPropertyType().isPrimitive()) {
					element = createPrimitive(object, pd);
				} else if (isMap(pd))
					element = createMapElement(object, pd);
				//the array needs more work
				else if (isArray(pd))
					element = createArrayElement(object, pd);
				else {
					Object value = pd.getReadMethod().invoke(object, null);
					// This tests the declared property type, not the runtime value. A String held
					// in a property declared as Object is introspected as a bean instead of being
					// written as a value.
					if (isPrimitiveObject(pd))
						element = createPrimitiveObject(value, pd);
					else {
						element = new Element(getClassName(value));
						element.setAttribute("name", pd.getName());
						element.setAttribute("class", value.getClass().getName());
						// A value of exact class Object has no properties to walk and is written
						// as an element with only name and class.
						if (!value.getClass().getName().equals("java.lang.Object")) {
							BeanInfo bean = Introspector.getBeanInfo(value.getClass(), Object.class);
							PropertyDescriptor pds[] = bean.getPropertyDescriptors();
							for (int i = 0; i < pds.length; i++) {
								Element subElement = createElement(value, pds[i]);
								if (subElement != null)
									element.addContent(subElement);
							}
						}
					}
				}
			} catch (Exception ee) {
				// Every failure below, including those from nested properties, is wrapped again
				// with the property name, so the cause chain lists the property path from
				// outermost to innermost.
				throw new InvocationTargetException(ee, "could not write property: " + pd.getName());
			}
		}
		return element;
	}
	
	private boolean isCollection(PropertyDescriptor pd) {
		boolean collection = false;
		Class clazz = Collection.class;
		if (clazz.isAssignableFrom(pd.getPropertyType()) == true)
			collection = true;
		return collection;
	}
	
	private Element createCollectionElement(Object object, PropertyDescriptor pd) throws IllegalAccessException, IntrospectionException, InvocationTargetException {
		Element element = new Element("Collection");
		element.setAttribute("name", pd.getName());
		element.setAttribute("class", pd.getPropertyType().getName());
		Collection collection = (Collection)pd.getReadMethod().invoke(object, null);
		for (Iterator iter = collection.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			// Null elements, and those for which isTransient(object) holds, give no child, so the
			// child count can be smaller than the collection size.
			Element childElement = createXML(obj);
			if (childElement != null)
				element.addContent(childElement);
		}
		return element;
	}
	
	private boolean isMap(PropertyDescriptor pd) {
		boolean map = false;
		Class clazz = java.util.Map.class;
		if (clazz.isAssignableFrom(pd.getPropertyType()))
			map = true;
		return map;
	}
	
	private Element createMapElement(Object object, PropertyDescriptor pd) throws IllegalAccessException, IntrospectionException, InvocationTargetException {
		Element element = new Element("Map");
		element.setAttribute("name", pd.getName());
		element.setAttribute("class", pd.getPropertyType().getName());
		Map map = (Map)pd.getReadMethod().invoke(object, null);
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			Object keyObject = iter.next();
			Object valueObject = map.get(keyObject);
			
			// Each entry becomes an Item holding a Key and a lower-case value element. A null
			// value, or one for which isTransient(object) holds, leaves the value element empty.
			Element item = new Element("Item");
			Element key = new Element("Key");
			Element keyElement = createXML(keyObject);
			key.addContent(keyElement);
			item.addContent(key);
			Element value = new Element("value");
			Element valueElement = createXML(valueObject);
			if (valueElement != null)
				value.addContent(valueElement);
			item.addContent(value);
			
			element.addContent(item);
		}
		return element;
	}
	
	private Element createPrimitive(Object object, PropertyDescriptor pd) throws IllegalAccessException, InvocationTargetException {
		Element element = new Element(getClassName(pd));
		element.setAttribute("name", pd.getName());
		element.setAttribute("type", pd.getPropertyType().getName());
		// The boxed value's toString() is stored, e.g. "42" for an int or "true" for a boolean.
		element.setAttribute("value", pd.getReadMethod().invoke(object, null).toString());
		return element;
	}
	
	private boolean isPrimitiveObject(PropertyDescriptor pd) {
		return isPrimitiveObject(pd.getPropertyType().getName());
	}
	
	private boolean isPrimitiveObject(String className) {
		boolean primitiveObject = false;
		// Both the package test and the suffix test must pass: "java.lang.Integer" and
		// "java.math.BigDecimal" match, "java.math.BigInteger" does not. Matching types are
		// written as a single value attribute instead of being introspected.
		if ((className.startsWith("java.lang.") == true) || (className.equals("java.math.BigDecimal") == true)) {
			if ((className.endsWith(".String") == true) ||
					(className.endsWith(".Integer") == true) ||
					(className.endsWith(".Boolean") == true) ||
					(className.endsWith(".Float") == true) ||
					(className.endsWith(".Double") == true) ||
					(className.endsWith(".Short") == true) ||
					(className.endsWith(".Long") == true) ||
					(className.endsWith(".BigDecimal") == true) ||
					(className.endsWith(".Byte") == true) ||
					(className.endsWith(".Character") == true))
				primitiveObject = true;
		}
		return primitiveObject;
	}
	
	private Element createPrimitiveObject(Object object) throws InvocationTargetException {
		Element element = new Element(getClassName(object));
		element.setAttribute("class", object.getClass().getName());
		// Only String values are encrypted; numbers, booleans and characters are always written as
		// plain toString() text.
		if (encrypt == true) {
			if (object instanceof String) {
				try {
					element.setAttribute("value", jceWrapper.encrypt(object.toString()));
				} catch (JCEException je) {
					logger.severe("exception encrypting with: " + jceWrapper);
					throw new InvocationTargetException(je, "exception encrypting with: " + jceWrapper);
				}
			} else
				element.setAttribute("value", object.toString());
		} else
			element.setAttribute("value", object.toString());
		return element;
	}
	
	private Element createPrimitiveObject(Object object, PropertyDescriptor pd) throws InvocationTargetException {
		Element element = new Element(getClassName(object));
		element.setAttribute("name", pd.getName());
		element.setAttribute("class", object.getClass().getName());
		if (encrypt == true) {
			if (object instanceof String) {
				try {
					element.setAttribute("value", jceWrapper.encrypt(object.toString()));
				} catch (JCEException je) {
					logger.severe("exception encrypting with: " + jceWrapper);
					throw new InvocationTargetException(je, "exception encrypting with: " + jceWrapper);
				}
			} else
				element.setAttribute("value", object.toString());
		} else
			element.setAttribute("value", object.toString());
		return element;
	}
	
	/**
	 * Root elements are named after the simple class name of the object and only carry
	 * a class name attribute
	 */
	private Element createRootElement(Object object) {
		Element element = new Element(getClassName(object));
		element.setAttribute("class", object.getClass().getName());
		return element;
	}
	
	private String getClassName(PropertyDescriptor pd) {
		String className = null;
		// Unlike getClassName(Object), only '.' separates here. Primitive types have none, so an
		// int property becomes an element named "int".
		String type = pd.getPropertyType().getName();
		int index = type.lastIndexOf(".");
		if (index > 0)
			className = type.substring(index + 1);
		else
			className = type;
		return className;
	}
	
	private String getClassName(Object object) {
		String className = object.getClass().getName();
		// Cuts at the last '.' or '$', so nested classes lose their outer name too:
		// "com.x.Outer$Inner" gives "Inner". A class in the default package keeps its full name.
		int index = Math.max(className.lastIndexOf("."), className.lastIndexOf("$"));
		if (index > 0)
			className = className.substring(index + 1);
		return className;
	}
	
	/**
	 * Looks for a declared field with the property's name, starting at the runtime class and
	 * walking up to Object; the nearest declaration decides. A property with no backing field
	 * counts as non-transient, and with trans true nothing is ever transient.
	 */
	private boolean isTransient(Object object, PropertyDescriptor pd) {
		boolean found = false;
		boolean transint = false;
		Class clazz = object.getClass();
		if (trans)
			transint = false;
		else {
			while ((clazz.getName().equals("java.lang.Object") == false) && (found == false)) {
				try {
					Field field = clazz.getDeclaredField(pd.getName());
					found = true;
					transint = Modifier.isTransient(field.getModifiers());
				} catch (NoSuchFieldException ne) {
					clazz = clazz.getSuperclass();
				}
			}
		}
		return transint;
	}
	
	private boolean isTransient(Object object) {
		boolean transint = false;
		if (trans)
			transint = false;
		else {
			int modifier = object.getClass().getModifiers();
			transint = Modifier.isTransient(modifier);
		}
		return transint;
	}
	
	private Element createArrayElement(Object object, PropertyDescriptor pd) throws IllegalAccessException, InvocationTargetException {
		Element element = new Element("Array");
		element.setAttribute("name", pd.getName());
		element.setAttribute("class", "java.lang.String");
		// the array values are read but not written to the element
		pd.getReadMethod().invoke(object, null);
		return element;
	}
	
	private Element createArrayElement(Object obj) {
		Element element = new Element("Array");
		element.setAttribute("type", obj.getClass().getName());
		element.setAttribute("class", "java.lang.String");
		return element;
	}
	
	private boolean isArray(PropertyDescriptor pd) {
		return pd.getPropertyType().isArray();
	}
	
	private boolean isArray(Object object) {
		return object.getClass().isArray();
	}
}
