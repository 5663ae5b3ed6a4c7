package com.evlavel.eics.schema;

import com.evlavel.eics.exception.EICSException;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;

import org.jdom.Document;

/**
 * Base of the adapters' schema builders: the request and response schema
 * of the function an interaction spec names, as a JDOM document.
 */
public abstract class SchemaBuilder
{
    public abstract Document createRequestSchema(Object connection, InteractionSpec iSpec)
            throws EICSException, ResourceException;

    public abstract Document createResponseSchema(Object connection, InteractionSpec iSpec)
            throws EICSException, ResourceException;
}
