package com.evlavel.eics.descriptor;

import com.evlavel.common.PropertyException;

import java.io.IOException;

import org.jdom.JDOMException;

/**
 * The descriptor of an event listener's connection; its connection object
 * is the event connection spec.
 */
public class EventConnectionDesc
  extends ConnectionDesc
{
  public EventConnectionDesc(String fileName, String name, String description)
    throws IOException,
           PropertyException,
           JDOMException
  {
    super(fileName, name, description);
  }
}
