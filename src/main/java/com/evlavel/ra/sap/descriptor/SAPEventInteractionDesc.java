/*
 * Builds the default SAP event interaction descriptor from the SAP properties file name, a name
 * and a description. It then attaches a new SAP event interaction spec to describe the event
 * interaction.
 */
package com.evlavel.ra.sap.descriptor;

import com.evlavel.common.PropertyException;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;

import java.io.IOException;

import org.jdom.JDOMException;

public class SAPEventInteractionDesc
  extends EventInteractionDesc
{

  public SAPEventInteractionDesc()
    throws IOException, 
           PropertyException, 
           JDOMException
  {
    super("sap-properties.xml", "SAPEventInteractionDesc", "SAP Default event interaction descriptor");
    this.setEventInteractionSpec(new SAPEventInteractionSpec());
  }

}
