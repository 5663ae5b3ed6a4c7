/*
 * Runs CCI interactions over a ConnectionImpl by passing each execute call to an InteractionEngine
 * that the EISFactory supplies on first use and that later calls reuse. Both execute forms first
 * require a connection and a managed connection behind it, and throw IllegalStateException if
 * either is missing. close() closes and drops the engine and the connection, so any execute after
 * it fails the first check. Identity, hashing and ordering rest only on a UID string made in the
 * constructor, never on the connection.
 */
package com.evlavel.ra.cci;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.factory.EISFactory;

import java.rmi.server.UID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

public class InteractionImpl
implements Interaction, Comparable
{
    private static final String CLASS_NAME =
            "com.evlavel.ra.cci.InteractionImpl";
    private static final Logger logger =
            Logger.getLogger(CLASS_NAME);

    /**
     * Set from the constructor argument and nulled by close(); that null is what makes later
     * execute calls throw.
     */
    private ConnectionImpl connection = null;
    private EISFactory eisFactory = null;
    /**
     * Null until the first execute, then shared by both execute forms until close() drops it.
     */
    private InteractionEngine engine = null;
    /**
     * Unique per instance and the only input to equals, hashCode and compareTo.
     */
    private String uid = null;

    public InteractionImpl(Connection connection_, EISFactory eisFactory_)
    {
        logger.entering(CLASS_NAME , "InteractionImpl",
                            new Object[]{ connection_ , eisFactory_ });
        // The cast throws ClassCastException if the connection passed in is not a ConnectionImpl.
        this.connection = (ConnectionImpl)connection_;
        this.eisFactory = eisFactory_;
        this.uid = (new UID()).toString();
        logger.exiting(CLASS_NAME , "InteractionImpl");
    }

    public void close()
    throws ResourceException
    {
        // An interaction that never executed has no engine, so there is nothing to close.
        if( engine != null )
        {
            engine.close();
        }
        engine = null;
        connection = null;
    }

    public Record execute(InteractionSpec ispec, Record input)
    throws ResourceException
    {
        logger.entering(CLASS_NAME , "execute(,)",
                            new Object[]{ ispec , input });
        Record output = null;
        // The connection is tested for null first because the second check reads its managed
        // connection.
        if( connection == null )
        {
            IllegalStateException ie = new
                IllegalStateException("no_connection_associate");
            logger.throwing(CLASS_NAME , "execute(,)" , ie );
            throw ie;
        }
        else if( connection.getManagedConnection() == null )
        {
            IllegalStateException ie = new
                IllegalStateException("no_managed_connection_associate");
            logger.throwing(CLASS_NAME , "execute(,)" , ie );
            throw ie;
        }

        // The factory is asked only while no engine is held, so it is called once per interaction
        // unless close() intervenes.
        if( engine == null )
        {
            engine = eisFactory.getInteractionEngine(connection);
        }
        output = engine.execute(ispec, input);
        // The guard skips the exit logging call when FINER is off.
        if( logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME , "execute" , output );
        }
        return output;
    }

    /**
     * Same checks and engine reuse as the other execute, but the engine fills the caller's output
     * record and returns a success flag; no entry, exit or result is logged here.
     */
    public boolean execute(InteractionSpec ispec, Record input, Record output)
    throws ResourceException
    {
        boolean success = false;
        if( connection == null )
        {
            IllegalStateException ie = new IllegalStateException("no_connection_associate");
            logger.throwing(CLASS_NAME , "execute(,)" , ie );
            throw ie;
        }
        else if( connection.getManagedConnection() == null )
        {
            IllegalStateException ie = new IllegalStateException("no_managed_connection_associate");
            logger.throwing(CLASS_NAME , "execute(,)" , ie );
            throw ie;
        }

        if( engine == null )
        {
            engine = eisFactory.getInteractionEngine(connection);
        }
        success = engine.execute(ispec, input, output );
        return success;
    }

    public Connection getConnection()
    {
        return connection;
    }

    /**
     * Warnings are not tracked: clearWarnings does nothing and getWarnings always returns null.
     */
    public void clearWarnings()
    {
    }

    public ResourceWarning getWarnings()
    {
        return null;
    }

    public int hashCode()
    {
        return uid.hashCode();
    }

    /**
     * Equal only when the UID strings match, so two distinct instances on the same connection are
     * never equal.
     */
    public boolean equals(Object obj_)
    {
        boolean flag = false;
        if( obj_ != null &&
                obj_ instanceof InteractionImpl )
        {
            InteractionImpl itxImpl = (InteractionImpl)obj_;
            if( this.uid.equals(itxImpl.getUID()) )
            {
                flag = true;
            }
        }
        return flag;
    }

    String getUID()
    {
        return uid;
    }

    public static String getCVSVersion()
    {
        return "$Id: InteractionImpl.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }

    /**
     * Orders by the UID strings' lexicographic order; any argument that is not an InteractionImpl,
     * null included, yields -1.
     */
    public int compareTo(Object obj_)
    {
        int compareTo = -1;
        if( obj_ instanceof InteractionImpl )
        {
            InteractionImpl other = (InteractionImpl)obj_;
            compareTo = getUID().compareTo(other.getUID());
        }
        return compareTo;
    }
}
