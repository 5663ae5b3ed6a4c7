/*
 * Holds one process-wide thread count, starting at 2, which is read and replaced through static
 * accessors.
 */
package com.evlavel.ra.sap.util;

import java.io.Serializable;

public class SAPConfiguration implements Serializable
{
	private static int threadCount=2;

	public static int getThreadCount()
	{
		return threadCount;
	}

	public static void setThreadCount(int count)
	{
		threadCount=count;
	}
}
