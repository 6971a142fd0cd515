/*
 * Builds and fills the Android view that shows a four-pillar chart from the static settings in
 * AppConfig. createChartView inflates the layout, then bindAllViews looks up every widget and
 * blanks most of them. prepareChart then works out the chart time in solarYear through
 * solarMinute, building baziChart from it. It converts between the lunar and solar date, writes
 * the result back into AppConfig, and applies daylight-saving and true-solar-time corrections.
 * Only when prepareChart succeeds does fillChart write text, colours and spans from AppConfig and
 * baziChart into the widgets, so the bind, prepare and fill steps must run in that order.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.bazi.BaziCalculator;
import com.example.mls.mdspaipan.bazi.BaziChart;
import com.example.mls.mdspaipan.bazi.ChartData;
import com.example.mls.mdspaipan.bazi.DateInfo;
import com.example.mls.mdspaipan.bazi.DateOffsetTable;
import com.example.mls.mdspaipan.bazi.DaylightUtil;
import com.example.mls.mdspaipan.bazi.JieQiTable;
import com.example.mls.mdspaipan.bazi.LuckListAdapter;

import java.util.Calendar;

/**
 * Every widget field is reassigned on each createChartView call, so the fields always refer to the
 * most recently inflated layout.
 */
public class BaziChartPanel {
    /**
     * Assigned in createChartView. Each bind method calls findViewById on it, so calling any of
     * them earlier throws a NullPointerException.
     */
    View rootView = null;
    Activity activity = null;

    TextView caseNameTv;

    /**
     * The activity supplies the layout inflater and is handed to LuckListAdapter as its context.
     */
    BaziChartPanel(Activity activity) {
        this.activity = activity;
    }

    //设置五行颜色
    private void colorByStem(TextView tv, String stem) {
        // When the stem has no element, BaziCalculator returns null here and the text keeps its
        // current colour.
        String element = BaziCalculator.getStemElement(stem);
        if (element != null)
            setElementColor(tv, element);
    }

    private void colorByBranch(TextView tv, String branch) {
        // Same rule as colorByStem, but it looks the element up by branch.
        String element = BaziCalculator.getBranchElement(branch);
        if (element != null)
            setElementColor(tv, element);
    }

    private void setElementColor(TextView tv, String element) {
        // Maps each of the five element names to one fixed colour; for example "火" gives
        // rgb(230,10,10). Any other string leaves the colour unchanged.
        if (element.equals("木"))
            tv.setTextColor(Color.rgb(34, 160, 54));
        else if (element.equals("火"))
            tv.setTextColor(Color.rgb(230, 10, 10));
        else if (element.equals("土"))
            tv.setTextColor(Color.rgb(199, 97, 20));
        else if (element.equals("金"))
            tv.setTextColor(Color.rgb(0, 0, 205));
        else if (element.equals("水"))
            tv.setTextColor(Color.rgb(10, 10, 10));
    }

    /**
     * Shows AppConfig.mzName. The layout is looked up, but nothing is done with it here.
     */
    private void bindCaseNameViews() {
        caseNameTv = (TextView) rootView.findViewById(R.id.bz_show_form_mzname_tv);
        LinearLayout caseNameLayout = (LinearLayout) rootView.findViewById(R.id.bz_show_form_mzname_ll);
        // The name is read once, at bind time; fillChart does not set it again.
        caseNameTv.setText(AppConfig.mzName);
    }

    /**
     * Bound by bindSexNoteView and filled by fillChart with a label chosen by gender.
     */
    TextView sexNoteTv = null;

