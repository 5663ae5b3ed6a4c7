/*
 * Holds the resource bundle name as a shared constant.
 */
package com.evlavel.ra.util;

import java.io.Serializable;

public interface JCAConstants extends Serializable
{
    public static final String RESOURCE_BUNDLE       = "jcabase-bundle";
}
