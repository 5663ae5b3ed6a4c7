/*
 * Connection handle that an application uses while it is bound to a ManagedConnectionImpl. It
 * creates InteractionImpl objects that share this handle and the EISFactory, remembers each one,
 * and builds LocalTransactionImpl wrappers around the managed connection's local transaction. A
 * null mc marks the handle as closed or dissociated, and creating interactions or transactions
 * then throws IllegalStateException. close notifies the managed connection, closes the remembered
 * interactions and drops mc; setManagedConnection can attach it again.
 */
package com.evlavel.ra.cci;

import com.evlavel.eis.factory.EISFactory;
import com.evlavel.ra.spi.ManagedConnectionImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ManagedConnection;

/**
 * This client interface implementation represents a concrete connection
 * between  an application component and an underlying EIS.
 * An instance of this interface is received by the application component
 * by using the getConnection method of the ConnectionFactoryImpl class.
 */
public class ConnectionImpl implements Connection, ProxyConnection {
    private static final String CLASS_NAME = "com.evlavel.ra.cci.ConnectionImpl";
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    private ManagedConnectionImpl mc = null;
    private EISFactory eisFactory = null;
    private boolean autoCommit = true;
    /**
     * A TreeSet orders its elements by natural ordering, so each interaction added must be
     * comparable with the others or add throws ClassCastException; the wrapper synchronizes single
     * operations.
     */
    private Collection itxList = Collections.synchronizedCollection(new TreeSet());
    public ConnectionImpl(final ManagedConnectionImpl mc,
                          final EISFactory eisFactory) {
        this.mc = mc;
        this.eisFactory  = eisFactory;
    }

    public Interaction createInteraction() throws ResourceException {
        logger.entering(CLASS_NAME, "createInteraction()");
        if (mc == null) {
            throw new javax.resource.spi.IllegalStateException("The connection handler does not have an associate managed connection.");
        }
        Interaction interaction = new InteractionImpl(this, this.eisFactory);
        this.itxList.add(interaction);
        logger.exiting(CLASS_NAME, "createInteraction()");
        return interaction;
    }

    public LocalTransaction getLocalTransaction() throws ResourceException {
        if (mc == null) {
            throw new javax.resource.spi.IllegalStateException("The connection handler does not have an associate managed connection.");
        }
        return new LocalTransactionImpl(mc.getLocalTransaction(), mc, this);
    }
    public ConnectionMetaData getMetaData() throws ResourceException {
        return null;
    }

    public ResultSetInfo getResultSetInfo() throws ResourceException {
        return null;
    }

    /**
     * The handle-closed event is fired before the interactions are closed. mc is cleared in both
     * branches, so a second close only logs.
     */
    public void close() throws ResourceException {
        logger.entering(CLASS_NAME, "close()");
        if (mc == null) {
            logger.info("No managed connection associated.");
        } else {
            mc.fireConnectionHandleClosedEvent();
            Iterator iterator = this.itxList.iterator();
            while(iterator.hasNext()) {
                Interaction itx = (Interaction)iterator.next();
                itx.close();
            }
        }
        mc = null;
        logger.exiting(CLASS_NAME, "close()");
    }

    /**
     * The flag is only stored and returned here; this class does not act on it.
     */
    public void setAutoCommit(boolean autoCommit) throws ResourceException {
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() {
        return this.autoCommit;
    }


    /**
     * Accepts null or a ManagedConnectionImpl; any other ManagedConnection type is ignored and the
     * current association stays.
     */
    public void setManagedConnection(ManagedConnection mc) {
        if (mc == null || mc instanceof ManagedConnectionImpl) {
            this.mc = (ManagedConnectionImpl)mc;
        }
    }

    public ManagedConnection getManagedConnection() {
        return this.mc;
    }

    /**
     * Needs an associated managed connection; after close mc is null.
     */
    public Object getPhysicalConnection() {
        return this.mc.getPhysicalConnection();
    }
    public String toString() {
        return "ConnectionImpl(mc:"+mc+", eisFactory:"+eisFactory+", autoCommit:"+autoCommit+")";
    }

    public static String getCVSVersion() {
        return "$Id: ConnectionImpl.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }

}