    /**
     * Each bind method blanks its views after the lookup, so a cell that fillChart skips shows
     * nothing rather than the layout's own text.
     */
    private void bindLifeStageViews() {
        yearLifeStageTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_year_zs_tv);
        monthLifeStageTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_month_zs_tv);
        dayLifeStageTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_day_zs_tv);
        timeLifeStageTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_time_zs_tv);
        yearLifeStageTv.setText("");
        monthLifeStageTv.setText("");
        dayLifeStageTv.setText("");
        timeLifeStageTv.setText("");
    }

    TextView yearNayinTv = null;
    TextView monthNayinTv = null;
    TextView dayNayinTv = null;
    TextView timeNayinTv = null;

    /**
     * The na yin cells are filled unconditionally in fillChart, one per pillar.
     */
    private void bindNayinViews() {
        yearNayinTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_year_nayin_tv);
        monthNayinTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_month_nayin_tv);
        dayNayinTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_day_nayin_tv);
        timeNayinTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_time_nayin_tv);
        yearNayinTv.setText("");
        monthNayinTv.setText("");
        dayNayinTv.setText("");
        timeNayinTv.setText("");
    }

    TextView yearGanShishenTv = null;
    TextView monthGanShishenTv = null;
    TextView dayGanShishenTv = null;
    TextView timeGanShishenTv = null;

    /**
     * These cells are for the stem ten-god labels; the day cell gets a fixed label instead of a
     * computed one.
     */
    private void bindShishenViews() {
        yearGanShishenTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_yeargan_shishen_tv);
        monthGanShishenTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_monthgan_shishen_tv);
        dayGanShishenTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_daygan_shishen_tv);
        timeGanShishenTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_timegan_shishen_tv);
        yearGanShishenTv.setText("");
        monthGanShishenTv.setText("");
        dayGanShishenTv.setText("");
        timeGanShishenTv.setText("");
    }

    TextView yearGanTv = null;
    TextView yearZhiTv = null;
    TextView monthGanTv = null;
    TextView monthZhiTv = null;
    TextView dayGanTv = null;
    TextView dayZhiTv = null;
    TextView timeGanTv = null;
    TextView timeZhiTv = null;

    /**
     * Stem and branch cells for the four pillars; fillChart sets their text, bold paint and
     * element colour.
     */
    private void bindGanZhiViews() {
        yearGanTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_yeargan_tv);
        yearZhiTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_yearzhi_tv);
        monthGanTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_monthgan_tv);
        monthZhiTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_monthzhi_tv);
        dayGanTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_daygan_tv);
        dayZhiTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_dayzhi_tv);
        timeGanTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_timegan_tv);
        timeZhiTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_timezhi_tv);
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
     * Three hidden-stem cells per branch; suffixes 0 to 2 match the indexes of the array that
     * getHiddenStems returns.
     */
    TextView yearZhiCang0Tv = null;
    TextView yearZhiCang1Tv = null;
    TextView yearZhiCang2Tv = null;
    TextView monthZhiCang0Tv = null;
    TextView monthZhiCang1Tv = null;
    TextView monthZhiCang2Tv = null;
    TextView dayZhiCang0Tv = null;
    TextView dayZhiCang1Tv = null;
    TextView dayZhiCang2Tv = null;
    TextView timeZhiCang0Tv = null;
    TextView timeZhiCang1Tv = null;
    TextView timeZhiCang2Tv = null;

    /**
     * Blanking matters here because fillChart skips a cell whose hidden-stem entry is "0", and
     * that cell must stay empty.
     */
    private void bindCangViews() {
        yearZhiCang0Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_yearzhi_cang0_tv);
        yearZhiCang1Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_yearzhi_cang1_tv);
        yearZhiCang2Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_yearzhi_cang2_tv);

        monthZhiCang0Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_monthzhi_cang0_tv);
        monthZhiCang1Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_monthzhi_cang1_tv);
        monthZhiCang2Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_monthzhi_cang2_tv);

        dayZhiCang0Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_dayzhi_cang0_tv);
        dayZhiCang1Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_dayzhi_cang1_tv);
        dayZhiCang2Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_dayzhi_cang2_tv);

        timeZhiCang0Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_timezhi_cang0_tv);
        timeZhiCang1Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_timezhi_cang1_tv);
        timeZhiCang2Tv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_timezhi_cang2_tv);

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
     * fillChart sets these two only under conditions, so they stay blank when those conditions
     * fail.
     */
    TextView emptyPeriodTv = null;
    TextView ziShiTv = null;

    private void bindEmptyPeriodViews() {
        emptyPeriodTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_kw_tv);
        ziShiTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_zwzishi_tv);
        emptyPeriodTv.setText("");
        ziShiTv.setText("");
    }


    /**
     * Bound by bindLifeStageViews above; field order in a Java class does not affect that.
     */
    TextView yearLifeStageTv = null;
    TextView monthLifeStageTv = null;
    TextView dayLifeStageTv = null;
    TextView timeLifeStageTv = null;

    TextView solarBirthTv = null;
    TextView lunarBirthTv = null;
    TextView solarTermTv = null;
    /**
     * Hidden when bound, and made visible only when true solar time is in use.
     */
    LinearLayout trueSolarLayout = null;
    TextView trueSolarTv = null;

    private void bindSolarBirthViews() {
        solarBirthTv = (TextView) rootView.findViewById(R.id.bz_show_form_yalbothday_tv);
        lunarBirthTv = (TextView) rootView.findViewById(R.id.bz_show_form_nlbothday_tv);
        solarTermTv = (TextView) rootView.findViewById(R.id.bz_show_form_jqbothday_tv);
        trueSolarTv = (TextView) rootView.findViewById(R.id.bz_show_form_rstbothday_tv);
        trueSolarLayout = (LinearLayout) rootView.findViewById(R.id.bz_show_form_rstbothday_ll);
        trueSolarLayout.setVisibility(View.GONE);
    }

    TextView yearShenShaTv = null;
    TextView monthShenShaTv = null;
    TextView dayShenShaTv = null;
    TextView timeShenShaTv = null;

    private void bindSexNoteView() {
        sexNoteTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_note_sex_tv);
        sexNoteTv.setText("");
    }

    /**
     * Not blanked here, because fillChart overwrites all four without any condition.
     */
    private void bindShenShaViews() {
        yearShenShaTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_year_shensa_tv);
        monthShenShaTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_month_shensa_tv);
        dayShenShaTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_day_shensa_tv);
        timeShenShaTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_time_shensa_tv);
    }

    TextView daysToChangeLuckTv = null;
    TextView currentLuckNameTv = null;
    TextView currentLuckNoteTv = null;
    LinearLayout luckNoteLayout = null;

    LinearLayout luckNoteSepLayout = null;
    GridView luckNameGrid = null;

    /**
     * Created by prepareChart. fillChart reads many of its fields and getters, so it needs a chart
     * whose init returned true.
     */
    BaziChart baziChart = null;

    TextView mingGongTv = null;
    TextView shenGongTv = null;
    TextView taiYuanTv = null;
    LinearLayout mingGongLayout = null;

    private void bindMingGongViews() {
        mingGongLayout = (LinearLayout) rootView.findViewById(R.id.bz_show_form_bz_minggong_ll);
        mingGongTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_minggong_tv);
        shenGongTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_shengong_tv);
        taiYuanTv = (TextView) rootView.findViewById(R.id.bz_show_form_bz_taiyuan_tv);
        mingGongTv.setText("");
        taiYuanTv.setText("");
        shenGongTv.setText("");
        // The three palace cells share one fixed red, set at bind time rather than by element.
        mingGongTv.setTextColor(Color.rgb(240, 10, 10));
        taiYuanTv.setTextColor(Color.rgb(240, 10, 10));
        shenGongTv.setTextColor(Color.rgb(240, 10, 10));
    }

    private void bindLuckNoteViews() {
        luckNoteLayout = (LinearLayout) rootView.findViewById(R.id.bz_show_form_luck_note_ll);
        luckNoteSepLayout = (LinearLayout) rootView.findViewById(R.id.bz_show_form_luck_note_sep_ll);
        // The separator stays hidden; no shown code makes it visible again.
        luckNoteSepLayout.setVisibility(View.GONE);
    }

    /**
     * The chart's working time. It starts as the entered time, may be shifted to standard time and
     * then to true solar time, and fillChart shows it as the true solar time.
     */
    int solarYear = 0;
    int solarMonth = 0;
    int solarDay = 0;
    int solarHour = 0;
    int solarMinute = 0;
    /**
     * bindLuckViews does not blank these views, so fillChart's conditional writes may leave layout
     * text in place.
     */
    private void bindLuckViews() {
        daysToChangeLuckTv = (TextView) rootView.findViewById(R.id.bz_show_form_daytochangeluck_tv);
        currentLuckNameTv = (TextView) rootView.findViewById(R.id.bz_show_form_current_luckname_tv);
        currentLuckNoteTv = (TextView) rootView.findViewById(R.id.bz_show_form_current_luck_note_tv);
        luckNameGrid = (GridView) rootView.findViewById(R.id.bz_show_form_luckname_list_gv);
    }

    /**
     * Assigns every widget field that fillChart uses; skipping any call makes fillChart fail on a
     * null field.
     */
    private void bindAllViews() {
        bindCaseNameViews();
        bindSolarBirthViews();
        bindSexNoteView();
        bindLifeStageViews();
        bindNayinViews();
        bindMingGongViews();
        bindShishenViews();
        bindGanZhiViews();
        bindEmptyPeriodViews();
        bindCangViews();
        bindShenShaViews();
        bindLuckNoteViews();
        bindLuckViews();
    }

    /**
     * A new adapter is built on each fillChart call. luckSummary holds the luck-start sentence as
     * plain text, without colour spans.
     */
    LuckListAdapter luckAdapter = null;
    String luckSummary = "";

    /**
     * Reads the pillar strings, flags and names from AppConfig and the derived data from
     * baziChart. It needs bindAllViews and a successful prepareChart first.
     */
    private void fillChart() {
        // Gender 1 is labelled 乾造 and any other value 坤造.
        if (AppConfig.gender == 1)
            sexNoteTv.setText("乾造:");
        else
            sexNoteTv.setText("坤造:");

        // Character 0 of each pillar string is its stem and character 1 its branch; for "甲子" the
        // stem is 甲 and the branch 子. Any pillar shorter than two characters throws
        // StringIndexOutOfBoundsException.
        String dayGan = AppConfig.dayPillar.substring(0, 1);
        String dayZhi = AppConfig.dayPillar.substring(1, 2);
        String yearGan = AppConfig.yearPillar.substring(0, 1);
        String yearZhi = AppConfig.yearPillar.substring(1, 2);
        String monthGan = AppConfig.monthPillar.substring(0, 1);
        String monthZhi = AppConfig.monthPillar.substring(1, 2);
        String timeGan = AppConfig.hourPillar.substring(0, 1);
        String timeZhi = AppConfig.hourPillar.substring(1, 2);
        // Ten gods are computed relative to the day stem, so the day stem itself is not passed
        // through getTenGod.
        String yearGanTenGod = BaziCalculator.getTenGod(dayGan, yearGan);
        String monthGanTenGod = BaziCalculator.getTenGod(dayGan, monthGan);
        String timeGanTenGod = BaziCalculator.getTenGod(dayGan, timeGan);

        // Indexes 0 to 2 of each array are read below without a length check, and every entry is
        // compared with "0", which marks an empty slot.
        String[] yearZhiHidGan = BaziCalculator.getHiddenStems(yearZhi);
        String[] monthZhiHidGan = BaziCalculator.getHiddenStems(monthZhi);
        String[] dayZhiHidGan = BaziCalculator.getHiddenStems(dayZhi);
        String[] timeZhiHidGan = BaziCalculator.getHiddenStems(timeZhi);

        // Life stages pair the day stem with each pillar's branch, including its own.
        String yearLifeStage = BaziCalculator.getLifeStage(dayGan, yearZhi);
        String monthLifeStage = BaziCalculator.getLifeStage(dayGan, monthZhi);
        String dayLifeStage = BaziCalculator.getLifeStage(dayGan, dayZhi);
        String timeLifeStage = BaziCalculator.getLifeStage(dayGan, timeZhi);


        // Built from the entered AppConfig fields, not from the corrected solarYear fields.
        String solarDate = "出生时间: 阳历" + AppConfig.birthYear + "年" + AppConfig.birthMonth + "月" + AppConfig.birthDay + "日" + AppConfig.birthHour + "时" + AppConfig.birthMinute + "分";

        // The note depends only on the flag, even when prepareChart found the date outside any
        // daylight-saving period and changed nothing.
        if (AppConfig.daylightSaving)
            solarDate += "(夏令时校正)";
        solarBirthTv.setText(solarDate);

        String leapText = "";
        // A leap month puts 闰 between 年 and the month name.
        if (AppConfig.lunarLeapMonth)
            leapText = "年闰";
        else
            leapText = "年";

        // The hour is named by the branch of the hour pillar, not by a clock time.
        String lunarDate = "出生时间: 农历" + AppConfig.lunarYear + leapText + AppConfig.lunarMonthName + "月" + AppConfig.lunarDayName + AppConfig.hourPillar.substring(1, 2) + "时";
        lunarBirthTv.setText(lunarDate);

        String trueSolarDate;
        // The shown time has been through both corrections in prepareChart. When the flag is off,
        // the layout stays hidden and this text is not set.
        if (AppConfig.useTrueSolarTime) {
            trueSolarLayout.setVisibility(View.VISIBLE);
            trueSolarDate = "真太阳时：" + solarYear + "年" + solarMonth + "月" + solarDay + "日" + solarHour + "时" + solarMinute + "分";
            trueSolarDate += " (" + AppConfig.trueSolarCity + ")";
            trueSolarTv.setText(trueSolarDate);
        }

        // Turns a zero-based offset into an ordinal day, so an offset of 0 reads 第1日.
        int daysAfterOffset = baziChart.getDayOffset() + 1;
        String solarTermDate = "" + daysAfterOffset;
        String solarTermStartDate = "出生于" + AppConfig.birthTermName + "后第" + daysAfterOffset + "日";
        // Span indexes are counted from the literal pieces of the text. With a two-character term
        // name and day number "12", green covers 3 to 5 and red covers 7 to 9.
        int solarStart = ("出生于").length();
        int solarStop = solarStart + baziChart.birthTermName.length();
        int solarDayStart = solarStop + ("后第").length();
        int solarDayStop = solarDayStart + solarTermDate.length();
        SpannableStringBuilder tStyle = new SpannableStringBuilder(solarTermStartDate);
        tStyle.setSpan(new ForegroundColorSpan(Color.rgb(34, 180, 100)), solarStart, solarStop, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tStyle.setSpan(new ForegroundColorSpan(Color.rgb(240, 10, 10)), solarDayStart, solarDayStop, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        solarTermTv.setText(tStyle);

        yearGanShishenTv.setText(yearGanTenGod);
        yearGanTv.setText(yearGan);
        yearZhiTv.setText(yearZhi);
        yearGanTv.getPaint().setFakeBoldText(true);
        yearZhiTv.getPaint().setFakeBoldText(true);
        colorByStem(yearGanTv, yearGan);
        colorByBranch(yearZhiTv, yearZhi);
        // The same step repeats for every slot of every branch. A slot holding "0" is skipped;
        // otherwise the cell shows the hidden stem, a space and its ten god relative to the day
        // stem, coloured by the stem's element.
        String hiddenStem = yearZhiHidGan[0];
        String tenGodText;
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(yearZhiCang0Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            yearZhiCang0Tv.setText(tenGodText);
        }
        hiddenStem = yearZhiHidGan[1];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(yearZhiCang1Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            yearZhiCang1Tv.setText(tenGodText);
        }
        hiddenStem = yearZhiHidGan[2];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(yearZhiCang2Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            yearZhiCang2Tv.setText(tenGodText);
        }
        monthGanShishenTv.setText(monthGanTenGod);
        monthGanTv.setText(monthGan);
        monthZhiTv.setText(monthZhi);
        monthGanTv.getPaint().setFakeBoldText(true);
        monthZhiTv.getPaint().setFakeBoldText(true);
        colorByStem(monthGanTv, monthGan);
        colorByBranch(monthZhiTv, monthZhi);

        hiddenStem = monthZhiHidGan[0];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(monthZhiCang0Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            monthZhiCang0Tv.setText(tenGodText);
        }
        hiddenStem = monthZhiHidGan[1];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(monthZhiCang1Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            monthZhiCang1Tv.setText(tenGodText);
        }
        hiddenStem = monthZhiHidGan[2];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(monthZhiCang2Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            monthZhiCang2Tv.setText(tenGodText);
        }
        // The day stem is the reference for all ten gods, so it gets the fixed label 日干.
        dayGanShishenTv.setText("日干");
        dayGanTv.setText(dayGan);
        dayZhiTv.setText(dayZhi);
        dayGanTv.getPaint().setFakeBoldText(true);
        dayZhiTv.getPaint().setFakeBoldText(true);
        colorByStem(dayGanTv, dayGan);
        colorByBranch(dayZhiTv, dayZhi);
        hiddenStem = dayZhiHidGan[0];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(dayZhiCang0Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            dayZhiCang0Tv.setText(tenGodText);
        }
        hiddenStem = dayZhiHidGan[1];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(dayZhiCang1Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            dayZhiCang1Tv.setText(tenGodText);
        }
        hiddenStem = dayZhiHidGan[2];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(dayZhiCang2Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            dayZhiCang2Tv.setText(tenGodText);
        }
        timeGanShishenTv.setText(timeGanTenGod);
        timeGanTv.setText(timeGan);
        timeZhiTv.setText(timeZhi);
        timeGanTv.getPaint().setFakeBoldText(true);
        timeZhiTv.getPaint().setFakeBoldText(true);
        colorByStem(timeGanTv, timeGan);
        colorByBranch(timeZhiTv, timeZhi);
        hiddenStem = timeZhiHidGan[0];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(timeZhiCang0Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            timeZhiCang0Tv.setText(tenGodText);
        }
        hiddenStem = timeZhiHidGan[1];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(timeZhiCang1Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            timeZhiCang1Tv.setText(tenGodText);
        }
        hiddenStem = timeZhiHidGan[2];
        if (!hiddenStem.equals("0")) {
            tenGodText = BaziCalculator.getTenGod(dayGan, hiddenStem);
            colorByStem(timeZhiCang2Tv, hiddenStem);
            tenGodText = hiddenStem + " " + tenGodText;
            timeZhiCang2Tv.setText(tenGodText);
        }

        // The void branches come from the day pillar only. A null result leaves the cell blank.
        String voidText = BaziCalculator.getVoidBranches(AppConfig.dayPillar);
        if (voidText != null) {
            emptyPeriodTv.setText("[" + voidText + "空]");
            emptyPeriodTv.setTextColor(Color.rgb(230, 10, 10));
        }

        // All three tests must hold. The hour test reads the entered AppConfig.birthHour, not the
        // corrected solarHour, so a correction that moves the time past 23 does not change this.
        if (AppConfig.lateZiShi && timeZhi.equals("子") && AppConfig.birthHour == 23) {
            ziShiTv.setText("[晚子时]");
            ziShiTv.setTextColor(Color.rgb(230, 10, 10));
        }

        // Each na yin is looked up from the whole two-character pillar string.
        String nayinText = BaziCalculator.getNaYin(AppConfig.yearPillar);
        yearNayinTv.setText(nayinText);
        nayinText = BaziCalculator.getNaYin(AppConfig.monthPillar);
        monthNayinTv.setText(nayinText);
        nayinText = BaziCalculator.getNaYin(AppConfig.dayPillar);
        dayNayinTv.setText(nayinText);
        nayinText = BaziCalculator.getNaYin(AppConfig.hourPillar);
        timeNayinTv.setText(nayinText);

        yearLifeStageTv.setText(yearLifeStage);
        monthLifeStageTv.setText(monthLifeStage);
        dayLifeStageTv.setText(dayLifeStage);
        timeLifeStageTv.setText(timeLifeStage);

        // Each palace shows its pillar followed by that pillar's na yin in parentheses.
        taiYuanTv.setText(baziChart.taiYuanPillar + " (" + BaziCalculator.getNaYin(baziChart.taiYuanPillar) + ")");
        mingGongTv.setText(baziChart.mingGongPillar + " (" + BaziCalculator.getNaYin(baziChart.mingGongPillar) + ")");
        shenGongTv.setText(baziChart.shenGongPillar + " (" + BaziCalculator.getNaYin(baziChart.shenGongPillar) + ")");

        yearShenShaTv.setText(baziChart.yearShensa);
        monthShenShaTv.setText(baziChart.monthShensa);
        dayShenShaTv.setText(baziChart.dayShensa);
        timeShenShaTv.setText(baziChart.timeShensa);

        yearShenShaTv.setTextColor(Color.rgb(240, 10, 10));
        monthShenShaTv.setTextColor(Color.rgb(240, 10, 10));
        dayShenShaTv.setTextColor(Color.rgb(240, 10, 10));
        timeShenShaTv.setTextColor(Color.rgb(240, 10, 10));

        // The start-day count is made one-based, as for the solar-term day above.
        String daysToStartLuckText = "" + (baziChart.getYunStartDays() + 1);

        String luckYearStems = BaziCalculator.getStemCombination(baziChart.getYunYearStem());

        String luckStartDateText = baziChart.getYunStartTerm();
        // luckInfoText and luckSummary share the same three pieces; only the sentence around them
        // differs.
        String luckInfoText = "约每逢" + luckYearStems + "之年" + luckStartDateText + "后第" + daysToStartLuckText + "日交脱大运";

        luckSummary = luckYearStems + "年，" + luckStartDateText + "后" + daysToStartLuckText + "日交脱大运：";

        // With two-character stems and term name and days "5": red covers 3 to 5, green covers 7
        // to 9 and red covers 11 to 12. The gaps are the lengths of 之年 and 后第.
        int start = ("约每逢").length();
        int stop = start + luckYearStems.length();
        int startSublen = stop + ("之年").length();
        int stopSublen = startSublen + luckStartDateText.length();
        int nextStart = stopSublen + ("后第").length();
        int nextStop = nextStart + daysToStartLuckText.length();
        SpannableStringBuilder luckInfoSpan = new SpannableStringBuilder(luckInfoText);
        luckInfoSpan.setSpan(new ForegroundColorSpan(Color.rgb(240, 10, 10)), start, stop, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        luckInfoSpan.setSpan(new ForegroundColorSpan(Color.rgb(34, 180, 100)), startSublen, stopSublen, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        luckInfoSpan.setSpan(new ForegroundColorSpan(Color.rgb(240, 10, 10)), nextStart, nextStop, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        daysToChangeLuckTv.setText(luckInfoSpan);

        String currentLuckName = baziChart.getCurrentLuckName();
        int luckIndex = baziChart.getCurrentLuckIndex();
        // Both a name and a non-negative index are needed; otherwise the two views keep whatever
        // text the layout gives them.
        if (currentLuckName != null && luckIndex >= 0) {
            currentLuckNoteTv.setText(",当前: ");
            currentLuckNameTv.setText(currentLuckName);
        }
        // The adapter reads its rows from baziChart.
        luckAdapter = new LuckListAdapter(activity, baziChart);
        // The grid gets one more column than getLuckCycleCount() returns.
        luckNameGrid.setNumColumns(baziChart.getLuckCycleCount() + 1);
        // Assigning the adapter after the column count means the grid lays out its first pass with
        // the final number of columns.
        luckNameGrid.setAdapter(luckAdapter);
    }

    /**
     * Returns the filled view, or null when prepareChart fails. The views are inflated and bound
     * even then, but fillChart never runs.
     */
    public View createChartView() {
        View view = null;
        // No parent is passed, so the root element's layout parameters from the XML are not
        // applied until a caller attaches the view.
        rootView = activity.getLayoutInflater().inflate(R.layout.activity_bz_ppview, null);

        bindAllViews();

        boolean result = prepareChart();
        if (result) {
            fillChart();
            view = rootView;
        }
        return view;
    }

    /**
     * Returns false if the lunar conversion fails, if true solar time cannot be computed, or if
     * baziChart.init fails. Otherwise it returns the result of init. It also rewrites AppConfig's
     * date fields as a side effect.
     */
    boolean prepareChart() {
        DateOffsetTable dateTbl = new DateOffsetTable();
        // When inputIsSolar is false, the solar date comes from the lunar fields. Otherwise the
        // lunar fields are filled in from the solar date.
        if (!AppConfig.inputIsSolar) {
            // A null result returns false before any AppConfig field is written. Otherwise the
            // solar date comes from year, month and day, the lunar year text from hour, and the
            // month and day names from name and note.
            ChartData temp = JieQiTable.lunarToSolar(AppConfig.lunarYear, AppConfig.lunarMonth, AppConfig.lunarDay, AppConfig.lunarLeapMonth);
            if (temp == null)
                return false;
            AppConfig.birthYear = temp.year;
            AppConfig.birthMonth = temp.month;
            AppConfig.birthDay = temp.day;
            AppConfig.lunarYearText = "" + temp.hour;
            AppConfig.lunarMonthName = temp.name;
            AppConfig.lunarDayName = temp.note;
        } else {
            // In this direction the ChartData fields hold the lunar date: hour is the year, minute
            // the month, second the day, and leap the leap-month flag.
            ChartData temp = JieQiTable.solarToLunar(AppConfig.birthYear, AppConfig.birthMonth, AppConfig.birthDay);
            AppConfig.lunarYear = temp.hour;
            AppConfig.lunarMonth = temp.minute;
            AppConfig.lunarDay = temp.second;
            AppConfig.lunarYearText = "" + temp.hour;
            AppConfig.lunarMonthName = temp.name;
            AppConfig.lunarDayName = temp.note;
            AppConfig.lunarLeapMonth = temp.leap;
        }

        // Copies the entered time into the working fields; the later steps change only these
        // copies.
        solarYear = AppConfig.birthYear;
        solarMonth = AppConfig.birthMonth;
        solarDay = AppConfig.birthDay;
        solarHour = AppConfig.birthHour;
        solarMinute = AppConfig.birthMinute;

        // Daylight-saving correction runs before the true-solar-time conversion, which reads the
        // corrected fields. AppConfig keeps the entered time; only the chart's time is corrected.
        if (AppConfig.daylightSaving) {
            // 先检查是否在夏令时期间
            DateInfo tInfo = new DateInfo(solarYear, solarMonth, solarDay, solarHour, solarMinute);
            // Converts only when the date falls inside a daylight-saving period. A null result
            // leaves the working time as entered and only writes a log line.
            if (DaylightUtil.isDaylightTime(tInfo)) {
                tInfo = DaylightUtil.toStandardTime(tInfo);
                if (tInfo != null) {
                    solarYear = tInfo.year;
                    solarMonth = tInfo.month;
                    solarDay = tInfo.day;
                    solarHour = tInfo.hour;
                    solarMinute = tInfo.minute;
                } else
                    Log.v("test", "tDate!=null");
            }
        }

        Calendar tCal;
        if (AppConfig.useTrueSolarTime) {
            // The text has no zero padding, for example "2020-3-5 8:7:01", and the seconds are
            // always 01.
            String tDateTime = solarYear + "-" + solarMonth + "-" + solarDay + " " + solarHour + ":" + solarMinute + ":01";
            tCal = dateTbl.getTrueSolarTime(tDateTime, AppConfig.trueSolarCity);
            if (tCal == null)
                return false;
            // 秒超过30秒，则取下一分值
            if (tCal.get(Calendar.SECOND) > 30)
                tCal.add(Calendar.MINUTE, 1);
            solarYear = tCal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added to give months 1 to 12.
            solarMonth = tCal.get(Calendar.MONTH) + 1;
            solarDay = tCal.get(Calendar.DAY_OF_MONTH);
            solarHour = tCal.get(Calendar.HOUR_OF_DAY);
            solarMinute = tCal.get(Calendar.MINUTE);
        }

        // The chart is built from the fully corrected time, and the late zi shi setting is applied
        // before init runs.
        baziChart = new BaziChart(solarYear, solarMonth, solarDay, solarHour, solarMinute, AppConfig.gender);
        baziChart.setLateZiShi(AppConfig.lateZiShi);
        return baziChart.init();
    }

    /**
     * Returns two lines: the four stems separated by spaces, then the four branches followed by 女
     * for gender 0 or 男 for any other value. Every pillar string must have at least two
     * characters.
     */
    public String buildPillarSummary() {
        String gender = AppConfig.gender == 0 ? "女" : "男";
        String stems = AppConfig.yearPillar.substring(0, 1) + " " + AppConfig.monthPillar.substring(0, 1) + " " + AppConfig.dayPillar.substring(0, 1) + " " + AppConfig.hourPillar.substring(0, 1);
        String bazi = stems + "\n";
        bazi += AppConfig.yearPillar.substring(1, 2) + " " + AppConfig.monthPillar.substring(1, 2) + " " + AppConfig.dayPillar.substring(1, 2) + " " + AppConfig.hourPillar.substring(1, 2);
        bazi += " " + gender;
        return bazi;
    }
}
