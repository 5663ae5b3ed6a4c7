package com.evlavel.jce;

import com.evlavel.exception.BaseException;

/**
 * JCEException indicates that a value could not be encrypted or decrypted.
 */
public class JCEException extends BaseException {

  public JCEException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
