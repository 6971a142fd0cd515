/*
 * Lets the user view and edit the notes kept with a chart, whose birth data comes from AppConfig,
 * and then store them in one of three ways chosen by the PaipanState stage. In stage 2 a new local
 * record is saved, in stage 1 the notes are uploaded to the server, and in stage 4 an existing
 * local record is updated. When AppConfig.collected is set, onCreate takes the record from
 * UserCollectionListForm.collections at collectionIndex and fills the editors from it. The upload
 * runs on a worker thread and reports back through NoteHandler messages. Success marks the note
 * shared and closes the screen.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.MadashiApi;
import com.example.mls.mdspaipan.Util.NoteStore;
import com.example.mls.mdspaipan.Util.UserDatabase;
import com.example.mls.mdspaipan.Util.PaipanState;
import com.example.mls.mdspaipan.Util.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EditableUserNote extends Activity {

	/**
	 * Editors for the name and the note fields, read back by readFields for an update and by
	 * buildNote for a new record.
	 */
	EditText nameEdit,familyEdit,educationEdit,professionEdit,marriageEdit,richEdit,luckEdit,
	liuYearEdit,otherEdit,analysisEdit;
	ImageView titleBackView,collectionView;
	TextView toggleDetailView;
	LinearLayout detailLayout;
	/**
	 * Text last read from the editors, trimmed by readFields and raw by buildNote; buildJson and
	 * upload read these, so buildNote must run before an upload.
	 */
	String nameText="",familyText="",educationText="",professionText="",
			marriageText ="",richText="",luckText="",liuYearText="",otherText="",analysisText="";
	/**
	 * True while the detail section is shown; toggleDetail flips it, and fillFields sets it when a
	 * stored detail field is non-empty.
	 */
	boolean detailExpanded=false;
	/**
	 * Value returned by saveUser in stage 2; a negative value means the save failed.
	 */
	long collectTime=0;
	/**
	 * Set in onCreate only when AppConfig.collected is true, otherwise created by buildNote;
	 * readFields and updateNote dereference it, so the stage 4 path needs it loaded.
	 */
	FavoriteRecord record;
	boolean isSharing=false,isCollecting=false;
	
	AlertDialog.Builder dialogBuilder=null;
	/**
	 * Created with the activity and holding it only weakly, so worker-thread results reach the
	 * screen without keeping it alive.
	 */
	NoteHandler handler=new NoteHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_user_note_ly);
		// Reset on entry so the caller sees 1 only if updateNote succeeds during this visit.
		AppConfig.collectionChanged=0;
		if(AppConfig.collected){
			record=UserCollectionListForm.collections.get(AppConfig.collectionIndex);
		}
		
		titleBackView=(ImageView) findViewById(R.id.note_view_title_back_iv);
		collectionView=(ImageView) findViewById(R.id.note_view_title_collection_tv);
		TextView bothTimeTv=(TextView)findViewById(R.id.edit_collection_u_bothtime_tv), 
				sexTv=(TextView)findViewById(R.id.edit_collection_u_sex_tv); 
		toggleDetailView=(TextView) findViewById(R.id.edit_collection_show_add_note_tv);
		detailLayout=(LinearLayout) findViewById(R.id.edit_collection_detail_input_ll);
		// Details start hidden; fillFields may open them again when stored details exist.
		detailLayout.setVisibility(View.GONE);
		toggleDetailView.setText("展开详情>>");
		
		nameEdit=(EditText) findViewById(R.id.edit_collection_u_name_et);
		familyEdit=(EditText) findViewById(R.id.edit_collection_u_familly_et);
		educationEdit=(EditText) findViewById(R.id.edit_collection_u_education_et);
		professionEdit=(EditText) findViewById(R.id.edit_collection_u_profession_et);
		marriageEdit=(EditText) findViewById(R.id.edit_collection_u_marrage_et);
		richEdit=(EditText) findViewById(R.id.edit_collection_u_rich_et);
		luckEdit=(EditText) findViewById(R.id.edit_collection_u_luck_et);
		liuYearEdit=(EditText) findViewById(R.id.edit_collection_u_liuyear_et);
		otherEdit=(EditText) findViewById(R.id.edit_collection_u_other_et);
		analysisEdit=(EditText) findViewById(R.id.edit_collection_u_analysize_et);
		
		// Must run after the editors and toggle views are looked up, since it writes into them.
		fillFields();

		titleBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		collectionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShareOrCollectClick();
			}
		});
		
		// A gender of 1 shows 男; any other value shows 女.
		if(AppConfig.gender==1)
			sexTv.setText("男");
		else
			sexTv.setText("女");
		String bothTime;
		// Picks the calendar the date was entered in; for example, solar 1990/5/3 at 8:30 is shown
		// as 阳历1990年5月3日8时30分.
		if(AppConfig.inputIsSolar)
			bothTime="阳历"+AppConfig.birthYear+"年"+AppConfig.birthMonth+"月"
					+AppConfig.birthDay+"日";
		else
			bothTime="农历"+AppConfig.lunarYear+"年"+AppConfig.lunarMonth+"月"
					+AppConfig.lunarDay+"日";
		bothTimeTv.setText(bothTime+AppConfig.birthHour+"时"
						+ AppConfig.birthMinute + "分");
		
		toggleDetailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDetail();
			}
		});
		
	}

	private void toggleDetail(){
		if(detailExpanded){
			toggleDetailView.setText("展开详情>>");
			detailExpanded=false;
			detailLayout.setVisibility(View.GONE);
		}else{
			toggleDetailView.setText("收起详情>>");
			detailExpanded=true;
			detailLayout.setVisibility(View.VISIBLE);
		}
	}

	private void close(){
		finish();
	}
	/**
	 * Stages 1 and 2 lead to the share or collect confirmation, stage 4 leads to the save
	 * confirmation, and any other stage does nothing.
	 */
	private void onShareOrCollectClick(){
		if(PaipanState.isStage2()||PaipanState.isStage1())
			confirmShareOrCollect();
		if(PaipanState.isStage4())
			confirmSave();
	}
	/**
	 * Copies the trimmed editor text into the loaded record and updates its row. On success it
	 * publishes collectionChanged=1 and the new name through AppConfig for the caller, then
	 * closes; on failure the screen stays open with the edits intact.
	 */
	private void updateNote() {
		readFields();
		UserDatabase fdb=new UserDatabase();
		// The record is keyed by its own id, so the row is updated in place rather than a new
		// one inserted.
		if(!fdb.updateUser(record, record.id)){
			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
		}else{
			AppConfig.collectionChanged=1;
			AppConfig.mzName=record.userName;
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			EditableUserNote.this.finish();
		}
		
	}

	/**
	 * Copies the non-empty fields of the record into the editors, and empty ones keep the layout's
	 * default text. length() is called on every field, so each must be non-null.
	 */
	private void fillFields() {
		if(record==null){
			Log.v("test", "userItem==null");
		}else{
			if(record.userName.length()>0)
				nameEdit.setText(record.userName);
			// counts the filled detail fields, so the detail section opens when any is set
			int flag=0;
			if(record.family.length()>0)
			{
				familyEdit.setText(record.family);
				flag=1;
			}
			if(record.educational.length()>0){
				educationEdit.setText(record.educational);
				flag+=1;
			}
			if(record.profession.length()>0){
				professionEdit.setText(record.profession);
				flag+=1;
			}
			if(record.marriage.length()>0){
				marriageEdit.setText(record.marriage);
				flag+=1;
			}
			if(record.rich.length()>0){
				richEdit.setText(record.rich);
				flag+=1;
			}
			if(record.luck.length()>0){
				luckEdit.setText(record.luck);
				flag+=1;
			}
			if(record.liuYear.length()>0){
				liuYearEdit.setText(record.liuYear);
				flag+=1;
			}
			if(record.other.length()>0){
				otherEdit.setText(record.other);
				flag+=1;
			}
			// Analysis text alone leaves flag unchanged, so it does not open the detail section.
			if(record.analysis.length()>0)
				analysisEdit.setText(record.analysis);
			// For example, if only family and luck are filled, flag is 2 and the section opens
			// expanded.
			if(flag>0){
				toggleDetailView.setText("收起详情>>");
				detailLayout.setVisibility(View.VISIBLE);
				detailExpanded=true;
			}
		}
	}
	
	/**
	 * Overwrites all ten note fields of the existing record with trimmed editor text, blank fields
	 * included; no other record data is touched.
	 */
	private void readFields(){
		nameText=nameEdit.getEditableText().toString().trim();
		familyText=familyEdit.getEditableText().toString().trim();
		educationText=educationEdit.getEditableText().toString().trim();
		professionText=professionEdit.getEditableText().toString().trim();
		marriageText=marriageEdit.getEditableText().toString().trim();
		richText=richEdit.getEditableText().toString().trim();
		luckText=luckEdit.getEditableText().toString().trim();
		liuYearText=liuYearEdit.getEditableText().toString().trim();
		otherText=otherEdit.getEditableText().toString().trim();
		analysisText=analysisEdit.getEditableText().toString().trim();
		
		record.userName=nameText;
		record.family=familyText;
		record.educational=educationText;
		record.profession=professionText;
		record.marriage=marriageText;
		record.rich=richText;
		record.luck=luckText;
		record.liuYear=liuYearText;
		record.other=otherText;
		record.analysis=analysisText;
	}
	/**
	 * Builds a fresh record with untrimmed editor text, then copies the current chart's birth data
	 * and time settings from AppConfig, so the record describes the chart on screen.
	 */
	private void buildNote(){
		record=new FavoriteRecord();
		nameText=nameEdit.getEditableText().toString();
		familyText=familyEdit.getEditableText().toString();
		educationText=educationEdit.getEditableText().toString();
		professionText=professionEdit.getEditableText().toString();
		marriageText=marriageEdit.getEditableText().toString();
		richText=richEdit.getEditableText().toString();
		luckText=luckEdit.getEditableText().toString();
		liuYearText=liuYearEdit.getEditableText().toString();
		otherText=otherEdit.getEditableText().toString();
		analysisText=analysisEdit.getEditableText().toString();
		record.userName=nameText;
		record.family=familyText;
		record.educational=educationText;
		record.profession=professionText;
		record.marriage=marriageText;
		record.rich=richText;
		record.luck=luckText;
		record.liuYear=liuYearText;
		record.other=otherText;
		record.analysis=analysisText;
		
		record.sex=AppConfig.gender;
		record.solarYear=AppConfig.birthYear;
		record.solarMonth=AppConfig.birthMonth;
		record.solarDay=AppConfig.birthDay;
		record.hour=AppConfig.birthHour;
		record.minute=AppConfig.birthMinute;
		record.lunarYear=AppConfig.lunarYear;
		record.lunarMonth=AppConfig.lunarMonth;
		record.lunarDay=AppConfig.lunarDay;
		record.isSolar=AppConfig.inputIsSolar;
		record.leapMonth=AppConfig.lunarLeapMonth;
		record.realTime=AppConfig.useTrueSolarTime;
		record.zaowanTime=AppConfig.lateZiShi;
		record.summerTime=AppConfig.daylightSaving;
		record.realCity=AppConfig.trueSolarCity;
	}
	
	/**
	 * In stage 2 the record is saved locally; a negative result only shows a toast and keeps the
	 * screen open, while success marks NoteStore collected and closes. In stage 1 the record is
	 * uploaded instead, and the screen stays open until NoteHandler reports the result.
	 */
	private void collectNote(){
		buildNote();
		UserDatabase fdb=new UserDatabase();
		if(PaipanState.isStage2()){
			collectTime=fdb.saveUser(record);
			if(collectTime<0){
				Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				NoteStore.markCollected();
				finish();
			}
		}
		if(PaipanState.isStage1())
			uploadInBackground();
	}
	/**
	 * Serialises the nine detail fields; the name is not included here and is sent as its own
	 * profile parameter. Returns null if building fails, which makes upload stop.
	 */
	private String buildJson(){
		try{
			JSONObject json=new JSONObject();
			json.put("u_family", familyText);
			json.put("u_education", educationText);
			json.put("u_profession", professionText);
			json.put("u_marriage", marriageText);
			json.put("u_rich", richText);
			json.put("u_luck", luckText);
			json.put("u_liuyear", liuYearText);
			json.put("u_other", otherText);
			json.put("u_analysize", analysisText);
			return json.toString();
		}catch (Exception e) {e.printStackTrace();}
		return null;
	}
	/**
	 * Moves the network work off the UI thread; the results come back only as handler messages.
	 */
	private void uploadInBackground(){
		new Thread(){
			@Override
			public void run() {
				upload();
			}
		}.start();
	}
	/**
	 * Runs on the worker thread and converts the boolean settings to 1 or 0 for the request. A
	 * null payload or null parameters stop it silently, and a network or parse failure sends
	 * message 333.
	 */
	private void upload(){
		int yangli = (AppConfig.inputIsSolar) ? 1 : 0,
		realTime = (AppConfig.useTrueSolarTime) ? 1 : 0, leapMonth=(AppConfig.lunarLeapMonth) ? 1 : 0, 
		zaowanTime=(AppConfig.lateZiShi) ? 1:0,summerTime=(AppConfig.daylightSaving)?1:0;
		// Joins the lunar date with '#'; for example, year 1990, month 4, day 9 gives 1990#4#9.
		String bothtime=AppConfig.lunarYear+"#"+AppConfig.lunarMonth+"#"+AppConfig.lunarDay;
		String u_bz_bz=buildJson();
		if(u_bz_bz==null)
		{	
			Log.v("test","u_bz_bz null");
			return;
		}
		Log.v("test", "up u_bz_bz:"+u_bz_bz);
		MadashiApi api=new MadashiApi();
		String upSampleInfoBeanUrl=api.upSampleInfoUrl(),
		uploadurl_param=api.profileParams(UserSession.getMobile(), nameText, AppConfig.gender,
				AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay,
				AppConfig.birthHour, AppConfig.birthMinute, bothtime, yangli, realTime,
				AppConfig.trueSolarCity, leapMonth, zaowanTime, summerTime, u_bz_bz);
		if (uploadurl_param == null) {
			Log.v("test", "uploadurl_param null");
			return;
		}
		// A null reply means no usable response, so it is reported as a failure.
		String rBeanString=api.postWithRetry(upSampleInfoBeanUrl, uploadurl_param);
		
		if (rBeanString == null) {
			handler.sendEmptyMessage(333);
			return;
		}
		Log.v("test", "uploadSampleBg " + rBeanString);
		try {
			JSONObject json = new JSONObject(rBeanString);
			// An r_code of 0 sends 222. Any other code goes to UserSession.handleLoginCode and
			// then sends 333, and code 3 also sends 555 first. A missing r_code or malformed JSON
			// throws and sends 333.
			int rCode = json.getInt("r_code");
			if (rCode == 0) {
				handler.sendEmptyMessage(222);
			} else {
				UserSession.handleLoginCode(rCode, this);
				if (rCode == 3) {
					handler.sendEmptyMessage(555);
				}
				handler.sendEmptyMessage(333);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(333);
		}
	}
	
	/**
	 * Handles messages on the thread that created the activity. If the activity has already been
	 * collected, the message is logged and dropped. Code 222 means success, 888 opens login and
	 * 333 shows a failure; any other code, such as 555, matches no case and has no effect.
	 */
	class NoteHandler extends Handler{
		WeakReference<EditableUserNote> ref;
		NoteHandler(EditableUserNote activity){
			ref=new WeakReference<EditableUserNote>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			EditableUserNote activity=ref.get();
			if(activity==null){
						Log.v("mds", "Activity WeakReference fail");
			}else{
						switch(msg.what){
						case 222:activity.onShareSuccess();break;
						case 888:activity.openLogin();break;
						case 333:activity.onOperFail();break;
						}
						super.handleMessage(msg);
			}
			
			
		}
	}
	/**
	 * Confirmation for stage 4; the positive button runs updateNote, and the negative button only
	 * dismisses the dialog.
	 */
	private void confirmSave(){
		new AlertDialog.Builder(this)
		.setMessage("保存修改")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateNote();
				
			}
		}).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	private void onOperFail(){
		Toast.makeText(this, "网络操作失败", Toast.LENGTH_LONG).show();
	}
	private void openLogin(){
		Intent intent=new Intent(this,ULogin.class);
		startActivity(intent);
	}
	/**
	 * The message depends on the stage. In stage 2, an already-collected case only shows a toast
	 * and returns without a dialog. The positive button runs collectNote.
	 */
	private void confirmShareOrCollect() {
		String msg="";
		if(PaipanState.isStage1())
			msg="分享此例";
		if(PaipanState.isStage2()){
			if(AppConfig.collected){
				Toast.makeText(this, "已经收藏", Toast.LENGTH_SHORT).show();
				
				return;
			}else{
				msg="收藏此例";
			}
		}
		
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						collectNote();
						
					}
				}).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
	}
	/**
	 * Reached through message 222 after a successful upload; it marks NoteStore shared and records
	 * the share in the local table.
	 */
	private void onShareSuccess(){	
		Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
		NoteStore.markShared();
		UserDatabase fd=new UserDatabase();
		// A case opened from the collection is marked shared in its own row; otherwise collectTime
		// (0 after a share) matches no row.
		fd.markShared(AppConfig.collected ? UserCollectionListForm.collections.get(AppConfig.collectionIndex).id : (int)collectTime);
		EditableUserNote.this.finish();
	}

}
