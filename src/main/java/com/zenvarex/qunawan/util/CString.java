package com.zenvarex.qunawan.util;

/**
 * String helpers.
 */
public class CString {

	/**
	 * True for null and for a value whose text is empty. The text is not trimmed, so callers trim
	 * first when blanks should count as empty.
	 */
	public static boolean isNullOrEmpty(Object obj) {
		return obj == null || obj.toString().length() == 0;
	}

	/**
	 * Puts each argument in place of its index marker: "{0}" takes the first argument, "{1}" the
	 * second, and so on. A null argument shows as "".
	 */
	public static String format(String format, Object... args) {
		if (format == null) {
			return "";
		}
		String result = format;
		for (int i = 0; args != null && i < args.length; i++) {
			result = result.replace("{" + i + "}", args[i] == null ? "" : args[i].toString());
		}
		return result;
	}
}
