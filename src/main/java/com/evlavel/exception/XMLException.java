package com.evlavel.exception;

/**
 * XMLException indicates that there was a problem in an XML document.
 *
 */
public class XMLException extends BaseException {

  /**
   * XMLException with no message.
   */
  public XMLException() {}

  /**
   * XMLException with a message.
   * @param message Descriptive exception.
   */
  public XMLException(String message) {
    super(message);
  } // end XMLException

  /**
   * XMLException with a message and an initiating exception.
   * @param message Descriptive exception.
   * @param throwable Causal exception.
   */
  public XMLException(String message,
                         Throwable throwable) {
    super(message, throwable);
  } // end XMLException(String message, Throwable throwable)

  /**
   * XMLException with a message and an initiating exception.
   * @param resourceBundle Name of the property file containing the message token.
   * @param message Descriptive exception.
   * @param throwable Causal exception.
   */
  public XMLException(String resourceBundle,
                         String message,
                         Throwable throwable) {
    super(resourceBundle, message, throwable);
  } // end XMLException(String resourceBundle, String message, Throwable throwable)

  /**
   * XMLException with a message key.
   * @param resourceBundle Name of the property file containing the message token.
   * @param key Message token key.
   */
  public XMLException(String resourceBundle, String key) {
    super(resourceBundle, key);
  } // end XMLException(String resourceBundle, String key)

  /**
   * XMLException with a message key and one argument.
   * @param resourceBundle Name of the property file containing the message token.
   * @param key Message token key.
   * @param obj Object to pass to the key.
   */
  public XMLException(String resourceBundle, String key, Object obj) {
    super(resourceBundle, key, obj);
  } // end XMLException(String resourceBundle, String key, Object obj)

  /**
   * XMLException with a message key and its arguments.
   * @param resourceBundle Name of the property file containing the message token.
   * @param key Message token key.
   * @param objs Optional set of objects to pass to the key.
   */
  public XMLException(String resourceBundle, String key, Object[] objs) {
    super(resourceBundle, key, objs);
  } // end XMLException(String resourceBundle, String key, Object[] objs)

  /**
   * @param key Message key.
   * @param objs Arguments for the message.
   */
  public XMLException(String key, Object[] objs) {
    super(key, objs);
  } // end XMLException(String key, Object[] objs)

} // end XMLException
