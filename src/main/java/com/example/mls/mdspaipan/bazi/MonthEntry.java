/*
 * One month of a year: its pillar, its position, a highlight flag, and day data that is loaded
 * when first needed. loadDays picks the two solar-term times that bound the month from a
 * YearInfo's cycle lists, loading those lists first if required, and fetches the days between them
 * from JieQiTable.getRange. Month 1 draws both bounds from previousCycles, month 2 straddles both
 * lists, and months 3 to 12 use currentCycles. A non-empty days list serves as the cache.
 */
package com.example.mls.mdspaipan.bazi;

import android.util.Log;

import java.util.List;

public class MonthEntry
{
    public String pillar="";
    public int monthNumber=0; //1 to 12, counted from the month starting at Lichun
    public boolean isHighlighted=false;
    public List<ChartData> days=null;

    /**
     * Returns true at once if days are already loaded; an out-of-range month or failed cycle load
     * returns false.
     */
    public boolean loadDays(YearInfo yearObject)
    {
        boolean result=false;
        // Only a non-empty list counts as loaded; an empty list is fetched again.
        if((days!=null) && (days.size()>0))
            return true;

        // Rejects 0, 13 and negative values before yearObject is touched.
        if((monthNumber<1) || (monthNumber>12))
            return false;

        // Cycle lists are loaded only when previousCycles is null; if loading fails, the call
        // returns false and days is left unchanged.
        if((yearObject.previousCycles==null)||((yearObject.previousCycles==null)))
        {
            Log.v("test","currentyear.beforeYearjieQiList==null");
            if(!yearObject.loadCycles())
            {
                Log.v("test","!currentyear.constructJqList()");
                return false;
            }
        }

        // high takes the time of the term that opens this month and low the term that opens the
        // next one; both are epoch milliseconds from Date.getTime().
        long high=0;
        long low=0;
        // Month 1 runs from LICHUN to JINGZHE, with both times taken from previousCycles.
        if(monthNumber==1)
        {
            high=yearObject.previousCycles.get(BaziChart.LICHUN).time.getTime();
            low=yearObject.previousCycles.get(BaziChart.JINGZHE).time.getTime();
        }
        if(monthNumber==2)
        {
            // Month 2 starts at JINGZHE in previousCycles but ends at QINGMING in currentCycles.
            high=yearObject.previousCycles.get(BaziChart.JINGZHE).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.QINGMING).time.getTime();
            Log.v("test","jz "+yearObject.previousCycles.get(BaziChart.JINGZHE).time.toString());
            Log.v("test","qm "+yearObject.currentCycles.get(BaziChart.QINGMING).time.toString());
        }
        if(monthNumber==3)
        {
            high=yearObject.currentCycles.get(BaziChart.QINGMING).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.LIXIA).time.getTime();
        }
        if(monthNumber==4)
        {
            high=yearObject.currentCycles.get(BaziChart.LIXIA).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.MANGZHONG).time.getTime();
        }
        if(monthNumber==5)
        {
            high=yearObject.currentCycles.get(BaziChart.MANGZHONG).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.XIAOSHU).time.getTime();
        }
        if(monthNumber==6)
        {
            high=yearObject.currentCycles.get(BaziChart.XIAOSHU).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.LIQIU).time.getTime();
        }
        if(monthNumber==7)
        {
            high=yearObject.currentCycles.get(BaziChart.LIQIU).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.BAILU).time.getTime();
        }
        if(monthNumber==8)
        {
            high=yearObject.currentCycles.get(BaziChart.BAILU).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.HANLU).time.getTime();
        }
        if(monthNumber==9)
        {
            high=yearObject.currentCycles.get(BaziChart.HANLU).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.LIDONG).time.getTime();
        }
        if(monthNumber==10)
        {
            high=yearObject.currentCycles.get(BaziChart.LIDONG).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.DAXUE).time.getTime();
        }
        if(monthNumber==11)
        {
            high=yearObject.currentCycles.get(BaziChart.DAXUE).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.XIAOHAN).time.getTime();
            Log.v("test","daxue "+yearObject.currentCycles.get(BaziChart.DAXUE).time.toString());
            Log.v("test","xiaohan "+yearObject.currentCycles.get(BaziChart.XIAOHAN).time.toString());
        }
        if(monthNumber==12)
        {
            // Month 12 ends at the LICHUN in currentCycles, which is the start of the following
            // month 1.
            high=yearObject.currentCycles.get(BaziChart.XIAOHAN).time.getTime();
            low=yearObject.currentCycles.get(BaziChart.LICHUN).time.getTime();
            Log.v("test","xiaohan "+yearObject.currentCycles.get(BaziChart.XIAOHAN).time.toString());
            Log.v("test","lichun "+yearObject.currentCycles.get(BaziChart.LICHUN).time.toString());
        }

        // Success depends only on getRange returning non-null; an empty result still returns true,
        // yet the next call fetches again because the cache check needs a size above zero.
        days= JieQiTable.getRange(high,low);
        result=(days!=null);

        return result;
    }
}
