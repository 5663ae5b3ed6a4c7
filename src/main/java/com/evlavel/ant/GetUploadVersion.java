/*
 * Ant task that asks FTPUtil for the next upload version and stores it in the project property
 * named by the property attribute. Execute fails the build unless that attribute is set and
 * non-empty. An IOException from the lookup is logged and then rethrown as a BuildException, which
 * stops the build.
 */
package com.evlavel.ant;

import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GetUploadVersion extends Task
{
	private String property = null;
	
	public void execute() throws BuildException
	{
		if(property == null || "".equals(property))
			throw new BuildException("property attribute is required");
			
		try
		{
			String nextVersion = FTPUtil.getNextVersion(true);
			log("created directory and setting property: '" + property + "' to: " + nextVersion);
			
			getProject().setProperty(property, nextVersion);
		}
		catch(IOException ioe)
		{
			log("exception creating directory: " + ioe.getMessage());
			throw new BuildException("error talking to ftp.builds.example", ioe);
		}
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
