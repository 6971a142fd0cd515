/*
 * Lists the articles of one category, chosen by the a_type extra, on top of ListPageActivity.
 * prepareLoad sets up the page request from that type: cache key, title, extra params and URL.
 * parseItems turns each server page into UserProfile items, and createItemView draws one row.
 * bindItem opens the read-only article screen with that row's data.
 */
package com.example.mls.mdspaipan.Us;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.ListPageActivity;
import com.example.mls.mdspaipan.Util.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticListView extends ListPageActivity
{
    /**
     * Holds the category from the intent; it stays -1 until prepareLoad reads a valid value, and
     * it is passed on to the article screen.
     */
    int selectedType=-1;

    /**
     * Returns null on a non-zero r_code, after passing the code to UserSession, and also on any
     * parse error; otherwise it returns a list of UserProfile, which may be empty. Each element
     * needs all six keys, and one missing key fails the whole page.
     */
    @Override
    protected ArrayList<Object> parseItems(String msg)
    {
        Log.v("test","initViewByString:"+msg);
        ArrayList<Object> list=new ArrayList<Object>();
        try
        {
            JSONObject json=new JSONObject(msg);
            int code=json.getInt("r_code");
            if(code!=0)
            {
                list=null;
                UserSession.handleLoginCode(code, this);
            }
            else
            {
                JSONArray page=json.getJSONArray("r_page");
                for(int i=0;i<page.length();i++)
                {
                    JSONObject userMsg=(JSONObject) page.get(i);
                    UserProfile user=new UserProfile();
                    user.articId=userMsg.getInt("a_id");
                    user.userId=userMsg.getString("u_id");
                    user.title=userMsg.getString("a_title");
                    user.upTime=userMsg.getLong("a_u_t");
                    user.userName=userMsg.getString("u_name");
                    user.userPid=userMsg.getString("u_p_id");

                    list.add(user);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            list=null;
        }
        return list;
    }

    /**
     * If the intent or its type is missing, it only shows a toast and leaves the request
     * unconfigured. Each known type gets its own cache key and title. A non-negative type that
     * isn't known still gets the URL and params, but an empty title and no cache key set here.
     */
    @Override
    protected void prepareLoad()
    {
        Intent intentReq=getIntent();
        if (intentReq==null)
        {
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
        }
        else
        {
            selectedType= intentReq.getIntExtra("a_type", -1);
            if (selectedType<0)
            {
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
            }
            else
            {
                String title="";
                if (selectedType== StudyMain.TYPE_BASE)
                {
                    setCacheKey("allartic_base");
                    title="基础理论";
                }
                if (selectedType== StudyMain.TYPE_SKILL)
                {
                    setCacheKey("allartic_skil");
                    title="方法技巧";
                }
                if (selectedType== StudyMain.TYPE_SAMPLE)
                {
                    setCacheKey("allartic_sample");
                    title="时局名例";
                }
                setTitle(title);
                disableSessionParams();
                setExtraParams("a_type="+selectedType);
                setRequestUrl(store.queryAArticUrl());
            }
        }
    }

    /**
     * Passes the row position as a_index, together with the article id, update time, author fields
     * and category, which the opened screen reads as extras.
     */
    @Override
    protected void bindItem(Object item,int position)
    {
        UserProfile user=(UserProfile) item;

        Intent intent = new Intent(this,ArticShowNoEdit.class);
        intent.putExtra("a_index", position);
        intent.putExtra("a_id", user.articId);
        intent.putExtra("up_t", user.upTime);
        intent.putExtra("u_name", user.userName);
        intent.putExtra("u_p_id", user.userPid);
        intent.putExtra("u_id", user.userId);
        intent.putExtra("a_type", selectedType);
        startActivity(intent);
    }

    @Override
    protected View createItemView(Object item, int position)
    {
        LinearLayout itemView=(LinearLayout)getLayoutInflater().inflate(R.layout.artic_list_item, null);

        TextView mls_title = (TextView) itemView.findViewById(R.id.artic_list_item_title_tv);
        TextView mls_time = (TextView) itemView.findViewById(R.id.artic_list_item_time_tv);
        TextView mls_uname = (TextView) itemView.findViewById(R.id.artic_list_item_uname_tv);

        UserProfile userItem=(UserProfile) item;
        String title=userItem.title;
        String uname=userItem.userName;

        // A title over 20 characters keeps its first 19 characters plus "...", so a 25-character
        // title shows 19 characters and the dots. A user name over 6 characters keeps its first 5.
        if(title.length()>20)
        {
            title=title.substring(0, 19)+"...";
        }
        if(uname.length()>6)
        {
            uname=uname.substring(0, 5)+"...";
        }

        mls_title.setText(title);
        mls_uname.setText(uname);

        // upTime is treated as epoch milliseconds and formatted in the device's default time zone.
        Date c_time=new Date(userItem.upTime);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mls_time.setText("修改时间:"+f.format(c_time));
        return itemView;
    }
}
