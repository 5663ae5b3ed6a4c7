/*
 * Defines what each adapter's services factory supplies to the tool side. It provides descriptors
 * for connections, the repository, interactions and events, a fresh interaction spec, the services
 * object, a catalog, a message listener, and flags for repository need, event support and the
 * identical setting. Every method is abstract, so each subclass decides all of this.
 */
package com.evlavel.eics.factory;

import com.evlavel.eics.catalog.Catalog;
import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.descriptor.InteractionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.eics.services.EISServices;

import javax.resource.cci.InteractionSpec;

/**
 * The services factory of an adapter, named by the adapter's
 * services-factory element: it creates the adapter's descriptors, specs,
 * services, message listener and catalog.
 */
public abstract class EISServicesFactory
{
  public abstract ConnectionDesc createConnectionDescriptor()
    throws EICSException;

  public abstract RepositoryDesc createRepositoryDescriptor()
    throws EICSException;

  public abstract InteractionDesc createInteractionDescriptor()
    throws EICSException;

  public abstract InteractionSpec createInteractionSpec();

  public abstract EventConnectionDesc createEventConnectionDescriptor()
    throws EICSException;

  public abstract EventInteractionDesc createEventInteractionDescriptor()
    throws EICSException;

  /**
   * Tells the caller whether a repository descriptor has to be created before schemas or a catalog
   * can be obtained.
   */
  public abstract boolean requiresRepositoryDescriptor();

  public abstract boolean supportEvents();

  /**
   * Takes the same two arguments that Catalog.init receives.
   */
  public abstract Catalog getCatalog(RepositoryDesc descriptor, EISServices eisServices)
    throws CatalogException;

  public abstract EISServices getEISServices();

  public abstract AbstractMessageListener createMessageListener()
    throws EICSException;

  public abstract boolean isIdentical()
    throws EICSException;
}
