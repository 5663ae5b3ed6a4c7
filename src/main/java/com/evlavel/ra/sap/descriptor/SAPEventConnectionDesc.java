/*
 * Builds the default SAP event connection descriptor. The base class gets the SAP properties file
 * name, a descriptor name and a description, and the descriptor then holds a new SAP event
 * connection spec.
 */
package com.evlavel.ra.sap.descriptor;

import com.evlavel.common.PropertyException;
import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.ra.sap.cci.SAPEventConnectionSpec;

import java.io.IOException;
import java.io.Serializable;

import org.jdom.JDOMException;

public class SAPEventConnectionDesc
  extends EventConnectionDesc
  implements Serializable
{

  public SAPEventConnectionDesc()
    throws IOException, 
           PropertyException, 
           JDOMException
  {
    super("sap-properties.xml", "SAPEventDesc", "SAP Default event descriptor");
    this.setConnectionObject(new SAPEventConnectionSpec());
  }

}
