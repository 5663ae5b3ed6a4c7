package com.evlavel.common;

import java.util.logging.Logger;

/**
 * Just a place to put misc. property related operations.
 *
 */
public class PropertyUtil {

	/** The class name for the logger */
	public final static String CLASS_NAME = "com.evlavel.common.PropertyUtil";

	/** the logger for this class */
	public final static Logger logger = Logger.getLogger(CLASS_NAME);


	/**
	 * Given a {@link Radio} find the array index for a {@link Item} with a
	 * matching value.
	 *
	 * @param radio the radio object
	 * @param value the string to search for
	 * @return the position of the value in the array of items or -1 if not found
	 */
	public static int getIndexFromValue(Radio radio, String value) {
		if (radio == null) {
			throw new NullPointerException("cannot find index of null radio");
		} // end if (radio == null)
		if (value == null) {
			throw new NullPointerException("cannot find null value");
		} // end if (value == null)

		// do the work
		int index = -1;
		Item[] items = radio.getItems();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				Item item = items[i];
				if (item == null) {
					logger.warning(
						"item["+i+"] for is null in radio: " + radio
					);
				}// end if (item == null)
				else if (value.equals(items[i].getValue())) {
					index = i;
					break;
				}// end if value.equals ...
			} // end for
		} // end if (items != null)
		else {
			logger.fine("no items found in Radio: " + radio);
		} // end else

		return index;
	} // end getIndexFromValue

} // end PropertyUtil
