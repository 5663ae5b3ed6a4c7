/*
 * An abstract BaseInteractionSpec subtype that adds no state or behaviour; concrete subclasses
 * must still implement setFunction and setTranslatorClass.
 */
package com.evlavel.ra.interaction;

public abstract class DesignTimeInteractionSpec
    extends BaseInteractionSpec
{
    protected DesignTimeInteractionSpec()
    {
        super();
    }

    public static String getCVSVersion()
    {
        return "$Id: DesignTimeInteractionSpec.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
