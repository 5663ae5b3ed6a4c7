/*
 * Ant task that turns an expiry date into a Java code fragment and stores it in a named project
 * property. Execute parses the mm/dd/yyyy date and logs the time left until it as days, hours and
 * minutes. It then writes an if statement that exits the process when the clock reads earlier than
 * the build moment or later than the expiry.
 */
package com.evlavel.ant;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class TimeBomb extends Task
{
	private String date = null;
	private String property = null;
	
	public void execute() throws BuildException
	{
		if(property == null)
			throw new BuildException("property attribute is required");
			
		if(date == null)
			throw new BuildException("date is required. format is mm/dd/yyyy");

		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
			
		log("setting timebomb for: " + date);

		long tbdate = df.parse(date, new ParsePosition(0)).getTime();
		long current = System.currentTimeMillis();

		long diff = tbdate - current;
		// These are whole minutes from now until midnight at the start of the given date. For
		// example, a diff of 93,780,000 ms gives 1563 minutes, which splits into 1 day, 2 hours
		// and 3 minutes.
		long minutes = diff / 60000;
		
		long days = minutes / 1440;
		minutes = minutes % 1440;
		long hours = minutes / 60;
		minutes = minutes % 60;

		log("duration: " + days + " days, " + hours + " hours, " + minutes + " minutes");

		// Each bound is followed by a dot, so the emitted literals compile as doubles. The
		// generated check also trips when the clock is set back before this build.
		getProject().setProperty(property, "\r\n"
		 + "      if(System.currentTimeMillis() < " + current + ".\r\n"
		 + "         || System.currentTimeMillis() > " + tbdate + ".)\r\n"
		 + "         System.exit(1);\r\n");
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}
	
	public String getProperty()
	{
		return property;
	}

	public void setProperty(String property)
	{
		this.property = property;
	}

}
