/*
 * Copies values between bean-style function objects and JCo parameter lists in both directions,
 * using JavaBeans property descriptors looked up by each element's EIS name. On the outbound side,
 * setFunction reads each readable property of an AbstractFunction and sends it by its JCo type to
 * setTable, setStructure or setValue, which writes scalars into a JCO.Record. On the inbound side,
 * setImportValue and setExportValue walk the JCo fields by index and write them into the function
 * through setters, building nested objects with setStructureValue or setTableValue. Subclasses
 * supply the class name and logger used on error paths.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.builder.AbstractField;
import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.sap.mw.jco.JCO;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Holds protected helpers shared by concrete translators; the constructor is protected, so
 * instances only come from subclasses.
 */
public abstract class BaseEISClassRecordTransaltor implements RecordTranslator{
	/**
	 * Class name reported in logger.throwing calls; it is not used to load any class.
	 */
	protected String class_name  = null;
	/**
	 * Every error path and several trace calls use this logger, so it must be non-null.
	 */
	protected Logger logger      = null;
	
	protected BaseEISClassRecordTransaltor(String class_name, Logger logger) {
		this.class_name = class_name;
		this.logger = logger;
	}
	
	/**
	 * Reads every property listed by aFunction.getElements() and writes it into JCo, sending
	 * tables to tableParams and structures and scalars to params; the function argument is not
	 * read here. Properties without a getter or whose getter returns null are skipped, leaving
	 * that JCo field as it was. An element with no descriptor aborts the call with
	 * "invalid_attribute", possibly after earlier elements were already written. Reflection
	 * exceptions propagate unwrapped, unlike in setStructure and setTable, which wrap them.
	 */
	protected void setFunction(JCO.Function function, AbstractFunction aFunction, JCO.ParameterList params, JCO.ParameterList tableParams) throws SecurityException, IllegalArgumentException, IntrospectionException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, EISException, InstantiationException {
		// Get property descriptor map
		Map funcPdMap = EISClassRecordTranslatorUtility.getPropertyDescriptorMap(aFunction, AbstractFunction.class);
		// Get function field attribute metadata from AbstractFunction derived class
		ElementMetaData[] attributes = aFunction.getElements();
		// Iterate over the attributes
		for(int i=0; i<attributes.length; i++) {
			ElementMetaData attrib = attributes[i];
			// The EIS name is the lookup key, so each element's EIS name must be a key of the map
			// built for the function's class.
			PropertyDescriptor pd = (PropertyDescriptor) funcPdMap.get(attrib.getEISName());
			if(pd == null) {
				logger.info("Attribute:"+attrib.getEISName());
				EISException ee = new EISException("invalid_attribute");
				logger.throwing(class_name, "toNative()", ee);
				throw ee;
			}
			// Make sure that this is a readable attribute
			if(pd.getReadMethod() != null) {
				// Passing null as the argument array invokes the no-argument getter.
				Object value = pd.getReadMethod().invoke(aFunction, null);
				// Example: an element of type JCO.TYPE_TABLE has its value cast to Collection and
				// goes to setTable with tableParams; a value of another runtime type fails with
				// ClassCastException.
				if(value != null) {
					// 99 = table, 17 = structure
					if(attrib.getEISType() == JCO.TYPE_TABLE)
					    setTable(tableParams, attrib, (Collection)value);
					else if(attrib.getEISType() == JCO.TYPE_STRUCTURE)
					    setStructure(params, attrib, (AbstractField)value);
					else
			    	    setValue(params, attrib.getEISType(), attrib.getEISName(), value);
				}
			}
		}
	}

