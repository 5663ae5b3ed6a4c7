package com.evlavel.ra.sap.spi;

import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.sap.cci.SAPConnectionSpec;

import java.util.Objects;

import javax.resource.cci.ConnectionSpec;

/**
 * This is the connection request information class so that different connection
 * instances can be created.
 * 
 */
public class SAPConnectionRequestInfo extends EISConnectionRequestInfo
		implements java.io.Serializable, LibraSAPConnectionRequestInfo {

    /**
     * Variable to store the value of user name attribute.
     */
	private String userName = null;

    /**
     * Variable to store the value of password attribute.
     */
	private String password = null;

    /**
     * Variable to store string representation of client.
     */
	private String client = null;

    /**
     * Variable to store string representation of language.
     */
	private String language = null;

    /**
     * Variable to store the server name hosting JCO client.
     */
	private String server = null;

    /**
     * Variable to store the system number.
     */
	private String systemNumber = null;

    /**
     * <code>ConnectionSpec</code> object associated with this
     * <code>ConnectionRequestInfo</code> object.
     */	
	private SAPConnectionSpec cSpec = null;

	/**
	 * An empty constructor just to initialize class attributes.
	 * 
	 */
	public SAPConnectionRequestInfo() {
		// The spec must exist before any setter runs, since the user, password, client and
		// language setters also write into it.
		cSpec = new SAPConnectionSpec();
	}

 /**
  * This constructor should be called to initialize a
  * <code>SAPConnectionRequestInfo</code> object.
  * 
  * @param userName
  *            User name of this <code>SAPConnectionRequestInfo</code>
  * @param password
  *            Password for this <code>SAPConnectionRequestInfo</code>
  * @param client
  *            Client for this <code>SAPConnectionRequestInfo</code>
  * @param language
  *            Language for this <code>SAPConnectionRequestInfo</code>
  * @param server
  *            Name of application server for this
  *            <code>SAPConnectionRequestInfo</code>
  * @param systemNumber
  *            System number for this <code>SAPConnectionRequestInfo</code>
  */
	public SAPConnectionRequestInfo(String userName, String password,
			String client, String language, String server, String systemNumber) {
		// Runs the no-argument constructor first so cSpec is set; server and system number are
		// kept only in this object, not in the spec.
		this();
		this.server = server;
		this.systemNumber = systemNumber;
		setUserName(userName);
		setPassword(password);
		setClient(client);
		setLanguage(language);
	}

 /**
  * Set the user name for this ConnectionRequestInfo.
  * 
  * @param userName
  *            User identifier.
  */
	public void setUserName(String userName) {
		// Null or empty values are ignored, so a setter cannot clear a field and the constructor
		// leaves such arguments null. The password, client and language setters follow the same
		// rule.
		if ((userName != null) && (!userName.equals(""))) {
			this.userName = userName;
			cSpec.setUserName(userName);
		}
	}

 /**
  * Returns user name for this ConnectionRequestInfo.
  * 
  * @return UserName associated with this <code>ConnectionRequestInfo</code>
  */
	public String getUserName() {
		return this.userName;
	}

 /**
  * Set password for this ConnectionRequestInfo.
  * 
  * @param password
  *            Password associated with this <code>ConnectionRequestInfo</code>
  */
	public void setPassword(String password) {
		if ((password != null) && (!password.equals(""))) {
			this.password = password;
			cSpec.setPassword(password);
		}
	}

 /**
  * Returns password for this ConnectionRequestInfo.
  * 
  * @return Password.
  */
	public String getPassword() {
		return this.password;
	}

 /**
  * Set the client for this ConnectionRequestInfo.
  * 
  * @param client
  *            SAP client.
  */
	public void setClient(String client) {
		if ((client != null) && (!client.equals(""))) {
			this.client = client;
			cSpec.setClient(client);
		}
	}

 /**
  * Returns client for this ConnectionRequestInfo.
  * 
  * @return Client associated with this <code>ConnectionRequestInfo</code>
  */
	public String getClient() {
		return this.client;
	}

 /**
  * Set language for this ConnectionRequestInfo.
  * 
  * @param language
  *            Logon language.
  */
	public void setLanguage(String language) {
		if ((language != null) && (!language.equals(""))) {
			this.language = language;
			cSpec.setLanguage(language);
		}
	}

 /**
  * Returns language for this ConnectionRequestInfo.
  * 
  * @return Language associated with this <code>ConnectionRequestInfo</code>
  */
	public String getLanguage() {
		return this.language;
	}

 /**
  * Set Server name for this ConnectionRequestInfo.
  * 
  * @param server
  *            Name of application server.
  */
	public void setServer(String server) {
		this.server = server;
	}

 /**
  * Returns name of application server.
  * 
  * @return Name of application server.
  */
	public String getServer() {
		return this.server;
	}

 /**
  * Set System Number for this ConnectionRequestInfo.
  * 
  * @param systemNumber
  *            System number.
  */
	public void setSystemNumber(String systemNumber) {
		this.systemNumber = systemNumber;
	}

 /**
  * Returns System Number for this ConnectionRequestInfo.
  * 
  * @return System Number associated with this
  *         <code>ConnectionRequestInfo</code>
  */
	public String getSystemNumber() {
		return this.systemNumber;
	}

 /**
  * Sets a <code>ConnectionSpec</code> object; <code>null</code> keeps the
  * current one.
  * 
  * @param cSpec
  *            an instance of <code>ConnectionSpec</code>
  */
	public void setConnectionSpec(ConnectionSpec cSpec) {
		if (cSpec != null) {
			// The given spec replaces the current one and supplies the four credential fields;
			// later setters write into this same spec object. A spec of any other type fails with
			// ClassCastException.
			this.cSpec = (SAPConnectionSpec) cSpec;
			userName = ((SAPConnectionSpec) cSpec).getUserName();
			password = ((SAPConnectionSpec) cSpec).getPassword();
			client = ((SAPConnectionSpec) cSpec).getClient();
			language = ((SAPConnectionSpec) cSpec).getLanguage();
		}
	}

 /**
  * Returns <code>ConnectionSpec</code> associated with this instance.
  * 
  * @return An instance of <code>ConnectionSpec</code>
  */
	public ConnectionSpec getConnectionSpec() {
		return this.cSpec;
	}

	/**
	 * Returns a hash code built from the server name and system number.
	 * 
	 * @return A hash code for this object.
	 */
	public int hashCode() {
		// Matches equals: only server and system number count. Concatenation makes "host0"+"0" and
		// "host"+"00" both hash "host00"; equals still tells them apart. A null part becomes
		// "null".
		return (server + systemNumber).hashCode();
	}

 /**
  * Returns <code>true</code> if two ConnectionRequestInfo objects have the
  * same server and system number.
  * 
  * @return <code>true</code> if two objects are identical, otherwise return
  *         <code>false</code>
  */
	public boolean equals(Object obj) {
		boolean equalFlag = false;
		if (obj != null && obj instanceof SAPConnectionRequestInfo) {
			SAPConnectionRequestInfo cxRequestInfo = (SAPConnectionRequestInfo) obj;
			// User, password, client, language and the spec take no part in equality, so two
			// requests for the same server and system number are equal whatever their credentials.
			if (Objects.equals(this.server, cxRequestInfo.getServer())
					&& Objects.equals(this.systemNumber, cxRequestInfo
							.getSystemNumber())) {
				equalFlag = true;
			}
		}
		return equalFlag;
	}

 /**
  * Returns a clone of this object.
  * 
  * @return A clone of this object.
  */
	public Object clone() throws CloneNotSupportedException {
		// The copy gets a fresh SAPConnectionSpec filled from the fields, not the current spec
		// object. Empty strings copied in from a spec become null through the setters.
		return new SAPConnectionRequestInfo(userName,
				password, client, language, server, systemNumber);
	}

	/**
	 * Returns a clone of this object, or <code>null</code> if cloning fails.
	 * 
	 * @return Clone instance of the EIS Connection RequestInfo object.
	 */
	public EISConnectionRequestInfo getClonedObject() {
		EISConnectionRequestInfo eisCxRequestInfo = null;
		try {
			eisCxRequestInfo = (EISConnectionRequestInfo) clone();
		} catch (CloneNotSupportedException ce) {
		}
		return eisCxRequestInfo;
	}

	/**
	 * Returns a String representation of this object.
	 * 
	 * @return String representation of this object.
	 */
	public String toString() {
		return "SAPConnectionRequestInfo" + "(" + "Server:" + server + ", "
				+ "System No:" + systemNumber + ", CSpec:(" + cSpec + "))";
	}
}
