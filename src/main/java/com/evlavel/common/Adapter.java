/*
 * Holds an adapter's id, display name, JNDI name and services factory as strings, and moves them
 * to and from a JDOM "adapter" element. fillFromElement reads each value from a child element of
 * the same name, and toElement writes those four children back. The Element constructor delegates
 * to fillFromElement, while the other constructors only set fields and leave id null.
 */
package com.evlavel.common;

import com.evlavel.xml.XMLSerializable;
import com.evlavel.xml.XMLUtil;

import java.util.logging.Logger;

import org.jdom.Element;

public class Adapter implements XMLSerializable {

  private static final String CLASS_NAME = "com.evlavel.common.Adapter";
  private static final Logger logger = Logger.getLogger(CLASS_NAME);

  /**
   * The id is left out of this text, so two adapters that differ only by id print the same.
   */
  public String toString() {
    return CLASS_NAME+"(displayName: "+this.displayName+", jndiName: "+this.jndiName+", servicesFactory: "+this.servicesFactory+")";
  }

  private String id = null;
  private String displayName = null;
  private String jndiName = null;
  private String servicesFactory = null;

  @Override public String getRootElementName() { return "adapter"; }
  
  public Adapter() {}
  
  public Adapter(Element root) {
    fillFromElement(root);
  }
  
  public Adapter(String displayName) {
    setDisplayName(displayName);
  }
  
  public Adapter(String displayName, String jndiName, String servicesFactory) {
    setDisplayName(displayName);
    setJndiName(jndiName);
    setServicesFactory(servicesFactory);
  }
  
  public String getDisplayName() {
    return displayName;
  }
  
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
  
  public String getJndiName() {
    return jndiName;
  }
  
  public void setJndiName(String jndiName) {
    this.jndiName = jndiName;
  }
  
  public String getServicesFactory() {
    return this.servicesFactory;
  }
  
  public void setServicesFactory(String servicesFactory) {
    this.servicesFactory = servicesFactory;
  }
  
  public String getId() {
    return this.id;
  }
  
  public void setId(String id) {
    this.id = id;
  }  
  
  /**
   * Every field, id included, is overwritten. A child that is absent makes getChildTextTrim return
   * null, so earlier values are lost. Text is trimmed, so " jdbc/x " is stored as "jdbc/x".
   */
  @Override public void fillFromElement(Element element) {
    logger.entering(CLASS_NAME, "fillFromElement", element);
    XMLUtil.verify(this, element);
    
    setId(element.getChildTextTrim("id"));
    setDisplayName(element.getChildTextTrim("display-name"));
    setJndiName(element.getChildTextTrim("jndi-name"));
    setServicesFactory(element.getChildTextTrim("services-factory"));
  }
  
  /**
   * A new element is built on each call, with children in the same order that fillFromElement
   * reads them.
   */
  @Override public Element toElement() {
    logger.entering(CLASS_NAME, "toElement", "this: "+this);
    Element root = new Element("adapter");

    XMLUtil.addChild(root, "id", getId());
    XMLUtil.addChild(root, "display-name", getDisplayName());
    XMLUtil.addChild(root, "jndi-name", getJndiName());
    XMLUtil.addChild(root, "services-factory", getServicesFactory());

    return root;
  }
  
}
