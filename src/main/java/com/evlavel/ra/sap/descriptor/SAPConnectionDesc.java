/*
 * Builds the default SAP connection descriptor. The base descriptor is given the SAP properties
 * file name, a descriptor name and a description, and the constructor then attaches a connection
 * object whose type depends on the server mode.
 */
package com.evlavel.ra.sap.descriptor;

import com.evlavel.LConfig;
import com.evlavel.common.PropertyException;
import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.ra.sap.cci.SAPConnectionSpec;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;

import java.io.IOException;
import java.io.Serializable;

import org.jdom.JDOMException;

public class SAPConnectionDesc
  extends ConnectionDesc
  implements Serializable
{

	public SAPConnectionDesc()
	  throws IOException, 
			 PropertyException, 
	         JDOMException
	{
	  super("sap-properties.xml", "SAPConnectionDesc", "SAP Default connection descriptor");
	  // In web-server-only mode the descriptor holds an SPI request-info object. Otherwise it
	  // holds a CCI connection spec.
	  if (LConfig.isWebServerOnly())
	  {
        this.setConnectionObject(new SAPConnectionRequestInfo());
	  }
	  else
	  {
        this.setConnectionObject(new SAPConnectionSpec());
	  }
	}

}
