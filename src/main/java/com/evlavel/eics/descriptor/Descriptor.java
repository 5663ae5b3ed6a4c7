package com.evlavel.eics.descriptor;

import com.evlavel.common.Property;
import com.evlavel.common.PropertyException;

import java.io.IOException;
import java.io.Serializable;

import org.jdom.JDOMException;

/**
 * A descriptor: the properties named for it in the adapter's properties file,
 * whose values are set on the object it describes.
 */
public abstract class Descriptor
  implements Serializable
{
  private Property[] properties = null;

  protected Descriptor(String fileName, String name, String description)
    throws IOException,
           PropertyException,
           JDOMException
  {
    this.properties = AdapterProperties.getInstance(fileName).getProperties(name);
  }

  public Property[] getProperties()
  {
    return properties;
  }

  /**
   * Returns the object with the values of the properties set on it.
   */
  protected Object fill(Object object)
    throws PropertyException
  {
    return AdapterProperties.fill(object, properties);
  }
}
