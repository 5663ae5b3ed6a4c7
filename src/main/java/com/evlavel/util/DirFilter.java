package com.evlavel.util;

import java.io.File;
import java.io.FileFilter;
import java.util.logging.Logger;

/**
 * FileFilter implementation that accepts only directories.
 */
public class DirFilter implements FileFilter {
    /** Name of class */
    public static final String CLASS_NAME = "com.evlavel.util.DirFilter";

    /** logger */
    public static final Logger logger =
            Logger.getLogger(CLASS_NAME);

    /**
     * return true if file is a directory
     * @param file to check
     * @return boolean if file is a directory
     */
    public boolean accept(File file) {
        if (file.isDirectory())
            return true;
        return false;
    }
}
