/*
 * Ant task that copies LVersion's build timestamp into the project property named by the property
 * attribute, so later build steps can read it. Execute fails the build when that attribute is null
 * or empty.
 */
package com.evlavel.ant;

import com.evlavel.LVersion;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LVersionTask extends Task
{
	private String property = null;
	
	public void execute() throws BuildException
	{
		if(property == null || "".equals(property))
			throw new BuildException("property attribute is required");
			
		log("setting property: '" + property + "' to: " + com.evlavel.LVersion.getTimestamp());
		
		getProject().setProperty(property, LVersion.getTimestamp());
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
