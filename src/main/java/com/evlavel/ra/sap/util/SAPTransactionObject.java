/*
 * Builds commit and rollback JCo function calls from two templates that are fetched once and
 * shared by every caller. Each template is loaded on first use through double-checked locking on
 * the class. It uses a repository built on whichever client asks first, so later clients reuse
 * that template.
 */
package com.evlavel.ra.sap.util;

import com.evlavel.eis.exception.EISException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

public class SAPTransactionObject
{
	private static IFunctionTemplate commitTemplate=null;
	private static IFunctionTemplate rollbackTemplate=null;

	private IRepository repository=null;

	public static Object getCommitTransasactionObject(JCO.Client jcoClient)throws EISException
	{
		JCO.Function function=null;
		if(commitTemplate==null)
		{
			synchronized(SAPTransactionObject.class)
			{
				if(commitTemplate==null)
				{
					JCO.Repository repository=new JCO.Repository("Default Repository",jcoClient);
					commitTemplate=repository.getFunctionTemplate("BAPI_TRANSACTION_COMMIT");
				}
			}
		}
		// If the repository has no such template, the method returns null rather than throwing.
		if(commitTemplate!=null)
		{
			// Each request gets a new Function, so callers never share parameter values.
			function=new JCO.Function(commitTemplate);
			JCO.ParameterList importParams=function.getImportParameterList();
			if(importParams!=null)
			{
				// The WAIT flag is set only when the template defines import parameters.
				importParams.setValue("X","WAIT");
			}
		}
		return function;
	}

	public static Object getRollbackTransasactionObject(JCO.Client jcoClient)throws EISException
	{
		JCO.Function function=null;
		if(rollbackTemplate==null)
		{
			synchronized(SAPTransactionObject.class)
			{
				if(rollbackTemplate==null)
				{
					JCO.Repository repository=new JCO.Repository("Default Repository",jcoClient);
					rollbackTemplate=repository.getFunctionTemplate("BAPI_TRANSACTION_ROLLBACK");
				}
			}
		}
		if(rollbackTemplate!=null)
		{
			// Unlike commit, rollback sets no import parameters before it is returned.
			function=new JCO.Function(rollbackTemplate);
		}
		return function;
	}
}
