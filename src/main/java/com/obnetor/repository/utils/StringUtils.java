/*
 * Null-safe string emptiness check, where a whitespace-only string such as " " counts as
 * non-empty.
 */
package com.obnetor.repository.utils;

public class StringUtils {
	public static boolean isEmptyOrNull(String s){
		return (s==null || s.isEmpty());
	}
}
