package com.evlavel.eics.catalog;

import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;

/**
 * The catalog of an EIS, started with the repository descriptor and the
 * services that reach the EIS.
 */
public interface Catalog
{
  public void init(RepositoryDesc descriptor, EISServices eisServices)
    throws CatalogException;
}
