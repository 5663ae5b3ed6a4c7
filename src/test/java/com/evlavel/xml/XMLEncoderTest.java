package com.evlavel.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.evlavel.jce.JCEException;
import com.evlavel.jce.JCEWrapper;

import org.junit.Test;

/** A bean tree through XMLEncoder and XMLDecoder, with and without JCEWrapper encryption. */
public class XMLEncoderTest {

    static Account account() {
        Account a = new Account();
        a.setUser("jdoe");
        a.setPassword("s3cret & <more>");
        a.setRetries(3);
        a.setLimit(Double.valueOf(12.5));
        a.setActive(true);
        Address ad = new Address();
        ad.setCity("Lyon");
        a.setAddress(ad);
        a.setTags(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e")));
        HashMap<String, Integer> m = new HashMap<>();
        m.put("x", 1);
        a.setScores(m);
        return a;
    }

    static Account decode(String xml, boolean decrypt) throws Exception {
        return (Account) decoder(xml, decrypt).toObject();
    }

    static XMLDecoder decoder(String xml, boolean decrypt) {
        return new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), decrypt);
    }

    public static class Entry {
        private BigDecimal amount;
        private List lines;
        private Map named;
        public BigDecimal getAmount() { return amount; }
        public void setAmount(BigDecimal v) { amount = v; }
        public List getLines() { return lines; }
        public void setLines(List v) { lines = v; }
        public Map getNamed() { return named; }
        public void setNamed(Map v) { named = v; }
    }

    public static class Unreadable {
        public String getName() { throw new IllegalStateException("unreadable"); }
        public void setName(String v) { }
    }

    /**
     * This overload takes the calls with two Accounts, so JUnit's statically imported assertSame
     * is not used for them.
     */
    static void assertSame(Account want, Account got) {
        assertEquals(want.getUser(), got.getUser());
        assertEquals(want.getPassword(), got.getPassword());
        assertEquals(want.getRetries(), got.getRetries());
        assertEquals(want.getLimit(), got.getLimit());
        assertEquals(want.isActive(), got.isActive());
        assertEquals(want.getAddress().getCity(), got.getAddress().getCity());
        assertNull(got.getAddress().getZip());
        assertEquals(want.getTags(), got.getTags());
        assertEquals(want.getScores(), got.getScores());
    }

    @Test public void beanTreeRoundTripsInClearAndEncrypted() throws Exception {
        Account a = account();
        String clear = new XMLEncoder(a).toXML();
        assertTrue(clear, clear.contains("value=\"jdoe\"") && clear.contains("encryption=\"false\""));
        assertSame(a, decode(clear, false));
        // A document marked encrypted but holding clear values still decodes to the clear user.
        assertEquals("jdoe", decode(clear.replace("encryption=\"false\"", "encryption=\"true\""), false).getUser());

        // The third argument turns encryption on: below, strings are hidden while the int retries
        // stays in clear text as value="3".
        String secret = new XMLEncoder(a, false, true).toXML();
        assertFalse(secret, secret.contains("jdoe") || secret.contains("Lyon"));
        assertTrue(secret.contains("encryption=\"true\"") && secret.contains("value=\"3\""));
        assertSame(a, decode(secret, false)); // the document's encryption attribute rules
    }

    @Test public void streamOutputDecodesWithTheDecoderFlag() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLEncoder(account(), false, true).toXML(out);
        String xml = out.toString("UTF-8");
        assertFalse(xml, xml.contains("jdoe"));
        assertSame(account(), decode(xml, true));
        // Unlike the toXML() string, stream output needs the decoder's flag; with false the user
        // does not decode to jdoe.
        assertNotEquals("jdoe", decode(xml, false).getUser());
    }

    @Test public void transientPropertiesOnlyWhenAsked() throws Exception {
        Account a = account();
        a.setNote("kept");
        assertNull(decode(new XMLEncoder(a).toXML(), false).getNote());
        assertEquals("kept", decode(new XMLEncoder(a, true).toXML(), false).getNote());
    }

    @Test public void jceWrapperRoundTripAndRefusal() throws Exception {
        JCEWrapper jce = new JCEWrapper();
        String c1 = jce.encrypt("text"), c2 = jce.encrypt("text");
        // The same plaintext encrypts differently each time, so ciphertexts can't be compared. A
        // fresh instance still decrypts them.
        assertNotEquals(c1, c2);
        assertEquals("text", new JCEWrapper().decrypt(c1));
        // These are non-base64 input, a too-short input and a ciphertext with its tail replaced;
        // each must raise JCEException.
        for (String bad : new String[] {"not base64!", "c2hvcnQ=", c1.substring(0, c1.length() - 4) + "AAAA"}) {
            try {
                jce.decrypt(bad);
                fail(bad);
            } catch (JCEException expected) {
            }
        }
    }

    @Test public void decoderBuildsOnlyTheExpectedClasses() throws Exception {
        Account a = account();
        a.getTags().add(a.getAddress());
        String xml = new XMLEncoder(a).toXML();
        // toObject(Class[]) builds only the listed classes. With both listed the nested Address is
        // rebuilt; leaving either out is an InstantiationException.
        assertEquals(a.getTags().size(), ((Account) decoder(xml, false).toObject(new Class[] {Account.class, Address.class})).getTags().size());
        for (Class[] types : new Class[][] {{Address.class}, {Account.class}}) {
            try {
                decoder(xml, false).toObject(types);
                fail(types[0].getName());
            } catch (InstantiationException expected) {
            }
        }
    }

    @Test public void bigDecimalListAndMapPropertiesRoundTrip() throws Exception {
        Entry e = new Entry();
        // BigDecimal.equals compares scale, so 12.50 must come back as 12.50; 12.5 would fail.
        e.setAmount(new BigDecimal("12.50"));
        e.setLines(new ArrayList<>(Arrays.asList("a", new BigDecimal("0.1"))));
        e.setNamed(new HashMap<>(Map.of("k", "v")));
        Entry got = (Entry) decoder(new XMLEncoder(e).toXML(), false).toObject();
        assertEquals(e.getAmount(), got.getAmount());
        assertEquals(e.getLines(), got.getLines());
        assertEquals(e.getNamed(), got.getNamed());
    }

    @Test public void unreadablePropertyFailsTheEncoding() throws Exception {
        try {
            // The getter's exception reaches the caller wrapped as InvocationTargetException.
            new XMLEncoder(new Unreadable()).toXML();
            fail();
        } catch (InvocationTargetException expected) {
        }
    }

    @Test public void jceWrapperKeyComesFromTheSetting() throws Exception {
        // This ciphertext is fixed, so a change to the default passphrase or key derivation makes
        // it fail.
        String earlier = "qI/ME0M0nT8SPv+QjAJUP3RNKZ9TJbUjjl953PDxkV9="; // "text" under the default passphrase
        assertEquals("text", new JCEWrapper().decrypt(earlier));
        // Read when the wrapper is constructed, and cleared in finally so other tests get the
        // default key.
        System.setProperty("evlavel.jce.passphrase", "another passphrase");
        try {
            JCEWrapper other = new JCEWrapper();
            assertEquals("text", other.decrypt(other.encrypt("text")));
            try {
                // A wrong key may either throw or yield other text, and both are accepted.
                assertNotEquals("text", other.decrypt(earlier));
            } catch (JCEException expected) {
            }
        } finally {
            System.clearProperty("evlavel.jce.passphrase");
        }
    }
}
