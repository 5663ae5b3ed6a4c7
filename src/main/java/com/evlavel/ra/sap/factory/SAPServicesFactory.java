/*
 * Supplies the SAP-specific objects the generic EIS services factory hands out: descriptors, a
 * runtime interaction spec, a catalog, a services object and a message listener. Each shown create
 * or get method builds a new instance on every call. The descriptor methods turn any construction
 * failure into an EICSException that keeps the original message and cause. The factory reports
 * that a repository descriptor is required and that events are supported, and it reads the
 * identical flag from the SAP adapter properties.
 */
package com.evlavel.ra.sap.factory;

import com.evlavel.eics.catalog.Catalog;
import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.descriptor.AdapterProperties;
import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.descriptor.InteractionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.factory.EISServicesFactory;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.sap.catalog.SAPCatalog;
import com.evlavel.ra.sap.descriptor.SAPConnectionDesc;
import com.evlavel.ra.sap.descriptor.SAPEventConnectionDesc;
import com.evlavel.ra.sap.descriptor.SAPEventInteractionDesc;
import com.evlavel.ra.sap.descriptor.SAPInteractionDesc;
import com.evlavel.ra.sap.descriptor.SAPRepositoryDesc;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.listener.SAPMessageListener;
import com.evlavel.ra.sap.services.SAPServices;

import javax.resource.cci.InteractionSpec;

public class SAPServicesFactory
  extends EISServicesFactory
{
  
	/**
	 * Catches Exception broadly because the descriptor constructor declares IOException,
	 * PropertyException and JDOMException. Callers only ever see EICSException.
	 */
	public ConnectionDesc createConnectionDescriptor()
    throws EICSException
  {
    try
    {
      return new SAPConnectionDesc();
    }
    catch (Exception ex)
    {
      throw new EICSException(ex.getMessage(), ex);
    }
  
	}
  public RepositoryDesc createRepositoryDescriptor()
    throws EICSException
  {
    try
    {
      return new SAPRepositoryDesc();
    }
    catch (Exception ex)
    {
      throw new EICSException(ex.getMessage(), ex);
    }
  }
  public InteractionDesc createInteractionDescriptor()
    throws EICSException
  {
    try
    {
      return new SAPInteractionDesc();
    }
    catch (Exception ex)
    {
      throw new EICSException(ex.getMessage(), ex);
    }
  }

  /**
   * Returns a runtime spec. The schema builder instead copies such a spec's function name and IDoc
   * flags into a design-time spec.
   */
  public InteractionSpec createInteractionSpec()
  {
    return new SAPRuntimeInteractionSpec();
  }

  public EventConnectionDesc createEventConnectionDescriptor()
    throws EICSException
  {
    try
    {
      return new SAPEventConnectionDesc();
    }
    catch (Exception ex)
    {
      throw new EICSException(ex.getMessage(), ex);
    }
  }
  public EventInteractionDesc createEventInteractionDescriptor()
    throws EICSException
  {
    try
    {
      return new SAPEventInteractionDesc();
    }
    catch (Exception ex)
    {
      throw new EICSException(ex.getMessage(), ex);
    }
  }

  public boolean requiresRepositoryDescriptor()
  {
    return true;
  }

  public boolean supportEvents()
  {
    return true;
  }
  /**
   * The catalog is initialized with the repository descriptor and services before it is returned.
   * A CatalogException from init reaches the caller unwrapped.
   */
  public Catalog getCatalog(RepositoryDesc descriptor, EISServices eisServices)
    throws CatalogException
  {
    Catalog catalog = new SAPCatalog();
    catalog.init(descriptor, eisServices);
    return catalog;
  }

  public EISServices getEISServices()
  {
    return new SAPServices();
  }

  public AbstractMessageListener createMessageListener()
          throws EICSException
  {
    return new SAPMessageListener();
  }

  public boolean isIdentical()
    throws EICSException
  {
    try{
       // Reads the flag from the adapter properties registered under the SAP properties file name.
       // Any failure in the lookup or the query is rethrown as EICSException.
       return AdapterProperties.getInstance("sap-properties.xml").isIdentical();
    }
    catch (Exception ex)
    {
      throw new EICSException(ex.getMessage(), ex);
    }

  }

}
