/*
 * Lists the signed-in user's own shared samples under the title 我的分享. The list is cached under
 * StoragePaths.SAMPLE_STORE_FILE and loaded from queryUserSelfShareUrl. Tapping an item opens a
 * two-choice menu. One choice opens the sample's SampleShow detail screen; the other opens
 * SameSampleListView for the date part of its solar birthday. The JSON parsing and row rendering
 * match SameSampleListView.
 */
package com.example.mls.mdspaipan.Us;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.ListPageActivity;
import com.example.mls.mdspaipan.Util.PaipanState;
import com.example.mls.mdspaipan.Util.StoragePaths;
import com.example.mls.mdspaipan.Util.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleShareListView extends ListPageActivity {

    private void openSampleDetail(int index){
        // The item is looked up again by position through getItem. A null result makes the tap do
        // nothing.
        SampleInfo info = (SampleInfo)getItem(index);
        if(info != null){
            PaipanState.setStage6();
            int sampleId = info.sampleId;
            Intent intent = new Intent(this, SampleShow.class);
            intent.putExtra("s_id",sampleId);
            startActivity(intent);
        }
    }

    private void openSameDay(int index){
        SampleInfo info = (SampleInfo)getItem(index);
        if(info != null){

            String solarBirthday = info.solarBirthday;
            // Only the text before the first space is passed on. For example, "1990-01-01 08:30"
            // yields "1990-01-01", and a string with no space is passed whole.
            String[] parts = solarBirthday.split(" ");
            // split drops trailing empty strings, so a birthday made only of spaces yields an
            // empty array and nothing is opened.
            if(parts.length >=1){
                Intent i = new Intent(this,SameSampleListView.class);
                i.putExtra("u_yal_bothday",parts[0]);
                startActivity(i);
            }

        }
    }


    @Override
    protected ArrayList<Object> parseItems(String response) {
        ArrayList<Object> objs = new ArrayList<Object>();
        try {
            JSONObject data = new JSONObject(response);
            int code = data.getInt("r_code");
            // Any nonzero r_code, missing key or malformed item makes the whole page null; an
            // empty r_page gives an empty list.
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
        setTitle("我的分享");
        // The cache key is what separates this list's stored data from other ListPageActivity
        // screens.
        setCacheKey(StoragePaths.SAMPLE_STORE_FILE);
        setRequestUrl(store.queryUserSelfShareUrl());

    }



    @Override
    protected  void bindItem(Object obj, final int position){

        // The menu indexes matter: which == 0 opens the detail screen and which == 1 opens the
        // same-day list.
        String[] items = new String[]{"查看八字详情","查看同日八字"};

        AlertDialog.Builder bui =  new AlertDialog.Builder(this).setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which == 0){
                    openSampleDetail(position);
                }

                if(which == 1){
                    openSameDay(position);
                }

            }
        }).setNegativeButton("取消",null);

        bui.show();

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
        // Only 0 maps to 女; every other value is shown as 男.
        if(info.sex == 0){
            name_des = "女";
        }else{
            name_des = "男";
        }
        name = name  + "(" + name_des + ")";
        // startTime is read as epoch milliseconds and formatted in the device's default time zone.
        Date date = new Date(info.startTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        nameTv.setText(name);
        String solarBothDay = "出生时间 " + info.solarBirthday + "\n";
        // '#' separators in the lunar date become '-'. For example, "1990#1#1" is shown as
        // "1990-1-1".
        String lunarBothday = "农历 " + info.lunarBirthday.replace("#","-");
        yalBHD.setText(solarBothDay+lunarBothday);
        shareTime.setText("分享时间 "+format.format(date));

        return view;
    }

}
