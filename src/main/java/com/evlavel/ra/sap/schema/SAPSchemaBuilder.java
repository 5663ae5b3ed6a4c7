/*
 * Produces the XSD request or response schema of an SAP function as a JDOM document. Each method
 * copies the function name and IDoc flags from a runtime or event interaction spec into a new
 * design-time spec. It then sets the function code and executes that spec through an interaction
 * created on the given connection. The Castor schema in the returned record is written to XML text
 * by SchemaWriter and reparsed by SAXBuilder into the document. JDOM, SAX, I/O and
 * invalid-function failures are logged and rethrown as EICSException.
 */
package com.evlavel.ra.sap.schema;

import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.schema.SchemaBuilder;
import com.evlavel.ra.cci.CciXSDRecord;
import com.evlavel.ra.interaction.InvalidFunctionException;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPDesignTimeInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.util.LoggerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;

import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.writer.SchemaWriter;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

public final class SAPSchemaBuilder
        extends SchemaBuilder
{

    /**
     * Used as the source class name in every entering, exiting and throwing log call.
     */
    private static final String CLASS_NAME = "com.evlavel.ra.sap.schema.SAPSchemaBuilder";
    /**
     * Static, so one logger serves every instance. It is obtained under the class name with the
     * sap-bundle name.
     */
    private static Logger logger = LoggerFactory.getLogger(CLASS_NAME, "sap-bundle");

    public SAPSchemaBuilder()
    {
    }

    /**
     * Returns null when iSpec is null, since nothing is executed and document keeps its initial
     * value. The connection argument must be a CCI Connection, or the cast below throws
     * ClassCastException.
     */
    public Document createRequestSchema(Object connection, InteractionSpec iSpec)
            throws EICSException, ResourceException
    {
        logger.entering(CLASS_NAME, "createRequestSchema");

        Document document = null;

        try
        {
            if (iSpec != null)
            {
                SAPDesignTimeInteractionSpec dtISpec = new SAPDesignTimeInteractionSpec();
                // For any other spec type neither branch runs, so the design-time spec is executed
                // with the values its constructor set.
                if (iSpec instanceof SAPRuntimeInteractionSpec)
                {
                    dtISpec.setFunctionName(((SAPRuntimeInteractionSpec) iSpec).getFunctionName());
                    dtISpec.setSapIDocument(((SAPRuntimeInteractionSpec) iSpec).isSapIDocument());
                    dtISpec.setExpandIDocument(((SAPRuntimeInteractionSpec) iSpec).isExpandIDocument());
                }
                else if (iSpec instanceof SAPEventInteractionSpec)
                {
                    dtISpec.setFunctionName(((SAPEventInteractionSpec) iSpec).getFunctionName());
                    dtISpec.setSapIDocument(((SAPEventInteractionSpec) iSpec).isSapIDocument());
                    dtISpec.setExpandIDocument(((SAPEventInteractionSpec) iSpec).isExpandIDocument());
                }
                // 0 selects the request schema
                dtISpec.setFunction((short) 0);
                // A ResourceException from creating or executing the interaction is not caught
                // here and propagates unchanged.
                Interaction interaction = ((Connection) connection).createInteraction();
                // The input record is null because the design-time spec alone selects what is
                // produced. The result must be a CciXSDRecord, or the cast fails.
                CciXSDRecord record = (CciXSDRecord) interaction.execute(dtISpec, null);

                Schema schema = record.getXSDDocument();

                StringWriter sWriter = new StringWriter();

                // Serializing the Castor schema to text and reparsing it is how the Castor object
                // model becomes a JDOM Document.
                SchemaWriter writer = new SchemaWriter(sWriter);
                writer.write(schema);
                sWriter.flush();
                SAXBuilder builder = new SAXBuilder();

                document = builder.build(new StringReader(sWriter.toString()));
                sWriter.close();
            }

        }
        catch (JDOMException je)
        {
            // Each wrapped exception keeps its cause and is logged through logger.throwing before
            // being rethrown.
            EICSException ee = new EICSException("jdom_exception", je);
            logger.throwing(CLASS_NAME, "createRequestSchema", je);
            throw ee;
        }
        catch (SAXException se)
        {
            EICSException ee = new EICSException("sax_exception", se);
            logger.throwing(CLASS_NAME, "createRequestSchema", se);
            throw ee;
        }
        catch (IOException ie)
        {
            EICSException ee = new EICSException("io_exception", ie);
            logger.throwing(CLASS_NAME, "createRequestSchema", ie);
            throw ee;
        }
        catch (InvalidFunctionException ie)
        {
            EICSException ee = new EICSException("io_exception", ie);
            logger.throwing(CLASS_NAME, "createRequestSchema", ie);
            throw ee;
        }
        // Reached only on success; a failure leaves a throwing entry instead of an exiting one.
        logger.exiting(CLASS_NAME, "createRequestSchema");

        return document;
    }

    /**
     * Follows createRequestSchema step for step. Only the function code and the logged method name
     * differ, so a change to one method normally has to be repeated in the other.
     */
    public Document createResponseSchema(Object connection, InteractionSpec iSpec)
            throws EICSException, ResourceException
    {
        logger.entering(CLASS_NAME, "createResponseSchema");

        Document document = null;

        try
        {
            if (iSpec != null)
            {
                SAPDesignTimeInteractionSpec dtISpec = new SAPDesignTimeInteractionSpec();
                if (iSpec instanceof SAPRuntimeInteractionSpec)
                {
                    dtISpec.setFunctionName(((SAPRuntimeInteractionSpec) iSpec).getFunctionName());
                    dtISpec.setSapIDocument(((SAPRuntimeInteractionSpec) iSpec).isSapIDocument());
                    dtISpec.setExpandIDocument(((SAPRuntimeInteractionSpec) iSpec).isExpandIDocument());
                }
                else if (iSpec instanceof SAPEventInteractionSpec)
                {
                    dtISpec.setFunctionName(((SAPEventInteractionSpec) iSpec).getFunctionName());
                    dtISpec.setSapIDocument(((SAPEventInteractionSpec) iSpec).isSapIDocument());
                    dtISpec.setExpandIDocument(((SAPEventInteractionSpec) iSpec).isExpandIDocument());
                }
                // 1 selects the response schema
                dtISpec.setFunction((short) 1);
                Interaction interaction = ((Connection) connection).createInteraction();
                // With function code 1 the record returned here carries the response schema rather
                // than the request schema.
                CciXSDRecord record = (CciXSDRecord) interaction.execute(dtISpec, null);

                Schema schema = record.getXSDDocument();

                StringWriter sWriter = new StringWriter();

                SchemaWriter writer = new SchemaWriter(sWriter);
                writer.write(schema);
                sWriter.flush();
                SAXBuilder builder = new SAXBuilder();

                document = builder.build(new StringReader(sWriter.toString()));
                sWriter.close();
            }

        }
        catch (JDOMException je)
        {
            EICSException ee = new EICSException("jdom_exception", je);
            logger.throwing(CLASS_NAME, "createResponseSchema", je);
            throw ee;
        }
        catch (SAXException se)
        {
            EICSException ee = new EICSException("sax_exception", se);
            logger.throwing(CLASS_NAME, "createResponseSchema", se);
            throw ee;
        }
        catch (IOException ie)
        {
            EICSException ee = new EICSException("io_exception", ie);
            logger.throwing(CLASS_NAME, "createResponseSchema", ie);
            throw ee;
        }
        catch (InvalidFunctionException ie)
        {
            EICSException ee = new EICSException("io_exception", ie);
            logger.throwing(CLASS_NAME, "createResponseSchema", ie);
            throw ee;
        }
        logger.exiting(CLASS_NAME, "createResponseSchema");

        // Null when iSpec was null; otherwise the parsed response schema.
        return document;
    }

}
