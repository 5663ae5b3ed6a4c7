package com.evlavel.eics.services;

import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.util.ExceptionFactory;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionRequestInfo;

import org.jdom.Document;

/**
 * The services of an adapter as a tool uses them: connections, calls and
 * the request and response schemas of a function.
 */
public abstract class EISServices
  implements Serializable
{
  public abstract Connection getConnection(ConnectionRequestInfo cRequestInfo)
    throws ResourceException;

  /**
   * Returns a connection made from the descriptor's connection object.
   */
  public Connection getConnection(ConnectionDesc descriptor)
    throws ResourceException
  {
    ConnectionRequestInfo cRequestInfo = null;
    try
    {
      cRequestInfo = (ConnectionRequestInfo)descriptor.getConnectionObject();
    }
    catch (Exception ex)
    {
      throw ExceptionFactory.makeResourceException(ex);
    }
    return getConnection(cRequestInfo);
  }

  public abstract Record execute(Connection connection, InteractionSpec iSpec, Record input)
    throws ResourceException;

  public abstract Document getRequestSchema(RepositoryDesc descriptor, InteractionSpec iSpec)
    throws ResourceException;

  public abstract Document getResponseSchema(RepositoryDesc descriptor, InteractionSpec iSpec)
    throws ResourceException;
}
