package com.evlavel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Utility functions for dealing with files.
 */
public class FileUtil {
    /** java class name */
    private static final String CLASS_NAME =
            "com.evlavel.util.FileUtil";

    /** logging facility */
    private static final Logger logger =
            Logger.getLogger(CLASS_NAME);

    /**
     * Size in bytes of the chunk copyFile reads and writes per loop pass.
     */
    private static final int BUFFER = 8096;

    /**
     * Copy all the data from one file to another.
     * <p/>
     * <p>The full contents of 'from' are written to 'to', replacing any previous content.  Both designate specific
     * files.</p>
     *
     * @param from File specifying the source file
     * @param to   File specifying the file to copy to
     * @throws IllegalArgumentException if 'from' does not exist
     * @throws java.io.FileNotFoundException if a file could not be opened
     * @throws java.io.IOException if an io error occured while copying the file
     */
    public static void copyFile(File from, File to)
            throws IllegalArgumentException, FileNotFoundException, IOException {
        logger.entering(CLASS_NAME, "copyFile", new Object[]{from, to});

        if (!from.exists()) {
            throw new IllegalArgumentException("File not found: '" + from.getAbsolutePath() + "'");
        }
        if (to.exists()) {
            logger.finest("File to copy to exists: '" + to.getAbsolutePath() + "'");
        }

        // Opening the output stream creates 'to' or truncates it, and its parent directory must
        // already exist or FileNotFoundException is thrown. Try-with-resources closes both streams
        // even when the copy fails.
        try (FileInputStream fis = new FileInputStream(from);
             FileOutputStream fos = new FileOutputStream(to)) {

            byte[] data = new byte[BUFFER];
            int count;
            // read may return fewer than BUFFER bytes, so only count bytes are written; -1 marks
            // end of file.
            while ((count = fis.read(data, 0, BUFFER)) != -1) {
                fos.write(data, 0, count);
            }
        }

    }

    /**
     * Move the contents of one directory to another
     * <p/>
     * <p>'src' is a directory and 'destDirectory' is a directory.  All files
     * of src are renamed into 'destDirectory', subdirectories are handled recursively.</p>
     *
     * @param src           an existing directory to copy
     * @param destDirectory a place to copy it to
     * @return false if 'src' does not exist, 'destDirectory' cannot be created
     *         or a file could not be moved
     */
    public static boolean copyDir(File src, File destDirectory) {
        // Files are moved with renameTo, not copied, so src is emptied but its directories stay
        // behind. The first failure stops the walk and leaves a partial move. A src that exists
        // but is a plain file returns true with nothing done.
        boolean result = true;

        if(!src.exists()) {
            result = false;
        }
        else if (src.isDirectory()) {
            if (!destDirectory.exists()) {
                if(!destDirectory.mkdirs()) {
                    result = false;
                }
            }
            if(result) {
                File[] files = src.listFiles();

                // The loop ends as soon as result turns false.
                for (int i = 0; i < files.length && result; i++) {
                    File file = files[i];
                    File destFile = new File(destDirectory, file.getName());
                    if (file.isFile()) {
                        result = file.renameTo(destFile);
                    } else {
                        result = copyDir(file, destFile);
                    }
                }
            }
        }

        return result;
    }

    /**
     * recursively ensure the existance of all parents of 'file'
     *
     * @param file to ensure the parents exist for
     */
    public static void makeParentDirs(File file) {
        // getAbsoluteFile gives a bare name such as "a.txt" a parent (the working directory). The
        // mkdirs result is not checked.
        file.getAbsoluteFile().getParentFile().mkdirs();
    }

    /**
     * checks dir to make sure it exists and is a directory
     *
     * @param dir File to check
     */
    public static void checkDir(File dir) throws FileNotFoundException {
        // Checked in this order, so a path that does not exist gives FileNotFoundException rather
        // than IllegalArgumentException.
        if (dir == null) {
            throw new NullPointerException("specified dir was null");
        } else if (!dir.exists()) {
            throw new FileNotFoundException(dir.getAbsolutePath());
        } else if (!dir.isDirectory()) {
            throw new IllegalArgumentException("file is not a directory: " + dir.getAbsolutePath());
        }
    }
}
