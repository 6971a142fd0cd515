/*
 * Holds one chart record: birth date and time fields, a leap flag, an optional name and note, a
 * selection flag, and raw text that parseItems() turns into a list of Mark labels using
 * BaziCalculator.getZiHourPillars.
 */
package com.example.mls.mdspaipan.bazi;

import java.util.ArrayList;
import java.util.List;

public class ChartData {
	public boolean selected = false;
	public int year = 0, month=0, day=0, hour=0, minute=0, second=0;
    public boolean leap = false;
    public String name = null;
    public String note = null;
    
    /**
     * Source string for parseItems(); anything shorter than two characters is never parsed.
     */
    public String text = "";
    public List<Mark> items = new ArrayList<>();

    // fills items from text unless more than one item is already present
    public boolean parseItems() {
        boolean parsed = false;
        // With exactly one item already present, parsing still runs and appends new marks after
        // the existing one instead of replacing it.
        if (text.length() >= 2) {
            if (items.size() > 1) {
                parsed = true;
            } else {
                String[] strings = BaziCalculator.getZiHourPillars(text);
                // A null result from getZiHourPillars leaves items unchanged and returns false; an
                // empty array adds nothing but still returns true.
                if (strings != null) {
                    for (int i = 0; i < strings.length; i++) {
                        Mark mark = new Mark();
                        mark.label = strings[i];
                        items.add(mark);
                    }
                    parsed = true;
                }
            }
        }
        return parsed;
    }
}
