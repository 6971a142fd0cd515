/*
 * Decides whether a DateInfo falls inside one of two sets of hard-coded yearly windows, each set
 * covering 1986 to 1991, and can shift a time back one hour. Both checks read month as 1-based and
 * compare only year, month, day and hour, so minutes never affect the result. Dates in any year
 * other than 1986–1991 are never inside a window. toStandardTime uses only isDaylightTime;
 * isDaylightTimeEarly stands alone for callers elsewhere.
 */
package com.example.mls.mdspaipan.bazi;

import java.util.Calendar;

/**
 * 夏时制(Daylight Saving Time)处理，1986 ~ 1991年间有夏时制时间段。
 * 如果处于该时间段，那么就要减掉1小时的夏时制。
 */
public class DaylightUtil {
	/*
	 	1986 5/4/2:00 - 9/14/3:00 
		1987 4/12/2:00 - 9/13/3:00 
		1988 4/10/2:00 - 9/11/3:00 
		1989 4/16/2:00 - 9/17/3:00 
		1990 4/15/2:00 - 9/16/3:00 
		1991 4/14/2:00 - 9/15/3:00 
	 */
	public static boolean isDaylightTime(DateInfo date) {
		// Months strictly between the start and end months count as inside. On the start day,
		// hours up to 2 are outside and hour 3 onward is inside; on the end day, hours up to 2 are
		// inside and hour 3 onward is outside. For example, 1988-04-10 02:xx gives false,
		// 1988-04-10 03:00 gives true, and 1988-09-11 02:59 gives true.
		boolean ret = false;
		int year = date.year;
		int month = date.month;
		int day = date.day;
		int hour = date.hour;
		if (year == 1986) {
			if (month >= 5 && month <= 9) {
				ret = true;
				if (month == 5) {
					if (day == 4 && hour <= 2) ret = false;
					if (day < 4) ret = false;
				}
				else if (month == 9) {
					if (day == 14 && hour >= 3) ret = false;
					if (day > 14) ret = false;
				}
			}
		}
		else if (year == 1987) {
			if (month >= 4 && month <= 9) {
				ret = true;
				if (month == 4) {
					if (day == 12 && hour <= 2) ret = false;
					if (day < 12) ret = false;
				}
				else if (month == 9) {
					if (day == 13 && hour >= 3) ret = false;
					if (day > 13) ret = false;
				}
			}
		}
		else if (year == 1988) {
			if (month >= 4 && month <= 9) {
				ret = true;
				if (month == 4) {
					if (day == 10 && hour <= 2) ret = false;
					if (day < 10) ret = false;
				}
				else if (month == 9) {
					if (day == 11 && hour >= 3) ret = false;
					if (day > 11) ret = false;
				}
			}
		}
		else if (year == 1989) {
			if (month >= 4 && month <= 9) {
				ret = true;
				if (month == 4) {
					if (day == 16 && hour <= 2) ret = false;
					if (day < 16) ret = false;
				}
				else if (month == 9) {
					if (day == 17 && hour >= 3) ret = false;
					if (day > 17) ret = false;
				}
			}
		}
		else if (year == 1990) {
			if (month >= 4 && month <= 9) {
				ret = true;
				if (month == 4) {
					if (day == 15 && hour <= 2) ret = false;
					if (day < 15) ret = false;
				}
				else if (month == 9) {
					if (day == 16 && hour >= 3) ret = false;
					if (day > 16) ret = false;
				}
			}
		}
		else if (year == 1991) {
			if (month >= 4 && month <= 9) {
				ret = true;
				if (month == 4) {
					if (day == 14 && hour <= 2) ret = false;
					if (day < 14) ret = false;
				}
				else if (month == 9) {
					if (day == 15 && hour >= 3) ret = false;
					if (day > 15) ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Uses the same boundary rules as isDaylightTime but with a different set of start and end
	 * dates per year. For example, 1988 runs from Feb 24 hour 3 through Aug 1 hour 2, so
	 * 1988-08-01 03:00 gives false.
	 */
	public static boolean isDaylightTimeEarly(DateInfo date) {
		boolean ret = false;
		int year = date.year;
		int month = date.month;
		int day = date.day;
		int hour = date.hour;
		if (year == 1986) {
			if (month >= 3 && month <= 8) {
				ret = true;
				if (month == 3) {
					if (day == 26 && hour <= 2) ret = false;
					if (day < 26) ret = false;
				}
				else if (month == 8) {
					if (day == 11 && hour >= 3) ret = false;
					if (day > 11) ret = false;
				}
			}
		}
		else if (year == 1987) {
			if (month >= 3 && month <= 7) {
				ret = true;
				if (month == 3) {
					if (day == 15 && hour <= 2) ret = false;
					if (day < 15) ret = false;
				}
				else if (month == 7) {
					if (day == 21 && hour >= 3) ret = false;
					if (day > 21) ret = false;
				}
			}
		}
		else if (year == 1988) {
			if (month >= 2 && month <= 8) {
				ret = true;
				if (month == 2) {
					if (day == 24 && hour <= 2) ret = false;
					if (day < 24) ret = false;
				}
				else if (month == 8) {
					if (day == 1 && hour >= 3) ret = false;
					if (day > 1) ret = false;
				}
			}
		}
		else if (year == 1989) {
			if (month >= 3 && month <= 8) {
				ret = true;
				if (month == 3) {
					if (day == 11 && hour <= 2) ret = false;
					if (day < 11) ret = false;
				}
				else if (month == 8) {
					if (day == 18 && hour >= 3) ret = false;
					if (day > 18) ret = false;
				}
			}
		}
		else if (year == 1990) {
			if (month >= 3 && month <= 7) {
				ret = true;
				if (month == 3) {
					if (day == 20 && hour <= 2) ret = false;
					if (day < 20) ret = false;
				}
				else if (month == 7) {
					if (day == 28 && hour >= 3) ret = false;
					if (day > 28) ret = false;
				}
			}
		}
		else if (year == 1991) {
			if (month >= 2 && month <= 8) {
				ret = true;
				if (month == 2) {
					if (day == 30 && hour <= 2) ret = false;
					if (day < 30) ret = false;
				}
				else if (month == 8) {
					if (day == 8 && hour >= 3) ret = false;
					if (day > 8) ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null, not a copy, when the date is outside the window, so callers must null-check
	 * and fall back to the original date themselves.
	 */
	public static DateInfo toStandardTime(DateInfo date) {
		int year = date.year;
		// Calendar months are 0-based, so 1 is subtracted here and added back when the fields are
		// read out.
		int month = date.month-1;
		int day = date.day;
		int hour = date.hour;
		int minute = date.minute;
		DateInfo ndate = new DateInfo();
		if (isDaylightTime(date)) {
			Calendar c = Calendar.getInstance();
			// The seconds field is set to 1 and never read back. The Calendar starts from the
			// current instant, so its milliseconds are left as they were.
			c.set(year, month, day, hour, minute, 1);
			// Rolling back through Calendar carries across day and month edges. For example,
			// 1988-06-01 00:30 becomes 1988-05-31 23:30, with year, month and day all recomputed.
			c.add(Calendar.HOUR, -1);
			ndate.year = c.get(Calendar.YEAR);
			ndate.month = c.get(Calendar.MONTH)+1;
			ndate.day = c.get(Calendar.DATE);
			ndate.hour = c.get(Calendar.HOUR_OF_DAY);
			ndate.minute = c.get(Calendar.MINUTE);
		}
		else {
			ndate = null;
		}
		return ndate;
	}

}
