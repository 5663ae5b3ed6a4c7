/*
 * SAPServices connects the generic EIS service layer to SAP. getConnection builds a managed
 * connection factory around the request info and draws a connection through the shared connection
 * manager. execute runs one interaction on a connection the caller supplies. The two schema
 * methods each open their own connection from the descriptor and delegate to SAPSchemaBuilder.
 * When the spec asks for an expanded IDoc, they also run a design-time interaction and store the
 * resulting document on the spec. Interactions and connections are closed in finally blocks, and
 * the logger is transient, so it is rebuilt after deserialization.
 */
package com.evlavel.ra.sap.services;

import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPDesignTimeInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.schema.SAPSchemaBuilder;
import com.evlavel.ra.sap.spi.SAPManagedConnectionFactory;
import com.evlavel.ra.spi.ConnectionManagerImpl;
import com.evlavel.util.ExceptionFactory;

import java.io.ObjectInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;

import org.jdom.Document;

public class SAPServices extends EISServices
{
	private static final String CLASS_NAME = "com.evlavel.ra.sap.services.SAPServices";
	/**
	 * Transient, so it is not written when the object is serialized; readObject recreates it.
	 */
	private transient Logger logger;

	public SAPServices()
	{
		logger =
			Logger.getLogger(CLASS_NAME);
	}

	/**
	 * Returns a valid connection to the underlying system
	 *
	 * @param cRequestInfo
	 * @return
	 * @throws ResourceException
	 */
    public Connection getConnection(ConnectionRequestInfo cRequestInfo)
        throws ResourceException
    {
        // A new managed factory is built on every call, and the request info is set on it before
        // the CCI factory is created from it.
        SAPManagedConnectionFactory mcf = new SAPManagedConnectionFactory();
        mcf.setConnectionRequestInfo(cRequestInfo);
        // Every connection goes through the same singleton connection manager.
        ConnectionManager conMgr = ConnectionManagerImpl.getInstance();
        ConnectionFactory cf = (ConnectionFactory)mcf.createConnectionFactory(conMgr);
        return cf.getConnection();
    }


    /**
     * Returns null without touching anything when connection is null. The caller keeps ownership
     * of the connection; only the interaction created here is closed.
     */
    public Record execute(Connection connection, InteractionSpec iSpec, Record input) throws ResourceException
    {
        Object [] objs = {connection, iSpec, input};
        logger.entering(CLASS_NAME, "execute", objs);
        Record record = null;
        if( connection != null )
        {
            Interaction ix = connection.createInteraction();
            try
            {
                record = ix.execute(iSpec, input);
            }
            finally
            {
                // Runs even when execute throws, so an interaction is never left open.
                ix.close();
            }
        }
        return record;
    }

    public Document getRequestSchema(RepositoryDesc descriptor, InteractionSpec iSpec) throws ResourceException
    {
        Document schema = null;
        Connection connection = null;
        try
        {
	        // The connection is opened here and closed in the finally block below, whether or not
	        // schema building succeeds.
	        connection = this.getConnection(descriptor);
            SAPSchemaBuilder builder = new SAPSchemaBuilder();
            schema = builder.createRequestSchema(connection, iSpec);

            
            // Only set when the spec marks an IDoc that should be expanded; otherwise the
            // builder's schema is returned unchanged.
            SAPDesignTimeInteractionSpec dtSpec = null;

            if( iSpec instanceof SAPRuntimeInteractionSpec )
            {
                SAPRuntimeInteractionSpec rtSpec = (SAPRuntimeInteractionSpec)iSpec;

                // Both flags must be true; an IDoc without expansion skips the extra interaction.
                if(rtSpec.isSapIDocument() && rtSpec.isExpandIDocument())
                {
					dtSpec = new SAPDesignTimeInteractionSpec();
					// Function code 4 is used on the request path, while getResponseSchema uses 5
					// for the same kind of lookup.
					dtSpec.setFunction((short)4);
					dtSpec.setFunctionName(rtSpec.getFunctionName());
					dtSpec.setSapIDocument(true);
					dtSpec.setExpandIDocument(true);

                    Interaction itx = connection.createInteraction();
                    try
                    {
                        // Runs with a null input record on the already open connection. If the
                        // result is not a JDOMRecord, the cast fails and the catch below wraps the
                        // error.
                        JDOMRecord record = (JDOMRecord)itx.execute(dtSpec, null);
                        ((SAPRuntimeInteractionSpec)iSpec).setRequestIDocModel(record.getDocument());
                    }
                    finally
                    {
                        itx.close();
                    }
                }

            }
            else if( iSpec instanceof SAPEventInteractionSpec )
            {
                // Same steps as the runtime branch; only the spec type that receives the IDoc
                // model differs.
                SAPEventInteractionSpec eSpec = (SAPEventInteractionSpec)iSpec;

                if(eSpec.isSapIDocument() && eSpec.isExpandIDocument())
                {
					dtSpec = new SAPDesignTimeInteractionSpec();
					dtSpec.setFunction((short)4);
					dtSpec.setFunctionName(eSpec.getFunctionName());
					dtSpec.setSapIDocument(true);
					dtSpec.setExpandIDocument(true);

                    Interaction itx = connection.createInteraction();
                    try
                    {
                        JDOMRecord record = (JDOMRecord)itx.execute(dtSpec, null);
                        ((SAPEventInteractionSpec)iSpec).setRequestIDocModel(record.getDocument());
                    }
                    finally
                    {
                        itx.close();
                    }
                }
            }
        }
        catch(Exception ie)
        {
            // Any failure, including a failed cast, is logged and rethrown as a ResourceException,
            // and the finally block still closes the connection.
            logger.throwing(CLASS_NAME, "getRequestSchema", ie);
            throw ExceptionFactory.makeResourceException(ie);
        }
        finally
        {
        	// Null when getConnection itself failed, so there is nothing to close.
        	if( connection != null )
        	{
        		try
        		{
        			connection.close();
        		} 
        		catch (ResourceException re)
        		{
        			// The close error is logged and swallowed, so it cannot replace the returned
        			// schema or the exception already being thrown.
        			logger.log(Level.FINE, "ResourceException closing connection", re);
				}
        	}
        }
        return schema;
    }

