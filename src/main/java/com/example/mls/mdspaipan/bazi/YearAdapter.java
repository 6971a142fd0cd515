/*
 * Grid adapter over YearInfo objects. Each cell shows the numeric year and the two-character
 * yearName stacked in bold, drawn in red when the entry is selected. A null list gives a count of
 * zero with a log line, so getView is never called for it. Item lookups return null and 0.
 */
package com.example.mls.mdspaipan.bazi;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;

import java.util.List;

public class YearAdapter extends BaseAdapter
{
    Activity activity=null;
    BaziChart chart=null;
    List<YearInfo> years =null;
    int     yearIndex=0;

    public YearAdapter(Activity activity, List<YearInfo> yearList,int yearValue)
    {
        this.activity=activity;
        years = yearList;
        // Stored exactly as passed, unlike MonthAdapter, which subtracts one from its index.
        yearIndex = yearValue;
    }
    @Override
    public int getCount()
    {
        int ret = 0;
        if(years ==null)
        {
            Log.v("test","flowYearList==null");
        }
        else
        {
            ret = years.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View retv = null;
        //填充布局文件
        LayoutInflater factory = activity.getLayoutInflater();
        retv = factory.inflate(R.layout.analysis_fyear_gv_item, null);
        //获取子视图
        TextView flowyearname_tv = (TextView) retv.findViewById(R.id.fyear_gv_list_item_fyear_name_tv);
        TextView flowyear_tv     = (TextView) retv.findViewById(R.id.fyear_gv_list_item_fyear_tv);
        YearInfo yearFlow = years.get(position);
        String flowyearname = yearFlow.yearName;
        // The int is turned into text by concatenation with an empty string, so setText gets a
        // String rather than an int.
        flowyear_tv.setText(""+yearFlow.year);
        // yearName needs at least two characters; the first and second are placed on separate
        // lines.
        flowyearname_tv.setText(flowyearname.substring(0,1) + "\n" + flowyearname.substring(1, 2));
        flowyearname_tv.getPaint().setFakeBoldText(true);

        // Entries whose selected flag is set are drawn in red.
        if(yearFlow.selected)
            flowyearname_tv.setTextColor(Color.rgb(240, 10, 10));

        return retv;
    }
}
