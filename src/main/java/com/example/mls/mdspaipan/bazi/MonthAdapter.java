/*
 * Grid adapter over MonthEntry objects. Each cell shows the entry's pillar on two lines in bold,
 * drawn in red when isHighlighted is set. A null list gives a count of zero and a log line, so
 * getView is never called. Item lookups return null and 0.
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

public  class MonthAdapter extends BaseAdapter
{
    Activity      activity=null;
    BaziChart     chart=null;
    List<MonthEntry>     months=null;
    int           monthIndex=0;

    public MonthAdapter(Activity activity, List<MonthEntry> months, int monthIndex)
    {
        this.activity=activity;
        this.months=months;
        this.monthIndex=monthIndex;
        // The stored index is one less than the value passed in, e.g. 1 becomes 0.
        this.monthIndex-=1;
    }
    @Override
    public int getCount()
    {
        int ret = 0;
        if(months==null)
        {
            Log.v("test","flowMonthList==null");
        }
        else
        {
            ret = months.size();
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
        retv = factory.inflate(R.layout.analysis_fmonth_gv_item, null);
        //获取子视图
        TextView flowname_tv = (TextView) retv.findViewById(R.id.fmonth_gv_list_item_fmonth_name_tv);
        MonthEntry monthFlow= months.get(position);
        String flownameString=monthFlow.pillar;
        // The pillar needs at least two characters; the first and second are stacked on separate
        // lines.
        flowname_tv.setText(flownameString.substring(0,1)+"\n"+flownameString.substring(1,2));
        flowname_tv.getPaint().setFakeBoldText(true);
        // Colour comes only from the entry's own isHighlighted flag, not from the stored index.
        if(monthFlow.isHighlighted)
            flowname_tv.setTextColor(Color.rgb(240, 10, 10));

        return retv;
    }
}
