/*
 * Shows a paged list of shared samples whose solar birthday matches the date passed in the
 * "u_yal_bothday" intent extra. It does this by overriding ListPageActivity hooks. prepareLoad
 * sets the title, query parameter and request URL, or marks the list ended when the extra is
 * missing or empty. parseItems turns each JSON page into SampleInfo objects, createItemView
 * renders them, and bindItem opens the chosen sample's detail screen.
 */
package com.example.mls.mdspaipan.Us;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.ListPageActivity;
import com.example.mls.mdspaipan.Util.PaipanState;
import com.example.mls.mdspaipan.Util.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SameSampleListView extends ListPageActivity {

    String solarBirthday = "";
    private void  openSampleDetail(SampleInfo sampleInfo){
        if(sampleInfo != null){
            // Sets stage 5 before launching SampleShow. SampleShareListView sets stage 6 for the
            // same screen.
            PaipanState.setStage5();
            int sampleId = sampleInfo.sampleId;
            Intent intent = new Intent(this, SampleShow.class);
            intent.putExtra("s_id",sampleId);
            startActivity(intent);
        }
    }

    @Override
    protected ArrayList<Object> parseItems(String response) {
        ArrayList<Object> objs = new ArrayList<Object>();
        try {
            JSONObject data = new JSONObject(response);
            int code = data.getInt("r_code");
            // On a nonzero r_code the login-code handler runs and null is returned. The same
            // happens for any missing key or malformed item, so one bad entry drops the whole
            // page.
            if(code != 0){
                UserSession.handleLoginCode(code,this);
                return  null;
            }

            JSONArray page = data.getJSONArray("r_page");
            for(int i = 0; i < page.length(); i++){
                JSONObject item = (JSONObject)page.get(i);
                SampleInfo sample = new SampleInfo();
                sample.sampleId = item.getInt("s_id");
                sample.userName = item.getString("u_name");
                sample.sex = item.getInt("u_sex");
                sample.solarBirthday = item.getString("u_yal_bothday");
                sample.lunarBirthday = item.getString("u_nl_bothday");
                sample.startTime = item.getLong("u_s_time");
                sample.hasSame = item.getInt("u_has_same");

                objs.add(sample);

            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }



        return objs;
    }



    @Override
    protected void prepareLoad() {

        Intent i = getIntent();
        if(i != null)
        {
            solarBirthday = i.getStringExtra("u_yal_bothday");
            if(solarBirthday != null&&solarBirthday.length() >= 1){
                setTitle(solarBirthday);
                // The value is appended without URL encoding. For example, "1990-01-01" gives
                // "u_yal_bothday=1990-01-01".
                String params = "u_yal_bothday="+solarBirthday;
                setExtraParams(params);

                this.setRequestUrl(store.querySameSampleUrl());
            }else{
               // Without a usable date, no request URL is set and the list is marked as ended.
               markEndReached();
            }

        }else{
            markEndReached();
        }


    }



    @Override
    protected  void bindItem(Object obj, int position){
        SampleInfo s = (SampleInfo)obj;
        openSampleDetail(s);
    }

    @Override
    protected View createItemView(Object obj, int position) {
        LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.sample_list_item,null);

        TextView nameTv = (TextView)view.findViewById(R.id.share_sample_list_item_name_tv);
        TextView yalBHD = (TextView)view.findViewById(R.id.share_sample_list_item_yalbothday_tv);
        TextView shareTime = (TextView)view.findViewById(R.id.share_sample_list_item_stime_tv);

        SampleInfo info = (SampleInfo)obj;
        String name = info.userName;
        String name_des = "";
        // Only 0 is shown as 女; any other value, including unexpected ones, is shown as 男.
        if(info.sex == 0){
            name_des = "女";
        }else{
            name_des = "男";
        }
        name = name  + "(" + name_des + ")";
        // startTime is treated as epoch milliseconds and formatted in the device's default time
        // zone.
        Date date = new Date(info.startTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        nameTv.setText(name);
        String solarBothDay = "出生时间 " + info.solarBirthday + "\n";
        // The lunar date's '#' separators become '-'. For example, "1990#1#1" is shown as
        // "1990-1-1".
        String lunarBothday = "农历 " + info.lunarBirthday.replace("#","-");
        yalBHD.setText(solarBothDay+lunarBothday);
        shareTime.setText("分享时间 "+format.format(date));

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

}
