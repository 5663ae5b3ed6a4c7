/*
 * Builds design-time element metadata for an SAP function module, so callers can see the shapes of
 * its request and response. Both public methods cast the interaction spec and fetch the function
 * template through getFunctionTemplate. They wrap the import or export metadata and the table
 * metadata in JCo parameter lists, then flatten what generateElements returns into one list.
 * getFunctionTemplate borrows a JCo client from the connection given to the constructor and looks
 * the function up in a repository. It turns JCo failures into EISException.
 */
package com.evlavel.ra.sap.builder;

import com.evlavel.builder.ElementMetaData;
import com.evlavel.eis.builder.EISClassBuilder;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.interaction.SAPDesignTimeInteractionSpec;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;

public class SAPEISClassBuilder extends EISClassBuilder {

	private static final String CLASS_NAME =  "com.evlavel.ra.sap.builder.SAPEISClassBuilder";
	/**
	 * Passed to JCO.Repository; a new repository is built on every lookup, so this class keeps no
	 * metadata between calls.
	 */
	private static final String DEFAULT_REPOSITORY_NAME =  "EXAMPLEREPO";
	
	public SAPEISClassBuilder(Connection connection) 
	{
		super(connection,"com.evlavel.ra.sap.builder.SAPEISClassBuilder");
	}
	
	/**
	 * Returns import elements first, then table elements, each in template order, or an empty list
	 * when the function has neither; iSpec must be a SAPDesignTimeInteractionSpec or the cast
	 * throws ClassCastException.
	 */
	public Collection getRequestElements(InteractionSpec iSpec) throws EISException 
	{
		Collection elements = new LinkedList();
		JCO.ParameterList importParams = null;
		JCO.ParameterList	tableParams = null;
		IMetaData iMetaData = null;
			
		SAPDesignTimeInteractionSpec dtSpec = (SAPDesignTimeInteractionSpec)iSpec;
		IFunctionTemplate funcTemplate = getFunctionTemplate(dtSpec);

		// A null metadata means the function declares no parameters of that kind; the list then
		// stays null and its copy block below is skipped.
		iMetaData = funcTemplate.getImportParameterList();
		if ( iMetaData!=null )
			importParams = new JCO.ParameterList(iMetaData);

			
		iMetaData = funcTemplate.getTableParameterList();
		if ( iMetaData != null )
			tableParams = new JCO.ParameterList(iMetaData);
			
		if( importParams!= null )
		{
			Collection importElements = generateElements(importParams);
			// generateElements returns null, not an empty collection, for a list with no fields,
			// hence this check.
			if ( importElements != null  )
			{
				Iterator iterator = importElements.iterator();
				while ( iterator.hasNext() )
					elements.add(iterator.next());
			}
		}

		if ( tableParams != null )
		{
				// Table parameters are added here and also in getResponseElements, so they show on
				// both sides.
				Collection tableElements = generateElements(tableParams);
				if  ( tableElements != null )
				{
					Iterator iterator = tableElements.iterator();
					while ( iterator.hasNext() )
						elements.add(iterator.next());
				}
		}
		return elements;
	}

	

	/**
	 * Same steps as getRequestElements but with export parameters; for example, a function with
	 * two exports and one table yields three elements, the two exports first.
	 */
	public Collection getResponseElements(InteractionSpec iSpec) throws EISException 
	{
			Collection elements = new LinkedList();
			JCO.ParameterList	exportParams = null;
			JCO.ParameterList	tableParams = null;
			IMetaData iMetaData = null;
			
			SAPDesignTimeInteractionSpec dtSpec = (SAPDesignTimeInteractionSpec)iSpec;
			IFunctionTemplate funcTemplate = getFunctionTemplate(dtSpec);

			iMetaData = funcTemplate.getExportParameterList();
			if ( iMetaData != null )
				exportParams = new JCO.ParameterList(iMetaData);

			iMetaData = funcTemplate.getTableParameterList();
				if ( iMetaData != null )
					tableParams = new JCO.ParameterList(iMetaData);

				if( exportParams!= null )
				{
					Collection exportElements = generateElements(exportParams);
					if (exportElements != null  )
					{
							Iterator iterator = exportElements.iterator();
							while ( iterator.hasNext() )
									elements.add(iterator.next());
					}
				}
	    
				if ( tableParams != null )
				{
					  Collection tableElements = generateElements(tableParams);
					  if  ( tableElements != null )
					  {
				    	Iterator iterator = tableElements.iterator();
				    	while ( iterator.hasNext() )
				    			elements.add(iterator.next());
					  }
				}
			return elements;
	}

	
	/**
	 * Never returns null: a null name, a template that is not found, or a JCo error each end in an
	 * EISException.
	 */
	protected IFunctionTemplate getFunctionTemplate(SAPDesignTimeInteractionSpec dtSpec) throws EISException
	{
		
		JCO.Client jcoClient = null;
		SAPConnection sapConnection = SAPConnectionUtil.getConnection(connection);
		
		IFunctionTemplate funcTemplate = null;
		String functionName = dtSpec.getFunctionName();
		EISException ee = null;
	
		// check for the validity of the name here
		if (functionName == null)
		{
			if ( "".equals(functionName) )
				ee = new EISException("function_name_empty");
			else
				ee = new EISException("function_name_null");

			logger.throwing(CLASS_NAME, "getFunctionTemplate", ee);
			throw ee;
		}

		// For IDoc specs the spec's function name is replaced by this fixed inbound function, but
		// the null check above still applies to the spec's own name.
		if (dtSpec.isSapIDocument()) {
			functionName = "IDOC_INBOUND_ASYNCHRONOUS";
		}
			
		try
		{
			jcoClient = sapConnection.getJCOClient();
		
			JCO.Repository repository = new JCO.Repository(DEFAULT_REPOSITORY_NAME, jcoClient);

      	// Now get the function template
      	funcTemplate = repository.getFunctionTemplate(functionName.trim());
			
			sapConnection.releaseClient();
			
      	
      	// The repository gave no template for the trimmed name; this throw still passes through
      	// the finally block.
      	if ( funcTemplate == null )
      	{
      		ee = new EISException("func_template_null");
      		logger.throwing(CLASS_NAME, "getFunctionTemplate", ee);
      		throw ee;
      	}
		}
		catch(JCO.Exception je)
		{
			logger.throwing(CLASS_NAME, "getFunctionTemplate", je);
			// The JCo message becomes the EISException message, and the JCo exception stays linked
			// so callers can reach the cause.
			ee = new EISException(je.getMessage());
			ee.setLinkedException(je);
			throw ee;
		}
		finally
		{

			// jcoClient stays null when getJCOClient threw, and releaseClient is then skipped.
			if ( jcoClient != null )
				sapConnection.releaseClient();
		}
		
		return funcTemplate;
		
  }

