package com.evlavel.common;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

/** The configuration model to and from its XML elements and text forms, and what it refuses. */
public class ConfigModelTest {

    static String xml(Element e) {
        return new XMLOutputter().outputString(e);
    }

    /**
     * Builds an element with the given text and children; a null text leaves it empty.
     */
    static Element el(String name, String text, Element... kids) {
        Element e = new Element(name).setText(text);
        for (Element k : kids) {
            e.addContent(k);
        }
        return e;
    }

    /**
     * Passes only if fromElement throws a PropertyException; null is accepted as input here too.
     */
    static void refused(Element e) {
        try {
            Property.fromElement(e);
            fail(e == null ? "null" : xml(e));
        } catch (PropertyException expected) {
        }
    }

    @Test public void propertyWithItemsAndRadioRoundTrip() throws Exception {
        Property p = new Property("client", "Client");
        p.setType("string");
        p.setSize("3");
        p.setDefaultValue("800");
        p.setRequired(true);
        p.setPassword(true);
        p.addItem("800");
        p.addItem(new Item("Test", "001"));
        Element e = p.toElement();
        // The attribute and child order is fixed: the whole serialised form is compared as one
        // string.
        assertEquals("<property type=\"string\" isPassword=\"true\" isRequired=\"true\"><name>client</name><display-name>Client</display-name>"
                + "<value>800</value><size>3</size><default-value>800</default-value>"
                + "<select><option value=\"800\">800</option><option value=\"001\">Test</option></select></property>", xml(e));
        Property back = Property.fromElement(e);
        assertFalse(back instanceof Radio);
        assertEquals(xml(e), xml(back.toElement()));
        assertEquals("Test", back.getItems()[1].getName());

        Radio r = new Radio("lang", "Language");
        r.addItem("English", "EN");
        r.addItem("German", "DE");
        r.setValue("DE");
        r.setTextArea(true);
        r.setRows(4);
        r.setCols("40");
        Element re = r.toElement();
        // In a radio the radio element is the fourth child.
        assertEquals("radio", ((Element) re.getChildren().get(3)).getName());
        Property rb = Property.fromElement(re);
        assertTrue(rb instanceof Radio);
        assertEquals(xml(re), xml(rb.toElement()));
        // The index is the position of the value among the items: -1 when it is absent or there
        // are no items. A null radio or value throws.
        assertEquals(1, PropertyUtil.getIndexFromValue((Radio) rb, "DE"));
        assertEquals(-1, PropertyUtil.getIndexFromValue((Radio) rb, "FR"));
        assertEquals(-1, PropertyUtil.getIndexFromValue(new Radio("n", "N"), "FR"));
        for (Object[] args : new Object[][] {{null, "DE"}, {r, null}}) {
            try {
                PropertyUtil.getIndexFromValue((Radio) args[0], (String) args[1]);
                fail();
            } catch (NullPointerException expected) {
            }
        }
    }

    @Test public void propertyRulesAndRefusals() throws Exception {
        Property p = new Property("a", "A");
        p.setDefaultValue("d");
        assertEquals("d", p.getValue());
        p.setValue(null);
        assertNull(p.getValue());
        // Checkbox, password and text area exclude each other: setting one clears the one set
        // before.
        p.setCheckbox(true);
        p.setPassword(true);
        assertFalse(p.isCheckbox());
        p.setTextArea(true);
        assertFalse(p.isPassword());
        // Rows that do not parse as a number read as 0.
        p.setRows("many");
        assertEquals(0, p.getRows());
        for (Property bad : Arrays.asList(new Property(null, "A"), new Property("a", null))) {
            try {
                bad.toElement();
                fail();
            } catch (PropertyException expected) {
            }
        }
        // With no value element, fromElement takes the default value.
        Element noValue = el("property", null, el("name", "a"), el("display-name", "A"), el("default-value", "d"));
        assertEquals("d", Property.fromElement(noValue).getValue());
        // Refused: null, a root not named property, and a property missing its name or display
        // name.
        refused(null);
        refused(new Element("prop"));
        refused(el("property", null, el("display-name", "A")));
        refused(el("property", null, el("name", "a")));
        Element ok = new Property("a", "A").toElement();
        // Any two of the three exclusive flags set together are refused on reading.
        for (String[] pair : new String[][] {{"isPassword", "isCheckbox"}, {"isPassword", "isTextArea"}, {"isTextArea", "isCheckbox"}}) {
            refused(((Element) ok.clone()).setAttribute(pair[0], "true").setAttribute(pair[1], "true"));
        }
    }

