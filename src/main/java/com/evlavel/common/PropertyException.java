package com.evlavel.common;

import java.io.Serializable;

/**
 * This Exception is thrown by a Property when a property tries to perform an invalid operation such as starting without
 * a name and being told to convert itself to an element.
 *
 */
public class PropertyException extends Exception implements Serializable {

	/** The underlying cause of the exception */
	private Throwable cause = null;

	/**
	 * Instantiate the PropertyException without a message.
	 */
	public PropertyException() {}

	/**
	 * Instantiate the PropertyException with a meaningful message.
	 *
	 * @param message The message describing this PropertyException.
	 */
	public PropertyException( String message ) {
		super(message);
	} // end PropertyException(String)


	/**
	 * @see java.lang.Throwable#getCause()
	 */
	public Throwable getCause() {
		return cause;
	}


	/**
	 * @see java.lang.Throwable#initCause(Throwable)
	 */
	public Throwable initCause( Throwable cause ) {
		this.cause = cause;
		return this;
	}

}
