/*
 * Wraps an SPI local transaction for CCI clients: each of begin, commit and rollback first calls
 * the wrapped transaction and then has the managed connection fire the matching local-transaction
 * event. The event fires only after the underlying call returns, so a ResourceException from that
 * call means no event is sent.
 */
package com.evlavel.ra.cci;

import com.evlavel.ra.spi.ManagedConnectionImpl;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.LocalTransaction;

public class LocalTransactionImpl
implements LocalTransaction
{
    /**
     * The transaction that does the real work; every transaction method dereferences it and mc, so
     * both must be non-null.
     */
    private javax.resource.spi.LocalTransaction localTransaction = null;
    private ManagedConnectionImpl mc = null;
    private Connection connection = null;

    public LocalTransactionImpl(
                javax.resource.spi.LocalTransaction localTransaction_,
                ManagedConnectionImpl mc_,
                Connection connection_ )
    {
        this.localTransaction = localTransaction_;
        this.mc = mc_;
        this.connection = connection_;
    }

    public void begin()
    throws ResourceException
    {
        localTransaction.begin();
        mc.fireLocalTransactionStartedEvent();
    }

    public void commit()
    throws ResourceException
    {
        localTransaction.commit();
        mc.fireLocalTransactionCommittedEvent();
    }

    public void rollback()
    throws ResourceException
    {
        localTransaction.rollback();
        mc.fireLocalTransactionRolledBackEvent();
    }

    public static String getCVSVersion()
    {
        return "$Id: LocalTransactionImpl.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
