/*
 * Reports a single fixed configuration flag; the web-server-only check always answers true.
 */
package com.evlavel;

public class LConfig {

	public static boolean isWebServerOnly()
	{
		return true;
	}
}
