package com.evlavel.eis.cci;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * The metadata of an adapter, with the name of its EIS factory.
 */
public interface EISResourceAdapterMetaData extends ResourceAdapterMetaData {

  public String getEISFactoryName();
}
