/*
 * Looks up JCo function templates by name and keeps them in a named shared cache. On a miss it
 * takes the JCo client from the SAP connection and fetches the template from a repository built on
 * that client. It then stores the template and releases the client. JCo errors become an
 * EISException that links the original cause.
 */
package com.evlavel.ra.sap.util;

import com.evlavel.cache.Cache;
import com.evlavel.cache.CacheManager;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.io.Serializable;

import javax.resource.cci.Connection;

public class SAPFunctionTemplate implements Serializable
{
	private static final String TEMPLATE_CACHE="SAPFunctionTemplateCache";

	public static IFunctionTemplate getFunctionTemplate(Connection connection,String functionName)
	throws EISException
	{
		IFunctionTemplate template=null;
		SAPConnection sapConnection=null;
		JCO.Client client=null;
		
		Cache cache=CacheManager.getInstance(TEMPLATE_CACHE);
		// The cache key is the name exactly as passed, so "foo" and "FOO" are stored separately
		// even though both fetch the template for FOO.
		template=(IFunctionTemplate)cache.getObject(functionName);

		try
		{
			if(template==null)
			{
				sapConnection=SAPConnectionUtil.getConnection(connection);
				JCO.Client jcoClient=sapConnection.getJCOClient();
				JCO.Repository repository=new JCO.Repository("Default_Repository",jcoClient);
				template=repository.getFunctionTemplate(functionName.toUpperCase());
				cache.updateObject(functionName,template);
				
				sapConnection.releaseClient();
			}
		}
		catch(JCO.Exception je)
		{
			EISException ee=new EISException(je.getMessage());
			ee.setLinkedException(je);
			throw ee;
		}
		finally
		{
			if(client!=null)
			{
				sapConnection.releaseClient();
			}
		}

		return template;
	}
}
