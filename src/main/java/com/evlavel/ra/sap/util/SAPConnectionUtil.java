/*
 * Unwraps a CCI connection handle to its managed connection, giving callers the physical SAP
 * connection or its request info; both methods share one cast chain, so a handle not backed by
 * ProxyConnection throws ClassCastException.
 */
package com.evlavel.ra.sap.util;

import com.evlavel.ra.cci.ProxyConnection;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.evlavel.ra.spi.ManagedConnectionImpl;

import java.lang.reflect.Proxy;

import javax.resource.cci.Connection;

public class SAPConnectionUtil
{
	public static SAPConnection getConnection(Connection connection)
	{
		ProxyConnection proxyConnection=null;
		// A dynamic proxy must itself implement ProxyConnection; a null handle skips both casts'
		// checks and fails at getManagedConnection.
		if(connection instanceof Proxy)
		{
			Proxy proxy=(Proxy)connection;
			proxyConnection=(ProxyConnection)proxy;
		}
		else
			proxyConnection=(ProxyConnection)connection;
		
		ManagedConnectionImpl mc=(ManagedConnectionImpl)proxyConnection.getManagedConnection();

		return (SAPConnection)mc.getPhysicalConnection();
	}
	
	public static SAPConnectionRequestInfo getConnectionRequestInfo(Connection connection)
	{
		ProxyConnection proxyConnection=null;
		if(connection instanceof Proxy)
		{
			Proxy proxy=(Proxy)connection;
			proxyConnection=(ProxyConnection)proxy;
		}
		else
			proxyConnection=(ProxyConnection)connection;
		
		ManagedConnectionImpl mc=(ManagedConnectionImpl)proxyConnection.getManagedConnection();
		
		// The request info must be a SAPConnectionRequestInfo.
		return (SAPConnectionRequestInfo)mc.getConnectionRequestInfo();
	}
}
