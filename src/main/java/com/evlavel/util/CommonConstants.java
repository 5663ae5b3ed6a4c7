package com.evlavel.util;

import java.io.Serializable;

/**
 * Common constants used during runtime
 */
public interface CommonConstants extends Serializable {

    /** Name of the resource bundle used during initialization */
    public static final String RESOURCE_BUNDLE = "common";
}
