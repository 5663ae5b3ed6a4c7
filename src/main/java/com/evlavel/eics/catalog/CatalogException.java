package com.evlavel.eics.catalog;

import com.evlavel.exception.BaseException;

/**
 * CatalogException reports a failure of an EIS catalog.
 */
public class CatalogException extends BaseException {

  public CatalogException(String message) {
    super(message);
  }
}