    @Test public void appServerRoundTripWithVersions() throws Exception {
        // The version element overrides providerURL and the libraries; initialContextFactory is
        // taken from the enclosing appserver.
        Element e = el("appserver", null, el("display-name", "JBoss AS"), el("providerURL", "jnp://localhost:1099"),
                el("initialContextFactory", "org.jnp.Factory"), el("principal", "admin"), el("homedir", "/opt/jboss"),
                el("library", null).setAttribute("path", "client/all.jar"),
                el("version", null, el("providerURL", "jnp://localhost:1199"),
                        el("library", null).setAttribute("path", "client/jbossall.jar")).setAttribute("number", "4"));
        e.setAttribute("name", "JBoss").setAttribute("connectAtStartup", "true");
        AppServer as = new AppServer(e);
        assertTrue(as.isJBoss());
        assertTrue(as.connectAtStartup());
        assertEquals(new File("/opt/jboss"), as.getHomeDir());
        assertEquals(Arrays.asList("4"), Arrays.asList(as.getVersions()));
        AppServer v4 = as.getVersion("4");
        assertEquals("jnp://localhost:1199", v4.getProviderURL());
        assertEquals("org.jnp.Factory", v4.getInitialContextFactory());
        assertEquals(Arrays.asList("client/jbossall.jar"), v4.getLibraries());
        AppServer back = new AppServer(as.toElement());
        assertEquals(xml(as.toElement()), xml(back.toElement()));
        assertEquals("admin", back.getPrincipal());
        assertEquals(1, back.getComboBoxModel().getSize());

        // Blanks around the name are ignored, and an unknown or null name gives null.
        assertSame(AppServer.SUNONE, AppServer.getInstance(" Sun One "));
        assertNull(AppServer.getInstance("tomcat"));
        assertNull(AppServer.getInstance(null));
        // AppServers compare equal when built from the same name, but never equal a plain String.
        assertEquals(AppServer.WEBLOGIC, new AppServer("weblogic"));
        assertNotEquals(AppServer.WEBLOGIC, "WebLogic");
        try {
            new AppServer(new Element("adapter"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test public void adapterAndEntriesToAndFromXml() {
        Adapter a = new Adapter("SAP", "eis/SAP", "com.evlavel.ra.sap.services.SAPServicesFactory");
        a.setId("1");
        Adapter back = new Adapter(a.toElement());
        assertEquals(xml(a.toElement()), xml(back.toElement()));
        assertEquals("eis/SAP", back.getJndiName());
        try {
            new Adapter(new Element("appserver"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new Adapter((Element) null);
            fail();
        } catch (NullPointerException expected) {
        }

        ConfigPropertyEntry c = new ConfigPropertyEntry("config-property", "ServerUrl", "http://localhost/eai");
        assertEquals("<config-property name=\"ServerUrl\">http://localhost/eai</config-property>", xml(c.toElement()));
        Properties props = ConfigPropertyEntry.getPropertyEntriesAsProperties(
                new Vector<>(Arrays.asList(c, new ConfigPropertyEntry("x", "User", "sa"))));
        assertEquals("sa", props.getProperty("User"));
        assertEquals(2, props.size());
    }

    @Test public void keyValueDescFromTabDelimitedText() {
        // Fields are key, value, description and occurs, split on tabs. An empty field reads as
        // null, and missing trailing fields are null too.
        String[][] cases = {{"k\tv\td\to", "k", "v", "d", "o"}, {"k\t\td\to", "k", null, "d", "o"},
            {"\t\t\to", null, null, null, "o"}, {"k\tv\td", "k", "v", "d", null},
            {"k\tv", "k", "v", null, null}, {"k\tv\t", "k", "v", null, null}};
        for (String[] c : cases) {
            KeyValueDesc k = KeyValueDesc.fromTabDelimitedString(c[0]);
            assertEquals(Arrays.asList(c).subList(1, 5), Arrays.asList(k.getKey(), k.getValue(), k.getDescription(), k.getOccurs()));
        }
    }
}
