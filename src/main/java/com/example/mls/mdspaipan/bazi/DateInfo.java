/*
 * Plain holder for one moment, year, month 1 to 12, day, hour and minute, with an empty and a full
 * constructor; no field is checked.
 */
package com.example.mls.mdspaipan.bazi;

/**
 * 一个时刻：年、月(1-12)、日、时、分
 */
public class DateInfo {
    public int year = 0, month = 0, day = 0, hour = 0, minute = 0;

    public DateInfo() {
    }

    public DateInfo(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }
}
