/*
 * Grid adapter over chart.luckCycles. Each cell shows the cycle's pillar stacked in bold, its
 * startAge value as the year, and an age derived from chart.birthYear. The chart passed in must be
 * non-null, because getCount dereferences it.
 */
package com.example.mls.mdspaipan.bazi;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;

public class LuckAdapter extends BaseAdapter
{
    Activity activity=null;
    BaziChart chart=null;
    public LuckAdapter(Activity activity,BaziChart chart)
    {
        this.activity=activity;
        this.chart=chart;
    }
    @Override
    public int getCount()
    {
        return chart.getLuckCycleCount();
    }
    @Override
    public Object getItem(int item)
    {


        return null;
    }
    @Override
    public long getItemId(int id)
    {


        return 0;
    }
    @Override
    public View getView(int position, View v, ViewGroup parent)
    {

        View retv=null;
        //填充布局文件
        LayoutInflater factory=activity.getLayoutInflater();
        retv =factory.inflate(R.layout.analysis_luck_gv_item, null);
        //获取子视图
        TextView startyear_tv=(TextView)retv.findViewById(R.id.luck_gd_list_item_startyear_tv);
        TextView startage_tv=(TextView)retv.findViewById(R.id.luck_gd_list_item_startage_tv);
        TextView luckname_tv=(TextView)retv.findViewById(R.id.luck_gd_list_luck_name_tv);
        // position indexes luckCycles directly, so getLuckCycleCount must not exceed the list
        // size.
        LuckCycle luck =chart.luckCycles.get(position);
        chart.refresh();

        luckname_tv.setText(luck.pillar.substring(0,1)+"\n"+luck.pillar.substring(1,2));
        luckname_tv.getPaint().setFakeBoldText(true);
        // Age counts the birth year as 1: a startAge of 1990 with a birthYear of 1985 gives
        // 1990-1985+1=6. The next line shows startAge raw as the year.
        startage_tv.setText(""+(luck.startAge-chart.birthYear+1));
        startyear_tv.setText(""+luck.startAge);
        if(luck.selected)
            luckname_tv.setTextColor(Color.rgb(240, 10, 10));

        return retv;
    }
}
