/*
 * Loads properties from a classpath resource through the given class's loader; any failure is only
 * logged as a warning, so the properties stay as they were.
 */
package com.evlavel.util;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

public class PropertyUtil {

	private static String CLASS_NAME = "com.evlavel.util.PropertyUtil";

	private static Logger logger = Logger.getLogger(CLASS_NAME);

	public static void loadFromClass(Properties properties, Class cls,
			String fileName) {
		try (InputStream inputstream = cls.getClassLoader()
					.getResourceAsStream(fileName)) {

			if (inputstream != null) {
				properties.load(inputstream);
			} else {
				// Thrown only to reach the catch below, which logs it.
				throw new NullPointerException("Properties not loaded from file " + fileName);
			} 
		} catch (Exception exception) {
			logger.warning(exception.toString());
		}
	}
}
