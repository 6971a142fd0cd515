/*
 * Lists the articles of one author whose id and name arrive as intent extras, on top of
 * ListPageActivity. prepareLoad sets up the request, parseItems turns the server reply into
 * UserProfile items, createItemView draws each item, and bindItem opens the tapped article
 * read-only. If the extras are missing, a toast is shown and no request is configured.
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

public class ExpertArticList extends ListPageActivity {
	/**
	 * Read from the intent in prepareLoad and passed on to ArticShowNoEdit in bindItem.
	 */
	String userName="",userId="";
	
	@Override
	protected ArrayList<Object> parseItems(String result) {
				Log.v("test","initViewByString:"+result);
				ArrayList<Object> al=new ArrayList<Object>();
				try{
					JSONObject json=new JSONObject(result);
					int code=json.getInt("r_code");
					if(code!=0){
						UserSession.handleLoginCode(code, this);
						al=null;
					}else{
						JSONArray jsonArray=json.getJSONArray("r_page");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject item=(JSONObject) jsonArray.get(i);
							UserProfile fr=new UserProfile();
							fr.articId=item.getInt("a_id");
							fr.articType=item.getInt("a_type");
							fr.title=item.getString("a_title");
							fr.upTime=item.getLong("a_u_t");
							fr.time=item.getLong("a_time");
							al.add(fr);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					al=null;
				}
				
				return al;
	}

	@Override
	protected void prepareLoad() {
		
		Intent intent=getIntent();
		// Each of these checks returns before setRequestUrl, so bad input leaves the request
		// unconfigured.
		if(intent==null){
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
			return;
		}
		userId=intent.getStringExtra("u_id");
		userName=intent.getStringExtra("u_name");
		if(userId==null||userId.length()<1){
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
			return;
		}
		if(userName==null||userName.length()<1){
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
			return;
		}
		String title;
		// Names longer than 5 characters show their first 4 plus "..."; for example, a 6-character
		// name becomes 4 characters and "...", while a 5-character name is shown whole.
		if(userName.length()>5)
			title=userName.substring(0, 4)+"...";
		else
			title=userName;
		setTitle(title);
		disableSessionParams();
		// Keying the cache by author id keeps different authors' pages apart.
		setCacheKey("al"+userId);
		setExtraParams("u_id="+userId);
		setRequestUrl(store.querySelfArticUrl());
		
		
	}


	@Override
	protected void bindItem(Object item, int index) {
		UserProfile at=(UserProfile) item;
		Intent intent=new Intent(this,ArticShowNoEdit.class);
		intent.putExtra("a_id", at.articId);
		intent.putExtra("up_t", at.upTime);
		intent.putExtra("u_name", userName);
		intent.putExtra("u_id", userId);
		startActivity(intent);
	}

	@Override
	protected View createItemView(Object itemInfo, int index) {
		LinearLayout ll=(LinearLayout) this.getLayoutInflater().inflate(R.layout.artic_list_item, null);
		TextView title = (TextView) ll.findViewById(R.id.artic_list_item_title_tv),
				time=(TextView) ll.findViewById(R.id.artic_list_item_time_tv),
				uname=(TextView) ll.findViewById(R.id.artic_list_item_uname_tv);
		UserProfile at = (UserProfile) itemInfo;
		String titleString=at.title,umname=at.userName;
		// Titles over 20 characters keep their first 19 plus "...", and names over 6 characters
		// keep their first 5.
		if(titleString.length()>20)
			titleString=titleString.substring(0,19)+"...";
		if(umname.length()>6)
			umname=umname.substring(0,5)+"...";
		title.setText(titleString);
		uname.setText(umname);
		// time and upTime are epoch milliseconds shown in the device time zone; the second setText
		// replaces the first and adds the last-modified line.
		Date date=new Date(at.time);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date_String=sdf.format(date);
		String timeShowString="发表时间:"+date_String;
		time.setText(timeShowString);
		date=new Date(at.upTime);
		date_String=sdf.format(date);
		timeShowString=timeShowString+"\n最新修改:"+date_String;
		time.setText(timeShowString);
		
		return ll;
	}

}
