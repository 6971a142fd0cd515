/*
 * Lists the signed-in user's own articles, using the session mobile as the author id, and opens
 * ArticShow for editing with the row index. Changes made there come back through PaipanState:
 * stage 9 refreshes the row at selectedIndex, and stage 8 removes it. The stage is reset on each
 * resume and on destroy.
 */
package com.example.mls.mdspaipan.Us;

import android.content.Intent;
import android.util.Log;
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

public class MyArticListView extends ListPageActivity {
	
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
		setTitle("我的文章");
		disableSessionParams();
		setCacheKey("myartic");
		// The session mobile serves as the u_id for this user's own articles.
		setExtraParams("u_id="+UserSession.getMobile());
		setRequestUrl(store.querySelfArticUrl());
	}


	@Override
	protected void bindItem(Object item, int index) {
		UserProfile at=(UserProfile) item;
		int a_id=at.articId;
		long t=at.upTime;
		Intent intent=new Intent(this,ArticShow.class);
		// a_index carries the row position; onResume later looks the row up through
		// PaipanState.selectedIndex.
		intent.putExtra("a_index", index);
		intent.putExtra("a_id", a_id);
		intent.putExtra("up_t", t);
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
		// Titles over 20 characters keep 19 plus "...", and names over 6 characters keep 5 plus
		// "...".
		if(titleString.length()>20)
			titleString=titleString.substring(0,19)+"...";
		if(umname.length()>6)
			umname=umname.substring(0,5)+"...";
		title.setText(titleString);
		uname.setText(umname);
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
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Clears the stage so a pending 8 or 9 does not affect later screens.
		PaipanState.resetStage();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// an article was edited: refresh its title and update time in the list
		if(PaipanState.isStage9()){
			UserProfile ua=(UserProfile) getItem(PaipanState.selectedIndex);
			ua.title=PaipanState.selectedText;
			// The update time is set to the device clock now, not to a value from the server.
			ua.upTime=System.currentTimeMillis();
			notifyChanged();
		}
		// an article was deleted: drop it from the list
		if(PaipanState.isStage8()){
			removeItem(PaipanState.selectedIndex);
			this.notifyChanged();
		}
		// Reset after the change is applied, so it is not applied again on the next resume.
		PaipanState.resetStage();
		
	}
}
