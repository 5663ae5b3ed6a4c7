/*
 * Stand-in for SAP's JCo 2 interface com.sap.mw.jco.IFunctionTemplate, written from
 * this project's callers only (not from SAP's code or documents). The import, export
 * and table parameter metadata of one function module; null for a kind it has none of.
 */
package com.sap.mw.jco;

public interface IFunctionTemplate
{
	String getName();

	IMetaData getImportParameterList();

	IMetaData getExportParameterList();

	IMetaData getTableParameterList();
}
