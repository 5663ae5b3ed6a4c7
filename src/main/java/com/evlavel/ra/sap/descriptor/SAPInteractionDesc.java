/*
 * Builds the default SAP interaction descriptor from the SAP properties file name, a name and a
 * description. It attaches a SAP runtime interaction spec, the same spec type the services factory
 * returns from createInteractionSpec.
 */
package com.evlavel.ra.sap.descriptor;

import com.evlavel.common.PropertyException;
import com.evlavel.eics.descriptor.InteractionDesc;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;

import java.io.IOException;
import java.io.Serializable;

import org.jdom.JDOMException;

public class SAPInteractionDesc
  extends InteractionDesc
  implements Serializable
{

  public SAPInteractionDesc()
    throws IOException, 
           PropertyException, 
           JDOMException
  {
    super("sap-properties.xml", "SAPInteractionDesc", "SAP Default interaction descriptor");
    this.setInteractionSpec(new SAPRuntimeInteractionSpec());
  }

}
