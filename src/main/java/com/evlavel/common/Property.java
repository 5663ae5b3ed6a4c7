package com.evlavel.common;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * This class represents a field in a HTML page that has a name/value pair. A property can be a textarea, a password, a
 * checkbox, or have a list that the user pulls down and selects one of the values.
 *
 */
public class Property implements Serializable {

	/** Variable to hold the name of the class for the logger */
	private static final String	CLASS_NAME	= "com.evlavel.common.Property";

	private static transient Logger	logger	= Logger.getLogger(CLASS_NAME);

	/** Variable to hold the Property's name */
	protected String				name			= null;

	/** Variable to hold the Property's value. */
	protected String				value			= null;

	/** Variable to hold the Property's default value. */
	protected String				defaultValue	= null;

	/** Variable to hold this Property's new display name */
	protected String				displayName	= null;

	/** Variable to hold the type of Property this is */
	protected String				type			= null;

	/** Variable to hold the size of the Property. */
	protected String				size			= null;

	/** Variable to hold whether or not this is a password property */
	protected boolean			isPassword	= false;

	/** Variable to hold whether or not this is a textarea property */
	protected boolean			isTextArea	= false;

	/** Variable to hold whether or not this is a multiselect property */
	protected boolean			isCheckbox	= false;

	/** Variable to hold whether or not this is a required property */
	protected boolean			isRequired	= false;

	/** Variable to hold whether or not this is a disabled property */
	protected boolean			isDisabled	= false;

	/** Variable to hold whether or not this is a heading property */
	protected boolean			isHeading	= false;

	/** Variable to hold whether or not this is a hidden property */
	protected boolean			isHidden	= false;

	protected boolean			valueHasBeenSet = false;

	/** Variable to hold the items in this list */
	protected Vector			list		= new Vector();

	protected int cols = 0;
	protected int rows = 0;

	private static final void initLogger() {
		logger = Logger.getLogger(CLASS_NAME);
	}

	/*
	 * toString description
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return 	(
				  "Property(" +
				  "name:"			+ name +
				  ", displayName:"	+ displayName +
				  ", value:"		+ value +
				  ", defaultValue:"	+ defaultValue +
				  ", type:" 		+ type +
				  ", size:" 		+ size +
				  ", isPassword:"	+ isPassword +
				  ", isTextArea:"	+ isTextArea +
				  ", isCheckbox:"	+ isCheckbox +
				  ", isRequired:"	+ isRequired +
				  ", isDisabled:"	+ isDisabled +
				  ", isHeading:"	+ isHeading +
				  ", isHidden:"		+ isHidden +
				  ")"
				);
	}

	/**
	 * Constructs a property with the name and new name specified.
	 *
	 * @param name The Property's name.
	 * @param displayName The Property's new display name
	 */
	public Property( String name, String displayName ) {
		// Only name and display name are set; all flags start false and the item list starts
		// empty.
		setName(name);
		setDisplayName(displayName);
	} // end Property(String, String)

