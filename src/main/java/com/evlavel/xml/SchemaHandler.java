/*
 * Callbacks fired by a schema walk: once with the root name, then for each complex type, element
 * and attribute reached.
 */
package com.evlavel.xml;

    public interface SchemaHandler {
	
	public void foundRootElement( String rootElementName );
	
	public void foundComplexType( int depth, String name, String xpath );
	
	public void foundElement( int depth, String name, String value, String xpath );
	
	public void foundAttribute( int depth, String name, String value, String xpath );
	
    }
