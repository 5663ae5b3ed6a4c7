/*
 * Reads the document type from the single control record of an inbound JCo function call. Two
 * function names are recognised, each with its own control table and type field. Any other
 * function name, or a blank type, ends in an EISException. An argument that is not a JCO.Function
 * returns null without any check.
 */
package com.evlavel.ra.sap.util;

import com.evlavel.eis.exception.EISException;
import com.evlavel.util.LoggerFactory;
import com.sap.mw.jco.JCO;

import java.util.logging.Logger;

public class IDocumentUtility
{
	private static final String CLASS_NAME="com.evlavel.ra.sap.translator.IDocumentUtility";
	private static final Logger logger=LoggerFactory.getLogger(CLASS_NAME);
	
	public static String getIDocumentType(Object idoc) throws EISException
	{
		String idocType=null;
		JCO.Table idocInfoTable=null;
		if(idoc instanceof JCO.Function)
		{
			try
			{
				JCO.Function function=(JCO.Function)idoc;
				JCO.ParameterList tableList=function.getTableParameterList();

				if(function.getName().equalsIgnoreCase("IDOC_INBOUND_ASYNCHRONOUS"))
				{
					idocInfoTable=tableList.getTable("IDOC_CONTROL_REC_40");
					// Exactly one control row is required: an empty table is rejected, and so are
					// several rows, e.g. 2 rows gives "invalid_row_count:2".
					if(idocInfoTable.getNumRows()!=1)
						throw new EISException("invalid_row_count:"+idocInfoTable.getNumRows());
					else
					{
						idocInfoTable.firstRow();
						idocType=idocInfoTable.getString("IDOCTYP");
					}
				}
				else if(function.getName().equalsIgnoreCase("INBOUND_IDOC_PROCESS"))
				{
					idocInfoTable=tableList.getTable("IDOC_CONTROL");
					if(idocInfoTable.getNumRows()!=1)
						throw new EISException("invalid_row_count:"+idocInfoTable.getNumRows());
					else
					{
						idocInfoTable.firstRow();
						idocType=idocInfoTable.getString("DOCTYP");
					}
				}
				// This is also reached for an unrecognised function name, since idocType is still
				// null there.
				if(idocType==null || idocType.equals(""))
					throw new EISException("no_idoc_type");
			}
			catch(JCO.Exception je)
			{
				// JCo failures are logged, then rethrown as an EISException that keeps only the
				// message text.
				logger.throwing(CLASS_NAME,"getIDocumentType",je);
				throw new EISException(je.getMessage());
			}
		}
		return idocType;
	}
}
