/*
 * Holds a text with a long timestamp, starting at 0 and an empty string.
 */
package com.example.mls.mdspaipan.Util;


public class TimestampedText {
    public long timestamp;
    public String text;
    public TimestampedText(){
        timestamp=0;
        text="";
    }


}
