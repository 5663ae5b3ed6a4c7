package com.evlavel.xml;

import org.jdom.Element;

public interface XMLSerializable {

	/**
	 * Returns the name of the root element representing this object.
	 */
	public String getRootElementName();
	
	/**
	 * Restores the state of this object from the given xml element.
	 * 
	 * @param root a xml element which contains the serialized state of this object.
	 */
	public void fillFromElement(Element root);
	
	/**
	 * Serializes this object into an xml element.
	 * 
	 * @return the element representing the current object.
	 */
	public Element toElement();
}
