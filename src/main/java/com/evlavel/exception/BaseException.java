package com.evlavel.exception;

import com.evlavel.util.TextFormatter;

/**
 * BaseException is the base class that performs common operations for error message. This class grew out of the need to
 * provide message support for localization.
 *
 */
public class BaseException extends Exception {

  private Object[] objs = null;
  private String resourceBundle = null;
  private Throwable linkedException = null;

  /**
   * Create a BaseException without a message.
   */
  protected BaseException() { }

  /**
   * Create a BaseException with a message.
   * @param message Description of the event.
   */
  protected BaseException(String message) {
    super(message);
  } // end BaseException

  /**
   * Header exception.
   * @param message Description of the event.
   * @param throwable Causal exception.
   */
  protected BaseException(
    String message,
    Throwable throwable
  ) {
    super(message, throwable);
  } // end BaseException

  /**
   * @param key Message key.
   * @param objs Arguments for the message.
   */
  protected BaseException(
    String key,
    Object[] objs
  ) {
    super(key);
    this.objs = objs;
  }

  /**
   * Header exception with message token. Takes in the message and a
   * descriptive exception to provide context, and sets the ResourceBundle
   * to be looked up in the TextFormatter class with the message ID.
   * @param resourceBundle Property file to look up the message token.
   * @param message Description of the event.
   * @param throwable Causal exception.
   */
  protected BaseException(
    String resourceBundle,
    String message,
    Throwable throwable
  ) {
    super(message, throwable);
    this.resourceBundle = resourceBundle;
  } // end BaseException

  /**
   * Header exception with message token. Takes in a message token key
   * and obtains the human-readable message from the given bundle.
   * @param resourceBundle Property file to look up the message token.
   * @param key Message token key.
   */
  protected BaseException(
    String resourceBundle,
    String key
  ) {
    super(key);
    this.resourceBundle = resourceBundle;
  } // end BaseException

  protected BaseException(
    String resourceBundle,
    String key,
    Object obj
  ) {
    super(key);
    this.resourceBundle = resourceBundle;
    this.objs = new Object[1];
    this.objs[0] = obj;
  } // end BaseException

  protected BaseException(
    String resourceBundle,
    String key,
    Object[] objs
  ) {
    super(key);
    this.objs = objs;
    this.resourceBundle = resourceBundle;
  } // end BaseException

  public Throwable getLinkedException() {
    return linkedException;
  } // end getLinkedException

  public void setLinkedException(Throwable linkedException) {
    this.linkedException = linkedException;
  } // end setLinkedException

  /**
   * Pull the human-readable message from the ResourceBundle if there is one.
   * If there is none, return the plain message.
   */
  public String getMessage() {
    String message = null;

    if (resourceBundle == null) {
      message = super.getMessage();
    } // end if
    else {
      message = TextFormatter.format(
        resourceBundle,
        super.getMessage(),
        objs
      );
    } // end else

    return message;
  } // end getMessage

} // end BaseException
