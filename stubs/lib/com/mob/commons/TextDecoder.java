// Stand-in for the Mob commons TextDecoder. It decodes nothing: the hidden strings stay hidden
// and every call gives null, so the lookups that depend on them fail and are logged by the caller.
package com.mob.commons;

public class TextDecoder {

	public static String decode(String encoded) {
		return null;
	}
}
