/*
 * Reads and writes the JavaBean properties of a wrapped object through reflection.
 * getFieldValueMap and getFieldTypeMap lazily run the object's getters, skipping properties
 * inherited from Object, to build maps from property name to current value and to return-type
 * name. getPopulatedObject pushes a name-to-value map into the object's setters, converting each
 * value to the setter's primitive or wrapper type. A map given through setFieldValueMap is the
 * source for getPopulatedObject, and the lazy fill leaves it untouched and builds only the type
 * map.
 */
package com.evlavel.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectFiller implements Serializable {
	
	private Object object = null;
	
	private Logger logger = null;

	private Map fieldValueMap = null;
	
	private Map fieldTypeMap = null;
	
	private static final String CLASS_NAME = "com.evlavel.util.ObjectFiller";
	
	/**
	 * Only sets up the logger; both public constructors call this first.
	 */
	private ObjectFiller() {
		logger = Logger.getLogger(CLASS_NAME);
	}
	
	public ObjectFiller(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		this();
		logger.entering("ObjectFiller", "Constructor", "className:" + className);
		
		// The class needs an accessible no-argument constructor, and the name must be fully
		// qualified.
		object = Class.forName(className).newInstance();
		
		logger.exiting("ObjectFiller", "Constructor");
	}
	
	public ObjectFiller(Object object) {
		this();
		logger.entering("ObjectFiller", "Constructor", object);
		this.object = object;
		logger.exiting("ObjectFiller", "Constructor");
	}
	
	public void setFieldValueMap(Map fieldValueMap) {
		logger.entering("ObjectFiller", "setFieldValueMap", fieldValueMap);
		this.fieldValueMap = fieldValueMap;
		logger.exiting("ObjectFiller", "setFieldValueMap");
	}
	
	public Map getFieldValueMap() {
		if (this.fieldValueMap == null) {
			fillMaps();
		}
		return this.fieldValueMap;
	}
	
	public Map getFieldTypeMap() {
		if (this.fieldTypeMap == null) {
			fillMaps();
		}
		return this.fieldTypeMap;
	}

	private void fillMaps() {
		// a value map set by the caller is kept as it is
		boolean fillValues = this.fieldValueMap == null;
		if (fillValues) {
			this.fieldValueMap = new HashMap();
		}
		
		if (this.fieldTypeMap == null) {
			this.fieldTypeMap = new HashMap();
		}
		
		// This check sits outside the try, so a null object throws NullPointerException to the
		// caller rather than being logged.
		checkObject();
		try {
			// Stopping at Object.class leaves out getClass, so no class entry appears in either
			// map.
			BeanInfo bi = Introspector.getBeanInfo(object.getClass(), Object.class);
			PropertyDescriptor[] pds = bi.getPropertyDescriptors();
			for (int i=0; i<pds.length; i++) {
				Method method = pds[i].getReadMethod();
				try {
					logger.finer("invoking read method: " + method);
					// A property with only a setter has a null read method, so this call throws;
					// the last catch logs it and the property is left out of both maps. Any getter
					// failure skips just that one property.
					Object value = method.invoke(this.object, null);
					
					// For example, a getter returning int gives int, and one returning String
					// gives java.lang.String.
					String type = method.getReturnType().getName();
					
					logger.fine(
							"name: " + pds[i].getName() +
							" value:" + value +
							" type:" + type);
					
					if (fillValues) {
						this.fieldValueMap.put(pds[i].getName(), value);
					}
					this.fieldTypeMap.put(pds[i].getName(), type);
				} catch (IllegalAccessException ex) {
					logger.warning("IllegalAccessException invoking method: " + method + " on object: " + object);
					
					logger.log(Level.FINER, ex.getMessage(), ex);
				} catch (InvocationTargetException ex) {
					logger.warning("InvocationTargetException invoking method: " + method + " on object: " + object);
					
					logger.log(Level.FINER, ex.getMessage(), ex);
				} catch (Exception ex) {
					logger.warning("Exception invoking method: " + method + " on object: " + object);
					
					logger.log(Level.FINER, ex.getMessage(), ex);
				}
			}

		} catch (Exception ex) {
			// An introspection failure is logged and swallowed, so any map created above stays
			// empty.
			logger.severe("Could not load class: '" + this.object.getClass().getName() + "'");
			ex.printStackTrace();
		} catch (NoClassDefFoundError err) {
			logger.severe("Could not load class: '" + this.object.getClass().getName()
					+ "' A class on which it depends was not found: '" + err.getMessage() + "'");
			err.printStackTrace();
		}
	}
	
	private void fillFields() throws InvalidPropertyException {
		
		logger.finer("filling object: " + this.object 
				+ "\nwith fieldValueMap: " + this.fieldValueMap);
		
		if (this.fieldValueMap == null) {
			logger.finest("fieldValueMap is null, nothing to do");
			return;
		}
		try {
			checkObject();
			
			BeanInfo bean = Introspector.getBeanInfo(object.getClass(), Object.class); 
			PropertyDescriptor[] pds = bean.getPropertyDescriptors();
			
			Map pdsMap = new HashMap();
			for (int i=0; i<pds.length; i++) {
				pdsMap.put(pds[i].getName(), pds[i]);
			}
			logger.finer("pdsMap: " + pdsMap);
			
			Iterator iterator = fieldValueMap.keySet().iterator();
			while (iterator.hasNext()) {
				String fieldName = (String)iterator.next();
				Object value = fieldValueMap.get(fieldName);
				
				// Null and empty-string values are skipped, so a setter is never called to clear a
				// property.
				if ((value == null) || (value.equals(""))) {
					logger.finer("skipping setting null or empty string value for field: " + fieldName);
					continue;
				}
				
				PropertyDescriptor pd = (PropertyDescriptor)pdsMap.get(fieldName);
				if (pd == null) {
					// Retries with the first letter lowered, so a key FirstName matches property
					// firstName.
					String decapitalizedName = fieldName.substring(0,1).toLowerCase() + fieldName.substring(1);
					pd = (PropertyDescriptor)pdsMap.get(decapitalizedName);
					if (pd != null) {
						logger.warning("could not file property: " + fieldName + " but found: " + decapitalizedName);
					}
				}
				if (pd != null && pd.getWriteMethod() != null) {
					// Check which type of object is expected, and construct that object
					Object attributeObject = null;
					String type = pd.getPropertyType().getName();
					
					logger.finer("object type: " + type);
					
					if (type.equals("String") || type.equals("java.lang.String")) {
						pd.getWriteMethod().invoke(object, value);
						
					} else if (type.equals("int") || type.equals("Integer") || type.equals("java.lang.Integer")) {
						// Each conversion goes through the value's string form, e.g. Integer 7 or
						// "7" both give 7; text that does not parse throws NumberFormatException,
						// which is not caught here and reaches the caller.
						attributeObject = new Integer("" + value);
					} else if (type.equals("boolean") || type.equals("Boolean") || type.equals("java.lang.Boolean")) {
						// Only "true", in any letter case, gives true; any other text, such as
						// "yes", gives false.
						attributeObject = new Boolean("" + value);
					} else if (type.equals("float") || type.equals("Float") || type.equals("java.lang.Float")) {
						attributeObject = new Float("" + value);
					} else if (type.equals("double") || type.equals("Double") || type.equals("java.lang.Double")) {
						attributeObject = new Double("" + value);
					} else if (type.equals("short") || type.equals("Short") || type.equals("java.lang.Short")) {
						attributeObject = new Short("" + value);
					} else if (type.equals("long") || type.equals("Long") || type.equals("java.lang.Long")) {
						attributeObject = new Long("" + value);
					} else if (type.equals("byte") || type.equals("Byte") || type.equals("java.lang.Byte")) {
						attributeObject = new Byte("" + value);
					} else if (type.equals("char") || type.equals("Character") || type.equals("java.lang.Character")) {
						if (value != null) {
							// Takes only the first character, so "abc" sets 'a'.
							attributeObject = new Character(("" + value).charAt(0));
						}
					}
					// Types outside the list above leave attributeObject null; then only an array
					// value is passed on, and any other value is left unset.
					if (attributeObject != null) {
						Object[] objArray = {attributeObject};
						pd.getWriteMethod().invoke(object, objArray);
					} else {
						if (value.getClass().isArray()) {
							Object[] objs = (Object[])value;
							// Wrapping the array stops invoke from spreading its elements as
							// separate arguments, so the setter receives the array itself.
							Object[] objArray = {objs};
							pd.getWriteMethod().invoke(object, objArray);
						}
					}
				} else {
					String cname = null;
					if (object != null) {
						cname = object.getClass().getName();
					}
					if (pd == null) {
						logger.warning("no property descriptor found for field: " + fieldName + " in class: " + cname);
					} else if (pd.getWriteMethod() == null) {
						logger.warning("no write method found for field: " + fieldName + " in class: " + cname);
					}
				}
			} // while list of attributes in fieldValueMap
			
		} catch (IntrospectionException ie) {
			// Each reflection failure is rethrown as InvalidPropertyException carrying only the
			// message.
			throw new InvalidPropertyException(ie.getMessage());
		} catch (IllegalAccessException ie) {
			throw new InvalidPropertyException(ie.getMessage());
		} catch (InvocationTargetException ie) {
			throw new InvalidPropertyException(ie.getMessage());
		}
	}

	private void checkObject() {
		if (object == null) {
			throw new NullPointerException("Cannot fill null object.");
		}
	}

	/**
	 * Applies the value map on every call and returns the same wrapped instance, now modified, not
	 * a copy.
	 */
	public Object getPopulatedObject() throws InvalidPropertyException {
		fillFields();
		logger.exiting("com.evlavel.util.ObjectFiller", "getPopulatedObject", this.object);
		return this.object;
	}
	
}
