package com.evlavel.exception;

/**
 * InitializationException indicates that an initialization failed.
 *
 */
public class InitializationException extends BaseException {

  /**
   * Exception without a message.
   */
  public InitializationException() {}

  /**
   * Exception sets a description of the event.
   * @param message Description of the event.
   */
  public InitializationException(String message) {
    super(message);
  } // end InitializationException(String message)

  /**
   * Exception that takes a description, and an exception initiating this one.
   * @param message Description of this event.
   * @param throwable Causal exception.
   */
  public InitializationException(String message, Throwable throwable) {
    super(message, throwable);
  } // end InitializationException(String message, Throwable throwable)

  /**
   * Exception that takes a message key and its arguments.
   * @param key Message key.
   * @param objs Arguments for the message.
   */
  public InitializationException(String key, Object[] objs) {
    super(key, objs);
  } // end InitializationException(String key, Object[] objs)

  /**
   * Exception that takes a description, and an exception initiating this one.
   * @param resourceBundle Name of the property file containing the message token.
   * @param message Descriptive exception.
   * @param throwable Causal exception.
   */
  public InitializationException(String resourceBundle, String message, Throwable throwable) {
    super(resourceBundle, message, throwable);
  } // end InitializationException(String resourceBundle, String message, Throwable throwable)

  /**
   * Exception that takes a resourcebundle and a message key.
   * @param resourceBundle Name of the property file containing the message token.
   * @param key Message token key.
   */
  public InitializationException(String resourceBundle, String key) {
    super(resourceBundle, key);
  } // end InitializationException(String resourceBundle, String key)

  /**
   * Exception that takes a resourcebundle, a message key and one argument.
   * @param resourceBundle Name of the property file containing the message token.
   * @param key Message token key.
   * @param obj Argument for the message.
   */
  public InitializationException(String resourceBundle, String key, Object obj) {
    super(resourceBundle, key, obj);
  } // end InitializationException(String resourceBundle, String key, Object obj)

  /**
   * Exception that takes a resourcebundle, a message key and its arguments.
   * @param resourceBundle Name of the property file containing the message token.
   * @param key Message token key.
   * @param objs Arguments for the message.
   */
  public InitializationException(String resourceBundle, String key, Object[] objs) {
    super(resourceBundle, key, objs);
  } // end InitializationException(String resourceBundle, String key, Object[] objs)

} // end InitializationException
