/*
 * Reads string and integer settings from the "configure" resource bundle, wrapping lookup failures
 * in RuntimeException.
 */
package com.valtavik.utils;

import java.util.ResourceBundle;

public class PropertyUtil {
	
	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle("configure").getString(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static Integer getInt(String key) {
		return Integer.parseInt(getString(key));
	}

}
