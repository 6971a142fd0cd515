/*
 * Holds a text string with an int start position and length, defaulting to "" and 0.
 */
package com.example.mls.mdspaipan.bazi;

public class TextSpan {	
	String text = "";
	int startPos = 0;
	int length = 0;
}
