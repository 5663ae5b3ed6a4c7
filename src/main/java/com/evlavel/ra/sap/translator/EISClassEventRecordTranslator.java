package com.evlavel.ra.sap.translator;

import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.CciEISClassRecord;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.sap.mw.jco.JCO;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.cci.Record;

/**
 * <p>An extended <code>RecordTranslator</code>s to translate records during responses 
 * from non-synchronous calls to the EIS.</p>
 * 
 * <p>This translator will extract values from an <code>JCO.Function</code> instance, during
 * a response from the EIS, and create an instance of <code>AbstractFunction</code> subclass.
 * During interaction with the EIS, the <code>toRecord()</code> method will first
 * create a new instance of a <code>AbstractFunction</code> subclass and then assign
 * values from a <code>JCO.ParameterList</code> using reflection.</p> 
 * 
 * <p>The values for a function are stored in an instance of <code>JCO.ParameterList</code>.
 * For each simple value in an <code>JCO.ParameterList</code> instance, the method
 * of a <code>AbstractFunction</code> subclass is used to find a matching simple
 * value. (This is done by matching <code>ElementMetaData.getEISName()</code>
 * with a getValue() from an <code>JCO.ParameterList</code>.)</p> 
 * 
 * <p>For each table value in an <code>JCO.ParameterList</code> instance, the method
 * of a <code>AbstractFunction</code> subclass that represents a array is used to
 * find a matching table. (This is done by matching <code>ElementMetaData.getEISName()</code>
 * with  <code>JCO.ParameterList.getValue()[i].getField()</code>.</p> 
 * 
 * <p>For a table value in an <code>JCO.ParameterList</code> instance, each row in a table
 * will be loaded into an instance of the subclass.</p> 
 *
 */
