/*
 * Serializable pair of gateway host and gateway server used as an event connection spec, with
 * value equality over both fields.
 */
package com.evlavel.ra.sap.cci;

import com.evlavel.ra.cci.EventConnectionSpec;

import java.io.Serializable;
import java.util.Objects;

public class SAPEventConnectionSpec implements EventConnectionSpec, Serializable {

	private String gatewayHost = null;

	private String gatewayServer = null;

	public SAPEventConnectionSpec() {

	}

	public SAPEventConnectionSpec(String gatewayHost, String gatewayServer) {
		this.gatewayHost = gatewayHost;
		
		this.gatewayServer = gatewayServer;
	}

	public void setGatewayHost(String gatewayHost) {
		this.gatewayHost = gatewayHost;
	}

	public String getGatewayHost() {
		return gatewayHost;
	}

	public void setGatewayServer(String gatewayServer) {
		this.gatewayServer = gatewayServer;
	}

	public String getGatewayServer() {
		return gatewayServer;
	}

	public String toString() {

		return "Gateway Host: " + gatewayHost + ", Gateway Server:" + gatewayServer;
	}

	public boolean equals(Object obj) {

		boolean equalFlag = false;
		// Fields compare null-safely, so two specs with both fields null are equal; null or any
		// other type gives false.
		if (obj instanceof SAPEventConnectionSpec) {

			SAPEventConnectionSpec oConnectionSpec = (SAPEventConnectionSpec) obj;
			if (Objects.equals(gatewayHost, oConnectionSpec.getGatewayHost()) && Objects.equals(gatewayServer, oConnectionSpec.getGatewayServer())) {
				equalFlag = true;
			}

		}

		return equalFlag;

	}

}
