package com.evlavel.eics.descriptor;

import com.evlavel.common.Property;
import com.evlavel.common.PropertyException;
import com.evlavel.ra.cci.EventInteractionSpec;

import java.io.IOException;
import java.io.Serializable;

import org.jdom.JDOMException;

/**
 * An event interaction descriptor: the properties named for it in the
 * adapter's properties file, and the event interaction spec their values
 * are set on.
 */
public class EventInteractionDesc
  implements Serializable
{
  private String name = null;
  private String description = null;
  private Property[] properties = null;
  private EventInteractionSpec eventInteractionSpec = null;

  public EventInteractionDesc(String fileName, String name, String description)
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

  public void setEventInteractionSpec(EventInteractionSpec eventInteractionSpec)
  {
    this.eventInteractionSpec = eventInteractionSpec;
  }

  /**
   * Returns the event interaction spec with the values of the properties set on it.
   */
  public EventInteractionSpec getEventInteractionSpec()
    throws PropertyException
  {
    return (EventInteractionSpec)AdapterProperties.fill(eventInteractionSpec, properties);
  }
}
