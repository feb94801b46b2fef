// Stand-in for the host platform's string helpers: only the members the module calls.
package com.priretec.util;

public class StringTools {

	/** Pads on the left with the filler up to the length; a longer string is returned as it is. */
	public static String padLeft(String value, int length, char filler) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = value.length(); i < length; i++) {
			sb.append(filler);
		}
		return sb.append(value).toString();
	}

	/** Pads on the right with the filler up to the length; a longer string is returned as it is. */
	public static String padRight(String value, int length, char filler) {
		StringBuilder sb = new StringBuilder(length).append(value);
		while (sb.length() < length) {
			sb.append(filler);
		}
		return sb.toString();
	}

	/** Removes every whitespace character. */
	public static String removeAllSpaces(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
