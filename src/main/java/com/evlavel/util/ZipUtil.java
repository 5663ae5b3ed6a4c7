/*
 * Builds zip and jar archives through ZipOutputStream. It copies entries from an existing archive
 * minus excluded names, walks directories into entries, and writes files, streams, Properties and
 * JDOM documents as new entries. One exclusion rule is used both in the archive copy and in
 * isExcluded: an exact case-insensitive name match, or a '*' past the first character meaning
 * "starts with the text before it". updateManifest chains these to write a jar copy with a new
 * manifest. It is the only method here that closes the output zip stream, so other callers must
 * close or finish it themselves.
 */
package com.evlavel.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * Add and remove pieces of an existing zip archive using the
 * java.util.zip package. This can change a Jar result but only in
 * a "create-only" manner.
 *
 */
public class ZipUtil {

    private static String CLASS_NAME = "com.evlavel.util.ZipUtil";

    private static Logger logger = Logger.getLogger(CLASS_NAME);
    
    private static final int BUFFER = 4096;

    /**
 * Append files from src zip and write them to out zip stream. Use a String []
 * if possible to avoid calling a Vector.toArray method.
 *
 */
    public static void addZipEntriesToZip(ZipFile src, ZipOutputStream out, Vector excludes) throws IOException {

        // A null Vector throws NullPointerException here, while the array overload accepts null.
        String[] excludeArray = (String[]) excludes.toArray(new String[] {  });
        addZipEntriesToZip(src, out, excludeArray);
    }

    public static void addZipEntriesToZip(ZipFile src, ZipOutputStream out, String[] excludes) throws IOException {
        addZipEntriesToZip(src, out, excludes, null);
    }

    public static void addZipEntriesToZip(ZipFile src, ZipOutputStream out, Vector excludes, Vector addedZipEntryNames) throws IOException {

        String[] excludeArray = (String[]) excludes.toArray(new String[] {  });
        addZipEntriesToZip(src, out, excludeArray, addedZipEntryNames);
    }

    /**
     * When addedZipEntryNames is given it is a shared record across calls: names already in it are
     * skipped and each copied entry is appended, so several archives can be merged into one stream
     * without writing a name twice.
     */
    public static void addZipEntriesToZip(ZipFile src, ZipOutputStream out, String[] excludes, Vector addedZipEntryNames) throws IOException {

        if (excludes == null) {
            excludes = new String[] {  };
        }

        Enumeration entries = src.entries();

        BufferedInputStream from = null;
        byte data[] = new byte[BUFFER];
        boolean include = true;

        while (entries.hasMoreElements()) {

            include = true;
            ZipEntry entry = (ZipEntry) entries.nextElement();
            for (int i = 0; i < excludes.length; i++) {

                String exclude = excludes[i];
                if (exclude != null) {

                    if (exclude.equalsIgnoreCase(entry.getName())) {

                        include = false;
                    } else if (exclude.indexOf('*') > 0) {

                        //yes, a wildcard? if startsWith before the * then excluded

                        String prefix = exclude.substring(0, exclude.indexOf('*'));
                        // The prefix test is case-sensitive, unlike the exact-name test above.
                        if (entry.getName().startsWith(prefix)) {

                            include = false;
                        }
                    }
                }
            }

            if (addedZipEntryNames != null && addedZipEntryNames.contains(entry.getName())) {

                include = false;
            }

            if (!include) {

                logger.finest("skipping: " + entry.getName());
                continue;
            }

            InputStream entryStream = src.getInputStream(entry);

            logger.finest("adding: " + entry.getName());

            from = new BufferedInputStream(entryStream, BUFFER);
            int count;

            try {

                // the archive's compressed size need not match the size recompressed here
                entry.setCompressedSize(-1);
                // The source ZipEntry object is reused, so its name, time and other fields carry
                // over to the copy.
                out.putNextEntry(entry);
                while ((count = from.read(data, 0, BUFFER)) != -1) {

                    out.write(data, 0, count);
                }

                if (addedZipEntryNames != null) {

                    // The name is recorded before closeEntry, so it is listed even if closing the
                    // entry throws.
                    addedZipEntryNames.add(entry.getName());
                }
                out.closeEntry();

            } catch (ZipException ex) {

                // A failing directory is logged at FINEST. For files, a message starting 'invalid
                // entry' aborts the whole copy as an IOException. Any other ZipException, such as
                // a name already written to out, is logged, and the loop goes on.
                if (entry.isDirectory()) {

                    logger.finest("exception adding directory: " + entry + ": " + ex.getMessage());
                } else {

                    String msg = "exception adding zip entry: " + entry + " from file: " + src + ":" + ":\n\t" + ex.getMessage();
                    if (ex.getMessage() != null && ex.getMessage().startsWith("invalid entry")) {

                        throw new IOException(msg);
                    } else {

                        logger.warning(msg);
                    }
                }
            } finally {

                // Both streams are closed whether the entry was written or not.
                from.close();
                entryStream.close();
            }
        }
    }

