/*
 * Holds a year's pillar name and number, and fills its month list and JieQiEntry lists on demand.
 * loadMonths builds month entries from BaziCalculator.getMonthPillars of yearName. loadCycles
 * fetches Calendar2 lists for this year and the previous one. Each method returns false on
 * failure.
 */
package com.example.mls.mdspaipan.bazi;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class YearInfo {
    public String yearName = "";
    public int year = 0;
    public int month = 0;
    public boolean selected = false;
    public List<MonthEntry> months = new ArrayList<MonthEntry>();
    public List<JieQiEntry> currentCycles = null;
    public List<JieQiEntry> previousCycles = null;

    /**
     * An empty yearName returns false. An already filled list is kept and returns true, so repeat
     * calls add no duplicates.
     */
    public boolean loadMonths(){

        boolean ok = true;

        if (yearName.length() < 1) {
            Log.v("test", "yearName.length() < 1");
            ok = false;
        } else {

            if(months.size() < 1){
                String[] month = BaziCalculator.getMonthPillars(yearName);
                if (month != null) {

                    for (int i = 0; i < month.length; i++) {
                        MonthEntry item = new MonthEntry();
                        item.pillar = month[i];
                        // Months are numbered from 1 in array order.
                        item.monthNumber = i + 1;
                        months.add(item);
                    }

                }else{
                    Log.v("test", "month == null");
                    ok = false;
                }
            }
        }

        return ok;

    }

    public boolean loadCycles(){
        boolean ret = true;

        Calendar2 calendar = new Calendar2();
        currentCycles = calendar.getJieQiList(year);
        previousCycles = calendar.getJieQiList(year - 1);

        // Both fields are assigned before this check, so one list may be set even when false is
        // returned.
        if(currentCycles == null || previousCycles == null){
            ret =false;
        }

        return ret;
    }
}
