package com.evlavel.util;

import static org.junit.Assert.*;

import java.awt.GridBagConstraints;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.tools.ToolProvider;

import com.evlavel.cache.Cache;
import com.evlavel.cache.CacheManager;
import com.evlavel.ra.interaction.InvalidFunctionException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The small helpers, each through its public calls. */
public class HelpersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void cacheKeepsObjectsByAge() throws Exception {
        Cache cache = CacheManager.getInstance("helpers");
        // Instances are kept per name: the same name gives the same cache and another name gives
        // another.
        assertSame(cache, CacheManager.getInstance("helpers"));
        assertNotSame(cache, CacheManager.getInstance("other"));
        cache.updateObject("k", "v1");
        assertEquals("v1", cache.getObject("k"));
        assertNull(cache.getObject("k", Cache.HOUR)); // not yet in the cache for an hour
        Thread.sleep(30);
        // The entry was stored at least 30 ms ago, so a minimum age of 20 ms is met.
        assertEquals("v1", cache.getObject("k", 20));
        cache.updateObject("k", "v2");
        // updateObject restarts the entry's age, so the 20 ms minimum fails again right after it.
        assertNull(cache.getObject("k", 20));
        // Only the latest value is held for a key, so v1 is gone.
        assertEquals(Arrays.asList("v2"), cache.values());
        cache.removeObject("k");
        assertNull(cache.getObject("k"));
        assertTrue(cache.getKeySet().isEmpty());
    }

    public static class Bean {
        private String name;
        private int count;
        private boolean on;
        private double rate;
        private char code;
        private String[] tags;
        private long fixed = 5;

        public String getName() { return name; }
        public void setName(String v) { name = v; }
        public int getCount() { return count; }
        public void setCount(int v) { if (v < 0) throw new IllegalArgumentException("negative"); count = v; }
        public boolean isOn() { return on; }
        public void setOn(boolean v) { on = v; }
        public double getRate() { return rate; }
        public void setRate(double v) { rate = v; }
        public char getCode() { return code; }
        public void setCode(char v) { code = v; }
        public String[] getTags() { return tags; }
        public void setTags(String[] v) { tags = v; }
        public long getFixed() { return fixed; }
    }

    @Test public void objectFillerConvertsMapValuesIntoBeanProperties() throws Exception {
        ObjectFiller filler = new ObjectFiller(Bean.class.getName());
        Map<String, Object> values = new HashMap<>();
        // The capitalised key "Name" still reaches setName, so keys need not match the property's
        // case.
        values.put("Name", "pump");
        values.put("count", "3");
        values.put("on", Boolean.TRUE);
        values.put("rate", "2.5");
        // A char property takes only the first character of a longer string: "XY" becomes 'X'.
        values.put("code", "XY");
        values.put("tags", new String[] {"a", "b"});
        // fixed has no setter, so its "9" is ignored and the field keeps 5. The unknown key and
        // the empty value for rate2 are skipped without error.
        values.put("fixed", "9");
        values.put("unknown", "x");
        values.put("rate2", "");
        filler.setFieldValueMap(values);
        Bean b = (Bean) filler.getPopulatedObject();
        assertEquals("pump", b.getName());
        assertEquals(3, b.getCount());
        assertTrue(b.isOn());
        assertEquals(2.5, b.getRate(), 0);
        assertEquals('X', b.getCode());
        assertArrayEquals(new String[] {"a", "b"}, b.getTags());
        assertEquals(5, b.getFixed());

        ObjectFiller reader = new ObjectFiller(b);
        // The value map holds the property's own value (an Integer 3), not a string.
        assertEquals(3, reader.getFieldValueMap().get("count"));
        // The type map names primitives by keyword and other types by fully qualified class name.
        assertEquals("int", reader.getFieldTypeMap().get("count"));
        assertEquals("java.lang.String", reader.getFieldTypeMap().get("name"));

        // These edits reach filler only if it reads the map passed to setFieldValueMap rather than
        // a copy. Both expected exceptions depend on that.
        values.clear();
        values.put("count", "-1");
        try {
            // The IllegalArgumentException from setCount arrives wrapped as
            // InvalidPropertyException.
            filler.getPopulatedObject();
            fail();
        } catch (InvalidPropertyException expected) {
        }
        // A value that cannot be parsed as int gives NumberFormatException unwrapped.
        values.put("count", "many");
        try {
            filler.getPopulatedObject();
            fail();
        } catch (NumberFormatException expected) {
        }

        // Built from an instance, the filler knows the property types before any values are set.
        ObjectFiller typed = new ObjectFiller(new Bean());
        values.clear();
        values.put("name", "valve");
        typed.setFieldValueMap(values);
        assertEquals("int", typed.getFieldTypeMap().get("count"));
        assertEquals("valve", ((Bean) typed.getPopulatedObject()).getName());
    }

    @Test public void textFormatterAndBundledMessages() throws Exception {
        assertEquals("A plain message", TextFormatter.format("test-messages", "plain"));
        assertEquals("No table named T1", TextFormatter.format("test-messages", "not_found", new Object[] {"table", "T1"}));
        // A single argument fills only {0}; {1} is left as literal text.
        assertEquals("No view named {1}", TextFormatter.format("test-messages", "not_found", "view"));
        // A non-string single argument is formatted the same way.
        assertEquals("No 7 named {1}", TextFormatter.format("test-messages", "not_found", 7));
        assertEquals("No user named x", new InvalidFunctionException("test-messages", "not_found", new Object[] {"user", "x"}).getMessage());
        try {
            // An unknown key gives MissingResourceException rather than a fallback text.
            TextFormatter.format("test-messages", "missing");
            fail();
        } catch (MissingResourceException expected) {
        }

        // A bundle not yet registered through addBundleName is not attached to the logger.
        Logger plain = LoggerFactory.getLogger("helpers.a", "test-messages");
        assertNull(plain.getResourceBundleName());
        LoggerFactory.addBundleName("test-messages");
        LoggerFactory.addBundleName("no-such-bundle");
        // Each check uses its own logger name, because java.util.logging returns the same Logger
        // for a name and keeps its bundle once set.
        assertEquals("test-messages", LoggerFactory.getLogger("helpers.b", "test-messages").getResourceBundleName());
        assertEquals("A plain message", LoggerFactory.getLogger("helpers.b", "test-messages").getResourceBundle().getString("plain"));
        // A registered bundle that cannot be found is still not attached, and neither registering
        // nor the lookup throws.
        assertNull(LoggerFactory.getLogger("helpers.c", "no-such-bundle").getResourceBundleName());
        assertNull(LoggerFactory.getLogger("helpers.d", "no-such-bundle").getResourceBundleName());

        Properties p = new Properties();
        PropertyUtil.loadFromClass(p, getClass(), "test-messages.properties");
        assertEquals("A plain message", p.getProperty("plain"));
        // A missing resource leaves the properties empty instead of throwing.
        PropertyUtil.loadFromClass(p = new Properties(), getClass(), "none.properties");
        assertTrue(p.isEmpty());
    }

    @Test public void encodingsAndFixedPositionFields() throws Exception {
        assertEquals("aGVsbG8=", EncoderDecoderUtil.encodeBase64("hello"));
        assertEquals("hello", EncoderDecoderUtil.decodeBase64("aGVsbG8="));
        // Encoding gives upper-case hex digits, and decoding accepts lower case.
        assertEquals("68656C6C6F", EncoderDecoderUtil.encodeHex("hello"));
        assertEquals("hello", EncoderDecoderUtil.decodeHex("68656c6c6f"));

        ByteBuilder bb = new ByteBuilder("XXXXXXXXXX".getBytes(StandardCharsets.US_ASCII));
        // A value shorter than its field is padded with zero bytes: "ab" in 3 bytes gives a, b, 0.
        bb.setValue(0, 3, "ab");
        // A longer value is cut to the field: "toolong" in 4 bytes gives "tool".
        bb.setValue(3, 4, "toolong");
        // A null value leaves the field's bytes as they were, so bytes 7 and 8 stay 'X'.
        bb.setValue(7, 2, null);
        assertArrayEquals(new byte[] {'a', 'b', 0, 't', 'o', 'o', 'l', 'X', 'X', 'X'}, bb.getBytes());
        assertEquals("tool", new String(bb.getValue(3, 4), StandardCharsets.US_ASCII));
        // In EBCDIC code page 037, 'A' is 0xC1 and '1' is 0xF1, so the encoding is applied when
        // values are set.
        bb.setEncoding("Cp037");
        bb.setValue(8, 2, "A1");
        assertArrayEquals(new byte[] {(byte) 0xC1, (byte) 0xF1}, bb.getValue(8, 2));
        try {
            // An unknown charset is refused by setEncoding itself, not later when a value is set.
            bb.setEncoding("no-such-charset");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
    }

    @Test public void classLoaderLoadsFromGivenUrls() throws Exception {
        File src = tmp.newFile("Poet.java");
        Files.write(src.toPath(), "package p; public class Poet { public String toString() { return \"verse\"; } }".getBytes());
        // This needs a JDK, since the system compiler is absent on a bare runtime. Exit code 0
        // means the class was written under the temp root.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-d", tmp.getRoot().getPath(), src.getPath()));
        LClassLoader loader = new LClassLoader(new URL[] {tmp.getRoot().toURI().toURL()});
        Class<?> c = loader.getDynamicClass("p.Poet");
        assertEquals("verse", c.getDeclaredConstructor().newInstance().toString());
        // A second request returns the same Class, and the class is defined by the loader's own
        // class loader.
        assertSame(c, loader.getDynamicClass("p.Poet"));
        assertSame(loader.getClassLoader(), c.getClassLoader());
        // Platform classes come from the parent, so java.lang.String is the system's String class.
        assertSame(String.class, loader.getDynamicClass("java.lang.String"));
        try {
            loader.getDynamicClass("p.Missing");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test public void timeoutThreadWakesAfterItsTimeOrWhenInterrupted() throws Exception {
        TimeoutThread t = new TimeoutThread(50);
        t.start();
        assertTrue(t.isAsleep());
        t.join(5000);
        assertFalse(t.isAsleep());
        // An interrupt ends the 60-second wait early. join is bounded so a missed interrupt fails
        // instead of hanging.
        TimeoutThread interrupted = new TimeoutThread(60000);
        interrupted.start();
        interrupted.interrupt();
        interrupted.join(5000);
        assertFalse(interrupted.isAsleep());
    }

    @Test public void exceptionFactoryMakesResourceExceptions() {
        Exception cause = new IllegalStateException("bad state");
        ResourceException re = ExceptionFactory.makeResourceException(cause);
        // The cause's message becomes the message, and an Exception cause is linked.
        assertEquals("bad state", re.getMessage());
        assertSame(cause, re.getLinkedException());
        // A cause with a null message falls back to its class name.
        assertEquals("java.lang.NullPointerException", ExceptionFactory.makeResourceException(new NullPointerException()).getMessage());
        // An empty message also falls back to the class name. An Error is not an Exception, so
        // nothing is linked.
        ResourceException fromError = ExceptionFactory.makeResourceException(new Error(""));
        assertEquals("java.lang.Error", fromError.getMessage());
        assertNull(fromError.getLinkedException());
        assertEquals("null throwable specified", ExceptionFactory.makeResourceException(null).getMessage());
    }

    @Test public void swingUtilFormComponentsHeadless() {
        // The form is built without a display, so the test requires java.awt.headless.
        assertTrue(java.awt.GraphicsEnvironment.isHeadless());
        SwingUtil form = new SwingUtil();
        // A padding of 5 appears on the left for WEST and at the bottom for SOUTH. Without a
        // padding argument all insets are zero.
        GridBagConstraints west = form.makeGBC(1, 2, SwingUtil.WEST, 5);
        assertEquals(1, west.gridx);
        assertEquals(5, west.insets.left);
        assertEquals(5, form.makeGBC(0, 0, GridBagConstraints.SOUTH, 5).insets.bottom);
        assertEquals(new java.awt.Insets(0, 0, 0, 0), form.makeGBC(0, 0, SwingUtil.CENTER).insets);
        form.makeJPassword("pw", "secret");
        // A password field made without a value reads as an empty string.
        form.makeJPassword("empty");
        assertEquals("secret", form.getStringValue("pw"));
        assertEquals("", form.getStringValue("empty"));
        form.set("pw", "changed");
        assertEquals("changed", form.getStringValue(form.get("pw")));
        // A non-string value is stored through its text form: 42 reads back as "42".
        form.set("pw", 42);
        assertEquals("42", form.getStringValue("pw"));
        form.setEnabled("pw", false);
        assertFalse(((javax.swing.JComponent) form.get("pw")).isEnabled());
        String[] names = form.getComponentNames();
        Arrays.sort(names);
        assertEquals(Arrays.asList("empty", "pw"), Arrays.asList(names));
        // With false, an unknown name gives null instead of failing.
        assertNull(form.getStringValue("none", false));
        try {
            // getChecked on an unknown name throws NullPointerException.
            form.getChecked("none");
            fail();
        } catch (NullPointerException expected) {
        }
        // Check-state calls on a password field are refused with IllegalStateException.
        for (Runnable r : Arrays.<Runnable>asList(() -> form.getChecked("pw"), () -> form.setCheck("pw", true))) {
            try {
                r.run();
                fail();
            } catch (IllegalStateException expected) {
            }
        }
    }
}
