/*
 * Shows a bazi chart for the birth data held in AppConfig, in either a traditional layout (view
 * modes 0 to 2) or an analysis layout (mode 3). onCreate inflates and binds the layout for
 * AppConfig.viewMode, shows a spinner and runs prepareChart on a worker thread. ChartHandler
 * brings the result back to the main thread, where onLoadSuccess fills the layout from baziChart
 * and AppConfig, or onLoadFailure closes the form. In the analysis layout, grids of luck cycles,
 * years, months, days and hours are each built from the level above, and a tap reloads the level
 * below and highlights its cell through the entry's selection flag. Mode switches, screenshot or
 * text copy, sharing, collecting and notes are reached through dialogs and bottom menus.
 */
package com.example.mls.mdspaipan.bazi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.NotePopup;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.AppConfig;
import com.example.mls.mdspaipan.Us.EditableUserNote;
import com.example.mls.mdspaipan.Us.FavoriteRecord;
import com.example.mls.mdspaipan.Us.RegOp;
import com.example.mls.mdspaipan.Us.ULogin;
import com.example.mls.mdspaipan.Us.UserCollectionListForm;
import com.example.mls.mdspaipan.Util.NoteStore;
import com.example.mls.mdspaipan.Util.PaipanState;
import com.example.mls.mdspaipan.Util.UserDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BzShowForm extends Activity{
	/**
	 * Built with the activity, so this Handler is bound to the looper of the thread that
	 * constructs it, the main thread. loadChartAndNotify posts to it from the worker thread, and
	 * the view updates then run on the main thread.
	 */
	ChartHandler handler = new ChartHandler(this);
	
	/**
	 * Set by enterSimpleMode and cleared by exitSimpleMode, so it follows whether the mode 1
	 * hiding is in place.
	 */
	boolean simpleModeActive=false;
	TextView mzNameTv;//收藏命例名称
	/**
	 * The gender, stem, branch, ten-god, solar-birth and luck views are shared by the traditional
	 * and analysis layouts. Each init method rebinds them with findViewById against the current
	 * content view, so they point into whichever layout's init ran last.
	 */
	TextView sexTv=null;
	RelativeLayout loadingLayout=null;
	ImageView loadingImg=null;
	ImageView collectionIv=null;
	TextView titleCutImgTv=null;
	TextView showNoteTv=null;
	RelativeLayout titleLayout=null;
	RelativeLayout simpleTitleLayout=null;
	LinearLayout shensaLayout=null;
	
	TextView yearNayinTv=null;
	TextView monthNayinTv=null;
	TextView dayNayinTv=null;
	TextView timeNayinTv=null;
	
	TextView yearGanShishenTv=null;
	TextView yearGanTv=null;
	TextView yearZhiTv=null;
	
	TextView yearZhiCang0Tv=null;
	TextView yearZhiCang1Tv=null;
	TextView yearZhiCang2Tv=null;

	TextView monthGanShishenTv=null;
	TextView monthGanTv=null;
	TextView monthZhiTv=null;
	TextView monthZhiCang0Tv=null;
	TextView monthZhiCang1Tv=null;
	TextView monthZhiCang2Tv=null;

	TextView dayGanShishenTv=null;
	TextView dayGanTv=null;
	TextView dayZhiTv=null;
	TextView dayZhiCang0Tv=null;
	TextView dayZhiCang1Tv=null;
	TextView dayZhiCang2Tv=null;

	TextView timeGanShishenTv=null;
	TextView timeGanTv=null;
	TextView timeZhiTv=null;
	TextView timeZhiCang0Tv=null;
	TextView timeZhiCang1Tv=null;
	TextView timeZhiCang2Tv=null;
	
	
	TextView kongWangTv=null;
	TextView ziShiTv=null;
	
	TextView solarBirthTv=null;
	TextView lunarBirthTv=null;
	TextView jieQiBirthTv=null;
	TextView trueSolarBirthTv=null;
	LinearLayout trueSolarLayout=null;
	
	TextView yearZsTv=null;
	TextView monthZsTv=null;
	TextView dayZsTv=null;
	TextView timeZsTv=null;
	
	LinearLayout mingGongLayout=null;
	TextView yearShensaTv=null;
	TextView monthShensaTv=null;
	TextView dayShensaTv=null;
	TextView timeShensaTv=null;
	
	TextView changeLuckDayTv=null;//交运于*天
	TextView currentLuckNameTv=null;//当前大运

	TextView currentLuckNoteTv=null;//当前X大运
	LinearLayout luckNoteLayout=null;
	LinearLayout luckNoteSepLayout=null;
	GridView luckNameGrid=null;
	
	TextView flowLuckGanTv=null;
	TextView flowLuckZhiTv=null;
	TextView flowYearGanTv=null;
	TextView flowYearZhiTv=null;
	TextView flowMonthGanTv=null;
	TextView flowMonthZhiTv=null;
	TextView flowDayGanTv=null;
	TextView flowDayZhiTv=null;
	TextView flowTimeGanTv=null;
	TextView flowTimeZhiTv=null;

	TextView currentFlowLuckNoteTv=null;//当前流运，流年、流月、流日、流时
	TextView currentFlowYearNoteTv=null;
	TextView currentFlowMonthNoteTv=null;
	TextView currentFlowDayNoteTv=null;
	LinearLayout currentFlowYearNoteLayout=null;
	LinearLayout currentFlowMonthNoteLayout=null;
	LinearLayout currentFlowDayNoteLayout=null;
	
	BaziChart baziChart=null;
	boolean dataReady=false;
	
	TextView mingGongTv=null;
	TextView shenGongTv=null;
	TextView taiYuanTv=null;
	
	GridView flowYearGrid=null;
	YearAdapter flowYearAdapter=null;
	GridView flowMonthGrid=null;
	MonthAdapter flowMonthAdapter=null;
	GridView flowDayGrid=null;
	FlowDayAdapter flowDayAdapter=null;
	GridView flowTimeGrid=null;
	HourAdapter flowTimeAdapter=null;
	/**
	 * The tapped index in viewModeItems is the mode number kept in AppConfig.viewMode: 0
	 * traditional, 1 full screen, 2 simplified, 3 analysis.
	 */
	String[]viewModeNames={"传统","全屏","精简","分析"};
	String[]viewModeItems={"传统","全屏","精简","分析"};
	private BottomMenu shareMenuDialog;
	private NotePopup noteMenuDialog;
	/**
	 * Written by prepareChart on the loading thread with the time the chart is built from: the
	 * entered birth time, shifted for daylight saving and true solar time when those options are
	 * on. fillTraditionChart shows them only after the success message has arrived.
	 */
	int trueSolarYear=0;
	int trueSolarMonth=0;
	int trueSolarDay=0;
	int trueSolarHour=0;
	int trueSolarMinute=0;
	LuckListAdapter traditionLuckAdapter=null;
	/**
	 * Short start-of-luck sentence saved by both fill methods for copyBaziText; it stays empty
	 * until a fill method has run.
	 */
	String baziSummary="";

	LuckAdapter analysisLuckAdapter=null;
	/**
	 * The current selection at each drill-down level of the analysis view. Each click handler
	 * replaces its level only when the new entry loads, so after a failed load the old selection
	 * stays.
	 */
	ChartData currentFlowDay=null;
	LuckCycle currentLuck=null;
	YearInfo currentFlowYear=null;
	MonthEntry currentFlowMonth=null;
	/**
	 * Backing lists handed to the flow adapters. They are cleared and refilled in place from the
	 * selected parent entry and the adapter is then notified, so the list objects the adapters
	 * were given stay the same.
	 */
	List<YearInfo> luckYears=new ArrayList<YearInfo>();
	List<MonthEntry> flowMonths=new ArrayList<MonthEntry>();
	List<ChartData> flowDays=new ArrayList<ChartData>();
	List<Mark> flowTimes=new ArrayList<Mark>();
	TextView spareTvA=null;
	TextView spareTvB=null;
	TextView spareTvC=null;
	TextView spareTvD=null;
	TextView spareTvE=null;
	TextView spareTvF=null;
	/**
	 * Reset in onCreate and set by onLoadSuccess only after a layout has been filled.
	 */
	boolean chartLoaded=false;
	/**
	 * Inflated layouts kept for the life of the activity, so a mode switch can show an already
	 * filled layout again instead of inflating and filling a new one.
	 */
	View traditionView=null;
	View analysisView=null;

	EditText searchInput=null;
	/**
	 * The collection entry this chart was opened from, set by loadCollectedCase; it stays null
	 * otherwise and is passed to the note popup.
	 */
	FavoriteRecord collectedCase=null;
/*
 * 横排显示地支的藏干
 * 	*/
	private void initHiddenStemViews(){
		// Clearing all twelve cells matters because fillTraditionChart writes only the slots that
		// hold a stem. A slot marked "0" keeps this empty text.
		yearZhiCang0Tv=(TextView)findViewById(R.id.bz_show_form_bz_yearzhi_cang0_tv);
		yearZhiCang1Tv=(TextView)findViewById(R.id.bz_show_form_bz_yearzhi_cang1_tv);
		yearZhiCang2Tv=(TextView)findViewById(R.id.bz_show_form_bz_yearzhi_cang2_tv);
		
		monthZhiCang0Tv=(TextView)findViewById(R.id.bz_show_form_bz_monthzhi_cang0_tv);
		monthZhiCang1Tv=(TextView)findViewById(R.id.bz_show_form_bz_monthzhi_cang1_tv);
		monthZhiCang2Tv=(TextView)findViewById(R.id.bz_show_form_bz_monthzhi_cang2_tv);
		
		dayZhiCang0Tv=(TextView)findViewById(R.id.bz_show_form_bz_dayzhi_cang0_tv);
		dayZhiCang1Tv=(TextView)findViewById(R.id.bz_show_form_bz_dayzhi_cang1_tv);
		dayZhiCang2Tv=(TextView)findViewById(R.id.bz_show_form_bz_dayzhi_cang2_tv);
		
		timeZhiCang0Tv=(TextView)findViewById(R.id.bz_show_form_bz_timezhi_cang0_tv);
		timeZhiCang1Tv=(TextView)findViewById(R.id.bz_show_form_bz_timezhi_cang1_tv);
		timeZhiCang2Tv=(TextView)findViewById(R.id.bz_show_form_bz_timezhi_cang2_tv);
		
		yearZhiCang0Tv.setText("");
		yearZhiCang1Tv.setText("");
		yearZhiCang2Tv.setText("");
		
		monthZhiCang0Tv.setText("");
		monthZhiCang1Tv.setText("");
		monthZhiCang2Tv.setText("");
		
		dayZhiCang0Tv.setText("");
		dayZhiCang1Tv.setText("");
		dayZhiCang2Tv.setText("");
		
		timeZhiCang0Tv.setText("");
		timeZhiCang1Tv.setText("");
		timeZhiCang2Tv.setText("");		
	}
	
	/**
	 * The text color is set once here; fillTraditionChart later writes the three pillars with
	 * their nayin.
	 */
	private void initMingGongViews(){
		mingGongLayout=(LinearLayout)findViewById(R.id.bz_show_form_bz_minggong_ll);
		
		mingGongTv=(TextView)findViewById(R.id.bz_show_form_bz_minggong_tv);
		taiYuanTv=(TextView)findViewById(R.id.bz_show_form_bz_taiyuan_tv);
		shenGongTv=(TextView)findViewById(R.id.bz_show_form_bz_shengong_tv);
		
		mingGongTv.setText("");
		taiYuanTv.setText("");
		shenGongTv.setText("");

		mingGongTv.setTextColor(Color.rgb(240, 10, 10));
		taiYuanTv.setTextColor(Color.rgb(240, 10, 10));
		shenGongTv.setTextColor(Color.rgb(240, 10, 10));

	}
	private void initShensaViews(){
		yearShensaTv=(TextView)findViewById(R.id.bz_show_form_bz_year_shensa_tv);
		monthShensaTv=(TextView)findViewById(R.id.bz_show_form_bz_month_shensa_tv);
		dayShensaTv=(TextView)findViewById(R.id.bz_show_form_bz_day_shensa_tv);
		timeShensaTv=(TextView)findViewById(R.id.bz_show_form_bz_time_shensa_tv);
	}
	/**
	 * The true-solar row starts hidden; fillTraditionChart shows it only when
	 * AppConfig.useTrueSolarTime is set.
	 */
	private void initBirthViews(){
		solarBirthTv=(TextView)findViewById(R.id.bz_show_form_yalbothday_tv);
		lunarBirthTv=(TextView)findViewById(R.id.bz_show_form_nlbothday_tv);
		jieQiBirthTv=(TextView)findViewById(R.id.bz_show_form_jqbothday_tv);
		trueSolarBirthTv=(TextView)findViewById(R.id.bz_show_form_rstbothday_tv);
		trueSolarLayout=(LinearLayout)findViewById(R.id.bz_show_form_rstbothday_ll);
		
		trueSolarLayout.setVisibility(View.GONE);
	}
	private void initSexViews(){
		sexTv=(TextView)findViewById(R.id.bz_show_form_bz_note_sex_tv);
		sexTv.setText("");
	}
	
	private void initZiShiViews(){
		kongWangTv=(TextView)findViewById(R.id.bz_show_form_bz_kw_tv);
		ziShiTv=(TextView)findViewById(R.id.bz_show_form_bz_zwzishi_tv);
		kongWangTv.setText("");
		ziShiTv.setText("");
	}
	/**
	 * The separator row starts hidden. hideTraditionExtras swaps the luck note row for it, and
	 * enterSimpleMode and exitSimpleMode swap them back.
	 */
	private void initLuckNoteViews(){
		luckNoteLayout=(LinearLayout)findViewById(R.id.bz_show_form_luck_note_ll);
		luckNoteSepLayout=(LinearLayout)findViewById(R.id.bz_show_form_luck_note_sep_ll);
		luckNoteSepLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Bound in both layouts, so luckNameGrid serves the traditional luck list and the clickable
	 * analysis luck grid.
	 */
	private void initLuckViews(){
		changeLuckDayTv=(TextView)findViewById(R.id.bz_show_form_daytochangeluck_tv);
		currentLuckNameTv=(TextView)findViewById(R.id.bz_show_form_current_luckname_tv);
		currentLuckNoteTv=(TextView)findViewById(R.id.bz_show_form_current_luck_note_tv);
		luckNameGrid=(GridView)findViewById(R.id.bz_show_form_luckname_list_gv);
	}
	/**
	 * Only the analysis layout has these flow cells, so this runs only from initAnalysisViews.
	 */
	private void initFlowLuckViews(){		
		flowLuckGanTv=(TextView)findViewById(R.id.bz_show_form_bz_flowluck_gan_tv);
		flowLuckZhiTv=(TextView)findViewById(R.id.bz_show_form_bz_flowluck_zhi_tv);
		flowYearGanTv=(TextView)findViewById(R.id.bz_show_form_bz_flowyear_gan_tv);
		flowYearZhiTv=(TextView)findViewById(R.id.bz_show_form_bz_flowyear_zhi_tv);
		flowMonthGanTv=(TextView)findViewById(R.id.bz_show_form_bz_flowmonth_gan_tv);
		flowMonthZhiTv=(TextView)findViewById(R.id.bz_show_form_bz_flowmonth_zhi_tv);
		flowDayGanTv=(TextView)findViewById(R.id.bz_show_form_bz_flowday_gan_tv);
		flowDayZhiTv=(TextView)findViewById(R.id.bz_show_form_bz_flowday_zhi_tv);
		flowTimeGanTv=(TextView)findViewById(R.id.bz_show_form_bz_flowtime_gan_tv);
		flowTimeZhiTv=(TextView)findViewById(R.id.bz_show_form_bz_flowtime_zhi_tv);
		
		//第二行显示行运，流年，流月，流日，流时的备注文字
		currentFlowLuckNoteTv=(TextView)findViewById(R.id.bz_show_form_bz_current_flowluck_note_tv);
		currentFlowYearNoteTv=(TextView)findViewById(R.id.bz_show_form_bz_current_flowyear_note_tv);
		currentFlowMonthNoteTv=(TextView)findViewById(R.id.bz_show_form_bz_current_flowmonth_note_tv);
		currentFlowDayNoteTv=(TextView)findViewById(R.id.bz_show_form_bz_current_flowday_note_tv);
		
		currentFlowYearNoteLayout=(LinearLayout)findViewById(R.id.bz_show_form_bz_current_flowyear_note_ll);
		currentFlowMonthNoteLayout=(LinearLayout)findViewById(R.id.bz_show_form_bz_current_flowmonth_note_ll);
		currentFlowDayNoteLayout=(LinearLayout)findViewById(R.id.bz_show_form_bz_current_flowday_note_ll);
		
		flowLuckGanTv.setText("");
		flowLuckZhiTv.setText("");
		flowYearGanTv.setText("");
		flowYearZhiTv.setText("");
		flowMonthGanTv.setText("");
		flowMonthZhiTv.setText("");
		flowDayGanTv.setText("");
		flowDayZhiTv.setText("");
		flowTimeGanTv.setText("");
		flowTimeZhiTv.setText("");

		currentFlowLuckNoteTv.setText("");
		currentFlowYearNoteTv.setText("");
		currentFlowMonthNoteTv.setText("");
		currentFlowDayNoteTv.setText("");
	}
	/**
	 * Each lookup goes through findViewById, so this must run right after the traditional layout
	 * is set as content. initLoadingViews comes first so that onCreate can call showLoading
	 * straight after.
	 */
	private void initTraditionViews(){
		initLoadingViews();
		initHeaderViews();
		initTitleBarViews();
		initMzNameViews();	
		initBirthViews();
		initSexViews();
		initZsViews();
		
		initNayinViews();
		initMingGongViews();
		initShishenViews();
		initGanZhiViews();
		initZiShiViews();
		initHiddenStemViews();
		initShensaViews();
		
		initLuckNoteViews();
		
		initLuckViews();
		// This is the traditional layout's way into the mode dialog, which also leads to the
		// analysis layout.
		bindSwitchToAnalysisTv();
	}
	private void initFlowYearGrid(){
		flowYearGrid=(GridView)findViewById(R.id.bz_show_form_flowyear_list_gv);
	}
	private void initFlowMonthGrid(){
		flowMonthGrid=(GridView)findViewById(R.id.bz_show_form_flowmonth_list_gv);
	}
	private void initFlowDayGrid(){
		flowDayGrid=(GridView)findViewById(R.id.bz_show_form_flowday_list_gv);
	}
	private void initFlowTimeGrid(){
		flowTimeGrid=(GridView)findViewById(R.id.bz_show_form_flowtime_list_gv);
	}
	/**
	 * The analysis layout's button opens the same mode dialog as the traditional one, so the way
	 * back also goes through switchViewMode.
	 */
	private void bindSwitchToTraditionTv(){
		TextView tvBtn=(TextView)findViewById(R.id.bz_show_form_switch_to_tradition_tv);
		tvBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {

				showViewModeDialog();
			}			
		});
	}

	private void bindSwitchToAnalysisTv(){
		TextView tvBtn=(TextView)findViewById(R.id.bz_show_form_switch_to_analysis_tv);
		tvBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {

				showViewModeDialog();
			}			
		});
	}

	/**
	 * The row index is passed on as the target mode; switchViewMode ignores a tap on the mode
	 * already shown.
	 */
	private void showViewModeDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setItems(viewModeItems, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switchViewMode(which);

			}

		});
		builder.show();
	}
	
	
	/**
	 * Binds the analysis layout without the nayin, hidden-stem, shensa and other traditional-only
	 * views. Of the birth views only solarBirthTv is bound. After this the shared fields point
	 * into the analysis layout.
	 */
	private void initAnalysisViews(){
		initLoadingViews();
		initTitleBarViews();
		initMzNameViews();
		solarBirthTv=(TextView)findViewById(R.id.bz_show_form_yalbothday_tv);
		initSexViews();
		initShishenViews();
		initGanZhiViews();
		initFlowLuckViews();
		initLuckViews();
		initFlowYearGrid();
		initFlowMonthGrid();
		initFlowDayGrid();
		initFlowTimeGrid();
		bindSwitchToTraditionTv();

	}
	/**
	 * Needs the traditional views bound and baziChart built by prepareChart. Each AppConfig pillar
	 * is read as stem at character 0 and branch at character 1, so a pillar shorter than two
	 * characters throws in substring.
	 */
	private void fillTraditionChart(){
		// A gender value of 1 is labelled 乾造; any other value gets 坤造.
		if(AppConfig.gender==1){
			sexTv.setText("乾造:");
		}else{
			sexTv.setText("坤造:");
		}
		String dayGan=AppConfig.dayPillar.substring(0, 1);
		String dayZhi=AppConfig.dayPillar.substring(1,2);

		String yearGan=AppConfig.yearPillar.substring(0, 1);
		String yearZhi=AppConfig.yearPillar.substring(1,2);

		String monthGan=AppConfig.monthPillar.substring(0, 1);
		String monthZhi=AppConfig.monthPillar.substring(1,2);

		String hourGan=AppConfig.hourPillar.substring(0, 1);
		String hourZhi=AppConfig.hourPillar.substring(1,2);

		// Ten gods are taken against the day stem, which is why the day column shows the fixed
		// label 日干 instead of a ten god.
		String yearGanShiShen=BaziCalculator.getTenGod(dayGan, yearGan);
		String monthGanShiShen=BaziCalculator.getTenGod(dayGan, monthGan);
		String hourGanShiShen=BaziCalculator.getTenGod(dayGan, hourGan);

		// Each result is read at indexes 0 to 2, with the string "0" marking an empty slot.
		String yearZhiCang[]=BaziCalculator.getHiddenStems(yearZhi);
		String monthZhiCang[]=BaziCalculator.getHiddenStems(monthZhi);
		String dayZhiCang[]=BaziCalculator.getHiddenStems(dayZhi);
		String timeZhiCang[]=BaziCalculator.getHiddenStems(hourZhi);

		// Life stage of the day stem in each of the four branches.
		String yearZsText=BaziCalculator.getLifeStage(dayGan, yearZhi);
		String monthZsText=BaziCalculator.getLifeStage(dayGan, monthZhi);
		String dayZsText=BaziCalculator.getLifeStage(dayGan, dayZhi);
		String timeZsText=BaziCalculator.getLifeStage(dayGan, hourZhi);
		
		String solarBirthStr="出生时间: 阳历"+AppConfig.birthYear+"年"+AppConfig.birthMonth+"月"+AppConfig.birthDay+"日"+AppConfig.birthHour+"时"+AppConfig.birthMinute+"分";
		// Only the label changes here: the line shows the clock time as entered, while the chart
		// itself is built from the corrected trueSolar fields.
		if(AppConfig.daylightSaving){
			solarBirthStr=solarBirthStr+"(夏令时校正)";
		}
		solarBirthTv.setText(solarBirthStr);
		
		String jiaoLian="";
		if(AppConfig.lunarLeapMonth){
			jiaoLian="年闰";
		}else{
			jiaoLian="年";
		}

		// The hour part reuses the hour pillar's branch; a leap month puts 闰 between 年 and the
		// month name.
		String lunarBirthStr="出生时间: 农历"+AppConfig.lunarYear+jiaoLian+AppConfig.lunarMonthName+"月"+AppConfig.lunarDayName+AppConfig.hourPillar.substring(1, 2)+"时";
		lunarBirthTv.setText(lunarBirthStr);

		if(AppConfig.useTrueSolarTime){
			trueSolarLayout.setVisibility(View.VISIBLE);
			String trueSolarStr="真太阳时："+trueSolarYear+"年"+trueSolarMonth+"月"+trueSolarDay+"日"+trueSolarHour+"时"+trueSolarMinute+"分";
			trueSolarStr=trueSolarStr+" ("+AppConfig.trueSolarCity+")";
			trueSolarBirthTv.setText(trueSolarStr);
		}
		// getDayOffset counts from zero, so the first day after the term is shown as day 1.
		// dayOffsetText keeps the digits, so the span below covers the whole number; for example,
		// 12 takes two characters.
		int dayOffset=baziChart.getDayOffset()+1;
		String dayOffsetText=dayOffset+"";

		String jieQiBirthStr="出生于"+AppConfig.birthTermName+"后第"+dayOffset+"日";
		// Spans are placed by character counts. With a two-character term and an offset of 5, the
		// term spans 3 to 5 and the digit spans 7 to 8, after the two characters of 后第.
		int start="出生于".length();
		int end=start+baziChart.birthTermName.length();
		SpannableStringBuilder stylejqstr=new SpannableStringBuilder(jieQiBirthStr);
		stylejqstr.setSpan(new ForegroundColorSpan(Color.rgb(34, 180, 100)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		start=end+"后第".length();
		end=start+dayOffsetText.length();
		stylejqstr.setSpan(new ForegroundColorSpan(Color.rgb(240, 10, 10)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		jieQiBirthTv.setText(stylejqstr);

		yearGanShishenTv.setText(yearGanShiShen);
		yearGanTv.setText(yearGan);
		yearZhiTv.setText(yearZhi);
		yearGanTv.getPaint().setFakeBoldText(true);
		yearZhiTv.getPaint().setFakeBoldText(true);
		applyWuxingColor(yearGanTv,yearGan);
		applyYinWuxingColor(yearZhiTv,yearZhi);
		
		// Each hidden stem is written as the stem, a space and its ten god against the day stem,
		// colored by its element. The same three steps repeat for every branch and slot.
		String gan=yearZhiCang[0];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(yearZhiCang0Tv,gan);
			String phrase=gan+" "+tcgs;
			yearZhiCang0Tv.setText(phrase );
		}
		
		gan=yearZhiCang[1];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(yearZhiCang1Tv,gan);
			String phrase=gan+" "+tcgs;
			yearZhiCang1Tv.setText(phrase );
		}
		
		gan=yearZhiCang[2];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(yearZhiCang2Tv,gan);
			String phrase=gan+" "+tcgs;
			yearZhiCang2Tv.setText(phrase );
		}
	
		monthGanShishenTv.setText(monthGanShiShen);
		monthGanTv.setText(monthGan);
		monthZhiTv.setText(monthZhi);
		monthGanTv.getPaint().setFakeBoldText(true);
		monthZhiTv.getPaint().setFakeBoldText(true);
		applyWuxingColor(monthGanTv,monthGan);
		applyYinWuxingColor(monthZhiTv,monthZhi);
		
		gan=monthZhiCang[0];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(monthZhiCang0Tv,gan);
			String phrase=gan+" "+tcgs;
			monthZhiCang0Tv.setText(phrase );
		}
		
		gan=monthZhiCang[1];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(monthZhiCang1Tv,gan);
			String phrase=gan+" "+tcgs;
			monthZhiCang1Tv.setText(phrase );
		}
		
		gan=monthZhiCang[2];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(monthZhiCang2Tv,gan);
			String phrase=gan+" "+tcgs;
			monthZhiCang2Tv.setText(phrase );
		}

		dayGanShishenTv.setText("日干");
		dayGanTv.setText(dayGan);
		dayZhiTv.setText(dayZhi);
		dayGanTv.getPaint().setFakeBoldText(true);
		dayZhiTv.getPaint().setFakeBoldText(true);
		applyWuxingColor(dayGanTv,dayGan);
		applyYinWuxingColor(dayZhiTv,dayZhi);

		gan=dayZhiCang[0];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(dayZhiCang0Tv,gan);
			String phrase=gan+" "+tcgs;
			dayZhiCang0Tv.setText(phrase );
		}
		
		gan=dayZhiCang[1];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(dayZhiCang1Tv,gan);
			String phrase=gan+" "+tcgs;
			dayZhiCang1Tv.setText(phrase );
		}
		
		gan=dayZhiCang[2];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(dayZhiCang2Tv,gan);
			String phrase=gan+" "+tcgs;
			dayZhiCang2Tv.setText(phrase );
		}
		
		timeGanShishenTv.setText(hourGanShiShen);
		timeGanTv.setText(hourGan);
		timeZhiTv.setText(hourZhi);
		timeGanTv.getPaint().setFakeBoldText(true);
		timeZhiTv.getPaint().setFakeBoldText(true);
		applyWuxingColor(timeGanTv,hourGan);
		applyYinWuxingColor(timeZhiTv,hourZhi);

		gan=timeZhiCang[0];
		if(!gan.equals("0")){	
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(timeZhiCang0Tv,gan);
			String phrase=gan+" "+tcgs;
			timeZhiCang0Tv.setText(phrase );
		}
		
		gan=timeZhiCang[1];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(timeZhiCang1Tv,gan);
			String phrase=gan+" "+tcgs;
			timeZhiCang1Tv.setText(phrase );
		}
		
		gan=timeZhiCang[2];
		if(!gan.equals("0")){
			String tcgs=BaziCalculator.getTenGod(dayGan, gan);
			
			applyWuxingColor(timeZhiCang2Tv,gan);
			String phrase=gan+" "+tcgs;
			timeZhiCang2Tv.setText(phrase );
		}
		
		// The void branches are looked up from the day pillar; a null result leaves the tag blank.
		String kw=BaziCalculator.getVoidBranches(AppConfig.dayPillar);
		if(kw!=null){
			kongWangTv.setText("["+kw+"空]");
			kongWangTv.setTextColor(Color.rgb(230, 10, 10));
		}
		
		// The late-zi tag needs the option, a 子 hour branch and an entered hour of 23. It checks
		// AppConfig.birthHour, the entered hour, not trueSolarHour.
		if(AppConfig.lateZiShi){
			if(hourZhi.equals("子") && AppConfig.birthHour==23){
				ziShiTv.setText("[晚子时]");
				ziShiTv.setTextColor(Color.rgb(230, 10, 10));
			}
		}
		String nayinText=BaziCalculator.getNaYin(AppConfig.yearPillar);
		yearNayinTv.setText(nayinText);
		nayinText=BaziCalculator.getNaYin(AppConfig.monthPillar);
		monthNayinTv.setText(nayinText);
		nayinText=BaziCalculator.getNaYin(AppConfig.dayPillar);
		dayNayinTv.setText(nayinText);
		nayinText=BaziCalculator.getNaYin(AppConfig.hourPillar);
		timeNayinTv.setText(nayinText);
		
		yearZsTv.setText(yearZsText);
		monthZsTv.setText(monthZsText);
		dayZsTv.setText(dayZsText);
		timeZsTv.setText(timeZsText);
		
		// The three extra pillars come from baziChart, each with its nayin in brackets.
		taiYuanTv.setText(baziChart.taiYuanPillar+" ("+BaziCalculator.getNaYin(baziChart.taiYuanPillar)+")");
		mingGongTv.setText(baziChart.mingGongPillar+" ("+BaziCalculator.getNaYin(baziChart.mingGongPillar)+")");
		shenGongTv.setText(baziChart.shenGongPillar+" ("+BaziCalculator.getNaYin(baziChart.shenGongPillar)+")");

		yearShensaTv.setText(baziChart.yearShensa);
		monthShensaTv.setText(baziChart.monthShensa);
		dayShensaTv.setText(baziChart.dayShensa);
		timeShensaTv.setText(baziChart.timeShensa);
		
		yearShensaTv.setTextColor(Color.rgb(240, 10, 10));
		monthShensaTv.setTextColor(Color.rgb(240, 10, 10));
		dayShensaTv.setTextColor(Color.rgb(240, 10, 10));
		timeShensaTv.setTextColor(Color.rgb(240, 10, 10));

		// As with the term offset, the count is shown plus one, so 0 becomes day 1.
		String sDays=""+(baziChart.getYunStartDays()+1);
		
		String yunYearStem=baziChart.getYunYearStem();
		String stemCombo=BaziCalculator.getStemCombination(yunYearStem);
		String sTerm=baziChart.getYunStartTerm();
		
		String summaryStr="约每逢"+stemCombo+"之年"+sTerm+"后第"+sDays+"日交脱大运";
		// The saved summary leaves out the stem-pair clause shown on screen; copyBaziText appends
		// it to the clipboard text.
		baziSummary="约"+sTerm+"后"+sDays+"日交脱大运";
		
		SpannableStringBuilder sb=new SpannableStringBuilder(summaryStr);
		ForegroundColorSpan fcsStemCombo=new ForegroundColorSpan(Color.rgb(240, 10, 10));
		//3为"约每逢"的长度，2为"之年"与"后第"的长度
		sb.setSpan(fcsStemCombo, 3, 3+stemCombo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		ForegroundColorSpan fcsTerm=new ForegroundColorSpan(Color.rgb(34, 180, 100));
		// With a 2-char stem pair the term starts at 3+2+2=7, the 2 being "之年"; the day number then
		// starts after the term and another 2 chars for "后第".
		start=3+stemCombo.length()+2;
		end=start+sTerm.length();
		sb.setSpan(fcsTerm, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		ForegroundColorSpan fcsTermOffsetDays=new ForegroundColorSpan(Color.rgb(240, 10, 10));
		start=3+stemCombo.length()+2+sTerm.length()+2;
		end=start+sDays.length();
		sb.setSpan(fcsTermOffsetDays, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		changeLuckDayTv.setText(sb);
		// The current-luck label is written only when the chart reports a current cycle; a null
		// name or a negative index leaves both views as laid out.
		String currentLuckName=baziChart.getCurrentLuckName();
		int currentLuckIndex=baziChart.getCurrentLuckIndex();

		if(currentLuckName!=null && currentLuckIndex>=0){
			currentLuckNoteTv.setText(",当前: ");
			currentLuckNameTv.setText(currentLuckName);
		}
		traditionLuckAdapter=new LuckListAdapter(this, baziChart);
		// The traditional grid gets one more column than there are cycles, while fillAnalysisChart
		// gives the analysis grid exactly getLuckCycleCount columns.
		luckNameGrid.setNumColumns(baziChart.getLuckCycleCount()+1);
		luckNameGrid.setAdapter(traditionLuckAdapter);
	}
	/**
	 * Fills the analysis layout, then drills down from the current luck cycle to the current year,
	 * month, day and hour, each built from the level above. A missing entry or a failed load logs
	 * and returns, leaving the deeper grids without adapters; the click handlers null-check those
	 * adapters before notifying.
	 */
	private void fillAnalysisChart(){
		if(AppConfig.gender==1){
			sexTv.setText("乾: ");
		}else{
			sexTv.setText("坤: ");
		}
		String dayGan=AppConfig.dayPillar.substring(0, 1);
		String dayZhi=AppConfig.dayPillar.substring(1,2);

		String yearGan=AppConfig.yearPillar.substring(0, 1);
		String yearZhi=AppConfig.yearPillar.substring(1,2);

		String monthGan=AppConfig.monthPillar.substring(0, 1);
		String monthZhi=AppConfig.monthPillar.substring(1,2);

		String hourGan=AppConfig.hourPillar.substring(0, 1);
		String hourZhi=AppConfig.hourPillar.substring(1,2);
		String yearGanShiShen=BaziCalculator.getTenGod(dayGan, yearGan);
		String monthGanShiShen=BaziCalculator.getTenGod(dayGan, monthGan);
		String hourGanShiShen=BaziCalculator.getTenGod(dayGan, hourGan);

		// Unlike the traditional line, this one carries no daylight-saving note.
		String solarBirthStr="阳历生日"+AppConfig.birthYear+"年"+AppConfig.birthMonth+"月"+AppConfig.birthDay+"日"+AppConfig.birthHour+"时"+AppConfig.birthMinute+"分";
		solarBirthTv.setText(solarBirthStr);
			
		yearGanShishenTv.setText(yearGanShiShen);
		yearGanTv.setText(yearGan);
		yearZhiTv.setText(yearZhi);
		yearGanTv.getPaint().setFakeBoldText(true);
		yearZhiTv.getPaint().setFakeBoldText(true);
		applyWuxingColor(yearGanTv,yearGan);
		applyYinWuxingColor(yearZhiTv,yearZhi);

		monthGanShishenTv.setText(monthGanShiShen);
		monthGanTv.setText(monthGan);
		monthZhiTv.setText(monthZhi);
		monthGanTv.getPaint().setFakeBoldText(true);
		monthZhiTv.getPaint().setFakeBoldText(true);
		applyWuxingColor(monthGanTv,monthGan);
		applyYinWuxingColor(monthZhiTv,monthZhi);
		dayGanShishenTv.setText("日干");
		dayGanTv.setText(dayGan);
		dayZhiTv.setText(dayZhi);
		dayGanTv.getPaint().setFakeBoldText(true);
		dayZhiTv.getPaint().setFakeBoldText(true);
		applyWuxingColor(dayGanTv,dayGan);
		applyYinWuxingColor(dayZhiTv,dayZhi);
		timeGanShishenTv.setText(hourGanShiShen);
		timeGanTv.setText(hourGan);
		timeZhiTv.setText(hourZhi);
		timeGanTv.getPaint().setFakeBoldText(true);
		timeZhiTv.getPaint().setFakeBoldText(true);
		applyWuxingColor(timeGanTv,hourGan);
		applyYinWuxingColor(timeZhiTv,hourZhi);

		String sDays=""+(baziChart.getYunStartDays()+1);
		
		String yunYearStem=baziChart.getYunYearStem();
		String stemCombo=BaziCalculator.getStemCombination(yunYearStem);
		String sTerm=baziChart.getYunStartTerm();
		
		// Same summary as the traditional view but without the leading 约, so the first span starts
		// at 2 instead of 3.
		String summaryStr="每逢"+stemCombo+"之年"+sTerm+"后第"+sDays+"日交脱大运";
		baziSummary="约"+sTerm+"后"+sDays+"日交脱大运";
		
		SpannableStringBuilder sb=new SpannableStringBuilder(summaryStr);
		ForegroundColorSpan fcsStemCombo=new ForegroundColorSpan(Color.rgb(240, 10, 10));
		//2为"每逢"、"之年"与"后第"的长度
		sb.setSpan(fcsStemCombo, 2, 2+stemCombo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		ForegroundColorSpan fcsTerm=new ForegroundColorSpan(Color.rgb(34, 180, 100));
		int start=2+stemCombo.length()+2;
		int end=start+sTerm.length();
		sb.setSpan(fcsTerm, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		ForegroundColorSpan fcsTermOffsetDays=new ForegroundColorSpan(Color.rgb(240, 10, 10));
		start=2+stemCombo.length()+2+sTerm.length()+2;
		end=start+sDays.length();
		sb.setSpan(fcsTermOffsetDays, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		changeLuckDayTv.setText(sb);
		analysisLuckAdapter=new LuckAdapter(this,baziChart);
		luckNameGrid.setNumColumns(baziChart.getLuckCycleCount());
		luckNameGrid.setAdapter(analysisLuckAdapter);
		// A tap passes the grid position to onLuckGridClick, which looks the cycle up with
		// getLuckAt.
		luckNameGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int pos,
					long arg3) {
				onLuckGridClick(pos);
				
			}
			
		});
		
		// Highlights the current cycle first; refreshDaYun needs analysisLuckAdapter, which is
		// created just above.
		refreshDaYun(baziChart.getCurrentLuckIndex());
		currentLuck=findCurrentLuck();
		if(currentLuck==null){
			Log.v("test","currentBzLuck == null");
			return;
		}
		
		fillFlowLuck(currentLuck.pillar);

		this.luckYears.clear();
		this.luckYears.addAll(currentLuck.years);
		// The year number is matched against each YearInfo.year by findLuckYear rather than used
		// as a position; the adapter receives it as well.
		int flowYearOrdinal=baziChart.getCurrentYearNumber();
		flowYearAdapter=new YearAdapter(this,this.luckYears,flowYearOrdinal);
		flowYearGrid.setAdapter(flowYearAdapter);
		// Column counts per grid: 10 years, 12 months, 11 days and 12 hours.
		flowYearGrid.setNumColumns(10);
		
		flowYearGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int pos,
					long arg3) {
				onLuckYearClick(pos);
				
			}
			
		});
		
		// findLuckYear also writes the matched year's list position into its month field, which
		// refreshLuckYear then receives as the cell to highlight.
		currentFlowYear=findLuckYear(currentLuck,flowYearOrdinal);
		
		if(currentFlowYear==null){
			Log.v("test","currentBzFlowYear == null");
			return;
		}
		refreshLuckYear(currentFlowYear.month);
		
		fillFlowYear(currentFlowYear.yearName);
	
		// Months are built on demand: loadMonths fills currentFlowYear.months, and a false result
		// ends the drill-down here.
		boolean result=currentFlowYear.loadMonths();
		if(!result){
			Log.v("test","!currentBzFlowYear.initYearMonth()");
			return;
		}
	
		this.flowMonths.clear();
		this.flowMonths.addAll(currentFlowYear.months);
		// The month number is 1-based. The adapter gets it unchanged, the highlight below uses it
		// minus one, and findFlowMonth subtracts one itself; month 3, for example, highlights
		// position 2.
		int currentMonthOrdinal=baziChart.getCurrentMonthNumber();
		this.flowMonthAdapter=new MonthAdapter(this, this.flowMonths, currentMonthOrdinal);
		this.flowMonthGrid.setAdapter(flowMonthAdapter);
		this.flowMonthGrid.setNumColumns(12);
		
		// Month cells go to onFlowYearClick and day cells to onFlowMonthClick. Each handler is
		// named after the level that owns the list its position indexes.
		flowMonthGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int pos,
					long arg3) {
				onFlowYearClick(pos);
				
			}
			
		});

		refreshFlowYear(baziChart.getCurrentMonthNumber()-1);
	
		this.currentFlowMonth=findFlowMonth(this.currentFlowYear,currentMonthOrdinal);

		if(this.currentFlowMonth==null){
			Log.v("test","currentBzFlowMonth == null");
			return;
		}
		fillFlowMonth(currentFlowMonth.pillar);
	
		// Loading the days needs the year entry as well as the month.
		result=currentFlowMonth.loadDays(this.currentFlowYear);
		if(!result){
			Log.v("test","!currentBzFlowMonth.constructMonthDayList");
			return;
		}
	
		flowDays.clear();
		flowDays.addAll(currentFlowMonth.days);
		flowDayAdapter=new FlowDayAdapter(this, this.flowDays);
		this.flowDayGrid.setAdapter(flowDayAdapter);
		// Eleven day columns. fitGridHeight steps through items by the same 11 to count rows, so
		// the two numbers have to change together.
		this.flowDayGrid.setNumColumns(11);
		fitGridHeight(this.flowDayGrid);
		
		this.flowDayGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int pos,
					long arg3) {
				onFlowMonthClick(pos);
				
			}
			
		});

		
		// findFlowDay picks the day whose month and day match the chart's own birth day.
		currentFlowDay=findFlowDay(currentFlowMonth);
	
		if(currentFlowDay==null){
			Log.v("test","currentBzFlowDay  == null");
			return;
		}
		fillFlowDay(currentFlowDay.text);
	
		// parseItems fills the day's hour items, which become the time grid's list.
		result=currentFlowDay.parseItems();
		if(!result){
			Log.v("test","!currentBzFlowDay.initTimeList()");
			return;
		}
	
		flowTimes.clear();
		flowTimes.addAll(currentFlowDay.items);
		flowTimeAdapter=new HourAdapter(this, this.flowTimes);
		this.flowTimeGrid.setAdapter(flowTimeAdapter);
		this.flowTimeGrid.setNumColumns(12);
		
		flowTimeGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int pos,
					long arg3) {
				onFlowTimeClick(pos);
				
			}
			
		});
		
		// Selects the current hour's cell, then collapses the month, day and hour grids so only the
		// luck and year rows show at first.
		selectFlowTime(baziChart.findTimeIndex(currentFlowDay.text,baziChart.timeBranchIndex,baziChart.timeMinuteIndex));
		hideFlowMonthDayTime();
	}
	
	/**
	 * Grid levels: the year note and month grid belong to a chosen year, the month note and day
	 * grid to a chosen month, and the day note and time grid to a chosen day. This hides every
	 * level below the year grid, leaving the luck and year rows.
	 */
	private void hideAllFlowGrids(){
		currentFlowYearNoteLayout.setVisibility(View.GONE);
		flowMonthGrid.setVisibility(View.GONE);
		currentFlowMonthNoteLayout.setVisibility(View.GONE);
		flowDayGrid.setVisibility(View.GONE);
		currentFlowDayNoteLayout.setVisibility(View.GONE);
		flowTimeGrid.setVisibility(View.GONE);
	}
	/**
	 * Keeps the month grid and hides the levels from the month note downward.
	 */
	private void hideFlowMonthDayTime(){
		currentFlowMonthNoteLayout.setVisibility(View.GONE);
		flowDayGrid.setVisibility(View.GONE);
		currentFlowDayNoteLayout.setVisibility(View.GONE);
		flowTimeGrid.setVisibility(View.GONE);
	}
	
	private void hideFlowTimeGrid(){
		currentFlowDayNoteLayout.setVisibility(View.GONE);
		flowTimeGrid.setVisibility(View.GONE);

	}
	/**
	 * Shows the rows that choosing a year opens: its note and the month grid.
	 */
	private void showFlowYearGrid(){
		currentFlowYearNoteLayout.setVisibility(View.VISIBLE);
		flowMonthGrid.setVisibility(View.VISIBLE);

	}
	
	private void showFlowMonthGrid(){
		currentFlowMonthNoteLayout.setVisibility(View.VISIBLE);
		flowDayGrid.setVisibility(View.VISIBLE);

	}
	
	private void showFlowTimeGrid(){
		currentFlowDayNoteLayout.setVisibility(View.VISIBLE);
		flowTimeGrid.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Each branch below tests the mode being left, which is not changed until the end, so at most
	 * one branch runs. Leaving 1 or 2 first restores the full traditional layout with
	 * exitSimpleMode, and leaving 3 first puts the traditional layout back; the target's hiding is
	 * applied after that. Going from 2 to 1, for example, restores everything, then
	 * enterSimpleMode hides the title, lunar line and shensa rows.
	 */
	private void switchViewMode(int targetViewMode){
		if(targetViewMode==AppConfig.viewMode){
			return;
		}
		if(AppConfig.viewMode==0){
			if(targetViewMode==1){
				enterSimpleMode();


			}
			if(targetViewMode==2){
				hideTraditionExtras();
				traditionLuckAdapter.notifyDataSetChanged();
			}
			if(targetViewMode==3){
				
				showAnalysisView();
			}
		}
		if(AppConfig.viewMode==1){
			exitSimpleMode();

			if(targetViewMode==2){
				hideTraditionExtras();
				traditionLuckAdapter.notifyDataSetChanged();

			}
			if(targetViewMode==3){
				
				showAnalysisView();
			}
		}
		if(AppConfig.viewMode==2){

			exitSimpleMode();

			traditionLuckAdapter.notifyDataSetChanged();
			if(targetViewMode==1){

				enterSimpleMode();


			}
			if(targetViewMode==3){

				showAnalysisView();
			}
		}
		if(AppConfig.viewMode==3){

			// When the activity started in analysis mode, the traditional layout is inflated,
			// bound and filled here, before exitSimpleMode touches its views.
			showTraditionView();

			exitSimpleMode();
			if(targetViewMode==1){

				enterSimpleMode();


			}
			if(targetViewMode==2){
				hideTraditionExtras();
				traditionLuckAdapter.notifyDataSetChanged();
			}
			
			

		}
	
		AppConfig.viewMode=targetViewMode;

		// The name view of the layout now shown, which a cached layout does not bind again.
		mzNameTv=(TextView)findViewById(R.id.bz_show_form_mzname_tv);
		mzNameTv.setText(AppConfig.mzName);
	}


	/**
	 * Colors by the stem's element; a null element leaves the current color.
	 */
	private void applyWuxingColor(TextView textView,String gan){
		String wuxingName=BaziCalculator.getStemElement(gan);
		if(wuxingName!=null){
			setWuxingTextColor(textView, wuxingName);
		}
	}
	/**
	 * Expects a pillar of at least two characters: stem, then branch. The note row repeats the
	 * whole pillar. fillFlowYear, fillFlowMonth and fillFlowDay follow the same steps for their
	 * level.
	 */
	private void fillFlowLuck(String pillar){

		String flowLuckGan=pillar.substring(0, 1);
		String flowLuckZhi=pillar.substring(1, 2);

		flowLuckGanTv.setText(flowLuckGan);
		flowLuckZhiTv.setText(flowLuckZhi);
		applyWuxingColor(flowLuckGanTv,flowLuckGan);
		applyYinWuxingColor(flowLuckZhiTv,flowLuckZhi);
		flowLuckGanTv.getPaint().setFakeBoldText(true);
		flowLuckZhiTv.getPaint().setFakeBoldText(true);
		currentFlowLuckNoteTv.setText(pillar);
	}
	/**
	 * A cached layout is shown as it is and the shared view fields are not rebound. Only the first
	 * call inflates, binds and fills, which needs baziChart to be built already.
	 */
	private void showTraditionView(){
		if(traditionView!=null){
			Log.v("test","traditionView!=null");
			setContentView(traditionView);
		}else{
			traditionView=getLayoutInflater().inflate(R.layout.activity_bz_show_form, null);
			setContentView(traditionView);
			initTraditionViews();
			fillTraditionChart();
		}
	}
	
	/**
	 * Same pattern as showTraditionView; the first call binds the analysis views and fills and
	 * drills down the whole chart.
	 */
	private void showAnalysisView(){
		if(analysisView!=null){
			Log.v("test","analysisView!=null");
			setContentView(analysisView);
		}else{
            analysisView =getLayoutInflater().inflate(R.layout.activity_bz_show_analysis_form, null);
			setContentView(analysisView);
			initAnalysisViews();
			fillAnalysisChart();
		}


	}
	
	/**
	 * Runs prepareChart off the main thread. The result comes back only as a handler message, so
	 * no view is touched from this thread.
	 */
	private void startLoading(){
		new Thread(){
			@Override
			public void run(){
				loadChartAndNotify();
			}
		}.start();
	}

	private void closeForm(){
		finish();

	}
	
	/**
	 * Needs initLoadingViews to have bound the loading views in the current layout.
	 */
	private void showLoading(){

		loadingLayout.setVisibility(View.VISIBLE);
		Animation anim=AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		loadingImg.startAnimation(anim);
	}
	
	private void hideLoading(){
		loadingImg.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * The two codes sent here are the ones ChartHandler maps to onLoadSuccess and onLoadFailure.
	 */
	private void loadChartAndNotify(){
		boolean result=prepareChart();
		if(result){
			handler.sendEmptyMessage(1000111);
		}else{
			handler.sendEmptyMessage(1000222);
		}
	}
	
	/**
	 * Runs on the main thread after prepareChart succeeded. Modes 0 to 2 share the traditional
	 * layout, which is filled and then narrowed for 1 or 2; mode 3 fills the analysis layout bound
	 * in onCreate.
	 */
	private void onLoadSuccess(){
		hideLoading();

		if(AppConfig.viewMode==0||AppConfig.viewMode==1||AppConfig.viewMode==2){
			fillTraditionChart();
			if(AppConfig.viewMode==1){
				enterSimpleMode();
			}
			if(AppConfig.viewMode==2){
				hideTraditionExtras();
			}

		}else{	
			fillAnalysisChart();

		}
		chartLoaded=true;

	}
	

	/**
	 * AppConfig may already hold the fields converted by prepareChart when this runs; the form
	 * closes after the toast.
	 */
	private void onLoadFailure(){
		Toast.makeText(BzShowForm.this, "输入数据有误", Toast.LENGTH_LONG).show();
		hideLoading();
		finish();
	}
	
	/**
	 * saveScreenshot returns the saved location, or null on failure, and that choice picks the
	 * toast.
	 */
	private void captureScreenshot(){
		ScreenshotSaver ssv=new ScreenshotSaver(BzShowForm.this);
		String picPath=ssv.saveScreenshot();
		
		if(picPath!=null){
			Toast.makeText(BzShowForm.this, "已经截屏保存在到"+picPath+"文件夹下", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(BzShowForm.this, "截屏失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	//复制文本头部
	private void copyBaziText(){

		// Needs baziChart with at least two luck cycles, since index 1 is read directly. The text
		// is a stem row, a branch row ending in the gender mark, then the first cycle's start year
		// in brackets followed by the luck pillars, then the saved summary.
		String dateLine = AppConfig.birthYear + "年" + AppConfig.birthMonth + "月" + AppConfig.birthDay + "日" + AppConfig.birthHour + "时" + AppConfig.birthMinute + "分";
		String jiaoLian=AppConfig.lunarLeapMonth?"年闰":"年";
		String lunarLine = "农历" + AppConfig.lunarYear+jiaoLian + AppConfig.lunarMonthName + "月" + AppConfig.lunarDayName;
		// Gender values 1 and 3 map to 乾 here, while the chart headers test only for 1.
		String sex=(AppConfig.gender==1 || AppConfig.gender==3)?"乾":"坤";
		// The day stem comes from AppConfig.dayStem while the other stems come from their pillars.
		String ganLine=AppConfig.yearPillar.substring(0, 1)+"  "+AppConfig.monthPillar.substring(0, 1)+"  "+AppConfig.dayStem+"  "+AppConfig.hourPillar.substring(0, 1);
		ganLine=ganLine+"\n";
		// zhiLine starts with ganLine, so it already holds both rows, and texts is built from
		// zhiLine alone.
		String zhiLine=ganLine+AppConfig.yearPillar.substring(1,2)+"  "+AppConfig.monthPillar.substring(1, 2)+"  "+AppConfig.dayPillar.substring(1, 2)+"  "+AppConfig.hourPillar.substring(1, 2);
		zhiLine=zhiLine+"   "+sex;

		String starAges="";
		// Starts at 1, skipping cycle 0; each pillar is followed by three spaces.
		for(int i=1;i<baziChart.luckCycles.size();i++){
			starAges=starAges+baziChart.luckCycles.get(i).pillar;
			starAges=starAges+"   ";
		}

		String startStr=""+baziChart.luckCycles.get(1).startYear;
		String summary=baziSummary;
		String luckStartLine="("+startStr+")"+starAges;
		String texts=zhiLine+"\n\n";
		texts=texts+luckStartLine+"\n\n";
		texts=texts+summary;

		ClipboardManager cliper = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", texts);
		cliper.setPrimaryClip(clip);
		Toast.makeText(BzShowForm.this, "八字信息已拷贝至剪切板，可粘贴使用了" , Toast.LENGTH_SHORT).show();
	}


	/**
	 * Row 0 takes a screenshot, row 1 copies the chart text.
	 */
	private void showCaptureOrCopyDialog(){
		String[]items={"截取屏幕","复制文字"};
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if(which==0){
					captureScreenshot();
				}
				if(which==1){
					copyBaziText();
				}

			}

		});
		builder.show();
	}

	/**
	 * Resets NoteStore's per-chart state on every creation, then marks it as opened from the
	 * collection when AppConfig.collected is set. collectCase and shareCase read it back through
	 * isCollected and isShared.
	 */
	private void trackPageView(){
		NoteStore.reset();
		if(AppConfig.collected){
			NoteStore.openedFromCollection();
		}

	}

	/**
	 * Callers set a PaipanState stage before this: stage 2 for collecting, stage 4 for editing a
	 * note, and shareCase sets stage 1 before opening the same editor itself.
	 */
	private void openNoteEditor(){
		Intent intent=new Intent(this,EditableUserNote.class);
		startActivity(intent);
	}
	private void openLogin(){
		Intent intent=new Intent(this,ULogin.class);
		startActivity(intent);
	}
	private void openRegister(){
		Intent intent=new Intent(this,RegOp.class);
		startActivity(intent);
	}
	/**
	 * Shown by shareCase when no user is logged in. Login and register each open their own screen;
	 * cancel only closes the dialog.
	 */
	private void showLoginRequiredDialog(){
		new AlertDialog.Builder(this)
				.setMessage("你尚未登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						openLogin();
					}

				})
				.setNeutralButton("注册", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						openRegister();
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {


					}

				})

				.show();

	}
	private void collectCase(){
		//若命例已经收藏，弹窗提示已经收藏，否则打开编辑窗口.
		if(NoteStore.isCollected()){
			Toast.makeText(BzShowForm.this, "此命例已经收藏", Toast.LENGTH_SHORT).show();
		}else{
			// The stage is set before startActivity, so it is already in place when the editor
			// opens.
			PaipanState.setStage2();
			openNoteEditor();
		}
	}
	private void shareCase(){
		//若命例已经分享,弹窗提示已经共享.
		//没有登录，弹出登录/注册.
		if(NoteStore.isShared()){
			Toast.makeText(BzShowForm.this, "此命例已经分享", Toast.LENGTH_SHORT).show();
		}else{
			if(!AppConfig.isLoggedIn){
				showLoginRequiredDialog();
			}else{
				// Stage 1 routes the shared editor screen to sharing, after the shared and
				// logged-in checks have passed.
				PaipanState.setStage1();
				
				Intent intent=new Intent(this,EditableUserNote.class);
				startActivity(intent);

			}

		}

	}
	/**
	 * Dispatches bottom-menu taps by view id. The edit-note entry sets stage 4, the same as the
	 * note popup's edit entry.
	 */
	private OnClickListener shareMenuListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.pp_cut_copy_btn_ll:
					showCaptureOrCopyDialog();
					break;
				case R.id.pp_share_btn_ll:
					shareCase();
					break;
				case R.id.pp_collect_btn_ll:
					collectCase();
					break;
				case R.id.pp_show_note_btn_ll:
					openNoteMenu();

					break;
				case R.id.pp_edit_note_btn_ll:
					PaipanState.setStage4();
					openNoteEditor();
					Log.v("test", "edit note");
					break;
				default:
					break;
			}
		}
		
	};

	private OnClickListener noteMenuListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){

				case R.id.pp_bottom_note_edit_tv:
					PaipanState.setStage4();
					openNoteEditor();
					break;
				default:
					break;
			}
		}

	};	

	/**
	 * Reads UserCollectionListForm.collections at AppConfig.collectionIndex, so that list must
	 * already hold the entry whenever collected is set. For a syncStatus other than 1 the text
	 * fields are reloaded from the local database by id, which updates the list's entry in place;
	 * a null lookup keeps the old values.
	 */
	private void loadCollectedCase(){
		if(AppConfig.collected){
			this.collectedCase=UserCollectionListForm.collections.get(AppConfig.collectionIndex);
			if(collectedCase.syncStatus!=1){
				UserDatabase udb=new UserDatabase();
				FavoriteRecord _user=udb.loadUserById(collectedCase.id);

				if(_user!=null){
					collectedCase.userName=_user.userName;
					collectedCase.family=_user.family;
					collectedCase.educational=_user.educational;
					collectedCase.profession=_user.profession;
					collectedCase.marriage=_user.marriage;
					collectedCase.rich=_user.rich;
					collectedCase.luck=_user.luck;
					collectedCase.liuYear=_user.liuYear;
					collectedCase.other=_user.other;
				}
			}
		
		}
	}
	/**
	 * Keeps a single selection: every cycle's flag is cleared, then one is set. A null list or an
	 * out-of-range position returns before clearing, so the old highlight stays. The other select
	 * methods follow the same rule for their lists.
	 */
	private void selectDaYun(int pos){
		if(baziChart.luckCycles==null||pos>=baziChart.luckCycles.size() || pos<0){
			return;
		}
		int i;
		for(i=0;i<baziChart.luckCycles.size();i++){
			baziChart.luckCycles.get(i).selected=false;
		}
		baziChart.luckCycles.get(pos).selected=true;
	}
	/**
	 * Colors by the branch's element; a null element leaves the current color.
	 */
	private void applyYinWuxingColor(TextView textView,String zhi){
		String wuxingName=BaziCalculator.getBranchElement(zhi);
		if(wuxingName!=null){
			setWuxingTextColor(textView, wuxingName);
		}
	}
	private void fillFlowYear(String pillar){
		
		String flowYearGan=pillar.substring(0, 1);
		String flowYearZhi=pillar.substring(1, 2);

		flowYearGanTv.setText(flowYearGan);
		flowYearZhiTv.setText(flowYearZhi);
		applyWuxingColor(flowYearGanTv,flowYearGan);
		applyYinWuxingColor(flowYearZhiTv,flowYearZhi);
		flowYearGanTv.getPaint().setFakeBoldText(true);
		flowYearZhiTv.getPaint().setFakeBoldText(true);
		currentFlowYearNoteTv.setText(pillar);
	}
	
	/**
	 * Blanks the year-through-hour cells after a new luck cycle is picked; the luck cells and the
	 * note texts are left as they are.
	 */
	public void clearFlowTexts(){
		flowYearGanTv.setText("");
		flowYearZhiTv.setText("");
		flowMonthGanTv.setText("");
		flowMonthZhiTv.setText("");
		flowDayGanTv.setText("");
		flowDayZhiTv.setText("");
		flowTimeGanTv.setText("");
		flowTimeZhiTv.setText("");
	}
	/**
	 * Names other than the five listed elements leave the view's current color.
	 */
	private void setWuxingTextColor(TextView textView, String wuxingName){
		int color=Color.rgb(0, 0, 0);

		if(wuxingName.equals("木")){
			color=Color.rgb(34, 160, 54);
			textView.setTextColor(color);
		}else if(wuxingName.equals("火")){
			color=Color.rgb(230, 10, 10);
			textView.setTextColor(color);
		}else if(wuxingName.equals("土")){
			color=Color.rgb(199, 97, 20);
			textView.setTextColor(color);
		}else if(wuxingName.equals("金")){
			color=Color.rgb(0, 0, 205);
			textView.setTextColor(color);
		}else if(wuxingName.equals("水")){
			color=Color.rgb(10, 10, 10);
			textView.setTextColor(color);
		}
	}
	private void fillFlowMonth(String pillar){
		
		String flowMonthGan=pillar.substring(0, 1);
		String flowMonthZhi=pillar.substring(1, 2);

		flowMonthGanTv.setText(flowMonthGan);
		flowMonthZhiTv.setText(flowMonthZhi);
		applyWuxingColor(flowMonthGanTv,flowMonthGan);
		applyYinWuxingColor(flowMonthZhiTv,flowMonthZhi);
		flowMonthGanTv.getPaint().setFakeBoldText(true);
		flowMonthZhiTv.getPaint().setFakeBoldText(true);
		currentFlowMonthNoteTv.setText(pillar);
	}
	
	private void selectLuckYear(int pos){
		if(luckYears==null||pos>=luckYears.size() || pos<0){
			return;
		}
		int i;
		for(i=0;i<luckYears.size();i++){
			luckYears.get(i).selected=false;
		}
		// Marks the chosen year through its selected field; the flow-year adapter reads that field
		// for the highlight.
		luckYears.get(pos).selected=true;
	}
	
	/**
	 * Blanks from the month down after a new year is picked.
	 */
	public void clearFlowMonthTexts(){
		flowMonthGanTv.setText("");
		flowMonthZhiTv.setText("");
		flowDayGanTv.setText("");
		flowDayZhiTv.setText("");
		flowTimeGanTv.setText("");
		flowTimeZhiTv.setText("");
	}
	private void fillFlowDay(String pillar){
		
		String flowDayGan=pillar.substring(0, 1);
		String flowDayZhi=pillar.substring(1, 2);

		flowDayGanTv.setText(flowDayGan);
		flowDayZhiTv.setText(flowDayZhi);
		applyWuxingColor(flowDayGanTv,flowDayGan);
		applyYinWuxingColor(flowDayZhiTv,flowDayZhi);
		flowDayGanTv.getPaint().setFakeBoldText(true);
		flowDayZhiTv.getPaint().setFakeBoldText(true);
		currentFlowDayNoteTv.setText(pillar);
	}
	
	/**
	 * Highlights one entry of flowMonths, the month grid's list, through its isHighlighted flag.
	 */
	private void selectFlowYear(int pos){
		if(flowMonths==null||pos>=flowMonths.size() || pos<0){
			return;
		}
		int i;
		for(i=0;i<flowMonths.size();i++){
			flowMonths.get(i).isHighlighted=false;
		}
		flowMonths.get(pos).isHighlighted=true;
	}
	
	/**
	 * Blanks the day and hour cells after a new month is picked.
	 */
	public void clearFlowDayTexts(){

		flowDayGanTv.setText("");
		flowDayZhiTv.setText("");
		flowTimeGanTv.setText("");
		flowTimeZhiTv.setText("");
	}
	/**
	 * Unlike the other fill methods, this one writes no note text.
	 */
	private void fillFlowTime(String pillar){
		
		String flowTimeGan=pillar.substring(0, 1);
		String flowTimeZhi=pillar.substring(1, 2);

		flowTimeGanTv.setText(flowTimeGan);
		flowTimeZhiTv.setText(flowTimeZhi);
		applyWuxingColor(flowTimeGanTv,flowTimeGan);
		applyYinWuxingColor(flowTimeZhiTv,flowTimeZhi);
		flowTimeGanTv.getPaint().setFakeBoldText(true);
		flowTimeZhiTv.getPaint().setFakeBoldText(true);
	}
	/**
	 * Highlights one entry of flowDays, the day grid's list.
	 */
	private void selectFlowMonth(int pos){
		if(flowDays==null||pos>=flowDays.size() || pos<0){
			return;
		}
		int i;
		for(i=0;i<flowDays.size();i++){
			flowDays.get(i).selected=false;
		}
		flowDays.get(pos).selected=true;
	}
	
	/**
	 * Also used by fillAnalysisChart with the findTimeIndex result; a negative or out-of-range
	 * index just leaves no hour highlighted.
	 */
	private void selectFlowTime(int pos){
		if(flowTimes==null||pos>=flowTimes.size() || pos<0){
			return;
		}
		int i;
		for(i=0;i<flowTimes.size();i++){
			flowTimes.get(i).selected=false;
		}
		flowTimes.get(pos).selected=true;
	}

	/**
	 * Only valid in the analysis layout, since analysisLuckAdapter is created only by
	 * fillAnalysisChart.
	 */
	private void refreshDaYun(int pos){
		selectDaYun(pos);
		analysisLuckAdapter.notifyDataSetChanged();
	}
	
	private void refreshLuckYear(int pos){
		selectLuckYear(pos);

		flowYearAdapter.notifyDataSetChanged();
		flowYearAdapter.notifyDataSetInvalidated();
	}
	private void hideMingGongLayout(){
		mingGongLayout.setVisibility(View.GONE);
	}
	/**
	 * The position is 0-based into flowMonths.
	 */
	private void refreshFlowYear(int pos){
		selectFlowYear(pos);
		flowMonthAdapter.notifyDataSetChanged();
	}
	
	private void showMingGongLayout(){
		mingGongLayout.setVisibility(View.VISIBLE);
	}
	
	private void refreshFlowMonth(int pos){
		selectFlowMonth(pos);
		flowDayAdapter.notifyDataSetChanged();
	}
	private void hideZsLayout(){
		
		yearZsTv.setVisibility(View.GONE);
		monthZsTv.setVisibility(View.GONE);
		dayZsTv.setVisibility(View.GONE);
		timeZsTv.setVisibility(View.GONE);
	}
	private void refreshFlowTime(int pos){
		selectFlowTime(pos);
		flowTimeAdapter.notifyDataSetChanged();
	}
	private void showZsLayout(){
		yearZsTv.setVisibility(View.VISIBLE);
		monthZsTv.setVisibility(View.VISIBLE);
		dayZsTv.setVisibility(View.VISIBLE);
		timeZsTv.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides every deeper grid, swaps in the cycle's years only when a different cycle was tapped,
	 * redraws the year grid and blanks the deeper cells. Tapping the current cycle again keeps
	 * luckYears as it is.
	 */
	private void onLuckGridClick(int position){

		LuckCycle luck=baziChart.getLuckAt(position);
		if(luck==null){
			Log.v("test","OnLuckGvClick currentBzLuck == null");
			return;

		}

		hideAllFlowGrids();		
		if(currentLuck!=luck){
			this.luckYears.clear();
			this.luckYears.addAll(luck.years);
			currentLuck=luck;
		}else{
			Log.v("test","currentBzLuck==luck");
		}

		if(flowYearAdapter!=null){
			flowYearAdapter.notifyDataSetChanged();
		}
		fillFlowLuck(currentLuck.pillar);
		clearFlowTexts();
		refreshDaYun(position);
		

	}
	private void hideNayinLayout(){
		
		yearNayinTv.setVisibility(View.GONE);
		monthNayinTv.setVisibility(View.GONE);
		dayNayinTv.setVisibility(View.GONE);
		timeNayinTv.setVisibility(View.GONE);
	}
	/**
	 * The position indexes currentLuck.years directly; it lines up with the grid because luckYears
	 * is refilled from that same list whenever the cycle changes.
	 */
	private void onLuckYearClick(int position){
		if(currentLuck==null){
			return;
		}
		if(currentLuck.years.size()<1){				
			Log.v("test","currentBzLuck.flowYearJzList.size()<1");
			return;
		}

		YearInfo newYear=currentLuck.years.get(position);

		hideFlowMonthDayTime();
		showFlowYearGrid();
		if(newYear==null){
			Log.v("test","newYear == null");
			return;
		}
		// Keeps the previous year when loadMonths fails, as the month and day clicks do.
		if(currentFlowYear != newYear && newYear.loadMonths()){
			this.flowMonths.clear();
			this.flowMonths.addAll(newYear.months);
			currentFlowYear=newYear;
		}
		
		if(flowMonthAdapter!=null){
			flowMonthAdapter.notifyDataSetChanged();
		}
		fillFlowYear(currentFlowYear.yearName);
		clearFlowMonthTexts();
		refreshLuckYear(position);


	}
	private void showNayinLayout(){
		yearNayinTv.setVisibility(View.VISIBLE);
		monthNayinTv.setVisibility(View.VISIBLE);
		dayNayinTv.setVisibility(View.VISIBLE);
		timeNayinTv.setVisibility(View.VISIBLE);
	}
	/**
	 * Handles a tap in the month grid: it shows the day level, hides the hour level, and indexes
	 * currentFlowYear.months by the grid position.
	 */
	private void onFlowYearClick(int position){
		if(currentFlowYear==null){
			return;
		}
		
		if(currentFlowYear.months.size()<1){				
			Log.v("test","currentBzFlowYear.monthList.size() <1");
			return;
		}

		showFlowMonthGrid();				
		hideFlowTimeGrid();
		MonthEntry newMonth=currentFlowYear.months.get(position);


		if(newMonth==null){
			Log.v("test","newMonth == null");
			return;
		}
		
		// Keeps the previous month when loadDays fails, so the day grid and the note still show
		// the old month.
		if(currentFlowMonth != newMonth && newMonth.loadDays(currentFlowYear)){
			flowDays.clear();
			flowDays.addAll(newMonth.days);
			currentFlowMonth=newMonth;

		}
		if(flowDayAdapter != null){
			flowDayAdapter.notifyDataSetChanged();
		}

		fillFlowMonth(currentFlowMonth.pillar);
		clearFlowDayTexts();
		refreshFlowYear(position);
	}
	
	/**
	 * Mode 2 view: hides the nayin, life-stage, minggong and shensa rows and the birth-term line,
	 * and swaps the luck note row for its separator. exitSimpleMode undoes all of it.
	 */
	private void hideTraditionExtras(){
		hideNayinLayout();
		hideZsLayout();
		
		hideMingGongLayout();
		
		shensaLayout.setVisibility(View.GONE);
		jieQiBirthTv.setVisibility(View.GONE);
		luckNoteSepLayout.setVisibility(View.VISIBLE);
		luckNoteLayout.setVisibility(View.GONE);
	}
	/**
	 * Handles a tap in the day grid. Unlike the year and month handlers, the next level is shown
	 * only after the null checks have passed.
	 */
	private void onFlowMonthClick(int position){
		if(currentFlowMonth==null){
			return;
		}
		
		if(currentFlowMonth.days.size()<1){
			Log.v("test","currentBzFlowMonth.dayList.size() <1");
			return;
		}

		ChartData newDay=currentFlowMonth.days.get(position);

		if(newDay==null){	
			Log.v("test","newDay == null");
			return;
		}
		
		showFlowTimeGrid();

		// Keeps the previous day when parseItems fails, so the time grid and the day note still
		// show the old day.
		if(currentFlowDay != newDay && newDay.parseItems()){
			flowTimes.clear();
			flowTimes.addAll(newDay.items);
			currentFlowDay=newDay;
		}
		
		if(flowTimeAdapter != null){
			flowTimeAdapter.notifyDataSetChanged();
		}
		fillFlowDay(currentFlowDay.text);
		clearFlowTimeTexts();
		refreshFlowMonth(position);

	}
	
	/**
	 * Mode 1 view: the full title bar, lunar line, shensa and minggong rows give way to the
	 * compact title, while the term line and luck note stay visible.
	 */
	private void enterSimpleMode(){

		titleLayout.setVisibility(View.GONE);
		lunarBirthTv.setVisibility(View.GONE);
		shensaLayout.setVisibility(View.GONE);
		
		simpleTitleLayout.setVisibility(View.VISIBLE);
		luckNoteLayout.setVisibility(View.VISIBLE);
		jieQiBirthTv.setVisibility(View.VISIBLE);
		luckNoteSepLayout.setVisibility(View.GONE);
		hideMingGongLayout();

		simpleModeActive=true;
	}
	/**
	 * No reload is needed at the hour level; the label of the tapped item fills the hour cells.
	 */
	private void onFlowTimeClick(int position){
		if(this.currentFlowDay==null){
			Log.v("test","currentBzFlowDay == null");
			return;
		}
		if(this.currentFlowDay.items.size()<1){
			Log.v("test","currentBzFlowDay.timeList.size()<1");
			return;
		}
		
		fillFlowTime(this.currentFlowDay.items.get(position).label);
		refreshFlowTime(position);

	}
	
	/**
	 * Restores everything that enterSimpleMode and hideTraditionExtras hide, so any mode change
	 * starts from the full traditional layout.
	 */
	private void exitSimpleMode(){
		titleLayout.setVisibility(View.VISIBLE);
		lunarBirthTv.setVisibility(View.VISIBLE);
		simpleTitleLayout.setVisibility(View.GONE);
		showZsLayout();
		showNayinLayout();
		shensaLayout.setVisibility(View.VISIBLE);
		luckNoteLayout.setVisibility(View.VISIBLE);
		jieQiBirthTv.setVisibility(View.VISIBLE);
		luckNoteSepLayout.setVisibility(View.GONE);
		showMingGongLayout();

		simpleModeActive=false;
	}
	
	/**
	 * Tapping the capture icon opens the share menu; the compact title starts hidden and is shown
	 * by enterSimpleMode.
	 */
	private void initHeaderViews(){
		titleCutImgTv=(TextView)findViewById(R.id.bz_show_form_title_cutimg_tv);
		titleLayout=(RelativeLayout)findViewById(R.id.bz_show_form_title_rl);
		simpleTitleLayout=(RelativeLayout)findViewById(R.id.bz_show_form_simple_title_rl);
		shensaLayout=(LinearLayout)findViewById(R.id.bz_show_form_bz_shensa_ll);
		titleCutImgTv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				openShareMenu();
			}
			
		});
		simpleTitleLayout.setVisibility(View.GONE);
	}
	private void onShowNoteClick(){
		openNoteMenu();
	}
	/**
	 * Back closes the form; the collection icon opens the same share menu as the capture icon.
	 */
	private void initTitleBarViews(){
		collectionIv=(ImageView)findViewById(R.id.bz_show_form_title_collection_iv);

		ImageView backIv=(ImageView)findViewById(R.id.bz_show_form_title_back_iv);
		backIv.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				closeForm();
			}
		});
		
		collectionIv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				openShareMenu();
			}			
		});
		
	}
	
	private void initLoadingViews(){
		loadingLayout=(RelativeLayout)findViewById(R.id.bz_show_form_load_buffing_rl);
		loadingImg=(ImageView)findViewById(R.id.load_buffing_img);
		loadingLayout.setVisibility(View.GONE);
	}
	/**
	 * The show-note link stays only for a chart opened from the collection, because the note popup
	 * shows collectedCase.
	 */
	private void initMzNameViews(){
		mzNameTv=(TextView)findViewById(R.id.bz_show_form_mzname_tv);
		LinearLayout mzll=(LinearLayout)findViewById(R.id.bz_show_form_mzname_ll);
		showNoteTv=(TextView)findViewById(R.id.bz_show_form_mz_shownote_tv);
		mzNameTv.setText(AppConfig.mzName);
		
		showNoteTv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				onShowNoteClick();
				
			}
			
		});
		
		if(!AppConfig.collected){
			showNoteTv.setVisibility(View.GONE);
		}
	}
	
	private void initZsViews(){
		yearZsTv=(TextView)findViewById(R.id.bz_show_form_bz_year_zs_tv);
		monthZsTv=(TextView)findViewById(R.id.bz_show_form_bz_month_zs_tv);
		dayZsTv=(TextView)findViewById(R.id.bz_show_form_bz_day_zs_tv);
		timeZsTv=(TextView)findViewById(R.id.bz_show_form_bz_time_zs_tv);
		
		yearZsTv.setText("");
		monthZsTv.setText("");
		dayZsTv.setText("");
		timeZsTv.setText("");
	}
	private void initNayinViews(){
		yearNayinTv=(TextView)findViewById(R.id.bz_show_form_bz_year_nayin_tv);
		monthNayinTv=(TextView)findViewById(R.id.bz_show_form_bz_month_nayin_tv);
		dayNayinTv=(TextView)findViewById(R.id.bz_show_form_bz_day_nayin_tv);
		timeNayinTv=(TextView)findViewById(R.id.bz_show_form_bz_time_nayin_tv);
		
		yearNayinTv.setText("");
		monthNayinTv.setText("");
		dayNayinTv.setText("");
		timeNayinTv.setText("");
	}
	private void initShishenViews(){
		yearGanShishenTv=(TextView)findViewById(R.id.bz_show_form_bz_yeargan_shishen_tv);
		monthGanShishenTv=(TextView)findViewById(R.id.bz_show_form_bz_monthgan_shishen_tv);
		dayGanShishenTv=(TextView)findViewById(R.id.bz_show_form_bz_daygan_shishen_tv);
		timeGanShishenTv=(TextView)findViewById(R.id.bz_show_form_bz_timegan_shishen_tv);
		
		yearGanShishenTv.setText("");
		monthGanShishenTv.setText("");
		dayGanShishenTv.setText("");
		timeGanShishenTv.setText("");
	}
	
	private void initGanZhiViews(){
		yearGanTv=(TextView)findViewById(R.id.bz_show_form_bz_yeargan_tv);
		yearZhiTv=(TextView)findViewById(R.id.bz_show_form_bz_yearzhi_tv);
		monthGanTv=(TextView)findViewById(R.id.bz_show_form_bz_monthgan_tv);
		monthZhiTv=(TextView)findViewById(R.id.bz_show_form_bz_monthzhi_tv);
		dayGanTv=(TextView)findViewById(R.id.bz_show_form_bz_daygan_tv);
		dayZhiTv=(TextView)findViewById(R.id.bz_show_form_bz_dayzhi_tv);
		timeGanTv=(TextView)findViewById(R.id.bz_show_form_bz_timegan_tv);
		timeZhiTv=(TextView)findViewById(R.id.bz_show_form_bz_timezhi_tv);

		yearGanTv.setText("");
		yearZhiTv.setText("");
		monthGanTv.setText("");
		monthZhiTv.setText("");
		dayGanTv.setText("");
		dayZhiTv.setText("");
		timeGanTv.setText("");
		timeZhiTv.setText("");

	}
	/**
	 * Returns null when no year in the cycle matches. The position it writes into the match's
	 * month field is what fillAnalysisChart passes on to highlight.
	 */
	YearInfo findLuckYear(LuckCycle luck,int flowYearOrdinal){
		//按年份序号查找流年，并记下其在列表中的位置
		for(int i=0;i<luck.years.size();i++){
			if(luck.years.get(i).year==flowYearOrdinal){
				luck.years.get(i).month=i;
				return luck.years.get(i);
			}
		}
		return null;
	}
	
	MonthEntry findFlowMonth(YearInfo year,int flowMonthOrdinal){
		// The month ordinal is 1-based while months is 0-based, so ordinal 1 maps to index 0; an
		// ordinal of 0 or above the list size throws IndexOutOfBoundsException.
		return year.months.get(flowMonthOrdinal-1);
	}
	
	/**
	 * Matches on the chart's own day fields, dayMonthIndex and dayDayIndex. It returns null when
	 * the month has no day list or no day matches.
	 */
	ChartData findFlowDay(MonthEntry month){
		int monthOrdinal=baziChart.dayMonthIndex;
		int dayOrdinal=baziChart.dayDayIndex;
		if(month.days !=null){
			int i=0;
			for(i=0;i<month.days.size();i++){
				if(month.days.get(i).month==monthOrdinal && month.days.get(i).day==dayOrdinal){
					return month.days.get(i);
				}
			}
		}else{
			Log.v("test","month.dayList==null");
			return null;
		}
		return null;
	}
	/**
	 * Sums one measured item per row of 11, so 30 days measure items 0, 11 and 22, which gives
	 * three rows. The layout params must be margin params, or the cast below throws
	 * ClassCastException.
	 */
	public void fitGridHeight(GridView gridView) 
    { 
        ListAdapter listAdapter = gridView.getAdapter(); 
       
        if (listAdapter == null) { 
            return; 
        } 
        
        int count=listAdapter.getCount();

        int totalHeight = 0;
        
        int i=0;
        for (i=0;i<count;i+=11) { 
            View listItem = listAdapter.getView(i, null, gridView); 
            // 计算子项View 的宽高 
            listItem.measure(0, 0);
            // 统计所有子项的总高度 
            totalHeight += listItem.getMeasuredHeight(); 
        } 


        ViewGroup.LayoutParams params = gridView.getLayoutParams(); 
        params.height = totalHeight;
        //调整margin
        ((ViewGroup.MarginLayoutParams) params).setMargins(1, 1, 1, 1);
 
        gridView.setLayoutParams(params); 
    } 
	
	/**
	 * Runs on the loading thread and writes AppConfig's solar and lunar fields, which the fill
	 * methods read later on the main thread. It returns false for a lunar date that cannot be
	 * converted, a null true-solar lookup or a failed chart init.
	 */
	boolean prepareChart(){
		DateOffsetTable dot=new DateOffsetTable();

		if(!AppConfig.inputIsSolar){
			// The converted ChartData carries the lunar year text in its hour field, the month
			// name in name and the day name in note.
			ChartData date=JieQiTable.lunarToSolar(AppConfig.lunarYear, AppConfig.lunarMonth, AppConfig.lunarDay,AppConfig.lunarLeapMonth);
			if(date!=null){
				AppConfig.birthYear=date.year;
				AppConfig.birthMonth=date.month;
				AppConfig.birthDay=date.day;
				AppConfig.lunarYearText=date.hour+"";
				AppConfig.lunarMonthName=date.name;
				AppConfig.lunarDayName=date.note;
			}else{
				return false;
			}
		}else{
			// For solar input the lunar year, month and day come back in hour, minute and second,
			// and the leap flag in leap.
			ChartData date=JieQiTable.solarToLunar(AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay);	
			AppConfig.lunarYear=date.hour;
			AppConfig.lunarMonth=date.minute;
			AppConfig.lunarDay=date.second;
			AppConfig.lunarYearText=date.hour+"";
			AppConfig.lunarMonthName=date.name;
			AppConfig.lunarDayName=date.note;
			AppConfig.lunarLeapMonth=date.leap;
		}

		// The correction fields start as the entered time; the steps below may shift them.
		trueSolarYear=AppConfig.birthYear;
		trueSolarMonth=AppConfig.birthMonth;
		trueSolarDay=AppConfig.birthDay;
		trueSolarHour=AppConfig.birthHour;
		trueSolarMinute=AppConfig.birthMinute;

		// Daylight-saving correction runs before the true-solar conversion, so the true-solar time
		// is worked out from the corrected clock time. Only the chart's time is corrected: AppConfig
		// keeps the entered time, which is what is saved, shared and opened again.
		if(AppConfig.daylightSaving){
			DateInfo d1=new DateInfo(trueSolarYear,trueSolarMonth,trueSolarDay,trueSolarHour,trueSolarMinute);
			if(DaylightUtil.isDaylightTime(d1)){
				DateInfo tDate=DaylightUtil.toStandardTime(d1);
				if(tDate!=null){
					trueSolarYear=tDate.year;
					trueSolarMonth=tDate.month;
					trueSolarDay=tDate.day;
					trueSolarHour=tDate.hour;
					trueSolarMinute=tDate.minute;
				}else{
					Log.v("test","tDate!=null");
				}
			}
		}

		if(AppConfig.useTrueSolarTime){
			// The time is passed as year-month-day hour:minute:01 without zero padding, together
			// with the chosen city.
			Calendar c=dot.getTrueSolarTime(trueSolarYear+"-"+trueSolarMonth+"-"+trueSolarDay+" "+trueSolarHour+":"+trueSolarMinute+":01", AppConfig.trueSolarCity);

			if(c==null){
				return false;
			}
			// Rounds to the nearest minute: more than 30 seconds adds one, carried on the Calendar.
			if(c.get(Calendar.SECOND)>30){
				c.add(Calendar.MINUTE,1);
			}

			trueSolarYear=c.get(Calendar.YEAR);
			// Calendar months are 0-based, hence the +1.
			trueSolarMonth=c.get(Calendar.MONTH)+1;
			trueSolarDay=c.get(Calendar.DAY_OF_MONTH);
			trueSolarHour=c.get(Calendar.HOUR_OF_DAY);
			trueSolarMinute=c.get(Calendar.MINUTE);
		}

		// The chart is always built from the trueSolar fields, which equal the birth fields when
		// neither correction applies.
		baziChart=new BaziChart(trueSolarYear,trueSolarMonth,trueSolarDay,trueSolarHour,trueSolarMinute,AppConfig.gender);
		baziChart.setLateZiShi(AppConfig.lateZiShi);
		return baziChart.init();
		
	}

	public void clearFlowTimeTexts(){
		flowTimeGanTv.setText("");
		flowTimeZhiTv.setText("");
	}
	/**
	 * Also stores the cycle in currentLuck, so callers get it both as the return value and in the
	 * field.
	 */
	LuckCycle findCurrentLuck(){
		currentLuck=baziChart.getCurrentLuckCycle();

		return currentLuck;
	}
	
	/**
	 * A new BottomMenu is built on each tap, set up by the collected flag and record type.
	 */
	public void openShareMenu(){
		shareMenuDialog=new BottomMenu(BzShowForm.this,shareMenuListener,AppConfig.collected,AppConfig.recordType);
		shareMenuDialog.show();
	}
	
	/**
	 * collectedCase is null unless the chart was opened from the collection.
	 */
	public void openNoteMenu(){
		noteMenuDialog=new NotePopup(BzShowForm.this,noteMenuListener,collectedCase);
		noteMenuDialog.show();
	}
	/**
	 * Reads the collected case before any view is built. Modes 0 to 2 inflate the traditional
	 * layout and mode 3 the analysis one; both bind their views, show the spinner and start
	 * loading, and the filling waits for the handler message. The else branches show a cached
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chartLoaded=false;
		loadCollectedCase();
		if(AppConfig.viewMode==0||AppConfig.viewMode==1||AppConfig.viewMode==2){

			if(traditionView==null){

				traditionView=getLayoutInflater().inflate(R.layout.activity_bz_show_form, null);
				setContentView(traditionView);
				initTraditionViews();
				showLoading();
				startLoading();
			}else{
				setContentView(traditionView);
			}
		}

		if(AppConfig.viewMode==3){

			if(analysisView==null){

				analysisView=getLayoutInflater().inflate(R.layout.activity_bz_show_analysis_form, null);
				setContentView(analysisView);
				initAnalysisViews();
				showLoading();
				startLoading();
			}else{
				setContentView(analysisView);
			
			}
		}

		trackPageView();
	}
	
	/**
	 * Refreshes the chart name when the flag AppConfig.collectionChanged is 1, as can happen after
	 * returning from the editor; mzNameTv is bound by initMzNameViews or switchViewMode.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		if(AppConfig.collectionChanged==1){
			mzNameTv.setText(AppConfig.mzName);

		}
	}
/*
 * 通过弱引用持有Activity，处理后台排盘线程发来的完成或失败消息，
 * 并通过onLoadSuccess和onLoadFailure切换显示内容、隐藏loading界面。
 * */
	static class ChartHandler extends Handler {
		WeakReference<BzShowForm> formRef;
        ChartHandler(BzShowForm form){
        	formRef=new WeakReference<BzShowForm>(form);
        }
       
        @Override
        public void handleMessage(Message msg) {
        	BzShowForm form=formRef.get();
        	if(form==null){
        		Log.v("mds","Activity WeakReference fail");
        		return;
        	}
        	
        	// These are the two codes loadChartAndNotify sends for success and failure; any other
        	// code does nothing here.
        	switch(msg.what){
        	case 1000111:
        		form.onLoadSuccess();
        		break;
         	case 1000222:
        		form.onLoadFailure();
        		break;
        	}
          
          super.handleMessage(msg);
        }
    }
}
