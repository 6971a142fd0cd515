/*
 * Works backwards from four hand-picked stem-branch pillars to the Gregorian dates that produce
 * them, then lets the user open a chart for one of those dates. The eight spinners write the stem
 * and branch fields through setGan and setZhi. The run button calls calculate, which checks that
 * the month pillar fits the year stem and the hour pillar fits the day stem (or the next day's,
 * which sets lateZi), then steps the year through its 60-year cycle between minYear and maxYear.
 * For each year, findCandidate has setRange put the month's solar-term bounds into the shared
 * rangeStart and rangeEnd fields, scans those days with dayPillar and trims by hour at both ends.
 * openChart copies the chosen result into AppConfig before the chart screen starts.
 */
package com.example.mls.mdspaipan.bazi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BzReConInput extends Activity {
    /**
     * Current spinner picks for each pillar; the defaults equal position 0 of the arrays below,
     * which is where each spinner starts.
     */
    String yearGan = "甲";
    String monthGan = "甲";
    String dayGan = "甲";
    String hourGan = "甲";
    String yearZhi = "子";
    String monthZhi = "子";
    String dayZhi = "子";
    String hourZhi = "子";
    /**
     * Same order as the adapters built in initAdapters, so a spinner position indexes straight
     * into these arrays.
     */
    String[] stems = new String[]{"甲","乙","丙","丁","戊","己","庚","辛","壬","癸"};
    String[] branches = new String[]{"子","丑","寅","卯","辰","巳","午","未","申","酉","戌","亥"};
    ArrayAdapter<String> ganAdapter = null;
    ArrayAdapter<String> zhiAdapter = null;
    /**
     * Set by calculate; monthIndex is read by findCandidate as the month passed to setRange, so it
     * must be set before the year loop runs.
     */
    int yearIndex = 0, monthIndex = 0, hourIndex = 0;
    /**
     * 1 for the male radio button and 0 otherwise; it starts at 1 to match the button checked in
     * onCreate.
     */
    int gender = 1;
    EditText nameEdit = null;
    RadioButton manRadio = null;

    /**
     * Inclusive Gregorian year bounds for the search: calculate tries only cycle years from the
     * first one at or above minYear up to maxYear.
     */
    int maxYear = 2029;
    int minYear = 1901;

    /**
     * Epoch milliseconds of the solar terms that open and close the month being searched, written
     * by setRange and read right after by findCandidate.
     */
    long rangeStart = 0, rangeEnd = 0;

    /**
     * Day-zero reference for dayPillar, set by initBaseDate at the start of each calculate.
     */
    Date baseDate = null;

    /**
     * One matching date in GMT calendar fields; month is 1-based and hour is the starting clock
     * hour of the chosen branch from branchHour.
     */
    class Candidate {
        public int year = 0;
        public int month = 0;
        public int day = 0;
        public int hour = 0;
    }

    /**
     * True when the hour pillar only fits the following day's stem; reset at the start of
     * calculate, then read by branchHour, the result text and openChart.
     */
    boolean lateZi = false;

    /**
     * Results of the last calculate in the order they are shown in the dialog, so a tapped dialog
     * row index is a valid index here.
     */
    List<Candidate> candidates = new ArrayList<Candidate>();

    /**
     * Publishes the chosen candidate and the form values as the global chart input, then opens
     * BzShowForm; minute is fixed at 0 because a candidate only carries the branch's start hour.
     */
    void openChart(int index){
        Candidate candidate = candidates.get(index);
        AppConfig.birthYear = candidate.year;
        AppConfig.birthMonth = candidate.month;
        AppConfig.birthDay = candidate.day;
        AppConfig.birthHour = candidate.hour;
        AppConfig.birthMinute = 0;
        AppConfig.inputType = 1;
        AppConfig.inputIsSolar = true;
        AppConfig.gender = gender;
        AppConfig.lateZiShi = lateZi;
        // The name is read when the result is tapped, not when calculate ran, so edits made after
        // the search still apply.
        AppConfig.mzName = nameEdit.getEditableText().toString().trim();
        //同主页面：反推的日期不做夏令时、真太阳时校正，也不是收藏的命例
        AppConfig.daylightSaving = false;
        AppConfig.useTrueSolarTime = false;
        AppConfig.collected = false;
        AppConfig.recordType = 0;
        AppConfig.collectionChanged = 0;
        startActivity(new Intent(BzReConInput.this, BzShowForm.class));
    }

    /**
     * Maps a branch to the first clock hour of its two-hour span: odd hours from 丑 at 1 up to 亥 at
     * 21, while 子 gives 0, or 23 when lateZi is set. Any other string falls through to 0.
     */
    private int branchHour(String branch){
        int hour = 0;
        if (branch.equals("子")) {
            hour = lateZi ? 23 : 0;
        } else if (branch.equals("丑")) {
            hour = 1;
        } else if (branch.equals("寅")) {
            hour = 3;
        } else if (branch.equals("卯")) {
            hour = 5;
        } else if (branch.equals("辰")) {
            hour = 7;
        } else if (branch.equals("巳")) {
            hour = 9;
        } else if (branch.equals("午")) {
            hour = 11;
        } else if (branch.equals("未")) {
            hour = 13;
        } else if (branch.equals("申")) {
            hour = 15;
        } else if (branch.equals("酉")) {
            hour = 17;
        } else if (branch.equals("戌")) {
            hour = 19;
        } else if (branch.equals("亥")) {
            hour = 21;
        }
        return hour;
    }

    /**
     * Looks up the hour pillar for a day by its stem. Stems five apart share a table (甲 with 己,
     * and so on), and hour is a 0-based index into it. Returns an empty string if the first
     * character is not one of these stems, so the equals check in calculate fails instead of
     * throwing.
     */
    private String hourPillar(String dayChinaDate, int hour){
        String temp = dayChinaDate.substring(0, 1);
        String hourPillar = "";
        if(temp.equals("甲") || temp.equals("己")){
            hourPillar = BaziCalculator.pillarsFromJiaZi[hour];
        }else if(temp.equals("乙") || temp.equals("庚")){
            hourPillar = BaziCalculator.pillarsFromBingZi[hour];
        }else if(temp.equals("丙") || temp.equals("辛")){
            hourPillar = BaziCalculator.pillarsFromWuZi[hour];
        }else if(temp.equals("丁") || temp.equals("壬")){
            hourPillar = BaziCalculator.pillarsFromGengZi[hour];
        }else if(temp.equals("戊") || temp.equals("癸")){
            hourPillar = BaziCalculator.pillarsFromRenZi[hour];
        }
        return hourPillar;
    }

    /**
     * Same scheme as hourPillar but keyed by the year stem, with month 1-based so month 1 reads
     * entry 0; an unrecognised stem leaves the result null.
     */
    private String monthPillar(String yearChinaDate, int month){
        String temp = yearChinaDate.substring(0, 1);
        String monthPillar = null;
        if(temp.equals("甲") || temp.equals("己")){
            monthPillar = BaziCalculator.pillarsFromBingYin[month - 1];
        }else if(temp.equals("乙") || temp.equals("庚")){
            monthPillar = BaziCalculator.pillarsFromWuYin[month - 1];
        }else if(temp.equals("丙") || temp.equals("辛")){
            monthPillar = BaziCalculator.pillarsFromGengYin[month - 1];
        }else if(temp.equals("丁") || temp.equals("壬")){
            monthPillar = BaziCalculator.pillarsFromRenYin[month - 1];
        }else if(temp.equals("戊") || temp.equals("癸")){
            monthPillar = BaziCalculator.pillarsFromJiaYin[month - 1];
        }
        return monthPillar;
    }

    /**
     * Fills both adapters in the same order as stems and branches. Reordering one list without the
     * other would make setGan or setZhi store a different character than the one shown.
     */
    private void initAdapters() {
        ganAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        zhiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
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
        ganAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zhiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * spinnerIndex 0 to 3 selects year, month, day or hour; any other value changes nothing.
     */
    private void setZhi(int itemPosit, int spinnerIndex) {
        if (spinnerIndex == 0) yearZhi = branches[itemPosit];
        if (spinnerIndex == 1) monthZhi = branches[itemPosit];
        if (spinnerIndex == 2) dayZhi = branches[itemPosit];
        if (spinnerIndex == 3) hourZhi = branches[itemPosit];
    }

    /**
     * Stem counterpart of setZhi, using the same 0 to 3 pillar numbering.
     */
    private void setGan(int itemPosit, int spinnerIndex) {
        if (spinnerIndex == 0) yearGan = stems[itemPosit];
        if (spinnerIndex == 1) monthGan = stems[itemPosit];
        if (spinnerIndex == 2) dayGan = stems[itemPosit];
        if (spinnerIndex == 3) hourGan = stems[itemPosit];
    }

    /**
     * Binds the four stem spinners to the one shared ganAdapter, each listener fixed to its pillar
     * number; initAdapters must run first because the adapter field is read here.
     */
    private void bindGanSpinners(){
        Spinner spinner = (Spinner) findViewById(R.id.bz_recon_input_yearzhu_yeargan_spn);
        spinner.setAdapter(ganAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setGan(position, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Spinner spinner1 = (Spinner) findViewById(R.id.bz_recon_input_monthzhu_monthgan_spn);
        spinner1.setAdapter(ganAdapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setGan(position, 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Spinner spinner2 = (Spinner) findViewById(R.id.bz_recon_input_dayzhu_daygan_spn);
        spinner2.setAdapter(ganAdapter);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setGan(position, 2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Spinner spinner3 = (Spinner) findViewById(R.id.bz_recon_input_timezhu_timegan_spn);
        spinner3.setAdapter(ganAdapter);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setGan(position, 3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Branch counterpart of bindGanSpinners, sharing zhiAdapter across the four branch spinners.
     */
    private void bindZhiSpinners(){
        Spinner spn = (Spinner) findViewById(R.id.bz_recon_input_yearzhu_yearzhi_spn);
        spn.setAdapter(this.zhiAdapter);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setZhi(position, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Spinner spn2 = (Spinner) findViewById(R.id.bz_recon_input_monthzhu_monthzhi_spn);
        spn2.setAdapter(this.zhiAdapter);
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setZhi(position, 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Spinner spn3 = (Spinner) findViewById(R.id.bz_recon_input_dayzhu_dayzhi_spn);
        spn3.setAdapter(this.zhiAdapter);
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setZhi(position, 2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Spinner spn4 = (Spinner) findViewById(R.id.bz_recon_input_timezhu_timezhi_spn);
        spn4.setAdapter(this.zhiAdapter);
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setZhi(position, 3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Returns the date in the given year's monthIndex month whose day pillar is chinaDay and whose
     * hourZhi hour lies inside the month's bounds, or null. A failed setRange or an inverted range
     * also shows a toast; the other rejections are silent.
     */
    private Candidate findCandidate(int year, String chinaDay){
        Candidate candidate = null;
        if(false == setRange(year, monthIndex)){
            Toast.makeText(this, "系统时间错误", Toast.LENGTH_SHORT).show();
            return candidate;
        }

        if(rangeStart <= rangeEnd){
            long matchTime = 0;

            long temp = rangeStart;
            // Steps a whole day at a time from the start instant, so each step keeps the start's
            // time of day and every GMT day in the range is tested once; the first hit wins.
            for (; temp <= rangeEnd; temp += 24 * 60 * 60 * 1000) {
                String cd = dayPillar(temp);
                if(cd.equals(chinaDay)){
                    matchTime = temp;
                    break;
                }
            }
            // Only reached without a match. If rangeEnd's time of day is earlier than
            // rangeStart's, the last step overshoots and skips the day holding rangeEnd; e.g. with
            // the start at 10:00 and the end at 06:00 thirty days later, the step to 10:00 that
            // day exceeds rangeEnd, so that day is tested here.
            if(temp > rangeEnd){
                long last = rangeEnd;
                if(dayPillar(last).equals(chinaDay)) {
                    matchTime = last;
                }
            }

            // 0 doubles as the no-match marker because it is only overwritten by a match.
            if(matchTime == 0){
                return null;
            }

            // Splits the three instants into GMT calendar fields; Time months are 0-based, hence
            // the +1 below.
            Time startTime = new Time();
            startTime.switchTimezone("GMT");
            startTime.set(rangeStart);
            Time endTime = new Time();
            endTime.switchTimezone("GMT");
            endTime.set(rangeEnd);
            Time dateTime = new Time();
            dateTime.switchTimezone("GMT");
            dateTime.set(matchTime);
            int y1 = startTime.year, m1 = startTime.month + 1, d1 = startTime.monthDay, hour1 = startTime.hour;
            int y2 = endTime.year, m2 = endTime.month + 1, d2 = endTime.monthDay, hour2 = endTime.hour;
            int y3 = dateTime.year, m3 = dateTime.month + 1, d3 = dateTime.monthDay;
            int hour3 = branchHour(hourZhi);
            // On the day of the closing term, the branch hour must not come after the term's hour;
            // e.g. a term at hour 14 keeps 未 (13) and rejects 申 (15), and minutes are ignored.
            if(y3 == y2 && m3 == m2 && d3 == d2){
                if(hour3 > hour2){
                    return null;
                }
            }
            // Mirror check on the first day, where a branch hour earlier than the opening term's
            // hour belongs to the previous month. With lateZi, 子 maps to 23, so it is never
            // rejected here.
            if(y3 == y1 && m3 == m1 && d3 == d1) {
                if (hour3 < hour1) {
                    return null;
                }
            }
            candidate = new Candidate();
            candidate.year = y3;
            candidate.month = m3;
            candidate.day = d3;
            candidate.hour = hour3;
        }else{
            Toast.makeText(this, "系统时间错误", Toast.LENGTH_SHORT).show();
        }
        return candidate;
    }

    /**
     * Counts whole days from baseDate with truncating division, so any instant in the same GMT day
     * gives the same pillar, then offsets by 40 into the 60-entry cycle; e.g. baseDate itself
     * gives entry 40 and the next day gives entry 41.
     */
    private String dayPillar(long date){
        int delta = (int)((date - baseDate.getTime()) / (24 * 60 * 60 * 1000));
        String day = BaziCalculator.jiazi[(delta + 40) % 60];
        return day;
    }

    /**
     * Loads the solar terms that bound the month into rangeStart and rangeEnd. Months 1 and 2
     * start from the list for year - 1, and month 2 ends on the list for year; months 3 to 12 use
     * only the list for year, with month 12 running to that list's LICHUN. A month outside 1 to 12
     * returns false and leaves both fields unchanged.
     */
    private boolean setRange(int year, int month){
        boolean result = true;
        Calendar2 calendar = new Calendar2();
        if(month == 1){
            List<JieQiEntry> jieQiList = calendar.getJieQiList(year - 1);
            rangeStart = jieQiList.get(BaziChart.LICHUN).time.getTime();
            rangeEnd = jieQiList.get(BaziChart.JINGZHE).time.getTime();
        }else if(month == 2){
            List<JieQiEntry> jieQiList = calendar.getJieQiList(year - 1);
            List<JieQiEntry> nextJeiQiList = calendar.getJieQiList(year);
            rangeStart = jieQiList.get(BaziChart.JINGZHE).time.getTime();
            rangeEnd = nextJeiQiList.get(BaziChart.QINGMING).time.getTime();
        }else {
            List<JieQiEntry> jieQiList = calendar.getJieQiList(year);
            if (month == 3) {
                rangeStart = jieQiList.get(BaziChart.QINGMING).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.LIXIA).time.getTime();
            } else if (month == 4) {
                rangeStart = jieQiList.get(BaziChart.LIXIA).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.MANGZHONG).time.getTime();
            } else if (month == 5) {
                rangeStart = jieQiList.get(BaziChart.MANGZHONG).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.XIAOSHU).time.getTime();
            } else if (month == 6) {
                rangeStart = jieQiList.get(BaziChart.XIAOSHU).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.LIQIU).time.getTime();
            } else if (month == 7) {
                rangeStart = jieQiList.get(BaziChart.LIQIU).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.BAILU).time.getTime();
            } else if (month == 8) {
                rangeStart = jieQiList.get(BaziChart.BAILU).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.HANLU).time.getTime();
            } else if (month == 9) {
                rangeStart = jieQiList.get(BaziChart.HANLU).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.LIDONG).time.getTime();
            } else if (month == 10) {
                rangeStart = jieQiList.get(BaziChart.LIDONG).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.DAXUE).time.getTime();
            } else if (month == 11) {
                rangeStart = jieQiList.get(BaziChart.DAXUE).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.XIAOHAN).time.getTime();
            } else if (month == 12) {
                rangeStart = jieQiList.get(BaziChart.XIAOHAN).time.getTime();
                rangeEnd = jieQiList.get(BaziChart.LICHUN).time.getTime();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Parses the fixed reference midnight in GMT; SimpleDateFormat accepts the one-digit month
     * against the two-letter pattern. A parse error returns false and leaves baseDate unchanged.
     */
    private boolean initBaseDate(){
        boolean result = true;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            baseDate = simpleDateFormat.parse("1900-1-31 00:00:00");
        }catch(Exception exception){
            exception.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Runs on each press of the run button. It validates the pillars in year, month, day, hour
     * order and stops with a toast at the first failure, then rebuilds candidates and shows them
     * in a dialog. lateZi is cleared first so a previous run's flag cannot carry over.
     */
    private void calculate(){
        lateZi = false;
        String candi = null;
        String yearChinaDate = yearGan + yearZhi;
        String monthChinaDate = monthGan + monthZhi;
        String dayChinaDate = dayGan + dayZhi;
        String hourChinaDate = hourGan + hourZhi;
        Log.v("test", yearChinaDate + " " + monthChinaDate + " " + dayChinaDate + " " + hourChinaDate);

        if(false == initBaseDate()){
            Toast.makeText(BzReConInput.this, "系统时间错误", Toast.LENGTH_SHORT).show();
            return;
        }
        //找出第一个年份
        int year = yearFromGanZhi(yearChinaDate);
        // Unaligned year from the 1984-based cycle; alignToCycle later moves it back toward
        // minYear.
        yearIndex = year;
        if (year < 0) {
            Toast.makeText(BzReConInput.this, yearChinaDate + "年不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        //check month
        int month = BaziCalculator.getBranchOrder(monthZhi);
        // monthPillar and setRange both treat this as a 1-based month number.
        monthIndex = month;
        if (month < 0) {
            Toast.makeText(BzReConInput.this, monthChinaDate + "月不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // The month pillar is fixed by the year stem and the month branch, so any other month stem
        // cannot occur in that year.
        candi = monthPillar(yearChinaDate, month);
        if (!candi.equals(monthChinaDate)) {
            Toast.makeText(BzReConInput.this, yearChinaDate + "年不存在" + monthChinaDate + "月", Toast.LENGTH_SHORT).show();
            return;
        }
        //check day
        int day = BaziCalculator.indexOfJiazi(dayChinaDate);
        if (day < 0) {
            Toast.makeText(BzReConInput.this, dayChinaDate + "日不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        //check hour
        int hour = BaziCalculator.indexOfBranch(hourZhi);
        hourIndex = hour;
        if (hour < 0) {
            Toast.makeText(BzReConInput.this, hourChinaDate + "时不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // If the hour pillar does not fit this day's stem, it is compared with the following day's
        // index-0 hour pillar; a match there is accepted and flagged as late zi.
        candi = hourPillar(dayChinaDate, hour);
        if (!candi.equals(hourChinaDate)) {
            if(!hourStemMatches(hourChinaDate, dayChinaDate, 0)){
                Toast.makeText(BzReConInput.this, dayChinaDate + "日不存在" + hourChinaDate + "时", Toast.LENGTH_SHORT).show();
                return;
            }
            lateZi = true;
        }

        //找到不早于最小年份的最早同干支年份
        int cycleYear = alignToCycle(year);

        if(cycleYear < 0){
            Toast.makeText(BzReConInput.this, "系统时间错误", Toast.LENGTH_SHORT).show();
            return;
        }
        //判断
        candidates.clear();
        // Years 60 apart share the year pillar. Starting from 1924, for example, the loop tries
        // 1924 and 1984 and stops because 2044 exceeds maxYear.
        for(; cycleYear <= maxYear; cycleYear += 60){
            Candidate cd = findCandidate(cycleYear, dayChinaDate);
            if(cd != null){
                candidates.add(cd);
            }
        }
        //显示结果
        final int length = candidates.size();
        if(length == 0){
            Toast.makeText(BzReConInput.this, "八字不存在", Toast.LENGTH_SHORT).show();
        }else {
            String[] candis = new String[length];

            for(int i = 0; i < candidates.size(); i++){
                Candidate candidate = candidates.get(i);
                // Each row lists the GMT date fields with the branch name rather than a clock
                // time.
                String str = "阳历" + candidate.year + "年" + candidate.month + "月" + candidate.day + "日" + hourZhi + "时";
                if(lateZi){
                    str += "(晚子时)";
                }
                candis[i] = str;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(BzReConInput.this);
            builder.setTitle("查询结果 (点击可排盘)");
            builder.setItems(candis, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row, and it is the same index as in candidates because
                    // candis was built in list order.
                    openChart(which);
                }
            });
            builder.show();
        }
    }

    /**
     * Walks back by 60 while the year is still at or above minYear and returns the last such year,
     * or -1 when year starts below minYear; e.g. 2043 goes to 1983, then 1923, and 1863 stops the
     * loop, giving 1923.
     */
    int alignToCycle(int year){
        int cycleYear = year;
        if(year < minYear){
            cycleYear = -1;
        }else{
            int temp = cycleYear;
            while(temp >= minYear){
                cycleYear = temp;
                temp -= 60;
            }
        }
        return cycleYear;
    }

    /**
     * Maps a pillar to a year in the cycle that begins at 1984, so results run from 1984 upward;
     * returns -1 when the pillar is not in the cycle.
     */
    public int yearFromGanZhi(String ganZhi){
        int index = BaziCalculator.indexOfJiazi(ganZhi);
        if(index < 0){
            return -1;
        }
        return index + 1984;//1984=(1984-4)%60==甲子
    }

    /**
     * Checks the hour pillar against the next day's stem in the 60-day cycle, wrapping from the
     * last entry back to entry 0; calculate passes hourIndx 0.
     */
    boolean hourStemMatches(String hourChina, String dayChina, int hourIndx){
        int indx = BaziCalculator.indexOfJiazi(dayChina);
        indx = (indx + 1) % 60;
        String newDayChina = BaziCalculator.jiazi[indx];
        String newHourChina = hourPillar(newDayChina, hourIndx);
        if(newHourChina.equals(hourChina)){
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bz_re_con_input);
        // Adapters are created before the spinners are bound, because binding reads the adapter
        // fields.
        initAdapters();
        bindGanSpinners();
        bindZhiSpinners();

        ((ImageView) findViewById(R.id.about_title_back_iv)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        Button run = (Button)findViewById(R.id.bz_recon_input_run_btn);
        run.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                calculate();
            }
        });

        this.nameEdit = (EditText) findViewById(R.id.bz_recon_input_name_tv);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bz_recon_input_sex_rg);
        this.manRadio = (RadioButton) findViewById(R.id.bz_recon_input_sex_man_rb);
        // Checked before the listener is attached, so no callback fires and gender keeps its field
        // default of 1, which matches this button.
        manRadio.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == manRadio.getId()) {
                    gender = 1;
                } else {
                    gender = 0;
                }
            }
        });
    }
}
