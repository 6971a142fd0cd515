/*
 * Grid adapter that shows each Mark's two-character label stacked on two lines in bold, drawn in
 * red when the mark is selected. A null list gives a count of zero, with a log line, so getView is
 * never reached. Item lookups return null and 0.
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

public  class HourAdapter extends BaseAdapter
{
    Activity  activity=null;
    BaziChart chart=null;
    List<Mark> hours =null;

    public HourAdapter(Activity activity, List<Mark> hourList)
    {
        this.activity=activity;
        hours = hourList;
    }
    @Override
    public int getCount()
    {
        int ret = 0;
        if(hours ==null)
        {
            Log.v("test","flowTimeList==null");
        }
        else
        {
            ret = hours.size();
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
        // A new item view is inflated on every call.
        retv = factory.inflate(R.layout.analysis_ftime_gv_item, null);
        //获取子视图
        TextView flowname_tv = (TextView) retv.findViewById(R.id.ftime_gv_list_item_ftime_name_tv);
        Mark mark = hours.get(position);
        String flownameString=mark.label;
        // The label needs at least two characters; its first and second characters go on separate
        // lines.
        flowname_tv.setText(flownameString.substring(0,1)+"\n"+flownameString.substring(1,2));
        flowname_tv.getPaint().setFakeBoldText(true);
        // There is no else branch, so unselected marks keep the layout's default colour.
        if(mark.selected)
            flowname_tv.setTextColor(Color.rgb(240, 10, 10));

        return retv;
    }
}
