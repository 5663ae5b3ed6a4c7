package com.evlavel.exception;

/**
 * MissingElementException indicates that there was a required empty element in
 * the XML document.
 *
 */
public class MissingElementException extends BaseException {

  /**
   * MissingElementException with no message.
   */
  public MissingElementException() {}

  /**
   * MissingElementException with a message.
   * @param message Descriptive exception.
   */
  public MissingElementException(String message) {
    super(message);
  } // end MissingElementException

  /**
   * MissingElementException with a message and an initiating exception.
   * @param message Descriptive exception.
   * @param throwable Causal exception.
   */
  public MissingElementException(String message,
                         Throwable throwable) {
    super(message, throwable);
  } // end MissingElementException(String message, Throwable throwable)

  /**
   * MissingElementException with a message and an initiating exception.
   * @param resourceBundle Name of the property file containing the message token.
   * @param message Descriptive exception.
   * @param throwable Causal exception.
   */
  public MissingElementException(String resourceBundle,
                         String message,
                         Throwable throwable) {
    super(resourceBundle, message, throwable);
  } // end MissingElementException(String resourceBundle, String message, Throwable throwable)

  /**
   * MissingElementException with a message key.
   * @param resourceBundle Name of the property file containing the message token.
   * @param key Message token key.
   */
  public MissingElementException(String resourceBundle, String key) {
    super(resourceBundle, key);
  } // end MissingElementException(String resourceBundle, String key)

  /**
   * MissingElementException with a message key and one argument.
   * @param resourceBundle Name of the property file containing the message token.
   * @param key Message token key.
   * @param obj Object to pass to the key.
   */
  public MissingElementException(String resourceBundle, String key, Object obj) {
    super(resourceBundle, key, obj);
  } // end MissingElementException(String resourceBundle, String key, Object obj)

  /**
   * MissingElementException with a message key and its arguments.
   * @param resourceBundle Name of the property file containing the message token.
   * @param key Message token key.
   * @param objs Optional set of objects to pass to the key.
   */
  public MissingElementException(String resourceBundle, String key, Object[] objs) {
    super(resourceBundle, key, objs);
  } // end MissingElementException(String resourceBundle, String key, Object[] objs)

} // end MissingElementException