	/**
	 * Turns this property into a fully populated element.
	 *
	 * @return A fully populated element with subelements representing this Property.
	 * @throws PropertyException if the name or the display name is null
	 */
	public Element toElement() throws PropertyException {
		Element property = new Element("property");

		// validate name
		if( this.getName() == null ) {
			throw new PropertyException(
				"Cannot turn Property into Element. Name is null."
			); // end new PropertyException
		} // end if(name == null)

		// add name subelement
		Element temp = new Element("name");
		temp.setText(this.getName());
		property.addContent(temp);

		// validate displayName
		if( this.getDisplayName() == null ) {
			throw new PropertyException(
				"Cannot turn Property into Element. Display Name is null."
			); // end new PropertyException
		} // end if (display name == null)

		// add displayName subelement
		temp = new Element("display-name");
		temp.setText(this.getDisplayName());
		property.addContent(temp);

		// value is optional
		if( this.getValue() != null ) {
			temp = new Element("value");
			temp.setText(this.getValue());
			property.addContent(temp);
		} // end if(value != null)

		// set the type in the property
		if( this.getType() != null ) {
			property.setAttribute("type", this.getType());
		} // end if(type != null)

		// the size is optional
		if( this.getSize() != null && !"".equals(this.getSize()) ) {
			temp = new Element("size");
			temp.setText(this.getSize());
			property.addContent(temp);
		} // end if(size != null)

		// the default value is optional
		if( this.getDefaultValue() != null ) {
			temp = new Element("default-value");
			temp.setText(this.getDefaultValue());
			property.addContent(temp);
		} // end if(defaultValue != null)

		// attributes are optional
		if( isPassword() ) {
			// Flag attributes are written only when true, and fromElement reads an absent
			// attribute as false, so both sides must use the same attribute names.
			property.setAttribute("isPassword", "true");
		} // end if(isPassword)

		if( isTextArea() ) {
			property.setAttribute("isTextArea", "true");
			// cols and rows are written only for a textarea, and fromElement reads them back only
			// when isTextArea is true.
			property.setAttribute("cols", ""+cols);
			property.setAttribute("rows", ""+rows);
		} // end if(isTextArea)

		if( isCheckbox() ) {
			property.setAttribute("isCheckbox", "true");
		} // end if(isCheckbox)

		if( isRequired() ) {
			property.setAttribute("isRequired", "true");
		} // end if(isRequired)

		// These three attributes have no "is" prefix, unlike isPassword and the others;
		// fromElement reads them under the same names.
		if( isDisabled() ) {
			property.setAttribute("disabled", "true");
		} // end if(isDisabled)

		if( isHeading() ) {
			property.setAttribute("heading", "true");
		} // end if(isHeading)

		if( isHidden() ) {
			property.setAttribute("hidden", "true");
		} // end if(isHidden)

		if( list.size() > 0 ) {
			temp = new Element("select");
			// A Radio writes its options under "radio" instead of "select", which is how
			// fromElement tells the two apart.
			if(this instanceof Radio){
				temp = new Element("radio");
			}// end radio
			for( int i = 0; i < list.size(); i ++ ) {
				Element option = new Element("option");
				Item item = (Item)list.get(i);
				option.setAttribute("value", item.getValue());
				option.setText(item.getName());
				temp.addContent(option);
			} // end for
			property.addContent(temp);
		} // end if(list.size() > 0)

		return property;
	} // end toElement()

	public boolean isDisabled() {
		return this.isDisabled;
	} // end isDisabled()

	public void setDisabled( boolean isDisabled ) {
		this.isDisabled = isDisabled;
	} // end setDisabled

	public static Property fromElement( Element e ) throws PropertyException {
		if( e == null ) {
			throw new PropertyException(
				"Cannot create Property from null Element"
			); // end new PropertyException(..)
		} // end if(e == null)
		else if( e.getName() == null || !"property".equals(e.getName()) ) {
			throw new PropertyException(
				"Cannot create Property from Element that is not named 'property'"
			); // end new PropertyException(..)
		} // end if(e.name == null)

		// get the required name
		String name = e.getChildTextTrim("name");
		String displayName = e.getChildTextTrim("display-name");

		// Name and display name are trimmed, and an empty result is rejected here, while toElement
		// rejects only null.
		if( name == null || name.length() == 0 ) {
			throw new PropertyException(
				"Cannot create Property. Missing value in child element 'name'"
			); // end new PropertyException
		} // end if (name == null)
		else if( displayName == null || displayName.length() == 0 ) {
			throw new PropertyException(
				"Cannot create Property. Missing value in child element 'display-name'"
			); // end new PropertyException
		} // end if (display name == null)

		// make a new Property
		Property prop = new Property(name, displayName);

		// A "radio" child replaces the plain Property with a Radio before any other setter runs,
		// so every later setting lands on the Radio instance.
		if(e.getChild("radio") != null){
			Element radio = e.getChild("radio");
			prop = new Radio(name, displayName);
			List options = radio.getChildren("option");
			Element option = null;
			for (int i = 0; i < options.size(); i++) {
				option = (Element) options.get(i);
				// Option text is not trimmed, unlike name and display name.
				prop.addItem(
					option.getText(),
					option.getAttributeValue("value")
				);
			}// end i
		}// end radio

		// The value is set only when the child exists, so a missing value leaves the property
		// unset and getValue() can still fall back to the default.
		if( e.getChild("value") != null ) {
			prop.setValue( e.getChildTextTrim("value") );
		} // end if(value != null)
		prop.setType( e.getAttributeValue("type") );
		// getChildTextTrim gives null for an absent child, so size and default value end up null
		// when their elements are missing.
		prop.setSize( e.getChildTextTrim("size") );
		prop.setDefaultValue( e.getChildTextTrim("default-value") );

		// check for attributes
		boolean isPassword	= new Boolean( e.getAttributeValue("isPassword") ).booleanValue();
		boolean isTextArea	= new Boolean( e.getAttributeValue("isTextArea") ).booleanValue();
		boolean isCheckbox	= new Boolean( e.getAttributeValue("isCheckbox") ).booleanValue();
		boolean isDisabled	= new Boolean( e.getAttributeValue("disabled") ).booleanValue();
		boolean isHeading	= new Boolean( e.getAttributeValue("heading") ).booleanValue();
		boolean isHidden	= new Boolean( e.getAttributeValue("hidden") ).booleanValue();

		prop.setDisabled( isDisabled );
		prop.setHeading( isHeading );
		prop.setHidden( isHidden );

		// it can only be one of a password, a textarea and a checkbox
		if( isPassword && isCheckbox ) {
			throw new PropertyException(
				"Invalid element. Property cannot be both a password and a checkbox."
			); // end new PropertyException
		} // end if(isPassword && isCheckbox)
		if( isPassword && isTextArea ) {
			throw new PropertyException(
				"Invalid element. Property cannot be both a password and a textarea."
			); // end new PropertyException
		} // end if(isPassword && isTextArea)
		else if(isTextArea && isCheckbox) {
			throw new PropertyException(
				"Invalid element. Property cannot be both a textarea and a checkbox."
			); // end new PropertyException
		} // end if(isTextArea && isCheckbox)

		// set the attributes
		prop.setPassword(isPassword);
		prop.setTextArea(isTextArea);
		prop.setCheckbox(isCheckbox);
		if( isTextArea ) {
			prop.setRows( e.getAttributeValue("rows") );
			prop.setCols( e.getAttributeValue("cols") );
		}// end isTextArea
		// if isRequired isn't there it defaults to false, no attribute
		prop.setRequired( new Boolean(
			e.getAttributeValue("isRequired")
		).booleanValue() );

		// check for values
		org.jdom.Element select = e.getChild("select");

		// Options under "select" are appended after any radio options, so an element with both
		// children yields one combined list.
		if( select != null ) {
			List options = select.getChildren("option");
			org.jdom.Element option;
			// loop through the options
			for( int i = 0; i < options.size(); i ++ ) {
				// get the next option element
				option = (org.jdom.Element)options.get(i);
				prop.addItem(
					option.getText(),
					option.getAttributeValue("value")
				); // end prop.addItem(e.getText(), e.getAttributeValue("value");
			} // end for
		} // end if(select != null)

		return prop;
	} // end fromElement(Element)

