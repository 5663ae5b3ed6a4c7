/*
 * Holds SAP logon settings: user name and password from the superclass, plus client and language,
 * with equality over all four.
 */
package com.evlavel.ra.sap.cci;

import com.evlavel.eis.cci.EISConnectionSpec;

import java.util.Objects;

public class SAPConnectionSpec extends EISConnectionSpec {

	private String client = null;
	private String language = null;

	public SAPConnectionSpec() {

	}

	public SAPConnectionSpec(String userName, String password, String client, String language) {
		super(userName, password);
		this.client = client;

		this.language = language;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getClient() {
		return client;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public String toString() {

		// Shows user, client and language but leaves out the password.
		return "SAPConnectionSpec(Username: " + getUserName() + ", Client: " + client + ", Language:" + language
				+ ")";
	}

	public boolean equals(Object obj) {

		boolean equalFlag = false;
		// Objects.equals treats two null fields as equal, so two specs with all fields null match;
		// null or any other type gives false.
		if (obj instanceof SAPConnectionSpec) {

			SAPConnectionSpec oSpec = (SAPConnectionSpec) obj;
			if (Objects.equals(this.getUserName(), oSpec.getUserName())
					&& Objects.equals(this.getPassword(), oSpec.getPassword()) && Objects.equals(client, oSpec.getClient())
					&& Objects.equals(language, oSpec.getLanguage()))

				equalFlag = true;

		}
		return equalFlag;
	}
}
