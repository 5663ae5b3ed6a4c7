package com.evlavel.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger Factory that caches working Resource Bundle Names
 * <p/>
 * <p>Bundle names are registered with <code>addBundleName</code>.  A call to
 * <code>getLogger(name, bundlename)</code> only uses the bundle if it is in the
 * bundleSet; a bundle that fails to load is removed from the set</p>
 *
 */
public class LoggerFactory implements Serializable {
    /** Does a ResourceBundle for this logger exist? */
    private static boolean bundleAvailable = false;

    /** Set of ResourceBundle Names that exist */
    private static Set bundleSet = Collections.synchronizedSet(new TreeSet());

    /**
     * Get a Logger without a resource bundle
     *
     * @param name name of Logger
     */
    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }


    /**
     * Get a Logger with a ResourceBundle.
     * <p>We only attempt to get the logger for a ResourceBundle if a name exists
     * in our cache of resource bundle names</p>
     *
     * @param name name of Logger
     * @param bundle name of resource bundle (full package name)
     */
    public static Logger getLogger(String name, String bundle) {
        Logger logger = null;

        // Only names registered with addBundleName are tried, so an unknown bundle never costs a
        // failed lookup. In that case a logger without a bundle is returned. The set is a TreeSet,
        // so a null bundle name throws NullPointerException.
        if (bundleSet.contains(bundle)) {
            try {
                // If the bundle cannot be found, the name is dropped from the set so later calls
                // skip it. If a logger already exists under a different bundle, Logger.getLogger
                // throws IllegalArgumentException, which is not caught here.
                logger = Logger.getLogger(name, bundle);
            } catch (MissingResourceException me) {
                logger = getLogger(name);
                logger.log(Level.FINE,
                        "could not load bundle: '" + bundle + "' for logger: '" + name + " even though it was found earlier", me);

                //remove this bundle from the set
                bundleSet.remove(bundle);
            }
        } else {
            logger = getLogger(name);
        }

        return logger;
    }

    /** Set availability of a resource bundle */
    public static void setBundleAvailable(boolean flag) {
        // Only stored; getLogger decides from bundleSet alone.
        bundleAvailable = flag;
    }

    /** add the name of a resource bundle to the set */
    public static void addBundleName(String bundleName) {
        // Duplicate names are ignored by the set.
        bundleSet.add(bundleName);
    }
}
