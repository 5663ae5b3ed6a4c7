package com.evlavel.util;

import com.evlavel.exception.BaseException;

import java.io.Serializable;

/**
 * Invalid Property/Configuration Exception
 */
public class InvalidPropertyException extends BaseException implements Serializable {
    /** Throwable that caused this */
    private Throwable cause = null;

    /**
     * default constructor
     */
    public InvalidPropertyException() {
        super();
    }

    /**
     * constructor with message
     *
     * @param message the message
     */
    public InvalidPropertyException(String message) {
        super(message);
    }

    /**
     * get the throwable that caused this
     *
     * @return Throwable
     */
    @Override
    public Throwable getCause() {
        return cause;
    }

    /**
     * set the throwable that caused this
     *
     * @param cause throwable
     * @return this
     */
    @Override
    public Throwable initCause(Throwable cause) {
        this.cause = cause;
        return this;
    }
}
