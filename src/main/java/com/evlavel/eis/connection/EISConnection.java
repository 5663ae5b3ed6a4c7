package com.evlavel.eis.connection;

import com.evlavel.eis.exception.EISException;

import javax.resource.spi.ManagedConnectionMetaData;
import javax.transaction.xa.XAResource;

/**
 * EISConnection is the physical connection to the EIS behind a managed connection.
 */
public interface EISConnection {

  public void openConnection() throws EISException;

  public void closeConnection() throws EISException;

  public ManagedConnectionMetaData getManagedConnectionMetaData() throws EISException;

  public XAResource getXAResource() throws EISException;
}
