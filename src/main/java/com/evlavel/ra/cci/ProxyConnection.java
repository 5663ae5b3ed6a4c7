package com.evlavel.ra.cci;

import javax.resource.spi.ManagedConnection;

/**
 * A connection handle that stands for a managed connection.
 */
public interface ProxyConnection {

  public ManagedConnection getManagedConnection();
}
