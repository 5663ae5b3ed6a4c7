/*
 * Abstract BaseInteractionSpec subtype that adds no state or behaviour, like
 * DesignTimeInteractionSpec; concrete subclasses implement both setters.
 */
package com.evlavel.ra.interaction;

public abstract class RuntimeInteractionSpec
    extends BaseInteractionSpec
{
    protected RuntimeInteractionSpec()
    {
        super();
    }

    public static String getCVSVersion()
    {
        return "$Id: RuntimeInteractionSpec.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
