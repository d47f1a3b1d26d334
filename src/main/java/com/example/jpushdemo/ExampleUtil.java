/*
 * Tests whether a string is missing or holds only whitespace.
 */
package com.example.jpushdemo;

public class ExampleUtil {

	/** null、空串或只有空白时为空 */
	public static boolean isEmpty(String s) {
		// trim removes characters up to and including space, so "  " counts as empty.
		return s == null || s.trim().length() == 0;
	}
}
