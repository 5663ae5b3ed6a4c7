/*
 * Client-facing CCI connection factory that hands connection creation to the ConnectionManager,
 * passing the ManagedConnectionFactory and request info it received at construction. getConnection
 * without a spec reuses the stored request info. With a spec it works on a clone, so the spec does
 * not leak into the stored info. The remaining members hold metadata, a JNDI reference, a log
 * writer and a timeout. The no-argument constructor leaves every collaborator null.
 */
package com.evlavel.ra.cci;

import com.evlavel.eis.cci.EISResourceAdapterMetaData;
import com.evlavel.eis.spi.EISConnectionRequestInfo;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Implementation of the javax.resource.cci.ConnectionFactory interface,
 * which is referenced by the client to obtain connection instances.
 *
 * In this implementation, ConnectionFactoryImpl makes use
 * of the ConnectionManager's allocateConnection method
 * to obtain a connection instance.
 */
public class ConnectionFactoryImpl implements ConnectionFactory, Serializable,
    Referenceable {

    private static final String CLASS_NAME = "com.evlavel.ra.cci.ConnectionFactoryImpl";
    /**
     * Stored and returned only; it is not passed to allocateConnection here.
     */
    private int timeout = 0;
    private Reference reference = null;
    private PrintWriter logWriter = null;
    private ConnectionManager cxManager = null;
    private RecordFactory recordFactory = null;
    private ManagedConnectionFactory mcf = null;
    private ConnectionRequestInfo cxRequestInfo = null;
    private EISResourceAdapterMetaData adapterMetaData = null;
    /**
     * Static, so it is not part of the serialized state of the factory.
     */
    private static Logger logger = Logger.getLogger(CLASS_NAME);

    public ConnectionFactoryImpl() {
    }

    public ConnectionFactoryImpl(final ManagedConnectionFactory mcf,
                                 final ConnectionRequestInfo cxRequestInfo,
                                 final ConnectionManager cxManager,
                                 final EISResourceAdapterMetaData adapterMetaData,
                                 final PrintWriter logWriter) {

        // Packs the five arguments, in parameter order, so logger.entering records them all as
        // parameters in one call.
        Object[] objs = new Object[5];
        objs[0] = mcf;
        objs[1] = cxRequestInfo;
        objs[2] = cxManager;
        objs[3] = adapterMetaData;
        objs[4] = logWriter;

        logger.entering(CLASS_NAME, "ConnectionFactoryImpl", objs);

        this.mcf = mcf;
        this.cxRequestInfo = cxRequestInfo;
        this.cxManager = cxManager;
        this.adapterMetaData = adapterMetaData;
        this.logWriter = logWriter;
        logger.exiting(CLASS_NAME, "ConnectionFactoryImpl");
    }


    //This method internally calls the ConnectionManager's allocateConnection( ).
    public Connection getConnection() throws ResourceException {
        // Relies on the five-argument constructor. With the no-argument constructor cxManager is
        // null and this throws a NullPointerException.
        return (Connection) cxManager.allocateConnection(
            mcf, cxRequestInfo);
    }

    public Connection getConnection(ConnectionSpec cSpec) throws
        ResourceException {
        logger.entering(CLASS_NAME, "getConnection", cSpec);
        // The cast requires the stored request info to be an EISConnectionRequestInfo, or a
        // ClassCastException is thrown. Setting the spec on a clone keeps the shared info
        // unchanged for later calls without a spec.
        EISConnectionRequestInfo cri = ((EISConnectionRequestInfo) cxRequestInfo).getClonedObject();
        cri.setConnectionSpec(cSpec);
        return (Connection) cxManager.allocateConnection(
            mcf, cri);
    }

    public ResourceAdapterMetaData getMetaData() {
        return adapterMetaData;
    }

    public RecordFactory getRecordFactory() {
        return recordFactory;
    }

    /**
     * Supports the Referenceable contract: getReference returns exactly what was stored here, or
     * null if nothing was set.
     */
    public void setReference(Reference reference) {
        this.reference = reference;
    }

    public Reference getReference() throws NamingException {
        return reference;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    /**
     * Replaces only this factory's writer; the writer given at construction is not touched
     * elsewhere by this call.
     */
    public void setLogWriter(PrintWriter logWriter) throws ResourceException {
        this.logWriter = logWriter;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
         return timeout;

     }

    public static String getCVSVersion() {
        return "$Id: ConnectionFactoryImpl.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }

}