	/**
	 * Copies the readable, non-null properties of field into the JCo structure named
	 * attrib.getEISName() inside param. Descriptors come from the class named by
	 * attrib.getClassName(), not from field's runtime class, while the element list comes from
	 * field.getElements(). Checked reflection failures other than InstantiationException are
	 * wrapped in an EISException with the cause linked.
	 */
	protected void setStructure(JCO.ParameterList param, ElementMetaData attrib, AbstractField field) throws EISException, InstantiationException {
		try {			
			// Get structure
			JCO.Structure structure = param.getStructure(attrib.getEISName());
			// A missing structure is rejected before any property is read.
			if(structure == null) {
				EISException ee = new EISException("invalid_structure");
				logger.warning("invalid_structure:"+attrib.getEISName());
				logger.throwing(class_name, "setStructure(,,)", ee);
				throw ee;
			}
			// Get property descriptor map
			Map fieldPdMap = EISClassRecordTranslatorUtility.getPropertyDescriptorMap(attrib.getClassName(), AbstractField.class);
			// Get field metadata from AbstractField derived class
			ElementMetaData[] attributes = field.getElements();
			// Iterate over the attributes
			for(int i=0; i<attributes.length; i++) {
				ElementMetaData fieldAttrib = attributes[i];
				PropertyDescriptor pd = (PropertyDescriptor) fieldPdMap.get(fieldAttrib.getEISName());
				// Every element the field reports must map to a property of the metadata class;
				// otherwise the structure is left partly filled and the call fails.
				if(pd == null) {
					logger.info("Attribute:"+attrib.getEISName()+", Structure:"+structure.getName());
					EISException ee = new EISException("invalid_attribute");
					logger.throwing(class_name, "toNative()", ee);
					throw ee;
				}
				// Make sure that this is a readable attribute
				if(pd.getReadMethod() != null) {
					Object value = pd.getReadMethod().invoke(field, null);
					if(value != null) {
				    	// Only scalar type codes are written; a nested table or structure element
				    	// reaches setValue's default branch and is not written.
				    	setValue(structure, fieldAttrib.getEISType(), fieldAttrib.getEISName(), value);
					}
				}
			}
		} catch (ClassNotFoundException ce) {
			// Each catch turns the reflection error into an EISException with its own message key
			// and links the original exception.
			EISException ee = new EISException("class_not_found");
			ee.setLinkedException(ce);
			logger.throwing(class_name, "setStructure(,,)", ce);
			throw ee;
		} catch (IntrospectionException ie) {
			EISException ee = new EISException("interospection_found");
			ee.setLinkedException(ie);
			logger.throwing(class_name, "setStructure(,,)", ie);
			throw ee;
		} catch (IllegalArgumentException ie) {
			EISException ee = new EISException("illegal_arugment");
			ee.setLinkedException(ie);
			logger.throwing(class_name, "setStructure(,,)", ie);
			throw ee;
		} catch (IllegalAccessException ie) {
			EISException ee = new EISException("illegal_access");
			ee.setLinkedException(ie);
			logger.throwing(class_name, "setStructure(,,)", ie);
			throw ee;
		} catch (InvocationTargetException ie) {
			EISException ee = new EISException("invocation_target");
			ee.setLinkedException(ie);
			logger.throwing(class_name, "setStructure(,,)", ie);
			throw ee;
		} catch(SecurityException se) {
			EISException ee = new EISException("security_exception");
			ee.setLinkedException(se);
			logger.throwing(class_name, "toRecord()", se);
			throw ee;
		} catch(NoSuchMethodException ne) {
			EISException ee = new EISException("no_such_method");
			ee.setLinkedException(ne);
			logger.throwing(class_name, "toRecord()", ne);
			throw ee;			
		} 
	}
	
