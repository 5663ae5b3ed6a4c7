package com.evlavel.eics.descriptor;

import com.evlavel.common.PropertyException;
import com.evlavel.ra.cci.EventInteractionSpec;

import java.io.IOException;

import org.jdom.JDOMException;

/**
 * An event interaction descriptor: the event interaction spec that its
 * properties are set on.
 */
public class EventInteractionDesc
  extends Descriptor
{
  private EventInteractionSpec eventInteractionSpec = null;

  public EventInteractionDesc(String fileName, String name, String description)
    throws IOException,
           PropertyException,
           JDOMException
  {
    super(fileName, name, description);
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
    return (EventInteractionSpec)fill(eventInteractionSpec);
  }
}
