/*
 * Holds fixed product version and vendor constants and exposes them through static accessors. The
 * company name and website getters return the same constant on both branches, so the netmanage
 * flag never changes their result.
 */
package com.evlavel;

public class LVersion {
	public static final int MAJOR = 2;
	public static final int MINOR = 5;
	public static final boolean netmanage = false;
	public static final String version = " ";
	public static final String timestamp = "09-06-2007_01-40";
	public static final String companyName = "Sample Vendor Inc";
	public static final String companyWebsite = "http://www.vendor.example";
	
	/**
	 * Returns the blank version string, not a value built from MAJOR and MINOR.
	 */
	public String toString()
	{
		return version;
	}

	public static String getTimestamp()
	{
		return timestamp;
	}
	
	public static boolean isNetManage()
	{
		return netmanage;
	}

	public static String getCompanyName()
	{
		if(isNetManage())
			return  companyName;
		else
			return  companyName;
	}

	public static String getCompanyWebsiteURL()
	{
		if(isNetManage())
			return  companyWebsite;
		else
			return  companyWebsite;
	}	

	public static String getCompanyLogoURL()
	{
		return  "/images/evlavel.gif";
	}

	/**
	 * Logo width and height are returned as text rather than numbers.
	 */
	public static String getCompanyLogoWidth()
	{
		return  "181";
	}
	
	public static String getCompanyLogoHeight()
	{
		return  "46";
	}
}