public class EISClassEventRecordTranslator extends BaseEISClassRecordTransaltor 
    implements RecordTranslator {
  
  /**
   * The logger and every entering/throwing call use this literal, so it must be kept in step with
   * the class's package and name by hand.
   */
  private static final String CLASS_NAME =
    "com.evlavel.ra.sap.translator.EISClassEventRecordTranslator";
  
  /**
   * Both fields are set only by init(Object[]). toNative and toRecord dereference them, so init
   * has to succeed before either is called.
   */
  private JCO.Function function  	= null;
  private SAPEventInteractionSpec iSpec = null;

  /**
   * Constructs a new EISClassEventRecordTranslator instance. 
   */
  public EISClassEventRecordTranslator() { 
    super( CLASS_NAME, Logger.getLogger( CLASS_NAME ));
  }
  
  /**
   * The single-object form always throws. Callers must pass the function and the interaction spec
   * together through init(Object[]).
   */
  public void init(Object obj) throws EISException {
    throw new EISException("init(Object obj) not supported");
  }

  /**
   * <p>Used for initializing this <code>EISClassEventRecordTranslator</code>.</p>
   * 
   * 
   * @param objs objs[0] - the <code>JCO.Funtion</code> from the EIS, also 
   *             contains the data for this <code>Translator</code>.
   *            objs[1] - the <code>SAPEventInteractionSpec</code>
   *              
   * @throws EISException if <code>objs</code> does not hold exactly two
   *         elements or its components are not of the expected types
   */
  public void init(Object[] objs) throws EISException {

  	// A null objs array fails at objs.length with a NullPointerException rather than an
  	// EISException.
  	logger.entering( CLASS_NAME, "init" );

    // The array must hold exactly two elements. A null element fails the instanceof test and gets
    // the matching type error.
    if ( objs.length == 2 ) {

      if ( objs[0] instanceof JCO.Function ) {
      
        // function is assigned before objs[1] is checked. If objs[1] has the wrong type, init
        // throws but function keeps the new value and iSpec keeps its earlier one.
        function = (JCO.Function)objs[0];

        if ( objs[1] instanceof SAPEventInteractionSpec ) {	
				
          iSpec = (SAPEventInteractionSpec)objs[1];

        } else {

          EISException ee = new EISException( "not_instanceof_SAPEventInteractionSpec" );
          logger.throwing( CLASS_NAME, "init", ee );
          throw ee;

        }
      
      } else {
      
        EISException ee = new EISException( "no_instanceof_JCOFunction" );
        logger.throwing( CLASS_NAME, "init", ee );
        throw ee; 
      }

    } else {
    	
      EISException ee = new EISException( "wrong_no_parameters" );
      logger.throwing( CLASS_NAME, "init", ee );
      throw ee;
    }
  }

  /**
   * <p>Sets the <code>get</code> and <code>set</code> values for a 
   * <code>AbstractFunction</code> subclass with values from a 
   * <code>JCO.Function</code> instance.</p>
   * 
   * <p>For each value in an <code>JCO.ParameterList</code> instance, the method
   * of a <code>AbstractFunction</code> subclass is used to find a matching
   * value. (This is done by matching <code>ElementMetaData.getEISName()</code>
   * with <code>getValue()</code> from a <code>JCO.ParameterList</code>.</p>
   * 
   * <p>For a table value in an <code>JCO.ParameterList</code> instance, each row 
   * in a table will be loaded into an instance of the subclass.</p>
   * 
   *  @param input the Record to be transformed
   *  @return always <code>null</code>
   *  @throws EISException if the input record or its response function is invalid
   */
  public Object toNative(Record input) throws EISException {

  	// The record is checked before the stored function is touched. The populated lists go to
  	// setFunction, and the method's own result is always null.
  	logger.entering( CLASS_NAME, "toNative()" );

  	try {

      if( input == null  ) {

        EISException ee = new EISException( "input_record_null" );
        logger.throwing( CLASS_NAME, "toNative()", ee );
        throw ee;

      } else if ( !(input instanceof CciEISClassRecord) ) {

        EISException ee = new EISException( "not_instanceof_CciEISClassRecord" );
        logger.throwing( CLASS_NAME, "toNative()", ee );
        throw ee;
    	}
			 					
		  // This reads the response function, not the request. In this translator the record
		  // carries the reply that is matched against the function given to init.
		  AbstractFunction responseFunc = ((CciEISClassRecord)input).getResponseFunction();
      logger.finest( "Response:" + responseFunc );

		  if( responseFunc == null ) {
				
        EISException ee = new EISException( "response_function_null" );
        logger.throwing( CLASS_NAME, "toNative()", ee );
        throw ee;
      } 

			// The export and table lists are the reply side of the call. Either may be null and is
			// passed to setFunction as is.
			JCO.ParameterList exportParams = function.getExportParameterList();
			JCO.ParameterList tableParams = function.getTableParameterList();

      setFunction( function, responseFunc, exportParams, tableParams );	
		  						  
  	} catch ( IntrospectionException ie ) {

      // Each reflection failure below is wrapped in an EISException, with the original linked so
      // the cause is not lost.
      EISException ee = new EISException(ie.getMessage());
      ee.setLinkedException(ie);
      logger.throwing( CLASS_NAME, "toNative", ie );
      throw ee;

	  } catch ( IllegalArgumentException ie ) {

      EISException ee = new EISException(ie.getMessage());
      ee.setLinkedException(ie);
      logger.throwing( CLASS_NAME, "toNative", ie );
      throw ee;

  	} catch ( IllegalAccessException ie ) {

      EISException ee = new EISException(ie.getMessage());
      ee.setLinkedException(ie);
      logger.throwing( CLASS_NAME, "toNative", ie );
      throw ee;

  	} catch ( InvocationTargetException ie ) {
      
      EISException ee = new EISException(ie.getMessage());
      ee.setLinkedException(ie);
      logger.throwing( CLASS_NAME, "toNative", ie );
      throw ee;

  	} catch ( SecurityException se  ){
        
      EISException ee = new EISException( "security_exception" );
      ee.setLinkedException( se );
      logger.throwing( CLASS_NAME, "toRecord()", se );
      throw ee;
        
    } catch ( NoSuchMethodException ne ) {

      EISException ee = new EISException( "no_such_method" );
      ee.setLinkedException( ne );
      logger.throwing( CLASS_NAME, "toRecord()", ne );
      throw ee;
        
    } catch ( InstantiationException ie ) {

      EISException ee = new EISException( "instantiation_exception" );
      ee.setLinkedException( ie );
      logger.throwing( CLASS_NAME, "toRecord()", ie );
      throw ee;
    
  	} 

    // The lists are logged only after setFunction, so the XML shows their contents after
    // population.
    if( function.getExportParameterList() != null ) {

      logger.finest( "Export params:" + function.getExportParameterList().toXML() );
    }

    if( function.getTableParameterList() != null ) {

      logger.finest( "Table params:" + function.getTableParameterList().toXML() );
    }
  
    logger.exiting( CLASS_NAME, "toNative" );

    // The result lives in the stored function's lists, not in the return value.
    return null;                             
  }
  
   
  /**
   * <p>Returns the EIS Function from a JCO.Function and JCO.ParameterLists.</p>
   * 
   * <p>This method will set the name of the jco.Function, jco.ParameterList and
   * jco.Table using the names from a AbstractFunction subclass.</p>
   * 
   * <p>For table values, the row will be copied to each column within the table
   * using the name of the AbstractFunction subclass attribute.</p>
   * 
   * @param object
   * @return Record  the new  CciEISClassRecord instance holding a
   *                 AbstractFunction subclass
   * @throws EISException if an error occurs
   */
  public Record toRecord(Object object) throws EISException { 

    // The object argument is not read. All data comes from the function supplied to init, and the
    // class to build comes from the interaction spec.
    logger.entering( CLASS_NAME, "toRecord" );
     
    CciEISClassRecord record 	= null;
    // iSpec is null if init has not succeeded. The class name must name an AbstractFunction
    // subclass with an accessible no-argument constructor, or instantiation fails below.
    String className					= iSpec.getClassName();

    try {

    	// Retrieve the EIS Fields from from the function.
    	   
      JCO.ParameterList importParams = function.getImportParameterList();
      JCO.ParameterList tableParams = function.getTableParameterList();

      // The guard keeps toXML from being built when FINEST is off.
      if ( logger.isLoggable( Level.FINEST )) {
	
        if ( importParams != null ) logger.finest( importParams.toXML() );
        if ( tableParams != null ) logger.finest( tableParams.toXML() );
      } 

      // Create a new instance of the Abstract Function
      // with the associated className
    		
    	AbstractFunction requestFunction = 
    		(AbstractFunction) Class.forName(className).newInstance();        

      // Get the element arrays from the request function instance, needed for variable 
      // names and the SAP variable names
      // Save the ElementMetaData from the function in a map, to search for
      // the EIS field name, as we search the fields in a JCO.Field
    		
    	Map attribMap = EISClassRecordTranslatorUtility
    		.getElementMetaDataMap(requestFunction.getElements());

      // Get the property descriptors and sort them based on the EIS name,
      // this order needs to be the same for a Function, ParameterList and
      // a Table
    		
      Map pdMap = EISClassRecordTranslatorUtility
    		.getPropertyDescriptorMap(requestFunction, AbstractFunction.class);

      // Get the field and set the request function, if needed 
      // Only set the value if it is a simple SAP value 

      if ( importParams != null ) {

        // A null import list skips scalar values entirely, and the tables are still read.
        setImportValue( requestFunction, importParams, attribMap, pdMap );
      }

      // Get the tables from the jco function,
      // then get the PropertyDescriptor from the map,
      // then get the ElementMetaData from the EIS Map, use the getEISName

      if ( tableParams != null ) {
			 
    		// Every table name must appear as an EIS name among the request function's elements.
    		// Otherwise pd and mData are null for that entry.
    		for (int i = 0; i < tableParams.getFieldCount(); ++i) {
			 
          PropertyDescriptor pd = (PropertyDescriptor) 
    				pdMap.get(tableParams.getName(i));
    					
          // Get the table from the JCO Function and populate with values
    					
          if(tableParams.isTable(i)) { 
				
            JCO.Table table = tableParams.getTable(i);
      
            // Create the array using the class for the Method and
            // set the AbstractFunction setter with the sorted PropertyDescriptor
    					  				
            ElementMetaData mData = (ElementMetaData) 
              attribMap.get(tableParams.getName(i));
				
            // Each row is loaded into an instance of the class named by the element's metadata.
            setTableValue(requestFunction, pd, table, mData.getClassName()); 
    					
    			} else {
    				
				    // Any non-table entry in the table list fails the whole call, so no record is
				    // returned.
				    EISException ee = new EISException( "invalid_param_in_table_param" );
            logger.throwing( CLASS_NAME, "toRecord", ee );
    				throw ee;
          }    				    			   				
        }
  	  }

      logger.finest( "Request:" + requestFunction.toString() );
  		
    	// Set the request function in the new CCI Record
  		  	
    	record = new CciEISClassRecord();
  	    record.setRequestFunction(requestFunction);

    } catch ( InstantiationException ie ) {
	     
      // Each failure is wrapped with the cause's message and the cause linked.
      EISException ee = new EISException( ie.getMessage() );
      ee.setLinkedException( ie );
      logger.throwing( CLASS_NAME, "toRecord", ie );
	    throw ee;
  	     
    } catch ( IllegalAccessException ie ) {
    	  
      EISException ee = new EISException( ie.getMessage() );
      ee.setLinkedException( ie );
      logger.throwing( CLASS_NAME, "toRecord", ie );
      throw ee;
  	     
    } catch ( ClassNotFoundException ce ) {
    	  
      EISException ee = new EISException( ce.getMessage() );
      ee.setLinkedException( ce );
      logger.throwing( CLASS_NAME, "toRecord", ce );
      throw ee;
    	 	
    } catch ( SecurityException se  ){
    	  
      EISException ee = new EISException( se.getMessage() );
      ee.setLinkedException( se );
      logger.throwing( CLASS_NAME, "toRecord", se );
      throw ee;
    	         	        		
    } catch ( IllegalArgumentException ie ) {
    		
      EISException ee = new EISException( ie.getMessage() );
      ee.setLinkedException( ie );
      logger.throwing( CLASS_NAME, "toRecord", ie );
      throw ee;
    	
    } catch ( IntrospectionException ie ) {
    	
      EISException ee = new EISException( ie.getMessage() );
      ee.setLinkedException( ie );
      logger.throwing( CLASS_NAME, "toRecord", ie );
      throw ee;
    	
    } catch ( NoSuchMethodException ne ) {
    	
      EISException ee = new EISException( ne.getMessage() );
      ee.setLinkedException( ne );
      logger.throwing( CLASS_NAME, "toRecord", ne );
      throw ee;
    	
    } catch ( InvocationTargetException ie ) {
    	
      EISException ee = new EISException( ie.getMessage() );
      ee.setLinkedException( ie );
      logger.throwing( CLASS_NAME, "toRecord", ie );
      throw ee;
    		
  	}
  		
  	logger.exiting( CLASS_NAME, "toRecord" );

    return record;
    
  }
  
}
