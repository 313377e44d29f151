/*
 * String checks in which null or whitespace-only text counts as empty. orUnset substitutes "Unset"
 * for such values.
 */
package com.b.a.player;

public class StringUtils {
  static StringUtils instance = new StringUtils();

  public static boolean isEmpty(String str) {
		return (str == null || str.trim().equals(""));
	}

  public static String orUnset(String str) {
    return isEmpty(str) ? "Unset" : str;
  }
}
