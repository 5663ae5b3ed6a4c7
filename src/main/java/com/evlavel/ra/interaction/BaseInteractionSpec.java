/*
 * Base for interaction specs that carry a function code and a translator class name; subclasses
 * must supply both setters, while the getters here return the stored fields.
 */
package com.evlavel.ra.interaction;

import com.evlavel.ra.util.JCAConstants;

import javax.resource.cci.InteractionSpec;

public abstract class BaseInteractionSpec
    implements InteractionSpec, JCAConstants
{
    /**
     * -1 means no function has been set, the same value as InteractionOperation.INVALID_FUNCTION.
     */
    protected short function = -1;
    protected String translatorClass = null;

    protected BaseInteractionSpec()
    {
        super();
    }

    public abstract void setFunction(short function)
        throws InvalidFunctionException;
    public short getFunction()
    {
        return function;
    }

    public abstract void setTranslatorClass(String className);
    public String getTranslatorClass()
    {
        return translatorClass;
    }

    public static String getCVSVersion()
    {
        return "$Id: BaseInteractionSpec.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
