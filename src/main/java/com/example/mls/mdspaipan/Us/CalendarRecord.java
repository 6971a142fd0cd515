package com.example.mls.mdspaipan.Us;

/**
 * A plain record. Fields default to 0 or empty, and slot defaults to -1.
 */
public class CalendarRecord {
    int type = 0;
    String title = "";
    String subtitle = "";
    String note = "";
    String detail = "";
    long startMillis = 0;
    long endMillis = 0;
    long createdMillis = 0;
    int slot = -1;
}
