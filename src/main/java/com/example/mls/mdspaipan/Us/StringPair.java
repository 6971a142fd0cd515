/*
 * Holds two strings, each starting empty.
 */
package com.example.mls.mdspaipan.Us;

public class StringPair {
	String first = "";
	String second = "";
}
