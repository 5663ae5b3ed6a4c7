/*
 * Serializable type defining -1 as the invalid function code; its toString(short) returns a fixed
 * notice that it was not overridden, whatever code is passed.
 */
package com.evlavel.ra.interaction;

import java.io.Serializable;

public class InteractionOperation
implements Serializable
{
    public static final short INVALID_FUNCTION = -1;

    public String toString( short function_ )
    {
        return "'toString(short)' has not been overridden";
    }

    public static String getCVSVersion()
    {
        return "$Id: InteractionOperation.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
