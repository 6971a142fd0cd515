/*
 * Holds a text label and a selected flag, empty and false by default.
 */
package com.example.mls.mdspaipan.bazi;

public class Mark {
    public String label = "";
    public boolean selected = false;
}
