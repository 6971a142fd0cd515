/*
 * Shows a list of practices that the EasyListrt base loads from the practice query URL. parseItems
 * turns each r_page entry into a CalendarRecord, createItemView renders its title, bz text,
 * deadline and state, and bindItem opens PracticeShow for that record's p_id. The "more" action
 * opens a PracticeListLoader whose buttons report back through itemClickListener. Each of those
 * buttons opens a screen only after UserSession.checkLogin returns true.
 */
package com.example.mls.mdspaipan.Us;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.EasyListrt;
import com.example.mls.mdspaipan.Util.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeListView extends EasyListrt {

    /**
     * A new loader is created on each "more" click.
     */
    private PracticeListLoader listLoader;

    /**
     * Passed to PracticeListLoader, which attaches it to its buttons. Each id routes to a screen
     * opener, and other ids are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.practice_bottom_to_ct_ll:
                    openPractice();
                    break;

                case R.id.practice_bottom_dt_history_ll:
                    openHistory();
                    break;
                case R.id.practice_bottom_ct_history_ll:
                    openCtHistory();
                    break;
            }
        }
    };


    /**
     * Opens PracticeInput for creating a new practice, only when the login check passes.
     */
    private void openPractice(){
        if(UserSession.checkLogin(this)){
            Intent ii=new Intent(this,PracticeInput.class);
            startActivity(ii);
        }
    }

    private void openHistory(){
        if(UserSession.checkLogin(this)){
            Intent ii=new Intent(this,PracticeHistory.class);
            startActivity(ii);
        }
    }

    private void openCtHistory(){
        if(UserSession.checkLogin(this)){
            Intent ii=new Intent(this,PracticeCtHistory.class);
            startActivity(ii);
        }
    }

    @Override
    protected ArrayList<Object> parseItems(String str) {
        Log.v("test", "initViewByString:" + str);
        ArrayList<Object> result = new ArrayList<Object>();
        try {
            JSONObject jo = new JSONObject(str);
            int code = jo.getInt("r_code");
            if (code == 0) {
                JSONArray ja = jo.getJSONArray("r_page");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = (JSONObject) ja.get(i);
                    CalendarRecord ut = new CalendarRecord();
                    ut.practiceId = obj.getInt("p_id");
                    ut.userId = obj.getString("u_id");
                    ut.title = obj.getString("p_title");
                    ut.bzText = obj.getString("p_bz");
                    ut.startMillis = obj.getLong("p_i_time");
                    ut.endMillis = obj.getLong("p_e_time");
                    ut.state = obj.getInt("p_flag");
                    result.add(ut);
                }
            } else {
                UserSession.handleLoginCode(code, this);
                result = null;
            }
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void prepareLoad() {
        setTitle("休闲练习");
        // Sets the screen title and the practice query URL before the base class loads the list.
        disableSessionParams();
        setUrl(store.queryAPracticeUrl());
    }

    @Override
    protected void bindItem(Object item, int pos) {
        int pid=((CalendarRecord)item).practiceId;
        Intent ii=new Intent(this,PracticeShow.class);
        ii.putExtra("p_id",pid);
        startActivity(ii);
    }

    @Override
    protected View createItemView(Object item, int pos) {
        LinearLayout ll=(LinearLayout)getLayoutInflater().inflate(R.layout.practice_list_item,null);
        TextView nameTv=(TextView)ll.findViewById(R.id.practice_list_item_title_tv);
        TextView bzTv=(TextView)ll.findViewById(R.id.practice_list_item_bz_tv);
        TextView timeTv=(TextView)ll.findViewById(R.id.practice_list_item_time_tv);
        TextView stateTv=(TextView)ll.findViewById(R.id.practice_list_item_state_tv);
        CalendarRecord record=(CalendarRecord)item;
        String name=record.title;
        // A 12-character title shows as its first 10 characters followed by "...".
        if(name.length()>10){
            name=name.substring(0,10)+"...";
        }
        nameTv.setText(name);
        bzTv.setText(record.bzText);
        long endTime=record.endMillis;
        // endMillis is used as epoch milliseconds and formatted in the device's default time zone.
        Date date=new Date(endTime);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr="截止时间:"+sdf.format(date);
        // Only state 1 sets a label. Every other state leaves the text the layout gives it.
        if(record.state==1){
            stateTv.setText("答题中");
        }
        timeTv.setText(timeStr);

        return ll;
    }

    @Override
    protected void onMoreClicked() {
        listLoader=new PracticeListLoader(this,itemClickListener);
        listLoader.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
