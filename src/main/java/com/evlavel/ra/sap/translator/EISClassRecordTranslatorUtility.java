package com.evlavel.ra.sap.translator;

import com.evlavel.builder.ElementMetaData;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>This class provides utility methods for the 
 * Library Resource Adapter Reflection Interface Layer.</p> 
 *
 */
public class EISClassRecordTranslatorUtility { 
  
  /**
   * <p>Returns the <code>Map</code> of the EIS Names to the 
   * <code>PropertyDescriptor</code> for the <code>ElementMetaData</code> 
   * attributes of the Artifact subclass.</p>
   * 
   * <p>This is needed since the order of the <code>JCO.ParameterList</code>
   * and it underlying <code>JCO.FieldIterator</code> does not always preserve the
   * order that the fields are added in the <code>JCO.Table</code>.  Therefore
   * the <code>AbstractFunction</code> field order may be differrent from
   * an <code>JCO.ParameterList</code> field order.</p>  
   * 
   * <p>This method will return a <code>Map</code> of the EIS Names to a 
   * <code>PropertyDescriptor</code> in the same order as the underlying 
   * <code>JCO.ParameterList</code>.</p>
   * 
   * @param bean       - the bean instance providing <code>getElements()</code>
   * @param stopClass  - the class without setters, in this case Artifact 
   * @return Map
   *         SortedMap(String EISName, PropertyDescriptor)
   * @throws            IllegalArgumentException
   *                    IntrospectionException
   *                    NoSuchMethodException
   *                    IllegalAccessException
   *                    InvocationTargetException
   *                    SecurityException
   */
  public static Map getPropertyDescriptorMap(Object bean, Class stopClass)
  	throws SecurityException, NoSuchMethodException, IntrospectionException, IllegalArgumentException,
  		   IllegalAccessException, InvocationTargetException
  {
	  // The TreeMap keeps EIS names in ascending string order whatever order the properties come
	  // in. If two properties share an EIS name, the later descriptor replaces the earlier.
	  BeanInfo beanInfo;
	  PropertyDescriptor[] pds;
	  ElementMetaData[] eMetaData = null;
	  Map pdMap = new TreeMap();
	  Object elementObj = null;
  
    //Get the Bean Info, use the stop class as the last class to include  

    beanInfo = Introspector.getBeanInfo(bean.getClass(), stopClass);
    
    // invoke the getElements() method on the bean
    
    Method method = bean.getClass().getMethod("getElements", null);
    
    // the result is read as an array of ElementMetaData
    
    elementObj =  method.invoke(bean, null);
    
    // Put them into a Map with the EIS name
    
    if ( elementObj != null )
    {
       
  	  	// getElements must return an array, or Array.getLength throws IllegalArgumentException.
  	  	// Each entry must be an ElementMetaData.
  	  	int length = Array.getLength(elementObj);
        eMetaData = new ElementMetaData[length];
        // This maps property name to EIS name. If two elements share a property name, the last one
        // wins.
        Map eMap = new TreeMap();
        
        for ( int i = 0; i < length; i++ ){
        	
      	  eMetaData[i] = (ElementMetaData) Array.get(elementObj, i);
      	  eMap.put( eMetaData[i].getName(), eMetaData[i].getEISName() );
         
        }        
     		     
        // Introspection stops at stopClass, which must be a superclass of the bean's class. Its
        // own properties and those above it are excluded.
        pds = beanInfo.getPropertyDescriptors();
        
        // Find the EIS name for each PropertyDescriptor, then add
        // the name and PropertyDescriptor to the map (a property
        // without ElementMetaData has no EIS name and is left out)
        
        for (int i = 0; i < pds.length; ++i) {
           
          String eisName = (String) eMap.get(pds[i].getName());
          // For example, an element named "orderId" with EIS name "ORDER_ID" gives the entry
          // "ORDER_ID" → the orderId descriptor. If getElements returns null, the map stays empty.
          if ( eisName != null ) pdMap.put(eisName,pds[i]);
  
        }
    }
      
	return pdMap;
  
  }
 

/**
   * <p>Returns the <code>Map</code> of the EIS Names to the 
   * <code>PropertyDescriptor</code> for the <code>ElementMetaData</code> 
   * attributes of the Artifact subclass.</p>
   * 
   * <p>This is needed since the order of the <code>JCO.Table</code>
   * and it underlying <code>JCO.FieldIterator</code> does not always preserve the
   * order that the fields are added in the <code>JCO.Table</code>.  Therefore
   * the <code>AbstractFunction</code> field order may be differrent from
   * an <code>JCO.Table</code> field order.</p>  
   * 
   * <p>This method will return a <code>Map</code> of the EIS Names of the
   * <code>ElementMetaData</code> to a  
   * <code>PropertyDescriptor</code> in the same order as the underlying 
   * <code>JCO.Table</code>.</p>
   * 
   * @param beanClass  - the fully qualified name of the class
   * @param stopClass  - the class without setters, in this case Artifact 
   * @return Map
   *         SortedMap(String EISName, PropertyDescriptor)
   * @throws            SecurityException,
   *                    NoSuchMethodException, 
   *                    IllegalArgumentException,
   *                    IntrospectionException,
   *                    IllegalAccessException,
   *                    InvocationTargetException,
   *                    InstantiationException,
   *                    ClassNotFoundException
   */
  public static Map getPropertyDescriptorMap(String beanClass, Class stopClass)
  	throws SecurityException, IllegalArgumentException, 
  					IntrospectionException, NoSuchMethodException,
  					IllegalAccessException, InvocationTargetException,
  					InstantiationException, ClassNotFoundException
  {
	  
	  // An instance is needed because getElements is called on the object, not the class. The
	  // class needs an accessible no-argument constructor.
	  return getPropertyDescriptorMap(Class.forName(beanClass).newInstance(), stopClass);
	
  }  
    
  /**
   * <p>Returns a <code>Map</code> of the EIS Field Name value to the corresponding
   * <code>ElementMetaData</code> instance from the <code>ElementMetaData[]</code>.</p> 
   * 
   * @param elementArray  - the <code>ElementMetaData[]</code> from an Artifact
   * @return Map - TreeMap(String EISName, ElementMetaData)
   */
  public static Map getElementMetaDataMap( ElementMetaData[] elementArray ) {

    // The map is keyed by EIS name, so a duplicate EIS name keeps only the last element. A null
    // array gives an empty map.
    Map mDataMap = new TreeMap();

	 // Save the ElementMetaData from the function in a map, to search for
    // the EIS field name, as we search the fields in a JCO.Field
	 
    if ( elementArray != null ) {

	   for ( int i = 0; i < elementArray.length; i++ ) {

         mDataMap.put( elementArray[i].getEISName(), elementArray[i] );
      }
	 }

    return mDataMap;
  }
  
}
