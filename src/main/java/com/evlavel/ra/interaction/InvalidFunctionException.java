/*
 * Exception type declared by BaseInteractionSpec.setFunction. Each of its seven constructors only
 * forwards its arguments to the BaseException constructor of the same shape, adding no state of
 * its own.
 */
package com.evlavel.ra.interaction;

import com.evlavel.exception.BaseException;

public class InvalidFunctionException
    extends BaseException
{
    public InvalidFunctionException()
    {
        super();
    }
    public InvalidFunctionException(String reason)
    {
        super(reason);
    }
    public InvalidFunctionException(String reason, Throwable cause)
    {
        super(reason, cause);
    }

    /**
     * In the forms taking rb, it is passed to BaseException ahead of the reason.
     */
    public InvalidFunctionException(String rb, String reason, Throwable cause)
    {
        super(rb, reason, cause);
    }

    public InvalidFunctionException(String rb, String reason)
    {
        super(rb, reason);
    }
    public InvalidFunctionException(String rb, String reason, Object data)
    {
        super(rb, reason, data);
    }
    /**
     * A bare null as the third argument selects this Object[] form, since it is more specific than
     * the Object form.
     */
    public InvalidFunctionException(String rb, String reason, Object[] data)
    {
        super(rb, reason, data);
    }

    /**
     *  To handle cvs versioning.
     *
     * @return java.lang.String
     */
    public static String getCVSVersion()
    {
        return "$Id: InvalidFunctionException.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
