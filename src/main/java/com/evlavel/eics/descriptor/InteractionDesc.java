package com.evlavel.eics.descriptor;

import com.evlavel.common.PropertyException;

import java.io.IOException;

import javax.resource.cci.InteractionSpec;

import org.jdom.JDOMException;

/**
 * An interaction descriptor: the interaction spec that its properties
 * are set on.
 */
public class InteractionDesc
  extends Descriptor
{
  private InteractionSpec interactionSpec = null;

  public InteractionDesc(String fileName, String name, String description)
    throws IOException,
           PropertyException,
           JDOMException
  {
    super(fileName, name, description);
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
    return (InteractionSpec)fill(interactionSpec);
  }
}
