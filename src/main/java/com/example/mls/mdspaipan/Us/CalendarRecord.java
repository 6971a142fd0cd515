package com.example.mls.mdspaipan.Us;

/**
 * A plain record. Fields default to 0 or empty, and state defaults to -1.
 */
public class CalendarRecord {
    int practiceId = 0;
    String userId = "";
    String title = "";
    String bzText = "";
    String detail = "";
    long startMillis = 0;
    long endMillis = 0;
    long createdMillis = 0;
    int state = -1;
}
