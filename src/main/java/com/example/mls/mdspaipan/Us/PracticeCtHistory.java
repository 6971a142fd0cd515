/*
 * Shows the questions the user has set, built from a JSON reply whose r_code of 0 carries an
 * r_page array of question objects. prepareLoad sets the page title, turns off session parameters,
 * adds u_id taken from the user's mobile number and picks the request URL. parseItems turns the
 * reply into CalendarRecord objects, createItemView draws each with a clipped title, a formatted
 * time and a review-state label, and bindItem opens PracticeShow with that record's id. A nonzero
 * r_code or any parse error makes parseItems return null rather than a list.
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

public class PracticeCtHistory extends ListPageActivity {

    @Override
    protected ArrayList<Object> parseItems(String val) {
        Log.v("test","initViewByString:"+val);
        ArrayList<Object> items=new ArrayList<Object>();
        try {
            JSONObject j= new JSONObject(val);

            // getInt throws if r_code is missing or not a number, and the catch below then turns
            // that into a null result.
            int r_code = j.getInt("r_code");

            if(r_code==0) {
                // An r_code of 0 with an empty r_page gives an empty list, not null.
                JSONArray r_list = j.getJSONArray("r_page");
                for (int i = 0; i < r_list.length(); i++) {
                    // If an entry is not an object this cast throws, and the catch drops every
                    // record already parsed and returns null.
                    JSONObject o = (JSONObject) r_list.get(i);

                    CalendarRecord calendarRecord = new CalendarRecord();
                    // The question id is kept in practiceId; bindItem reads it back as p_id.
                    calendarRecord.practiceId = o.getInt("p_id");
                    calendarRecord.title = o.getString("p_title");
                    calendarRecord.bzText = o.getString("p_bz");
                    // p_i_time is read as epoch milliseconds, which createItemView turns into a
                    // Date for display.
                    calendarRecord.startMillis = o.getLong("p_i_time");
                    // p_flag is kept in state and later picks the state label: 0, 1 or 2.
                    calendarRecord.state = o.getInt("p_flag");
                    items.add(calendarRecord);

                }
            }else{
                // The error code is handled by the session; no list is shown either way
                boolean handled= UserSession.handleLoginCode(r_code,this);
                if(handled){
                    return null;
                }else{
                    return null;
                }

            }
        }catch(Exception e){
            items=null;
            e.printStackTrace();
        }
        return items;
    }

    @Override
    protected void prepareLoad() {
        setTitle("出题记录");
        disableSessionParams();
        setExtraParams("u_id="+UserSession.getMobile());
        setRequestUrl(store.queryPracticeCtHistoryUrl());
    }

    @Override
    protected void bindItem(Object item,int position) {
        // The braces after the cast open a plain block, not a condition, so the intent is always
        // started.
        CalendarRecord calendarRecord = ((CalendarRecord) item); {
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

        // Titles over 10 characters are cut to their first 10 plus "...", so a 12-character title
        // shows 10 characters then the dots, while a 10-character one is shown whole.
        item_title.setText(title.length()>10?title.substring(0,10)+"...":title);
        item_bz.setText(calendarRecord.bzText);
        Date d = new Date(calendarRecord.startMillis);
        // A new formatter is made for each row and formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String time ="出题时间:" + sdf.format(d);


        // A state other than 0, 1 or 2 leaves the state text as the layout's default.
        if(calendarRecord.state==0){

            item_state.setText("未审核");
        }if(calendarRecord.state==1){
            item_state.setText("已审核.答题中");
        }if(calendarRecord.state==2){
            item_state.setText("已审核");
        }
        item_time.setText(time);

        return linearLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
