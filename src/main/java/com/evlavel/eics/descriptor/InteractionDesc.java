package com.evlavel.eics.descriptor;

import com.evlavel.common.Property;
import com.evlavel.common.PropertyException;

import java.io.IOException;
import java.io.Serializable;

import javax.resource.cci.InteractionSpec;

import org.jdom.JDOMException;

/**
 * An interaction descriptor: the properties named for it in the adapter's
 * properties file, and the interaction spec their values are set on.
 */
public class InteractionDesc
  implements Serializable
{
  private String name = null;
  private String description = null;
  private Property[] properties = null;
  private InteractionSpec interactionSpec = null;

  public InteractionDesc(String fileName, String name, String description)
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

  public void setInteractionSpec(InteractionSpec interactionSpec)
  {
    this.interactionSpec = interactionSpec;
  }

  /**
   * Returns the interaction spec with the values of the properties set on it.
   */
  public InteractionSpec getInteractionSpec()
    throws PropertyException
  {
    return (InteractionSpec)AdapterProperties.fill(interactionSpec, properties);
  }
}
