/*
 * Stand-in for SAP's JCo 2 interface com.sap.mw.jco.IRepository, written from this
 * project's callers only (not from SAP's code or documents).
 */
package com.sap.mw.jco;

public interface IRepository
{
	/** The template of the named function, or null when the system does not have it. */
	IFunctionTemplate getFunctionTemplate(String functionName);
}
