/*
 * Gives shared string keys that name a resource bundle and a function cache.
 */
package com.evlavel.ra.sap.util;

import java.io.Serializable;

public interface SAPConstants extends Serializable
{
	public static final String RESOURCE_BUNDLE = "sap-bundle";
	public static final String JCO_FUNCTION_CACHE = "jco_function_cache";

}
