/*
 * Supplies rows for the luck-cycle list. Row 0 is a red header of labels, and each later row shows
 * chart.luckCycles.get(position) together with values computed by BaziCalculator from
 * AppConfig.dayStem. AppConfig.viewMode 2 selects a compact layout with one year cell; any other
 * mode uses the full layout with up to ten year cells. Rows are coloured red for the current cycle
 * and for the cell matching the chart's current year. Every row is inflated fresh, so colours set
 * on one row never carry over to another.
 */
package com.example.mls.mdspaipan.bazi;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.AppConfig;

public class LuckListAdapter extends BaseAdapter {
	Activity activity = null;
	BaziChart chart = null;
	
	public LuckListAdapter(Activity activity, BaziChart chart) {
		this.activity = activity;
		this.chart = chart;
	}
	
	/**
	 * convertView is not reused; a new luck_gd_item view is inflated on every call.
	 */
	public View buildLuckView(int index, View convertView, ViewGroup parent) {
		View view = activity.getLayoutInflater().inflate(R.layout.luck_gd_item, null);
		TextView tv_zs = (TextView) view.findViewById(R.id.luck_gd_list_luck_zs_tv);
		TextView tv_nayin = (TextView) view.findViewById(R.id.luck_gd_list_luck_nayin_tv);
		TextView tv_sshen = (TextView) view.findViewById(R.id.luck_gd_list_luck_sshen_tv);
		TextView tv_name = (TextView) view.findViewById(R.id.luck_gd_list_luck_name_tv); 
		TextView tv_startyear = (TextView) view.findViewById(R.id.luck_gd_list_item_startyear_tv);
		TextView tv_startage = (TextView) view.findViewById(R.id.luck_gd_list_item_startage_tv);
		TextView tv_fyear1 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear1);
		TextView tv_fyear2 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear2);
		TextView tv_fyear3 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear3);
		TextView tv_fyear4 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear4);
		TextView tv_fyear5 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear5);
		TextView tv_fyear6 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear6);
		TextView tv_fyear7 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear7);
		TextView tv_fyear8 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear8);
		TextView tv_fyear9 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear9);
		TextView tv_fyear10 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear10); 
		// Position 0 is treated as a column header rather than data, so data rows read luckCycles
		// starting at index 1.
		if(index == 0) {
			tv_zs.setText("长生:");
			tv_zs.setTextSize(13);
			tv_zs.setTextColor(Color.rgb(240, 10, 10));
			tv_nayin.setTextSize(13);
			tv_nayin.setText("纳音:");
			tv_nayin.setTextColor(Color.rgb(240, 10, 10));
			tv_sshen.setTextSize(14);
			tv_sshen.setText("十神:");
			tv_sshen.setTextColor(Color.rgb(240, 10, 10));
			tv_name.setTextSize(14);
			tv_name.setText("大运:");
			tv_name.setTextColor(Color.rgb(240, 10, 10));
			tv_startage.setTextSize(13);
			tv_startage.setText("虚岁:");
			tv_startage.setTextColor(Color.rgb(240, 10, 10));
			tv_startyear.setTextSize(13);
			tv_startyear.setText("起始:");
			tv_startyear.setTextColor(Color.rgb(240, 10, 10));
			tv_fyear1.setTextSize(13);
			tv_fyear1.setText("流年:");
			tv_fyear1.setTextColor(Color.rgb(240, 10, 10));
		}
		else {//index>0
			// pillar must be at least two characters: the first character is passed to getTenGod,
			// and the second to getLifeStage.
			LuckCycle luck = chart.luckCycles.get(index);
			String pr = luck.pillar;
			String zs = BaziCalculator.getLifeStage(AppConfig.dayStem, pr.substring(1,2));
			String nayin = BaziCalculator.getNaYin(pr);
			String sshen = BaziCalculator.getTenGod(AppConfig.dayStem, pr.substring(0, 1));
			tv_zs.setText(zs);
			tv_nayin.setText(nayin);
			tv_sshen.setText(sshen);
			tv_name.setText(luck.pillar);
			tv_name.getPaint().setFakeBoldText(true);
			
			int luckIndex = chart.getCurrentLuckIndex();
			boolean isCurrLuck = false;
			// The row is marked current only when a current cycle exists and its index equals this
			// row's position; a negative index never matches.
			if(chart.getCurrentLuckCycle() != null && luckIndex>=0 && luckIndex==index) {
				isCurrLuck = true;
			}
			int currYear = chart.getCurrentYearNumber();
			// Computed as durationYears minus AppConfig.birthYear plus 1. For example, values 2000
			// and 1990 give 11.
			int curAge = luck.durationYears - AppConfig.birthYear + 1;
			tv_startage.setText(""+curAge);
			tv_startyear.setText(""+luck.startYear);
			// Each year cell is filled only if the cycle has that many years. Cells past
			// luck.years.size() keep the text and colour from the layout. A null yearName leaves
			// the cell's layout text in place but can still turn it red.
			if(luck.years.size()>0) {
				String text = luck.years.get(0).yearName;
				if(text != null) {
					tv_fyear1.setText(text);
				}
				if(luck.years.get(0).year == currYear) {
					tv_fyear1.setTextColor(Color.rgb(240, 10, 10));
				}
			}
			if(luck.years.size() > 1) {
				String text2 = luck.years.get(1).yearName;
				if(text2 != null) {
					tv_fyear2.setText(text2);
				}
				if(luck.years.get(1).year == currYear)
					tv_fyear2.setTextColor(Color.rgb(240, 10, 10));
			}
			if(luck.years.size() > 2) {
				String text3 = luck.years.get(2).yearName;
				if(text3 != null) {
					tv_fyear3.setText(text3);
				}
				if(luck.years.get(2).year == currYear)
					tv_fyear3.setTextColor(Color.rgb(240, 10, 10));
			}
			if(luck.years.size() > 3) {
				String text4 = luck.years.get(3).yearName;
				if(text4 != null) {
					tv_fyear4.setText(text4);
				}
				if(luck.years.get(3).year == currYear)
					tv_fyear4.setTextColor(Color.rgb(240, 10, 10));
			}
			if(luck.years.size() > 4) {
				String text5 = luck.years.get(4).yearName;
				if(text5 != null) {
					tv_fyear5.setText(text5);
				}
				if(luck.years.get(4).year == currYear)
					tv_fyear5.setTextColor(Color.rgb(240, 10, 10));
			}
			if(luck.years.size() > 5) {
				String text6 = luck.years.get(5).yearName;
				if(text6 != null) {
					tv_fyear6.setText(text6);
				}
				if(luck.years.get(5).year == currYear)
					tv_fyear6.setTextColor(Color.rgb(240, 10, 10));
			}
			if(luck.years.size() > 6) {
				String text7 = luck.years.get(6).yearName;
				if(text7 != null) {
					tv_fyear7.setText(text7);
				}
				if(luck.years.get(6).year == currYear)
					tv_fyear7.setTextColor(Color.rgb(240, 10, 10));
			}
			if(luck.years.size() > 7) {
				String text8 = luck.years.get(7).yearName;
				if(text8 != null) {
					tv_fyear8.setText(text8);
				}
				if(luck.years.get(7).year == currYear)
					tv_fyear8.setTextColor(Color.rgb(240, 10, 10));
			}
			if(luck.years.size() > 8) {
				String text9 = luck.years.get(8).yearName;
				if(text9 != null) {
					tv_fyear9.setText(text9);
				}
				if(luck.years.get(8).year == currYear)
					tv_fyear9.setTextColor(Color.rgb(240, 10, 10));
			}
			if(luck.years.size() > 9) {
				String text10 = luck.years.get(9).yearName;
				if(text10 != null) {
					tv_fyear10.setText(text10);
				}
				if(luck.years.get(9).year == currYear)
					tv_fyear10.setTextColor(Color.rgb(240, 10, 10));
			}
			
			// For the current cycle this runs after the per-year checks and turns the name and all
			// ten year cells red, whatever they matched.
			if(isCurrLuck) {
				tv_name.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear1.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear2.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear3.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear4.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear5.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear6.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear7.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear8.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear9.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear10.setTextColor(Color.rgb(240, 10, 10));
			}
		}
		return view;
	} 
	
	/**
	 * Compact row: it shows only the ten-god, the pillar, the age, startAge and the first year.
	 */
	public View buildSimpleView(int index, View convertView, ViewGroup parent) {
		View view = activity.getLayoutInflater().inflate(R.layout.luck_gd_item_simple, null);
		TextView tv_sshen = (TextView) view.findViewById(R.id.luck_gd_list_luck_sshen_tv);
		TextView tv_name = (TextView) view.findViewById(R.id.luck_gd_list_luck_name_tv); 
		TextView tv_startyear = (TextView) view.findViewById(R.id.luck_gd_list_item_startyear_tv);
		TextView tv_startage = (TextView) view.findViewById(R.id.luck_gd_list_item_startage_tv);
		TextView tv_fyear1 = (TextView) view.findViewById(R.id.luck_gd_list_item_fyear1);
		
		if(index == 0) {
			tv_sshen.setTextSize(14);
			tv_sshen.setText("十神:");
			tv_sshen.setTextColor(Color.rgb(240, 10, 10));
			tv_name.setTextSize(14);
			tv_name.setText("大运:");
			tv_name.setTextColor(Color.rgb(240, 10, 10));
			tv_startage.setTextSize(13);
			tv_startage.setText("虚岁:");
			tv_startage.setTextColor(Color.rgb(240, 10, 10));
			tv_startyear.setTextSize(13);
			tv_startyear.setText("立春年:");
			tv_startyear.setTextColor(Color.rgb(240, 10, 10));
			tv_fyear1.setTextSize(13);
			tv_fyear1.setText("流年:");
			tv_fyear1.setTextColor(Color.rgb(240, 10, 10));
		}
		else {//index>0
			LuckCycle luck = chart.luckCycles.get(index);
			String pr = luck.pillar;
			String sshen = BaziCalculator.getTenGod(AppConfig.dayStem, pr.substring(0, 1));
			tv_sshen.setText(sshen);
			tv_name.setText(luck.pillar);
			tv_name.getPaint().setFakeBoldText(true);
			
			int luckIndex = chart.getCurrentLuckIndex();
			boolean isCurrLuck = false;
			if(chart.getCurrentLuckCycle() != null && luckIndex>=0 && luckIndex==index) {
				isCurrLuck = true;
			}
			int currYear = chart.getCurrentYearNumber();
			int curAge = luck.durationYears - AppConfig.birthYear + 1;
			tv_startage.setText(""+curAge);
			// This column shows luck.startAge, whereas the full view shows luck.startYear in the
			// same text view id.
			tv_startyear.setText(""+luck.startAge);
			if(luck.years.size()>0) {
				String text = luck.years.get(0).yearName;
				if(text != null) {
					tv_fyear1.setText(text);
				}
				if(luck.years.get(0).year == currYear) {
					tv_fyear1.setTextColor(Color.rgb(240, 10, 10));
				}
			}			
			if(isCurrLuck) {
				tv_name.setTextColor(Color.rgb(240, 10, 10));
				tv_fyear1.setTextColor(Color.rgb(240, 10, 10));
			}
		}
		return view;
	} 

	@Override
	public int getCount() {
		// Position 0 becomes the header, so getCount() equals the number of positions, header
		// included.
		return chart.getLuckCycleCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item object and id 0 for every position, so callers must go through
		// chart.luckCycles by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(AppConfig.viewMode == 2) {
			return buildSimpleView(position, convertView, parent);
		}
		return buildLuckView(position, convertView, parent);

	}
	
}
