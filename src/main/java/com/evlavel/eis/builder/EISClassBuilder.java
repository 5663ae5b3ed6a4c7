package com.evlavel.eis.builder;

import com.evlavel.builder.BuildException;
import com.evlavel.builder.ClassBuilder;
import com.evlavel.builder.ClassMetaData;
import com.evlavel.eis.exception.EISException;
import com.evlavel.util.LoggerFactory;

import java.util.Collection;
import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;

/**
 * Base of the adapters' class builders: takes the request or response
 * elements of a function from the EIS and writes the Java classes for them
 * with ClassBuilder. The request class is named after the function with
 * "Request" added, the response class with "Response" added.
 */
public abstract class EISClassBuilder {
    protected Connection connection = null;
    protected Logger logger = null;
    private String className = null;

    protected EISClassBuilder(Connection connection, String className) {
        this.connection = connection;
        this.className = className;
        this.logger = LoggerFactory.getLogger(className);
    }

    public abstract Collection getRequestElements(InteractionSpec iSpec) throws EISException;

    public abstract Collection getResponseElements(InteractionSpec iSpec) throws EISException;

    public void createRequestClass(InteractionSpec iSpec, ClassMetaData mData) throws EISException {
        build(getRequestElements(iSpec), mData, mData.getFunction() + "Request");
    }

    public void createResponseClass(InteractionSpec iSpec, ClassMetaData mData) throws EISException {
        build(getResponseElements(iSpec), mData, mData.getFunction() + "Response");
    }

    private void build(Collection elements, ClassMetaData mData, String function) throws EISException {
        ClassBuilder builder = new ClassBuilder();
        builder.setFunction(function);
        builder.setPackageName(mData.getPackageName());
        builder.setSourceDir(mData.getSourceDir());
        builder.setOverwrite(mData.isOverwrite());
        builder.setElementDatas(elements);
        try {
            builder.build();
        } catch(BuildException be) {
            logger.throwing(className, "build", be);
            EISException ee = new EISException(be.getMessage());
            ee.setLinkedException(be);
            throw ee;
        }
    }
}
