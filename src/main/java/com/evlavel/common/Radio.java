package com.evlavel.common;

/**
 * A Property whose items are written as a radio group instead of a select list.
 *
 */
public class Radio extends Property {
	public Radio(String name, String value) {
		super(name, value);
	}// end Radio(String,String)
}// end Radio
