package com.evlavel.eis.factory;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.spi.EISConnectionRequestInfo;

import javax.resource.cci.Connection;
import javax.resource.spi.LocalTransaction;

/**
 * EISFactory creates the physical connections and interaction engines of an adapter.
 */
public abstract class EISFactory {

  public abstract EISConnection getConnection(EISConnectionRequestInfo cxRequestInfo)
    throws EISException;

  public abstract InteractionEngine getInteractionEngine(Connection connection)
    throws EISException;

  /**
   * Local transactions are not supported unless an adapter's factory gives them.
   */
  public LocalTransaction getLocalTransaction(EISConnection connection)
    throws EISException {
    throw new EISException("local_transaction_not_supported");
  }
}
