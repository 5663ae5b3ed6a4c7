package com.evlavel.ra.sap.catalog;

import com.evlavel.eics.catalog.Catalog;
import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;

/**
 * The catalog of an SAP system: it keeps the repository descriptor and the
 * services it is started with.
 */
public class SAPCatalog
  implements Catalog
{
  private RepositoryDesc descriptor = null;
  private EISServices eisServices = null;

  public void init(RepositoryDesc descriptor, EISServices eisServices)
    throws CatalogException
  {
    this.descriptor = descriptor;
    this.eisServices = eisServices;
  }
}
