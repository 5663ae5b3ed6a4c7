/*
 * Stand-in for SAP's JCo 2 interface com.sap.mw.jco.IMetaData, written from this
 * project's callers only (not from SAP's code or documents). It describes the fields
 * of a parameter list, structure or table; JCO.MetaData implements it.
 */
package com.sap.mw.jco;

public interface IMetaData
{
	/** Type code (JCO.TYPE_*) of the named field; a JCO.Exception if there is no such field. */
	int getType(String name);
}
