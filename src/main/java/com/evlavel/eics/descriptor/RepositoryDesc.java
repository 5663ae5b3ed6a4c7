package com.evlavel.eics.descriptor;

import com.evlavel.common.PropertyException;

import java.io.IOException;

import org.jdom.JDOMException;

/**
 * The descriptor of the connection a tool reads the EIS's repository with.
 */
public class RepositoryDesc
  extends ConnectionDesc
{
  public RepositoryDesc(String fileName, String name, String description)
    throws IOException,
           PropertyException,
           JDOMException
  {
    super(fileName, name, description);
  }
}
