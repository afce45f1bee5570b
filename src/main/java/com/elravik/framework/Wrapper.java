/*
 * Declares one native string-to-string method; calling it without its native library bound throws
 * UnsatisfiedLinkError.
 */
package com.elravik.framework;

public class Wrapper {
	public static native String nativePluginDecode(String str);
}
