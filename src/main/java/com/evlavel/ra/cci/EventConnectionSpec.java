package com.evlavel.ra.cci;

/**
 * The connection settings of an inbound event listener.
 */
public interface EventConnectionSpec {
}
