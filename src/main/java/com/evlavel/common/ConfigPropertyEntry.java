/*
 * Stores one typed name/value configuration setting, renders it as a JDOM element, and can fold a
 * Vector of entries into Properties keyed by name.
 */
package com.evlavel.common;

import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import org.jdom.Element;

public class ConfigPropertyEntry {

  private static final String CLASS_NAME = "com.evlavel.common.ConfigPropertyEntry";
  private static final Logger logger = Logger.getLogger(CLASS_NAME);

  public String toString() {
    return CLASS_NAME+"(type: "+this.type+", name: "+this.name+", value: "+this.value+")";
  }

  private String type;
  private String name;
  private String value;
  
  public ConfigPropertyEntry(String type, String name, String value) {
    this.type       = type;
    this.name       = name;
    this.value      = value;
  } 

  /**
   * The type becomes the element name, so type "env", name "port", value "80" gives an element env
   * with name="port" and text 80.
   */
  public Element toElement() {
    logger.entering(CLASS_NAME, "toElement", "this: "+this);
    Element root = new Element(this.type);

    root.setAttribute("name", this.name);
    root.setText(this.value);

    return root;
  }
  
  /**
   * Each item must be a ConfigPropertyEntry or the cast fails. A repeated name keeps the later
   * value. A null name or value makes Properties throw.
   */
  public static Properties getPropertyEntriesAsProperties(Vector entries) {
    int numProps = entries.size();
    Properties props = new Properties();

    for (int i=0; i < numProps; i++) {
      ConfigPropertyEntry entry = (ConfigPropertyEntry) entries.get(i);
      props.setProperty(entry.name, entry.value);
    }
    
    return props;
  }
  
  public String getName() { return name; }
  public String getValue() { return value; }
  
}