	/**
	 * @param name The name to set.
	 */
	public void setName( String name ) {
		this.name = name;
	} // end setName(String)

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	} // end getName()

	/**
	 * @param defaultValue The default value to set.
	 */
	public void setDefaultValue( String defaultValue ) {
		this.defaultValue = defaultValue;
	} // end setDefaultValue(String)

	/**
	 * @return Returns the default value.
	 */
	public String getDefaultValue() {
		return defaultValue;
	} // end getDefaultValue()

	/**
	 * @param value The value to set.
	 */
	public void setValue( String value ) {
		valueHasBeenSet = true;
		this.value = value;
	} // end setValue(String)

	/**
	 * @return Returns the value, or the default value if no value has been set.
	 */
	public String getValue() {
		// The default is copied into value only on the first read while no value has ever been
		// set; later changes to the default do not reach a value copied this way, and
		// setValue(null) keeps this method returning null even when a default exists.
		if( !valueHasBeenSet && value == null && defaultValue != null ) {
			value = defaultValue;
		}// end value == null && defaultValue != null
		return value;
	} // end getValue()

	/**
	 * @param displayName The new name to set.
	 */
	public void setDisplayName( String displayName ) {
		this.displayName = displayName;
	} // end setDisplayName(String)

	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName() {
		return displayName;
	} // end getDisplayName()

	/**
	 * @param type The type to set
	 */
	public void setType( String type ) {
		this.type = type;
	} // end setType(String)

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	} // end getType()

	/**
	 * @param size The size to set.
	 */
	public void setSize( String size ) {
		this.size = size;
	} // end setSize(String)

	/**
	 * @return Returns the size.
	 */
	public String getSize() {
		return size;
	} // end getSize()

	/**
	 * @param isPassword True if this is a password, false otherwise.
	 */
	public void setPassword( boolean isPassword ) {
		// mutually exclusive with checkbox and textArea
		if( isPassword && ( isCheckbox() || isTextArea() ) ) {
			setCheckbox(false);
			setTextArea(false);
		} // end if(isPassword)
		this.isPassword = isPassword;
	} // end setPassword(boolean)

	/**
	 * @return Returns the isPassword.
	 */
	public boolean isPassword() {
		return isPassword;
	} // end isPassword()

	/**
	 * @param isTextArea True if this is a textArea, false otherwise.
	 */
	public void setTextArea( boolean isTextArea ) {
		// mutually exclusive with checkbox and password
		if( isTextArea && ( isCheckbox() || isPassword() ) ) {
			setCheckbox(false);
			setPassword(false);
		} // end if(isTextArea)
		this.isTextArea = isTextArea;
	} // end setTextArea(boolean)

	/**
	 * @return Returns the isTextArea.
	 */
	public boolean isTextArea() {
		return isTextArea;
	} // end isTextArea()

	/**
	 * @return  Returns if the property is a heading.
	 */
	public boolean isHeading() {
		return this.isHeading;
	} // isHeading

	/**
	 * @param isHeading True if the Property should be a heading.
	 */
	public void setHeading(boolean isHeading) {
		this.isHeading = isHeading;
	} // end setHeading

	/**
	 * @return cols for a textarea
	 */
	public int getCols() {
		return cols;
	}// end getCols

	/**
	 * @param cols set cols from a String
	 */
	public void setCols(String cols) {
		try {
			// A null or non-numeric string lands in the catch and keeps the previous cols, 0 when
			// never set, and only logs a warning.
			this.cols = Integer.parseInt(cols);
		} // end try
		catch(Exception ex) {
			// The logger is fetched again before use.
			initLogger();
			logger.warning("could not parse cols as integer: '"+cols+"'");
		} // end catch
	}// end setCols

	/**
	 * @param cols set cols as integer
	 */
	public void setCols(int cols) {
		this.cols = cols;
	}// end setCols

	/**
	 * @return rows for a textarea
	 */
	public int getRows() {
		return rows;
	}// end getRows

	/**
	 * @param rows set rows from a String
	 */
	public void setRows(String rows) {
		try {
			// A null or non-numeric string keeps the previous rows, 0 when never set, and only
			// logs a warning.
			this.rows = Integer.parseInt(rows);
		} // end try
		catch(Exception ex) {
			initLogger();
			logger.warning("could not parse rows as integer: '"+rows+"'");
		} // end catch
	}// end setRows

	/**
	 * @param rows set rows as integer
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}// end setRows

	/**
	 * @param isCheckbox True if this is a multiple selection property.
	 */
	public void setCheckbox( boolean isCheckbox ) {
		// mutually exclusive with password and textArea
		if( isCheckbox && ( isPassword() || isTextArea() ) ) {
			setPassword(false);
			setTextArea(false);
		} // end if(isCheckbox)
		this.isCheckbox = isCheckbox;
	} // end setCheckbox(boolean)

	/**
	 * @return Returns the isCheckbox.
	 */
	public boolean isCheckbox() {
		return this.isCheckbox;
	} // end isCheckbox()

	/**
	 * @param isRequired True if this is a required property.
	 */
	public void setRequired( boolean isRequired ) {
		this.isRequired = isRequired;
	} // end setRequired(boolean)

	/**
	 * @return Returns the isRequired.
	 */
	public boolean isRequired() {
		return this.isRequired;
	} // end isRequired()

	/**
	 * @return Returns the hidden.
	 */
	public boolean isHidden() {
		return isHidden;
	} // end isHidden()

	/**
	 * @param hidden The hidden to set.
	 */
	public void setHidden(boolean hidden) {
		this.isHidden = hidden;
	} // end setHidden(boolean)

	/**
	 * Adds a item to this property's list of values. This is used when all of the items have the same name and value.
	 *
	 * @param nameAndvalue This is both the name and value for this property.
	 */
	public void addItem( String nameAndvalue ) {
		// The same string serves as both the shown name and the submitted value.
		list.add( new Item(nameAndvalue, nameAndvalue) );
	} // end addItem (String)

	/**
	 * Adds a item to this property's list of values. This is used when the name and value are different.
	 *
	 * @param name The name for this item
	 * @param value This is the value for this property.
	 */
	public void addItem( String name, String value ) {
		list.add( new Item(name, value) );
	} // end addItem (String, String)

	/**
	 * Adds an item to this property's list of values.
	 *
	 * @param item the item to be added
	 */
	public void addItem( Item item ) {
	  list.add( item );
	} // end addItem

	/**
	 * Remove a item from this property's list of values.
	 *
	 * @param item The item to be removed
	 */
	public void removeItem( Item item ) {
		list.remove( item );
	} // end removeItem (Item)

	/**
	 * Gets all the items in this property.
	 *
	 * @return Item[]
	 */
	public Item[] getItems() {
		// The array is new on each call, but it holds the same Item objects as the list.
		Item[] items = new Item[list.size()];
		return (Item[])list.toArray(items);
	} // end getItems ()

} // end Property
