/*
 * Exception named for translator-class problems, built like InvalidFunctionException: seven
 * constructors, each forwarding its arguments unchanged to the BaseException constructor of the
 * same shape, with no state of its own.
 */
package com.evlavel.ra.interaction;

import com.evlavel.exception.BaseException;

public class InvalidTranslatorClassException
    extends BaseException
{
    public InvalidTranslatorClassException()
    {
        super();
    }
    public InvalidTranslatorClassException(String reason)
    {
        super(reason);
    }
    public InvalidTranslatorClassException(String reason, Throwable cause)
    {
        super(reason, cause);
    }

    /**
     * In the forms taking rb, it is passed to BaseException ahead of the reason.
     */
    public InvalidTranslatorClassException(String rb,
                                           String reason,
                                           Throwable cause)
    {
        super(rb, reason, cause);
    }

    public InvalidTranslatorClassException(String rb, String reason)
    {
        super(rb, reason);
    }
    public InvalidTranslatorClassException(String rb,
                                           String reason,
                                           Object data)
    {
        super(rb, reason, data);
    }
    /**
     * A bare null as the third argument selects this Object[] form, since it is more specific than
     * the Object form.
     */
    public InvalidTranslatorClassException(String rb,
                                           String reason,
                                           Object[] data)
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
        return "$Id: InvalidTranslatorClassException.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