    /**
     * Add a directory and all of its files to the given Zip
     */
    public static void addDirectoryToZip(File dir, ZipOutputStream zip, boolean recurse) throws IllegalArgumentException, FileNotFoundException, IOException {
        addDirectoryToZip(dir, zip, recurse, "", (String[]) null);

    }

    /**
     * Add files of a directory to a zip file.
     */
    public static void addDirectoryToZip(File dir, ZipOutputStream zip, boolean recurse, String path, Vector exclude) throws IllegalArgumentException, FileNotFoundException, IOException {

        // A null Vector throws NullPointerException here, while the array overload accepts null.
        addDirectoryToZip(dir, zip, recurse, path, (String[]) exclude.toArray(new String[0]));

    }

    /**
     * Recursive method to add files of a directory to a zip file.
     */

    public static void addDirectoryToZip(File dir, ZipOutputStream zip, boolean recurse, String path, String[] exclude) throws IllegalArgumentException, FileNotFoundException, IOException {

        logger.entering(CLASS_NAME, "addDirectoryToZip", new Object[] { dir, zip, "recurse:" + recurse, path });

        if (!dir.isDirectory()) {

            throw new IllegalArgumentException("File is not a directory: '" + dir.getAbsolutePath() + "'");
        }

        if (exclude == null) {

            exclude = new String[] {  };
        }

        // Normalises the prefix so each entry name is path plus file name. Example: path 'lib'
        // becomes 'lib/', so file 'a.jar' is stored as 'lib/a.jar'; an empty path stores 'a.jar'.
        if (path == null) {

            path = "";
        } else if (!"".equals(path) && !path.endsWith("/") && !path.endsWith("\\")) {

            path += "/";
        }

        for (int i = 0; i < exclude.length; i++) {

            logger.finest("exlude[" + i + "]: " + exclude[i]);
        }

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {

            String entryName = path + files[i].getName();
            // Exclusion tests the full entry name, and a matching directory is skipped with its
            // whole subtree; with exclude 'lib/tmp' the directory lib/tmp is never entered.
            if (isExcluded(entryName, exclude)) {

                logger.finest("excluding: " + entryName);
            } else if (!files[i].isDirectory()) {

                logger.finest("adding file: " + path + files[i].getName() + " (" + files[i].getAbsolutePath() + ")");
                // Files are added whether or not recurse is set; recurse only decides whether
                // subdirectories are walked.
                addFileToZip(files[i], zip, path);
            } else if (recurse) {

                String tempPath = files[i].getName();
                if (path != null && path.length() > 0 && !path.equals("/")) {

                    if (!path.endsWith("/")) {

                        path += "/";
                    }

                    // The child path is the parent path plus its name, e.g. 'lib/' and 'ext' give
                    // 'lib/ext', which the recursive call turns into 'lib/ext/'.
                    tempPath = path + tempPath;
                }

                logger.finest("adding dir: " + files[i].getAbsolutePath());
                addDirectoryToZip(files[i], zip, recurse, tempPath, exclude);
            }
        }
    }

    /**
     * Return true if a file with path should be excluded or not.
     *
     * @param path /path/to/file
     * @param excludes exact names or prefixes ending in a wildcard
     * @return true if the path is excluded
     */

    public static boolean isExcluded(String path, String[] excludes) {

        // Requires a non-null array; null elements are skipped and an empty array excludes
        // nothing.
        boolean excludeit = false;
        for (int i = 0; i < excludes.length; i++) {

            String exclude = excludes[i];
            if (exclude != null) {

                if (exclude.equalsIgnoreCase(path)) {

                    excludeit = true;
                } else if (exclude.indexOf('*') > 0) {

                    //yes, a wildcard? if startsWith before the * then excluded

                    String prefix = exclude.substring(0, exclude.indexOf('*'));
                    if (path.startsWith(prefix)) {

                        excludeit = true;
                    }
                }
            }
        }
        return excludeit;
    }

