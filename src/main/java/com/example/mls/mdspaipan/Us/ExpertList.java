/*
 * Shows the list of column authors from the server as name/id pairs; tapping an author opens
 * ExpertArticList with that author's id and name.
 */
package com.example.mls.mdspaipan.Us;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.ListPageActivity;
import com.example.mls.mdspaipan.Util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertList extends ListPageActivity{

	@Override
	protected ArrayList<Object> parseItems(String result) {
		Log.v("test","getListByJsonString:"+result);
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
					StringPair sp=new StringPair();
					sp.first=item.getString("u_name");
					sp.second=item.getString("u_id");
					al.add(sp);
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
		setTitle("明家专栏");
		disableSessionParams();
		// A single fixed cache key, shared by every visit to this list.
		setCacheKey("art_expert");
		setRequestUrl(store.queryTjAuthorUrl());
	}

	@Override
	protected void bindItem(Object item, int index) {
		StringPair sp=(StringPair) item;
		Intent i=new Intent(this, ExpertArticList.class);
		// These extra names must match the keys ExpertArticList reads in prepareLoad.
		i.putExtra("u_id", sp.second);
		i.putExtra("u_name", sp.first);
		startActivity(i);
	}

	@Override
	protected View createItemView(Object itemInfo, int index) {
		LinearLayout ll=(LinearLayout) this.getLayoutInflater().inflate(R.layout.expert_list_item, null);
		TextView nameTv=(TextView) ll.findViewById(R.id.expert_list_item_name_tv);
		StringPair pair=(StringPair) itemInfo;
		String uName=pair.first;
		// Names over 10 characters keep their first 10 plus "...".
		if(uName.length()>10)
			uName=uName.substring(0, 10)+"...";
		nameTv.setText(uName);
		return ll;
	}

}
