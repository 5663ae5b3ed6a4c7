package com.evlavel.common;

/**
 * The name and value of one option of a {@link Property}.
 */
public class Item {
	private String name = null;
	private String value = null;

	public Item(String name, String value) {
		this.name = name;
		this.value = value;
	}// end Item(String,String)

	public String getName() {
		return name;
	}// end getName

	public String getValue() {
		return value;
	}// end getValue
}// end Item
