package com.evlavel.eics.descriptor;

import com.evlavel.common.Property;
import com.evlavel.common.PropertyException;

import java.io.IOException;
import java.io.Serializable;

import org.jdom.JDOMException;

/**
 * A connection descriptor: the properties named for it in the adapter's
 * properties file, and the connection object their values are set on.
 */
public class ConnectionDesc
  implements Serializable
{
  private String name = null;
  private String description = null;
  private Property[] properties = null;
  private Object connectionObject = null;

  public ConnectionDesc(String fileName, String name, String description)
    throws IOException,
           PropertyException,
           JDOMException
  {
    this.name = name;
    this.description = description;
    this.properties = AdapterProperties.getInstance(fileName).getProperties(name);
  }

  public Property[] getProperties()
  {
    return properties;
  }

  public void setConnectionObject(Object connectionObject)
  {
    this.connectionObject = connectionObject;
  }

  /**
   * Returns the connection object with the values of the properties set on it.
   */
  public Object getConnectionObject()
    throws PropertyException
  {
    return AdapterProperties.fill(connectionObject, properties);
  }
}
