/*
 * Parses an adapter's XML properties file once per file name and serves it to descriptors. A
 * descriptor looks up its "descriptor" element by name to build a Property array, and fill later
 * copies those names and values onto a target object through ObjectFiller's bean setters. Parsed
 * instances are cached in a static map behind a synchronized getInstance, so every caller with the
 * same file name shares one parse.
 */
package com.evlavel.eics.descriptor;

import com.evlavel.common.Property;
import com.evlavel.common.PropertyException;
import com.evlavel.util.InvalidPropertyException;
import com.evlavel.util.ObjectFiller;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The properties file of an adapter, read from the classpath: for each
 * descriptor its properties, and the identical setting.
 */
public class AdapterProperties
{
  /**
   * Keyed by file name; entries are never removed, so a file changed at run time is not read
   * again.
   */
  private static final Map instances = new HashMap();

  private Document document = null;

  private AdapterProperties(String fileName)
    throws IOException, JDOMException
  {
    // Resolved through the context class loader, so the file must be on the calling thread's
    // classpath; a missing file yields null rather than an exception, hence the check.
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
    if (in == null)
    {
      throw new IOException("properties file not found: " + fileName);
    }
    try
    {
      document = new SAXBuilder().build(in);
    }
    finally
    {
      // Closes the stream even when parsing throws.
      in.close();
    }
  }

  /**
   * A failed load puts nothing in the map, so a later call tries the file again.
   */
  public static synchronized AdapterProperties getInstance(String fileName)
    throws IOException, JDOMException
  {
    AdapterProperties instance = (AdapterProperties)instances.get(fileName);
    if (instance == null)
    {
      instance = new AdapterProperties(fileName);
      instances.put(fileName, instance);
    }
    return instance;
  }

  public boolean isIdentical()
  {
    // Boolean.valueOf is true only for "true" in any case; a missing identical element gives null
    // text and therefore false.
    return Boolean.valueOf(document.getRootElement().getChildTextTrim("identical")).booleanValue();
  }

  /**
   * Returns new Property objects for the descriptor of the given name.
   */
  Property[] getProperties(String name)
    throws PropertyException
  {
    // Only the first descriptor whose name attribute equals name is used. With no match the result
    // is an empty array, not null. name must not be null.
    List descriptors = document.getRootElement().getChildren("descriptor");
    for (int i = 0; i < descriptors.size(); i++)
    {
      Element descriptor = (Element)descriptors.get(i);
      if (name.equals(descriptor.getAttributeValue("name")))
      {
        List elements = descriptor.getChildren("property");
        Property[] properties = new Property[elements.size()];
        for (int j = 0; j < properties.length; j++)
        {
          properties[j] = Property.fromElement((Element)elements.get(j));
        }
        return properties;
      }
    }
    return new Property[0];
  }

  /**
   * Sets the values of the properties on the object by its bean setters.
   */
  static Object fill(Object object, Property[] properties)
    throws PropertyException
  {
    // If two properties share a name, the later one's value replaces the earlier in the map.
    Map values = new HashMap();
    for (int i = 0; i < properties.length; i++)
    {
      values.put(properties[i].getName(), properties[i].getValue());
    }
    ObjectFiller filler = new ObjectFiller(object);
    filler.setFieldValueMap(values);
    try
    {
      return filler.getPopulatedObject();
    }
    catch (InvalidPropertyException ex)
    {
      // Only the message of ObjectFiller's exception is carried over.
      throw new PropertyException(ex.getMessage());
    }
  }
}
