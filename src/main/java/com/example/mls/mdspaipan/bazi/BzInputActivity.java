/*
 * Lets the user pick a Bazi chart by hand: four stems and four branches, each chosen from its own
 * spinner, one stem and one branch per year, month, day and hour pillar. Each spinner's listener
 * turns the selected position into a character and stores it in one of eight fields that the class
 * shares. When the run button is pressed, those fields are joined into four pillar strings and
 * written to static AppConfig fields, and ShowWuXingActivity is started. onCreate must build the
 * adapters before it binds the spinners.
 */
package com.example.mls.mdspaipan.bazi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.AppConfig;

public class BzInputActivity extends Activity {
	
	/**
	 * These defaults equal the first entry of each adapter, so a pillar shows 甲子 until its
	 * spinners report another selection.
	 */
	String yearGan = "甲";
	String monthGan = "甲";
	String dayGan = "甲";
	String timeGan = "甲";
	String yearZhi = "子";
	String monthZhi = "子";
	String dayZhi = "子";
	String timeZhi = "子";
	
	/**
	 * Listeners map a spinner position to a character by indexing these arrays. Their order must
	 * match the order of the adds in initAdapters, or the stored character will differ from the
	 * one on screen.
	 */
	String[] GAN_NAMES = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	String[] ZHI_NAMES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌",
			"亥" };
	
	/**
	 * These stay null until initAdapters runs. The bind methods read them, so onCreate calls
	 * initAdapters first.
	 */
	ArrayAdapter<String> ganAdapter = null;
	ArrayAdapter<String> zhiAdapter = null;

	/**
	 * All four stem spinners share the one ganAdapter, and all four branch spinners share the one
	 * zhiAdapter. Changing an adapter's items therefore changes every spinner of that kind.
	 */
	private void initAdapters() {
		ganAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		zhiAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		ganAdapter.add("甲");
		ganAdapter.add("乙");
		ganAdapter.add("丙");
		ganAdapter.add("丁");
		ganAdapter.add("戊");
		ganAdapter.add("己");
		ganAdapter.add("庚");
		ganAdapter.add("辛");
		ganAdapter.add("壬");
		ganAdapter.add("癸");
		zhiAdapter.add("子");
		zhiAdapter.add("丑");
		zhiAdapter.add("寅");
		zhiAdapter.add("卯");
		zhiAdapter.add("辰");
		zhiAdapter.add("巳");
		zhiAdapter.add("午");
		zhiAdapter.add("未");
		zhiAdapter.add("申");
		zhiAdapter.add("酉");
		zhiAdapter.add("戌");
		zhiAdapter.add("亥");

		ganAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		zhiAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * which picks the pillar: 0 is year, 1 is month, 2 is day and 3 is hour. Any other value
	 * changes nothing. index must lie in 0..9, for example index 2 with which 1 sets monthGan to
	 * 丙.
	 */
	private void setGanAt(int index, int which) {
		if (which == 0)
			yearGan = GAN_NAMES[index];
		if (which == 1)
			monthGan = GAN_NAMES[index];
		if (which == 2)
			dayGan = GAN_NAMES[index];
		if (which == 3)
			timeGan = GAN_NAMES[index];
	}

	/**
	 * Each listener passes its spinner's fixed pillar code to setGanAt. The onNothingSelected
	 * handlers are empty, so the last stored stem is kept.
	 */
	private void bindGanSpinners() {

		Spinner yearGanSpn = (Spinner) findViewById(R.id.sz_input_yearzhu_yeargan_spn);
		yearGanSpn.setAdapter(ganAdapter);
		yearGanSpn
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						setGanAt(position, 0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		Spinner monthGanSpn = (Spinner) findViewById(R.id.sz_input_monthzhu_monthgan_spn);
		monthGanSpn.setAdapter(ganAdapter);
		monthGanSpn
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						setGanAt(position, 1);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		Spinner dayGanSpn = (Spinner) findViewById(R.id.sz_input_dayzhu_daygan_spn);
		dayGanSpn.setAdapter(ganAdapter);
		dayGanSpn
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						setGanAt(position, 2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		Spinner timeGanSpn = (Spinner) findViewById(R.id.sz_input_timezhu_timegan_spn);
		timeGanSpn.setAdapter(ganAdapter);
		timeGanSpn
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						setGanAt(position, 3);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	/**
	 * This follows the same pillar codes as setGanAt but uses the twelve branches, so index must
	 * lie in 0..11. For example, index 11 with which 3 sets timeZhi to 亥.
	 */
	private void setZhiAt(int index, int which) {
		if (which == 0)
			yearZhi = ZHI_NAMES[index];
		if (which == 1)
			monthZhi = ZHI_NAMES[index];
		if (which == 2)
			dayZhi = ZHI_NAMES[index];
		if (which == 3)
			timeZhi = ZHI_NAMES[index];
	}

	/**
	 * Each listener passes its spinner's fixed pillar code to setZhiAt. An empty onNothingSelected
	 * keeps the previous branch.
	 */
	private void bindZhiSpinners() {

		Spinner yearZhiSpn = (Spinner) findViewById(R.id.sz_input_yearzhu_yearzhi_spn);
		yearZhiSpn.setAdapter(zhiAdapter);
		yearZhiSpn
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						setZhiAt(position, 0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		Spinner monthZhiSpn = (Spinner) findViewById(R.id.sz_input_monthzhu_monthzhi_spn);
		monthZhiSpn.setAdapter(zhiAdapter);
		monthZhiSpn
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						setZhiAt(position, 1);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		Spinner dayZhiSpn = (Spinner) findViewById(R.id.sz_input_dayzhu_dayzhi_spn);
		dayZhiSpn.setAdapter(zhiAdapter);
		dayZhiSpn
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						setZhiAt(position, 2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		Spinner timeZhiSpn = (Spinner) findViewById(R.id.sz_input_timezhu_timezhi_spn);
		timeZhiSpn.setAdapter(zhiAdapter);
		timeZhiSpn
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						setZhiAt(position, 3);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	// Stores the four chosen pillars (stem + branch) and opens the wu xing view.
	private void saveAndShowWuXing() {
		// Each pillar is the stem followed by the branch, for example 丙 and 寅 give 丙寅. The values
		// travel through static AppConfig fields, and the Intent below carries no extras.
		AppConfig.yearPillar = yearGan + yearZhi;
		AppConfig.monthPillar = monthGan + monthZhi;
		AppConfig.dayPillar = dayGan + dayZhi;
		AppConfig.hourPillar = timeGan + timeZhi;
		// All four fields are written before startActivity, so they are already set when the new
		// activity starts.
		Intent it2 = new Intent(this, ShowWuXingActivity.class);
		startActivity(it2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls in the bind methods and below,
		// because those calls look up views inside it.
		setContentView(R.layout.bz_input_ly);
		initAdapters();
		bindGanSpinners();
		bindZhiSpinners();
		ImageView back = (ImageView) findViewById(R.id.about_title_back_iv);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes this screen without writing anything to AppConfig.
				BzInputActivity.this.finish();
			}
		});
		// Pressing run saves whatever the eight fields currently hold, which is the defaults for
		// any spinner whose listener has not yet fired.
		Button run = (Button) findViewById(R.id.sz_input_run_btn);
		run.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				saveAndShowWuXing();
			}
		});
	}
}