    public static void addFileToZip(File file, ZipOutputStream zip) throws IOException {
        addFileToZip(file, zip, "");

    }

    public static void addFileToZip(File file, ZipOutputStream zip, String path) throws IOException {

        if (path == null) {

            path = "";
        }

        // Example: path 'conf' and file 'app.xml' give entry 'conf/app.xml'; a path of '/' is kept
        // as is and gives '/app.xml'.
        if (path != null && path.length() > 0 && !path.equals("/") && !path.endsWith("/")) {

            path += "/";
        }

        if (!file.exists()) {

            // A missing file is reported as a NullPointerException carrying its absolute path, not
            // as FileNotFoundException.
            throw new NullPointerException("file not found: " + file.getAbsolutePath());
        }

        String entryName = path + file.getName();

        ZipEntry entry = new ZipEntry(entryName);
        InputStream is = new FileInputStream(file);

        logger.finest("adding file: " + file + " to zip: " + zip + " with entry: " + path);

        addInputStreamToZip(is, zip, entry);
        is.close();
    }

    public static void addPropsToZip(Properties props, ZipOutputStream zip, String zipEntryName) throws IOException {

        ZipEntry ze = new ZipEntry(zipEntryName);
        zip.putNextEntry(ze);
        // The entry stays open after store until the caller starts another entry or closes the
        // stream.
        props.store(zip, "generated by Evlavel Enterprise Config");
    }

    /**
     * Closes neither the input stream nor the entry; the caller closes the input, and the entry
     * ends at the next putNextEntry or when the zip stream is finished.
     */
    public static void addInputStreamToZip(InputStream is, ZipOutputStream zip, ZipEntry entry) throws IOException {

        zip.putNextEntry(entry);

        BufferedInputStream bis = new BufferedInputStream(is, BUFFER);
        int count;
        byte data[] = new byte[BUFFER];
        while ((count = bis.read(data, 0, BUFFER)) != -1) {

            zip.write(data, 0, count);
        }
    }

        public static void addDocumentToZip(String zipEntryName, Document doc, ZipOutputStream zos ) throws IOException {
            addDocumentToZip(zipEntryName, doc, zos, true);
        }

    public static void addDocumentToZip(String zipEntryName, Document doc, ZipOutputStream zos, boolean newlines) throws IOException {

        // Indents with two spaces; newlines decides whether elements go on separate lines.
        XMLOutputter xmlout = new XMLOutputter("  ", newlines);
        ZipEntry ze = new ZipEntry(zipEntryName);

        zos.putNextEntry(ze);
        xmlout.output(doc, zos);
        // Flushes but leaves the entry open, so more data or another entry can follow.
        zos.flush();
    }

    /**
     * Writes a copy of the jar to tempfile and leaves originaljar unchanged; moving the result
     * into place is up to the caller.
     */
    public static void updateManifest(File originaljar, Manifest newmanifest, File tempfile) throws IOException {

        logger.entering(CLASS_NAME, "updateManifest", new Object[] {originaljar, newmanifest, tempfile});

        FileUtil.makeParentDirs(tempfile);

        // A leftover temp file is deleted first; if that fails it is only logged, and the
        // FileOutputStream below overwrites it.
        if (tempfile.exists()) {

                if (tempfile.delete()) {
                logger.finer("deleted temp file: " + tempfile.getAbsolutePath());
                } else {
                        logger.warning("could not delete file: " + tempfile.getAbsolutePath());
                }
        }

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tempfile));
        ZipFile zf = null;
        try {
            zf = new ZipFile(originaljar);
            // The old manifest is left out by exact name so the new one can be added without a
            // duplicate entry, after all other entries.
            addZipEntriesToZip(zf, zos, new String[] {"META-INF/MANIFEST.MF"} );


	    // add the modified Manifest
            zos.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            newmanifest.write(zos);
        } finally {
            // Both archives are closed even if copying fails; closing zos also finishes the
            // manifest entry.
            if (zf != null) {
                zf.close();
            }
            zos.close();
        }

    }

        public static void extract(ZipFile zf, ZipEntry ze, File f) throws IOException {

                InputStream is = zf.getInputStream(ze);
                // createNewFile throws IOException if the parent directory is missing; an existing
                // file is kept and then truncated by the non-append stream below.
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f, false);

                byte data[] = new byte[BUFFER];
                int count;

                while ((count = is.read(data, 0, BUFFER)) != -1) {
                        fos.write(data, 0, count);
                }

                is.close();
                fos.close();
        }
}