    /**
     * Mirrors getRequestSchema but builds the response schema and stores the expanded IDoc as the
     * response model on the spec.
     */
    public Document getResponseSchema(RepositoryDesc descriptor, InteractionSpec iSpec) throws ResourceException
    {
        Document schema = null;
        Connection connection = null;
        try
        {
        	connection = this.getConnection(descriptor);
            SAPSchemaBuilder builder = new SAPSchemaBuilder();
            schema = builder.createResponseSchema(connection, iSpec);

            SAPDesignTimeInteractionSpec dtSpec = null;

            if( iSpec instanceof SAPRuntimeInteractionSpec )
            {
                SAPRuntimeInteractionSpec rtSpec = (SAPRuntimeInteractionSpec)iSpec;

                if(rtSpec.isSapIDocument() && rtSpec.isExpandIDocument())
                {
					dtSpec = new SAPDesignTimeInteractionSpec();
					// Function code 5 here, against 4 on the request path.
					dtSpec.setFunction((short)5);
					dtSpec.setFunctionName(rtSpec.getFunctionName());
					dtSpec.setSapIDocument(true);
					dtSpec.setExpandIDocument(true);

					Interaction itx = connection.createInteraction();
					try
					{
						JDOMRecord record = (JDOMRecord)itx.execute(dtSpec, null);
						((SAPRuntimeInteractionSpec) iSpec).setResponseIDocModel(record.getDocument());
					}
					finally
					{
						itx.close();
					}
                }

            }
            else if( iSpec instanceof SAPEventInteractionSpec )
            {
                SAPEventInteractionSpec eSpec = (SAPEventInteractionSpec)iSpec;

                if(eSpec.isSapIDocument() && eSpec.isExpandIDocument())
                {
					dtSpec = new SAPDesignTimeInteractionSpec();
					dtSpec.setFunction((short)5);
					dtSpec.setFunctionName(eSpec.getFunctionName());
					dtSpec.setSapIDocument(true);
					dtSpec.setExpandIDocument(true);

					Interaction itx = connection.createInteraction();
					try
					{
						JDOMRecord record = (JDOMRecord) itx.execute(dtSpec, null);
						((SAPEventInteractionSpec)iSpec).setResponseIDocModel(record.getDocument());
					}
					finally
					{
						itx.close();
					}
                }
            }
        }
        catch(Exception ie)
        {
        	// Unlike the request path, the failure is logged at WARNING rather than through
        	// logger.throwing.
        	logger.log(Level.WARNING, "exception building schema", ie);
            throw ExceptionFactory.makeResourceException(ie);
        }
        finally
        {
        	if( connection != null )
        	{
        		try
        		{
        			connection.close(); 
        		}
        		catch (ResourceException re)
        		{
        			// Close failures are logged at WARNING here, against FINE on the request path.
        			logger.log(Level.WARNING, "exception closing connection", re);
				}
        	}
        }
        return schema;
    }

    // readObject method with correct signature
    private void readObject(java.io.ObjectInputStream ois)
	{
    	// Deserialization does not restore the transient logger, so without this line it would be
    	// null and the first logging call would throw.
    	logger = Logger.getLogger(CLASS_NAME);
	}
}