	/**
	 * Structure and table parameters become an element with one child per field; every other
	 * parameter becomes a leaf. The collection is created only when the field count is above zero,
	 * which is also the only case in which the loop runs, so add never meets a null collection.
	 */
	private Collection generateElements(JCO.ParameterList params)
	{
		Collection collection = null;
		if ( params.getFieldCount() > 0 )
			collection = new LinkedList();
		
		for(int index=0;index < params.getFieldCount(); index++)
		{
			if(params.isStructure(index))
			{
				JCO.Structure structure = params.getStructure(index);
	    			ElementMetaData element = new ElementMetaData();
	    			element.setName(params.getName(index));
	    			element.setEISName(params.getName(index));
	    			// SAPToJavaTypes throws IllegalArgumentException for an unmapped JCo type
	    			// code, and that aborts the whole build.
	    			element.setJavaType(SAPToJavaTypes.SAPToJava(params.getType(index)));
				   logger.finest( params.getName(index) + ":" +
                          SAPToJavaTypes.SAPToJava(params.getType(index)));
	    			// The raw JCo type code is kept as the EIS type, narrowed to short.
	    			element.setEISType((short) params.getType(index));
	    			// The class name comes from the structure's metadata name, not from the
	    			// parameter name.
	    			element.setClassName(structure.getName());
	    			element.setDescription(params.getDescription(index));
	    			
	    			for(int strIndex=0;strIndex  < structure.getFieldCount(); strIndex++)
	    			{
		    			ElementMetaData cElement = new ElementMetaData();
		    			cElement.setName(structure.getName(strIndex));
		    			cElement.setEISName(structure.getName(strIndex));
		    			cElement.setJavaType(SAPToJavaTypes.SAPToJava(structure.getType(strIndex)));
					    logger.finest( structure.getName(strIndex) + ":" +
												SAPToJavaTypes.SAPToJava(structure.getType(strIndex)));
				   	    cElement.setEISType((short) structure.getType(strIndex)); 
		    			cElement.setDescription(structure.getDescription(strIndex));
			    		element.addChildElement(cElement);
	    			}

				collection.add(element);
			}
			else if(params.isTable(index))
			{
				// Code for the table parameters list
				JCO.Table table = params.getTable(index);
	    			ElementMetaData element = new ElementMetaData();
    		      	element.setName(params.getName(index));
	    			element.setEISName(params.getName(index));
	    			element.setJavaType(SAPToJavaTypes.SAPToJava(params.getType(index)));
	    			element.setEISType((short) params.getType(index));
	    			// As for structures, the class name is the table's metadata name.
	    			element.setClassName(table.getName());
	    			element.setDescription(params.getDescription(index));
	    			
	    			for(int tblIndex=0;tblIndex  < table.getFieldCount(); tblIndex++)
	    			{
		    			ElementMetaData cElement = new ElementMetaData();
		    			cElement.setName(table.getName(tblIndex));
		    			cElement.setEISName(table.getName(tblIndex));
		    			cElement.setJavaType(SAPToJavaTypes.SAPToJava(table.getType(tblIndex)));
			    		cElement.setEISType((short) table.getType(tblIndex)); 
	    				cElement.setDescription(table.getTypeAsString(tblIndex));
	    				cElement.setDescription(table.getDescription(tblIndex));
			    		element.addChildElement(cElement);
	    			}

			    	collection.add(element);
	    			
			}
			else
			{
					ElementMetaData element = new ElementMetaData();
		    		element.setName(params.getName(index));
		    		element.setEISName(params.getName(index));
		    		element.setJavaType(SAPToJavaTypes.SAPToJava(params.getType(index)));
		    		element.setEISType((short) params.getType(index)); 
		    		element.setDescription(params.getDescription(index));
						
		    		collection.add(element);
			}
		}
		
		return collection;
	}
}
