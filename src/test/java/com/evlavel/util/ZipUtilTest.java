package com.evlavel.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ZipUtil builds, copies and extracts zips and updates a jar's manifest; FileUtil and DirFilter. */
public class ZipUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    File file(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        // Missing parent directories are created so nested paths can be written directly.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static List<String> names(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zf = new ZipFile(zip)) {
            Collections.list(zf.entries()).forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        return names;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test public void buildsAZipWithExcludesAndExtractsIt() throws Exception {
        file("src/a.txt", "A");
        file("src/sub/b.txt", "B");
        file("src/skip/c.txt", "C");
        file("src/x.LOG", "X");
        File extra = file("extra.txt", "E");
        File zip = new File(tmp.getRoot(), "out.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries are named under "app" instead of "src", and excludes are matched against
            // those names. "app/skip*" drops the whole skip tree, and "app/x.log" drops x.LOG
            // despite the case.
            ZipUtil.addDirectoryToZip(new File(tmp.getRoot(), "src"), zos, true, "app", new Vector<>(Arrays.asList("app/skip*", "app/x.log")));
            // The file goes in under "lib/", keeping its own name.
            ZipUtil.addFileToZip(extra, zos, "lib");
            Properties p = new Properties();
            p.setProperty("k", "v");
            ZipUtil.addPropsToZip(p, zos, "conf/app.properties");
            ZipUtil.addDocumentToZip("conf/app.xml", new Document(new Element("app")), zos);
            ZipUtil.addInputStreamToZip(new ByteArrayInputStream("S".getBytes()), zos, new ZipEntry("s.txt"));
        }
        assertEquals(Arrays.asList("app/a.txt", "app/sub/b.txt", "conf/app.properties", "conf/app.xml", "lib/extra.txt", "s.txt"), names(zip));
        try (ZipFile zf = new ZipFile(zip)) {
            File out = new File(tmp.getRoot(), "b.txt");
            ZipUtil.extract(zf, zf.getEntry("app/sub/b.txt"), out);
            assertEquals("B", read(out));
            ZipUtil.extract(zf, zf.getEntry("conf/app.properties"), out);
            Properties p = new Properties();
            p.load(new java.io.FileInputStream(out));
            assertEquals("v", p.getProperty("k"));
            ZipUtil.extract(zf, zf.getEntry("conf/app.xml"), out);
            // JDOM writes an empty element with a space, as "<app />".
            assertTrue(read(out).contains("<app />"));
        }
    }

    @Test public void copiesEntriesBetweenZipsAndUpdatesAManifest() throws Exception {
        File jar = new File(tmp.getRoot(), "a.jar");
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        try (ZipOutputStream zos = new java.util.jar.JarOutputStream(new FileOutputStream(jar), m)) {
            // 5000 bytes make a size check that shows the entry survives the manifest update
            // intact.
            ZipUtil.addInputStreamToZip(new ByteArrayInputStream(new byte[5000]), zos, new ZipEntry("com/x/A.class"));
            ZipUtil.addInputStreamToZip(new ByteArrayInputStream("t".getBytes()), zos, new ZipEntry("doc/readme.txt"));
            ZipUtil.addInputStreamToZip(new ByteArrayInputStream("t".getBytes()), zos, new ZipEntry("doc/old/x.txt"));
        }
        m.getMainAttributes().putValue("Implementation-Version", "2.5");
        File updated = new File(tmp.getRoot(), "tmp/b.jar");
        // The tmp directory does not exist yet, so updateManifest must create the target's parent.
        ZipUtil.updateManifest(jar, m, updated);
        try (JarFile jf = new JarFile(updated)) {
            assertEquals("2.5", jf.getManifest().getMainAttributes().getValue("Implementation-Version"));
            assertEquals(5000, jf.getEntry("com/x/A.class").getSize());
        }
        File copy = new File(tmp.getRoot(), "c.zip");
        Vector<String> added = new Vector<>(Arrays.asList("doc/readme.txt"));
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(copy)); ZipFile src = new ZipFile(updated)) {
            // Names already in added are skipped, as are the manifest and anything under doc/old.
            // Each copied name is then appended to added.
            ZipUtil.addZipEntriesToZip(src, zos, new Vector<>(Arrays.asList("META-INF/MANIFEST.MF", "doc/old*")), added);
        }
        assertEquals(Arrays.asList("com/x/A.class"), names(copy));
        assertEquals(Arrays.asList("doc/readme.txt", "com/x/A.class"), added);

        // Exact names compare ignoring case, and null patterns are skipped.
        assertTrue(ZipUtil.isExcluded("A/b.TXT", new String[] {null, "a/B.txt"}));
        assertTrue(ZipUtil.isExcluded("a/b.txt", new String[] {"a/*"}));
        assertFalse(ZipUtil.isExcluded("a/b.txt", new String[] {"*.txt", "A/*"}));
        try {
            // A plain file given as the directory is refused with IllegalArgumentException.
            ZipUtil.addDirectoryToZip(jar, null, true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            ZipUtil.addFileToZip(new File(tmp.getRoot(), "none"), null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test public void updatesTheManifestOfAJarDeflatedAtAnotherLevelAndClosesIt() throws Exception {
        File jar = new File(tmp.getRoot(), "stored.jar");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jar))) {
            // Stored entries check that updateManifest copies entries at a compression level other
            // than the default.
            zos.setLevel(java.util.zip.Deflater.NO_COMPRESSION);
            ZipUtil.addInputStreamToZip(new ByteArrayInputStream(new byte[5000]), zos, new ZipEntry("com/x/A.class"));
        }
        File updated = new File(tmp.getRoot(), "updated.jar");
        ZipUtil.updateManifest(jar, new Manifest(), updated);
        // The updated jar gains a manifest even when the source had none.
        assertEquals(Arrays.asList("META-INF/MANIFEST.MF", "com/x/A.class"), names(updated));
        String open = "";
        // /proc/self/fd lists this process's open files, so this check needs Linux. The source jar
        // must no longer be among them.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += fd.getCanonicalPath() + "\n";
        }
        assertFalse(open.contains(jar.getCanonicalPath() + "\n"));
    }

    @Test public void fileUtilCopiesAndMovesAndDirFilterPicksDirectories() throws Exception {
        File a = file("from/a.txt", "A");
        file("from/sub/b.txt", "B");
        File to = file("to/a.txt", "old content");
        // copyFile overwrites the existing target's content.
        FileUtil.copyFile(a, to);
        assertEquals("A", read(to));
        File dest = new File(tmp.getRoot(), "moved/here");
        // copyDir creates the missing "moved" parent and moves the files.
        assertTrue(FileUtil.copyDir(new File(tmp.getRoot(), "from"), dest));
        assertEquals("B", read(new File(dest, "sub/b.txt")));
        // The source file is gone afterwards, yet the "from" directory itself remains, as the
        // listing below shows.
        assertFalse(a.exists());
        // A missing source directory gives false instead of throwing.
        assertFalse(FileUtil.copyDir(new File(tmp.getRoot(), "none"), dest));
        // The filter keeps only directories. At this point the root holds exactly from, moved and
        // to.
        File[] dirs = tmp.getRoot().listFiles(new DirFilter());
        Arrays.sort(dirs);
        assertEquals(Arrays.asList("from", "moved", "to"), Arrays.asList(dirs[0].getName(), dirs[1].getName(), dirs[2].getName()));
        // makeParentDirs creates p/q, which checkDir then accepts.
        FileUtil.makeParentDirs(new File(tmp.getRoot(), "p/q/r.txt"));
        FileUtil.checkDir(new File(tmp.getRoot(), "p/q"));
        try {
            // a.txt was moved away by copyDir, so copying it now is refused.
            FileUtil.copyFile(a, to);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            FileUtil.checkDir(new File(tmp.getRoot(), "none"));
            fail();
        } catch (FileNotFoundException expected) {
        }
        try {
            // An existing plain file is not accepted as a directory.
            FileUtil.checkDir(to);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
