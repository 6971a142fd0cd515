/*
 * Supplies grid cells for a list of ChartData days. Each cell shows the day's text in bold with
 * its month/day underneath; when month is -1, the text is split over two lines and the date is
 * hidden. Selected days are drawn in red.
 */
package com.example.mls.mdspaipan.bazi;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;

import java.util.List;

public class FlowDayAdapter extends BaseAdapter {
    Activity activity = null;
    BaziChart info = null;
    List<ChartData> days = null;

    public FlowDayAdapter(Activity activity, List<ChartData> flowDayList){
        this.activity = activity;
        this.days = flowDayList;
    }

    /**
     * A null list counts as empty and is logged.
     */
    @Override
    public int getCount() {
        int count = 0;
        if(days == null) {
            Log.v("test", "flowDayList==null");
        }else{
            count = days.size();
        }
        return count;
    }

    /**
     * Neither items nor ids are exposed; a row is identified only by its position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is not reused.
        View view = activity.getLayoutInflater().inflate(R.layout.analysis_fday_gv_item, null);
        TextView dateTv = (TextView) view.findViewById(R.id.fmonth_gv_list_item_fday_name_tv);
        TextView yangliTv = (TextView) view.findViewById(R.id.fmonth_gv_list_item_fday_yangli_tv);
        ChartData day = days.get(position);
        String showDateTxt = "";
        // 无阳历日期时，干支分两行显示
        if(day.month == -1){
            // Takes exactly the first two characters, so text must be at least two characters
            // long.
            showDateTxt = day.text.substring(0, 1) + "\n" + day.text.substring(1, 2);
            yangliTv.setVisibility(View.GONE);
        }else{
            showDateTxt = day.text;
            yangliTv.setText(day.month + "/" + day.day);
        }
        dateTv.setText(showDateTxt);
        dateTv.getPaint().setFakeBoldText(true); // 设置是否为粗体要在这里设置
        if(day.selected){
            dateTv.setTextColor(Color.rgb(240, 10, 10));
        }
        return view;
    }
}
