/*
 * Stand-in for kobjects' Base64, which no registry here serves: hands on to Android's decoder.
 */
package org.kobjects.base64;

public class Base64 {
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
