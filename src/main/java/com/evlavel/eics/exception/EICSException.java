package com.evlavel.eics.exception;

import com.evlavel.exception.BaseException;

/**
 * EICSException reports a failure of the adapter services: descriptors,
 * schemas, listeners and the services factory.
 */
public class EICSException extends BaseException {

  public EICSException(String message) {
    super(message);
  }

  public EICSException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