	/**
	 * Appends one table row for each element of collection that has at least one non-null readable
	 * property, then fills that row's non-null values through setValue. If param has no table with
	 * the EIS name, nothing is written and no error is raised. Collection elements must be
	 * AbstractField instances, and descriptors come from the metadata class name.
	 */
	protected void setTable(JCO.ParameterList param, ElementMetaData attrib, Collection collection) throws EISException, InstantiationException {
		// Get table
		JCO.Table table = param.getTable(attrib.getEISName());
		try {
			if(table != null) {
				// An empty collection raises an exception instead of leaving the table empty; this
				// check only runs when the table exists.
				if(collection.size() <= 0) {
					EISException ee = new EISException("invalid_table_name");
					logger.throwing(class_name, "setTable(,,)", ee);
					throw ee;
				}
				// Get property descriptor map
				Map fieldPdMap = EISClassRecordTranslatorUtility.getPropertyDescriptorMap(attrib.getClassName(), AbstractField.class);
				// Iterate over the collection
				Iterator iterator = collection.iterator();
				while(iterator.hasNext()) {
					AbstractField field = (AbstractField) iterator.next();
					// Get field metadata from AbstractField derived class
					ElementMetaData[] fieldAttrib = field.getElements();
					// Check that there actually is a value somewhere in the field object
					boolean hasValues  = false;
					// This first pass only decides whether the row is added and stops at the first
					// non-null value. Example: a row object whose three getters all return null
					// adds no row, while one where only the second getter returns a value adds a
					// row.
					for(int i=0; i<fieldAttrib.length; i++) {
						// Each element name must resolve to a descriptor; an unmatched name leaves
						// pd null, and the resulting NullPointerException is not among the
						// exceptions wrapped below.
						PropertyDescriptor pd = (PropertyDescriptor) fieldPdMap.get(fieldAttrib[i].getEISName());
						if(pd.getReadMethod() != null) {
							Object value = pd.getReadMethod().invoke(field, null);
							if(value != null) {
								hasValues = true;
								break;
							}
						}
					}
					// appendRow moves the table cursor to the new row, so the setValue calls below
					// write into that row.
					if(hasValues) {
						// Create row
						table.appendRow();
						// Iterate over the attributes
						for(int i=0; i<fieldAttrib.length; i++) {
							PropertyDescriptor pd = (PropertyDescriptor) fieldPdMap.get(fieldAttrib[i].getEISName());
							// Make sure that this is a readable attribute
							if(pd.getReadMethod() != null) {
								Object value = pd.getReadMethod().invoke(field, null);
								if(value != null) {
						    	    // setValue on a JCO.Table writes the field of the current row.
						    	    setValue(table, fieldAttrib[i].getEISType(), fieldAttrib[i].getEISName(), value);
								}
							}
						}
					}
				}
			}
		} catch (ClassNotFoundException ce) {
			EISException ee = new EISException("class_not_found");
			ee.setLinkedException(ce);
			logger.throwing(class_name, "setTable(,,)", ce);
			throw ee;
		} catch (IntrospectionException ie) {
			EISException ee = new EISException("interospection_found");
			ee.setLinkedException(ie);
			logger.throwing(class_name, "setTable(,,)", ie);
			throw ee;
		} catch (IllegalArgumentException ie) {
			EISException ee = new EISException("illegal_arugment");
			ee.setLinkedException(ie);
			logger.throwing(class_name, "setTable(,,)", ie);
			throw ee;
		} catch (IllegalAccessException ie) {
			EISException ee = new EISException("illegal_access");
			ee.setLinkedException(ie);
			logger.throwing(class_name, "setTable(,,)", ie);
			throw ee;
		}  catch (InvocationTargetException ie) {
			EISException ee = new EISException("invocation_target");
			ee.setLinkedException(ie);
			logger.throwing(class_name, "setTable(,,)", ie);
			throw ee;
		} catch(SecurityException se) {
			EISException ee = new EISException("security_exception");
			ee.setLinkedException(se);
			logger.throwing(class_name, "toRecord()", se);
			throw ee;
		} catch(NoSuchMethodException ne) {
			EISException ee = new EISException("no_such_method");
			ee.setLinkedException(ne);
			logger.throwing(class_name, "toRecord()", ne);
			throw ee;			
		}  
	}

	
	/**
	 * Copies each JCo import field into the function through its setter, in field order. Structure
	 * fields become new objects via setStructureValue, using the class name from attribMap under
	 * the field name; other import fields are passed as the raw value from getValue. Every field
	 * needs a descriptor with a setter, or the call fails with an EISException after earlier
	 * fields were already set.
	 */
	protected void setImportValue(AbstractFunction function, JCO.ParameterList importParams, Map attribMap, Map pdMap) throws EISException, SecurityException, IllegalArgumentException, InstantiationException, IntrospectionException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		for(int i=0; i<importParams.getFieldCount(); 	i++) {
			PropertyDescriptor pd = (PropertyDescriptor) pdMap.get(importParams.getName(i));
			if(pd != null) {
				if(pd.getWriteMethod() != null) {
					logger.finest(importParams.getName(i)+":"+importParams.getType(i));
					// The structure test comes before the import flag, so a structure field always
					// takes the structure branch.
					if(importParams.isStructure(i) == true) {
						JCO.Structure structure = importParams.getStructure(i);
						// attribMap must hold an ElementMetaData for each structure field name; a
						// missing entry gives a NullPointerException here.
						ElementMetaData mData = (ElementMetaData) attribMap.get(importParams.getName(i));
						setStructureValue(function, pd, structure, mData.getClassName());
					} else if(importParams.isImport(i)) {
						pd.getWriteMethod().invoke(function, new Object[] {importParams.getValue(i)});
					} else {
						EISException ee = new EISException("invalid_param_in_import_param");
						logger.throwing(class_name, "toRecord()", ee);
						throw ee;
					}
				} else {
					EISException ee = new EISException("no_writemethod_for_import_param");
					logger.throwing(class_name, "toRecord", ee);
					throw ee;
				}
			} else {
				logger.info("Attribute:"+importParams.getName(i));
				EISException ee = new EISException("invalid_attribute");
				logger.throwing(class_name, "toNative()", ee);
				throw ee;
			}
		}
	}

	/**
	 * Mirrors setImportValue for the export list, testing isExport instead of isImport and using
	 * export-specific error keys.
	 */
	protected void setExportValue(AbstractFunction function, JCO.ParameterList exportParams, Map attribMap, Map pdMap) throws EISException, SecurityException, IllegalArgumentException, InstantiationException, IntrospectionException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		for(int i=0; i<exportParams.getFieldCount(); 	i++) {
			PropertyDescriptor pd = (PropertyDescriptor) pdMap.get(exportParams.getName(i));
			if(pd != null) {
				if(pd.getWriteMethod() != null) {
					logger.finest(exportParams.getName(i)+":"+exportParams.getType(i));
					if(exportParams.isStructure(i) == true) {
						JCO.Structure structure = exportParams.getStructure(i);
						ElementMetaData mData = (ElementMetaData) attribMap.get(exportParams.getName(i));
						setStructureValue(function, pd, structure, mData.getClassName());
					} else if(exportParams.isExport(i)) {
						pd.getWriteMethod().invoke(function, new Object[] {exportParams.getValue(i)});
					} else {
						EISException ee = new EISException("invalid_param_in_export_param");
						logger.throwing(class_name, "toRecord()", ee);
						throw ee;
					}
				} else {
					EISException ee = new EISException("no_writemethod_for_export_param");
					logger.throwing(class_name, "toRecord", ee);
					throw ee;
				}
			} else {
				logger.info("Attribute:"+exportParams.getName(i));
				EISException ee = new EISException("invalid_attribute");
				logger.throwing(class_name, "toNative()", ee);
				throw ee;
			}
		}
	}

	
	/**
	 * Builds a new instance of className through its public no-argument constructor, copies each
	 * non-null field of structure into it by setter, then passes it to the function through pd's
	 * setter. Every structure field name must have a descriptor in that class. pd must have a
	 * write method; the callers in this class check that before calling.
	 */
	protected void setStructureValue(AbstractFunction function, PropertyDescriptor pd, JCO.Structure structure, String className) throws InstantiationException, EISException, SecurityException, IllegalArgumentException, IntrospectionException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		// Create instance of the structure class
		AbstractField structField = (AbstractField) Class.forName(className).newInstance();
		// Get structure property descriptor map
		Map structPdMap = EISClassRecordTranslatorUtility.getPropertyDescriptorMap(className, AbstractField.class);
		for(int i=0; i<structure.getFieldCount(); i++) {
			PropertyDescriptor fieldPd = (PropertyDescriptor) structPdMap.get(structure.getName(i));
			if(fieldPd == null) {
				EISException ee = new EISException("invalid_structure_member");
				logger.throwing(class_name, "setStructureValue(,,,)", ee);
				throw ee;
			}
			// Read-only properties are skipped without error, unlike a missing property, which
			// fails.
			if(fieldPd.getWriteMethod() != null) {
				Object value = structure.getValue(i);
				if(value != null) {
				    fieldPd.getWriteMethod().invoke(structField, new Object[] {value});
				}
			}
		}
		pd.getWriteMethod().invoke(function, new Object[] {structField});
	}

	/**
	 * Turns each table row, in row order, into a new instance of className and passes the
	 * resulting LinkedList to the function through pd's setter. With zero rows resultList stays
	 * null, so the setter receives null rather than an empty list. Example: a table with 2 rows
	 * and 3 fields builds 2 row objects, each receiving up to 3 setter calls.
	 */
	protected void setTableValue(AbstractFunction function, PropertyDescriptor pd, JCO.Table table, String className) throws InstantiationException, EISException, SecurityException, IllegalArgumentException, IntrospectionException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		// Table collection
		Collection resultList = null;
		// Get structure property descriptor map
		Map structPdMap = EISClassRecordTranslatorUtility.getPropertyDescriptorMap(className, AbstractField.class);
		// Check that table has rows in it
		if(table.getNumRows()> 0)
			resultList = new LinkedList();
	
		// Values come from the table's current row and nextRow is called at the end of each pass,
		// so the loop relies on the cursor starting at the first row.
		for(int i=0; i<table.getNumRows(); i++) {
		    // Create instance of the table row class
		    AbstractField rowObject = (AbstractField) Class.forName(className).newInstance();
			for(int j=0; j<table.getFieldCount(); j++) {
				PropertyDescriptor fieldPd = (PropertyDescriptor) structPdMap.get(table.getName(j));
				if(fieldPd == null) {
					EISException ee = new EISException("invalid_table_member");
					logger.throwing(class_name, "setTableValue(,,,)", ee);
					throw ee;
				}
				if(fieldPd.getWriteMethod()	!= null) {
					// getValue(j) reads column j of the current row.
					Object value = table.getValue(j);
					if(value!= null) {
					    fieldPd.getWriteMethod().invoke(rowObject, new Object[] {value});
					}
				}
			}
			resultList.add(rowObject);
			table.nextRow();
		}
		pd.getWriteMethod().invoke(function, new Object[] {resultList});
	}

	/**
	 * Writes obj into the named field of record using the JCo setter that matches paramType.
	 * Character, packed decimal, date, time, numeric-text, string and byte types pass the object
	 * unchanged, while FLOAT and the integer types unbox it first. Any other type code, including
	 * table and structure, writes nothing.
	 */
	protected void setValue(JCO.Record record, int paramType, String name, Object obj) throws EISException {
		logger.entering(class_name, "setValue", new Object[] {record.getName(), new Integer(paramType), name, obj});
		// paramType is a JCO field type code; unhandled codes are ignored
		switch(paramType) {
			case JCO.TYPE_CHAR:
			case JCO.TYPE_DATE:
			case JCO.TYPE_BCD:
			case JCO.TYPE_TIME:
			case JCO.TYPE_NUM:
			case JCO.TYPE_STRING:
			    record.setValue(obj, name);
			    break;
			case JCO.TYPE_BYTE:
			case JCO.TYPE_XSTRING:
			    record.setValue(obj, name);
			    break;
			// obj must be a Double; any other type throws ClassCastException, which the
			// NumberFormatException catch does not intercept.
			case JCO.TYPE_FLOAT:
			    try {
			        record.setValue(((Double)obj).doubleValue(), name);
			    } catch(NumberFormatException ne) {
					EISException ee = new EISException("number_format_exception");
					logger.throwing(class_name, "setValue(,,)", ne);
					throw ee;
			    }
				break;
			// All three integer widths go through the int setter, so obj must be an Integer even
			// for INT1 and INT2.
			case JCO.TYPE_INT:
			case JCO.TYPE_INT2:
			case JCO.TYPE_INT1:
			    try {
				    record.setValue(((Integer)obj).intValue(), name);
			    } catch(NumberFormatException ne) {
					EISException ee = new EISException("number_format_exception");
					logger.throwing(class_name, "setValue(,,)", ne);
					throw ee;
			    }
			    break;
		    default:
			    break;
		}		
	}

}
