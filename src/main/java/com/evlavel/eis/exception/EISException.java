package com.evlavel.eis.exception;

import javax.resource.ResourceException;

/**
 * EISException is the ResourceException that the adapters throw for errors
 * in the enterprise information system or in the adapter itself.
 */
public class EISException extends ResourceException {

  public EISException(String message) {
    super(message);
  }
}
