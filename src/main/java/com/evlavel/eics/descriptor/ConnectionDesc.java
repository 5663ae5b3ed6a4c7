package com.evlavel.eics.descriptor;

import com.evlavel.common.PropertyException;

import java.io.IOException;

import org.jdom.JDOMException;

/**
 * A connection descriptor: the connection object that its properties
 * are set on.
 */
public class ConnectionDesc
  extends Descriptor
{
  private Object connectionObject = null;

  public ConnectionDesc(String fileName, String name, String description)
    throws IOException,
           PropertyException,
           JDOMException
  {
    super(fileName, name, description);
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
    return fill(connectionObject);
  }
}
