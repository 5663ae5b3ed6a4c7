package com.evlavel.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;
import org.apache.velocity.runtime.log.LogSystem;

/**
 * Routes Velocity log messages to a java.util.logging Logger.
 */
public class JDKLogSystem implements LogSystem {
    /** Logger used within this class */
    private Logger logger = null;

    /** RuntimeServices */
    private RuntimeServices services = null;

    /**
     * Creates the JDK log facility
     * <p>The default name of the log is 'com.evlavel.util.JDKLogSystem' </p>
     */
    public JDKLogSystem() {
        logger = Logger.getLogger("com.evlavel.util.JDKLogSystem");
    }

    /**
     * Creates the log facility with a specific name
     *
     * @param className name of log to use
     */
    public JDKLogSystem(String className) {
        logger = Logger.getLogger(className);
    }

    /** Initialize */
    public void init(RuntimeServices services)
            throws Exception {
        // Only stored; logging does not depend on it.
        this.services = services;
    }

    /**
     * log output with appropriate log facility
     *
     * @param level   0 = debug 1 = info 2 = warn 3 = error
     * @param message message to log
     */
    public void logVelocityMessage(int level, String message) {
        // Trace and debug map to FINEST, info to INFO, warn to WARNING and error to SEVERE. Any
        // other level is logged as two warnings, first the level and then the message.
        switch (level) {
            case LogChute.TRACE_ID:
            case DEBUG_ID:
                // Checked first so debug text is handed on only when FINEST is enabled.
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(message);
                break;
            case INFO_ID:
                logger.info(message);
                break;
            case WARN_ID:
                logger.warning(message);
                break;
            case ERROR_ID:
                logger.severe(message);
                break;
            default:
                logger.warning("invalid_log_level:" + level);
                logger.warning("message:" + message);
        }
    }

    /**
     * get the CVS version for this class
     *
     * @return CVS version as String
     */
    public String getCVSVersion() {
        return "$Id: JDKLogSystem.java,v 1.1.1.1 2007/09/01 01:53:48 devuser Exp $";
    }
}
