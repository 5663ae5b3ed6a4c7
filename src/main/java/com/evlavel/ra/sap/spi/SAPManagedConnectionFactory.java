/*
 * Builds a managed connection factory from SAP parts: the inherited logger, adapterMetaData,
 * cxRequestInfo and eisFactory fields receive SAP-specific objects in the constructor. Each logon
 * property (user, password, client, language, server, system number) is read and written straight
 * through the SAPConnectionRequestInfo held in cxRequestInfo. The factory keeps no fields of its
 * own for these properties. The accessors work only while cxRequestInfo holds a
 * SAPConnectionRequestInfo; any other type there makes them throw ClassCastException.
 */
package com.evlavel.ra.sap.spi;

import com.evlavel.ra.sap.cci.SAPResourceAdapterMetaData;
import com.evlavel.ra.sap.factory.SAPEISFactory;
import com.evlavel.ra.spi.ManagedConnectionFactoryImpl;

import java.util.logging.Logger;

/**
 * The managed connection factory of the SAP adapter; its bean properties are
 * the logon of its connections.
 */
public class SAPManagedConnectionFactory extends ManagedConnectionFactoryImpl {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.spi.SAPManagedConnectionFactory";

	public SAPManagedConnectionFactory() {
		super();
		// Replaces the inherited logger, so the entering and exiting records are logged under this
		// class name.
		logger = Logger.getLogger(CLASS_NAME);
		logger.entering(CLASS_NAME, "SAPManagedConnectionFactory");

		adapterMetaData = new SAPResourceAdapterMetaData();
		// Every property accessor below casts this field, so it must stay a
		// SAPConnectionRequestInfo.
		cxRequestInfo = new SAPConnectionRequestInfo();
		eisFactory = new SAPEISFactory();

		logger.exiting(CLASS_NAME, "SAPManagedConnectionFactory");
	}

	public void setUserName(String userName) {
		((SAPConnectionRequestInfo) cxRequestInfo).setUserName(userName);
	}

	public String getUserName() {
		return ((SAPConnectionRequestInfo) cxRequestInfo).getUserName();
	}

	public void setPassword(String password) {
		((SAPConnectionRequestInfo) cxRequestInfo).setPassword(password);
	}

	public String getPassword() {
		return ((SAPConnectionRequestInfo) cxRequestInfo).getPassword();
	}

	public void setClient(String client) {
		((SAPConnectionRequestInfo) cxRequestInfo).setClient(client);
	}

	public String getClient() {
		return ((SAPConnectionRequestInfo) cxRequestInfo).getClient();
	}

	public void setLanguage(String language) {
		((SAPConnectionRequestInfo) cxRequestInfo).setLanguage(language);
	}

	public String getLanguage() {
		return ((SAPConnectionRequestInfo) cxRequestInfo).getLanguage();
	}

	public void setServer(String server) {
		((SAPConnectionRequestInfo) cxRequestInfo).setServer(server);
	}

	public String getServer() {
		return ((SAPConnectionRequestInfo) cxRequestInfo).getServer();
	}

	public void setSystemNumber(String systemNumber) {
		((SAPConnectionRequestInfo) cxRequestInfo).setSystemNumber(systemNumber);
	}

	public String getSystemNumber() {
		return ((SAPConnectionRequestInfo) cxRequestInfo).getSystemNumber();
	}
}
