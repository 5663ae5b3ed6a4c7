/*
 * Exception raised by the class builder. Each constructor only forwards its arguments to the
 * matching BaseException constructor, so message, key, bundle and parameter handling all live
 * there.
 */
package com.evlavel.builder;

import com.evlavel.exception.BaseException;

public class BuildException extends BaseException {

    public BuildException() {
    }

    public BuildException(String message) {
        super(message);
    }

    public BuildException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public BuildException(String key, Object []params) {
        super(key, params);
    }

    public BuildException(String bundle, String message, Throwable throwable) {
        super(bundle, message, throwable);
    }

    public BuildException(String bundle, String key) {
        super(bundle, key);
    }

    public BuildException(String bundle, String key, Object param) {
        super(bundle, key, param);
    }

    public BuildException(String bundle, String key, Object []params) {
        super(bundle, key, params);
    }
}
