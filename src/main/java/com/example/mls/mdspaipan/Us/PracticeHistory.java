/*
 * Shows the user's practice records from a JSON reply whose r_code of 0 carries an r_page array.
 * prepareLoad sets the title, turns off session parameters, adds u_id from the user's mobile
 * number and picks the history URL. parseItems maps each entry to a CalendarRecord, createItemView
 * draws it with a clipped title, the practice time and an optional label, and bindItem opens
 * PracticeShow for that record's id. Any nonzero r_code or parse error returns null instead of a
 * list.
 */
package com.example.mls.mdspaipan.Us;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.ListPageActivity;
import com.example.mls.mdspaipan.Util.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeHistory extends ListPageActivity {

    @Override
    protected ArrayList<Object> parseItems(String val) {
        Log.v("test","initViewByString:"+val);
        ArrayList<Object> items=new ArrayList<Object>();
        try {
            JSONObject j= new JSONObject(val);

            // A missing or non-numeric r_code throws and ends in the catch, so the result is null.
            int r_code = j.getInt("r_code");

            if(r_code==0) {
                JSONArray r_list = j.getJSONArray("r_page");
                for (int i = 0; i < r_list.length(); i++) {
                    // A non-object entry makes this cast throw, and the catch then discards the
                    // records already added and returns null.
                    JSONObject o = (JSONObject) r_list.get(i);
                    CalendarRecord calendarRecord = new CalendarRecord();
                    calendarRecord.practiceId = o.getInt("p_id");
                    calendarRecord.title = o.getString("p_title");
                    calendarRecord.bzText = o.getString("p_bz");
                    // u_a_t is read as epoch milliseconds into createdMillis, which drives the
                    // shown time, and no p_flag is read.
                    calendarRecord.createdMillis = o.getLong("u_a_t");
                    items.add(calendarRecord);
                }
            }else{
                // The error code is handled by the session; no list is shown
                UserSession.handleLoginCode(r_code,this);
                return null;
            }
        }catch(Exception e){
            items=null;
            e.printStackTrace();
        }
        return items;
    }

    @Override
    protected void prepareLoad() {
        setTitle("练习记录");
        disableSessionParams();
        setExtraParams("u_id="+UserSession.getMobile());
        setRequestUrl(store.queryPracticeHistoryUrl());
    }

    @Override
    protected void bindItem(Object item,int position) {
        CalendarRecord calendarRecord = ((CalendarRecord) item); {
            // The id stored in practiceId is passed as p_id to PracticeShow.
            int p_id = calendarRecord.practiceId;
            Intent intent = new Intent(this,PracticeShow.class);
            intent.putExtra("p_id",p_id);
            startActivity(intent);
        }
    }
    @Override
    protected View createItemView(Object item,int position) {
        LinearLayout linearLayout=(LinearLayout)getLayoutInflater().inflate(R.layout.practice_list_item,null);
        TextView item_title=(TextView)linearLayout.findViewById(R.id.practice_list_item_title_tv);
        TextView item_bz=(TextView)linearLayout.findViewById(R.id.practice_list_item_bz_tv);
        TextView item_time=(TextView)linearLayout.findViewById(R.id.practice_list_item_time_tv);
        TextView item_state=(TextView)linearLayout.findViewById(R.id.practice_list_item_state_tv);

        CalendarRecord calendarRecord = (CalendarRecord)item;
        String title= calendarRecord.title;
        // Over 10 characters, only the first 10 are kept and "..." is appended, so an 11-character
        // title becomes 10 characters plus the dots.
        item_title.setText(title.length()>10?title.substring(0,10)+"...":title);
        item_bz.setText(calendarRecord.bzText);
        Date d = new Date(calendarRecord.createdMillis);
        // Formats in the device's default time zone, with a new formatter built for every row.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time ="练习时间:" + sdf.format(d);
        // state is never set from the response here, so it stays at whatever CalendarRecord starts
        // it as.
        if(calendarRecord.state==1){
            // Only state 1 gets a label, and any other value leaves the layout's default state
            // text.
            item_state.setText("答题中");
        }

        item_time.setText(time);

        return linearLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
