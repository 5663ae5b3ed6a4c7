package com.evlavel.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
 * Factory for ResourceExceptions
 */
public class ExceptionFactory {

    /** Name of the class */
    public static final String CLASS_NAME = "ExceptionFactory";

    /** Logging facility for this class */
    public static final Logger logger =
            Logger.getLogger(CLASS_NAME);

    /**
     * Create a ResourceException based upon the throwable passed in
     * 
     * <p>This method will create a resource exception using the throwables
     * message, or its class name if it has no message.  If the throwable is not a subclass of Exception
     * then this resource exception returned with not have a LinkedException</p>
     *
     * @param t Throwable to base new ResourceException upon
     * @return ResourceException that encapsulates the throwable passed in
     */
   public static ResourceException makeResourceException (Throwable t) {
        logger.log(Level.FINER,"making resource exception from throwable",t);

        ResourceException re = null;

        if (t == null) {
            logger.severe("can't make exception from null throwable");
            re = new ResourceException("null throwable specified");
        } else if ("".equals(t.getMessage())  || t.getMessage() == null) {
            if (t != null && t.getClass() != null) {
                re = new ResourceException("" +t.getClass().getName());
            } else {
                re = new ResourceException("Cause: "+t);
            }
        } else {
            re = new ResourceException(t.getMessage());
        }


        if (t instanceof Exception) {
            re.setLinkedException((Exception)t);
        }

        return re;
    }
}
