/*
 * Reports a fixed product name and version and Integer.MAX_VALUE as the connection limit. It also
 * reports a user name that stays null until setUserName is called.
 */
package com.evlavel.ra.sap.spi;

import javax.resource.spi.ManagedConnectionMetaData;

/**
 * The metadata of a managed connection to an SAP system.
 */
public class SAPManagedConnectionMetaData implements ManagedConnectionMetaData {

	private static final String eisProductName = "SAP R/3 Resource Adapter";
	private static final String eisProductVersion = "1.0";

	private String userName = null;

	public String getEISProductName() {
		return eisProductName;
	}

	public String getEISProductVersion() {
		return eisProductVersion;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getMaxConnections() {
		return Integer.MAX_VALUE;
	}
}
