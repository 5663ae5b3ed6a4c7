/*
 * Looks up message texts in resource bundles and fills their {0}-style placeholders with
 * MessageFormat. Bundles are cached by name in a static map shared by all callers and loaded for
 * the default locale read when the class loads.
 */
package com.evlavel.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class TextFormatter {

	private static TreeMap resourceMap = new TreeMap();

	private static Locale locale = Locale.getDefault();

	public TextFormatter() {
		super();
	}

	/**
	 * Get text from resource bundle with key
	 * @param resourceBundle name of the resource bundle
	 * @param key text string key
	 * @return the message for the key
	 */
	public static String format(
            String resourceBundle,
            String key) {

		ResourceBundle bundle = (ResourceBundle)
			resourceMap.get(resourceBundle);

		// A miss loads the bundle once and stores it; an unknown bundle or key raises
		// MissingResourceException from ResourceBundle.
		if (bundle == null) {
                        synchronized (resourceMap) {
                                bundle = ResourceBundle.getBundle(resourceBundle, locale);
                                resourceMap.put(resourceBundle, bundle);
                        }
		}
		return bundle.getString(key);
	}


	public static String format(
			String resourceBundle,
			String key,
			String message) {

		Object objs[] = { message };

        String pattern = format(resourceBundle, key); 
		return MessageFormat.format(pattern, objs);
	}

	public static String format(
			String resourceBundle,
			String key,
			Object[] objs) {

        String pattern = format(resourceBundle, key);
		return MessageFormat.format(pattern, objs);
	}


	public static String format(
			String resourceBundle,
			String key,
			int i) {

		// Example: pattern 'Copied {0} files' with i = 3 yields 'Copied 3 files'.
		Object objs[] = { new Integer(i) };
        return format(resourceBundle, key, objs);
	}


}
