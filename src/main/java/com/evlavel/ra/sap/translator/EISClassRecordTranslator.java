package com.evlavel.ra.sap.translator;

import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.CciEISClassRecord;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.util.SAPFunctionTemplate;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

/**
 * <p>A <code>RecordTranslator</code> to translate records during 
 * calls to the EIS.</p>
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
public class EISClassRecordTranslator extends BaseEISClassRecordTransaltor   
    implements RecordTranslator {

  /**
   * This literal names the logger and appears in every entering/throwing call. It must match the
   * class's real name.
   */
  private static final String CLASS_NAME =
      "com.evlavel.ra.sap.translator.EISClassRecordTranslator";
  
  /**
   * Both fields are set only by init(Object[]). connection is needed for the template lookup in
   * toNative, and iSpec is read by both toNative and toRecord.
   */
  private Connection connection = null;
  private SAPRuntimeInteractionSpec iSpec = null;

  public EISClassRecordTranslator() {

    super( CLASS_NAME, Logger.getLogger( CLASS_NAME ));
  }

  /**
   * The single-object form always throws. The connection and spec must be supplied together.
   */
  public void init( Object obj ) throws EISException {

    throw new EISException( "init(Object obj) not supported" );
  }

  /**
   * <p>Used for initializing this <code>EISClassRecordTranslator</code>.</p>
   * 
   * @param objs objs[0] - Connection
   *             objs[1] - the SAPRuntimeInteractionSpec
   * @throws EISException if the response classname is null
   */
  public void init( Object[] objs ) throws EISException {

    // The elements are cast without checks. A short array or a wrong type raises an unchecked
    // exception, not an EISException.
    connection = (Connection)objs[0];

    iSpec = (SAPRuntimeInteractionSpec)objs[1];

    // The response class is checked here because toRecord instantiates it by name without checking
    // it again.
    if ( iSpec.getResponseClass() == null ) {

      EISException ee = new EISException( "response_classname_required" );
      logger.throwing( CLASS_NAME, "init()", ee );
      throw ee;
    }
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
   * @param input	the Record to be transformed
   * @return Object the new JCO.Function with Parameter Lists 
   * @throws EISException if an error occurs
   */
   public Object toNative( Record input ) throws EISException {

    // This builds a new JCO.Function for the outgoing call and fills its import and table lists
    // from the record's request function.
    logger.entering( CLASS_NAME, "toNative()" );

  	JCO.Function function = null;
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
            
  			// Get the request function from the CCI record
    			
      AbstractFunction requestFunc = 
        ((CciEISClassRecord)input).getRequestFunction();
      logger.finest( "Request:" + requestFunc );
     
      // A record without a request function is rejected before any template lookup on the
      // connection.
      if( requestFunc == null ) {
    			
        EISException ee = new EISException( "request_function_null" );
        logger.throwing( CLASS_NAME, "toNative()", ee );
        throw ee;
    			
      } 
    			
      // Create a new JCO Function based on the SAP function name
      // from the interaction spec  
            
      String functionName = iSpec.getFunctionName();

      // IDocs are always sent through IDOC_INBOUND_ASYNCHRONOUS

      if ( iSpec.isSapIDocument() ) {

        // For IDocs this name replaces whatever function name the spec holds.
        functionName = "IDOC_INBOUND_ASYNCHRONOUS";
      }

      // If no template is found, function stays null and the method returns null without raising
      // an error. Callers must handle a null result.
      IFunctionTemplate template = SAPFunctionTemplate
        .getFunctionTemplate( connection, functionName );
            
      if( template != null ) {
  			  
        // The function built from the template supplies the parameter lists that setFunction
        // fills.
        function = new JCO.Function( template );

        JCO.ParameterList importParams = 
          function.getImportParameterList();
        JCO.ParameterList tableParams = 
          function.getTableParameterList();
             
        // Set the values for the SAP fields from the function object
             
        setFunction( function, requestFunc, importParams, tableParams );
      }
            
    } catch ( IntrospectionException ie ) {
    	
      EISException ee = new EISException( ie.getMessage() );
      ee.setLinkedException( ie );
      logger.throwing( CLASS_NAME, "toNative", ie );
      throw ee;

    } catch ( IllegalArgumentException ie ) {
    	
      EISException ee = new EISException( ie.getMessage() );
      ee.setLinkedException( ie );
      logger.throwing( CLASS_NAME, "toNative", ie );
      throw ee;
    
    } catch ( IllegalAccessException ie ) {
    	
      EISException ee = new EISException( ie.getMessage() );
      ee.setLinkedException( ie );
      logger.throwing( CLASS_NAME, "toNative", ie );
      throw ee;
    
    } catch ( InvocationTargetException ie ) {
    	
      EISException ee = new EISException( ie.getMessage() );
      ee.setLinkedException( ie );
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

    // function is null when no template was found, so logging is skipped.
    if ( function != null ) {

      if ( function.getImportParameterList() != null ) {

        logger.finest( "Import params:" + function.getImportParameterList().toXML() );
      }

      if ( function.getTableParameterList() != null ) {

        logger.finest( "Table params:" + function.getTableParameterList().toXML() );
      }
    }
  	 	
    //need to return null, if the function template was null
    return function;
  }

  /**
   * <p>Sets the properties of a <code>AbstractFunction</code> from a
   * <code>JCO.Function</code> instance.</p>
   * 
   * <p>This method will use a map of EIS names to 
   * <code>PropertyDescriptor</code> to set the properties of the response function
   * from the scalar and table values from a <code>JCO.Function</code> instance.</p>
   * 
   * <p>For a table value in a <code>JCO.ParameterList</code> instance, 
   * each row in a table will be loaded into an instance of the
   * class named by the table's <code>ElementMetaData</code>.</p>
   * 
   * @param obj the Object from the EIS that will be transformed
   * @return Record the new CciEISClassRecord instance
   * @throws EISException if an error occurs
   */
  public Record toRecord( Object obj ) throws EISException {

    // Only a JCO.Function is read. A null or any other type skips straight to building a record
    // whose response function is null.
    logger.entering( CLASS_NAME, "toRecord()", obj );
    
    CciEISClassRecord response = null;
    AbstractFunction responseFunction = null;
    JCO.Function function = null;
    JCO.ParameterList exportParams = null;
  	JCO.ParameterList tableParams = null;
    
    // instanceof alone is already false for null.
    if ( obj != null && obj instanceof JCO.Function ) {
  		
      function = (JCO.Function) obj;
            
      exportParams = function.getExportParameterList();
      tableParams = function.getTableParameterList();
            
      if( exportParams != null ) {
        logger.finest("Export:" + exportParams.toXML());
      }
            
      if( tableParams != null ) {
        logger.finest("Table:" + tableParams.toXML());
      }
            
      try {

    	// Create a new instance of the Raw Function 
    	// with the associated className
    		
        responseFunction =  
          (AbstractFunction) Class.forName(iSpec.getResponseClass())
              .newInstance();
        
    		// Get the element arrays from the response function instance, needed for variable
    		// names and the SAP variable names
    		// Save the ElementMetaData from the function in a map, to search for 
    		// the EIS field name, as we search the fields in a JCO.Field
    		
    		Map attribMap = EISClassRecordTranslatorUtility
    			 .getElementMetaDataMap(responseFunction.getElements());
        
        // Get the property descriptors and sort them based on the EIS name,
        // this order needs to be the same for a Function, ParameterList and
        // a Table    	
    		Map pdMap = EISClassRecordTranslatorUtility
    			.getPropertyDescriptorMap(responseFunction, AbstractFunction.class);
            
    		// Get the field and set the function, if needed
    		// Only set the value if it is a simple SAP value
            
    		if (exportParams != null){
                
    			// Replies carry their scalar values in the export list, not the import list.
    			setExportValue(responseFunction, exportParams, attribMap, pdMap);                              			
    		}
            
    		// Get the tables from the jco function,
            // then get the PropertyDescriptor from the map,
            // then get the ElementMetaData from the EIS map, use the getEISName
    			
    		if (tableParams != null) {
    				
                // Every table name must appear as an EIS name among the response function's
                // elements. Otherwise pd and mData are null for that entry.
                for (int i = 0; i < tableParams.getFieldCount(); ++i) {
    		
                    PropertyDescriptor pd = (PropertyDescriptor) pdMap.get(tableParams.getName(i));
    							
    				// Get the table from the JCO Function and populate with values
    							
    				if (tableParams.isTable(i))  {
    							
    					JCO.Table table = tableParams.getTable(i);

                    	// Create the array using the class for the Method and
    					// set the AbstractFunction setter with the sorted PropertyDescriptor
    							
                        ElementMetaData mData = (ElementMetaData) attribMap.get(tableParams.getName(i));

    					setTableValue( responseFunction, 
                                       pd, table, mData.getClassName() ); 
    							
                    } else {
    						
    					// A non-table entry in the table list fails the whole conversion.
    					EISException ee = new EISException( "invalid_param_in_table_param" );
    					
                        logger.throwing( CLASS_NAME, "toRecord", ee );
    					throw ee;
    
                    }
    			}
    			
    		}
    		
    		} catch (InstantiationException ie) {

              // These wrap failures under fixed message keys rather than the cause's text. The
              // cause stays linked.
              EISException ee = new EISException( "instantiation_exception" );
    		  ee.setLinkedException( ie );
              logger.throwing( CLASS_NAME, "toRecord()", ie );
    		  throw ee;

    		} catch (IllegalAccessException ie) {
                
              EISException ee = new EISException( "illegal_access" );
    		  ee.setLinkedException( ie );
    		  logger.throwing( CLASS_NAME, "toRecord()", ie );
              throw ee;
                        
            } catch ( ClassNotFoundException ce ) {
                
              EISException ee = new EISException("class_not_found");
              ee.setLinkedException(ce);
              logger.throwing(CLASS_NAME, "toRecord()", ce);
              throw ee;

            } catch (IllegalArgumentException ie) {

              EISException ee = new EISException("illegal_argument");
              ee.setLinkedException(ie);
              logger.throwing(CLASS_NAME, "toRecord()", ie);
              throw ee;

            } catch (IntrospectionException ie) {

              EISException ee = new EISException("introspection_exception");
              ee.setLinkedException(ie);
              logger.throwing(CLASS_NAME, "toRecord()", ie);
              throw ee;

            } catch (InvocationTargetException ie) {

              EISException ee = new EISException("invocation_target_exception");
              ee.setLinkedException(ie);
              logger.throwing(CLASS_NAME, "toRecord()", ie);
              throw ee;

            } catch (SecurityException se) {
                
              EISException ee = new EISException("security_exception");
              ee.setLinkedException(se);
              logger.throwing(CLASS_NAME, "toRecord()", se);
              throw ee;

            } catch (NoSuchMethodException ne) {
                
              EISException ee = new EISException("no_such_method");
              ee.setLinkedException(ne);
              logger.throwing(CLASS_NAME, "toRecord()", ne);
              throw ee;
                
           	}
         
	} 
            
    if( responseFunction != null ){
                
      logger.finest(responseFunction.toString());
    
    }
            
    // A record is always returned, even when obj was not a JCO.Function. In that case its response
    // function is null.
    response = new CciEISClassRecord();
    response.setResponseFunction(responseFunction);
  		
  	return response;
    
  }

}
