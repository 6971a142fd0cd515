/*
 * Collects birth data on the main screen, copies it into the static fields of AppConfig and opens
 * the chart screen, which reads those fields. onCreate binds the number spinners, the province and
 * city spinners fed by DateOffsetTable, and the buttons that open other screens. The chart button
 * runs openChart, which calls writeForm just before starting the chart, so the chart always sees
 * the current form. Only when the running class is MainActivity itself does onCreate also restore
 * login, fetch the server notice on a worker thread and check for an app update. Subclasses reuse
 * the same form by overriding openChart.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.mls.mdspaipan.Us.AppConfig;
import com.example.mls.mdspaipan.bazi.BzInputActivity;
import com.example.mls.mdspaipan.bazi.BzReConInput;
import com.example.mls.mdspaipan.bazi.BzShowForm;
import com.example.mls.mdspaipan.bazi.DateOffsetTable;
import com.example.mls.mdspaipan.Util.MadashiApi;
import com.example.mls.mdspaipan.Util.UserSession;

import org.json.JSONObject;

import java.util.List;

/*
    主页面：输入出生资料（姓名、性别、阳历或农历、时分、闰月、夏令时、真太阳时、早晚子时），
    写入AppConfig后排盘
 */
public class MainActivity extends Activity {
    /**
     * Bounds of the year spinner; the same spinner serves both solar and lunar input, so the range
     * applies to both calendars.
     */
    int minYear = 1901;
    int maxYear = 2049;

    EditText nameEdit;
    RadioButton manRadio;
    RadioButton solarRadio;
    Spinner yearSpinner, monthSpinner, daySpinner, hourSpinner, minuteSpinner;
    /**
     * zaowanCheck is the late-Zi option that writeForm copies into AppConfig.lateZiShi.
     */
    CheckBox leapCheck, summerCheck, trueSolarTimeCheck, zaowanCheck;
    Spinner provinceSpinner, citySpinner;

    //数字下拉列表，从from到to
    private Spinner bindNumberSpinner(int id, int from, int to, int selected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        for (int i = from; i <= to; i++) {
            // Items are decimal strings, which spinnerValue parses back to int.
            adapter.add("" + i);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(adapter);
        // The position is the offset from the first value, so selected must lie within from..to;
        // e.g. year 1990 with from 1901 lands at position 89.
        spinner.setSelection(selected - from);
        return spinner;
    }

    //文字下拉列表
    private void bindTextSpinner(Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private int spinnerValue(Spinner spinner) {
        // Works only for spinners filled by bindNumberSpinner, whose items are decimal strings; a
        // text spinner passed here would fail the parse.
        return Integer.parseInt((String) spinner.getSelectedItem());
    }

    //把表单写入AppConfig，每次排盘前都要重写，因为排盘会就地修改出生时间
    public void writeForm() {
        AppConfig.mzName = nameEdit.getText().toString().trim();
        AppConfig.gender = manRadio.isChecked() ? 1 : 0;
        AppConfig.inputIsSolar = solarRadio.isChecked();
        // Solar input fills the birth fields and lunar input the lunar fields, while the other set
        // keeps whatever it held before, so readers must check inputIsSolar first; a solar date is
        // never a leap month, so that flag is cleared.
        if (AppConfig.inputIsSolar) {
            AppConfig.birthYear = spinnerValue(yearSpinner);
            AppConfig.birthMonth = spinnerValue(monthSpinner);
            AppConfig.birthDay = spinnerValue(daySpinner);
            AppConfig.lunarLeapMonth = false;
        } else {
            AppConfig.lunarYear = spinnerValue(yearSpinner);
            AppConfig.lunarMonth = spinnerValue(monthSpinner);
            AppConfig.lunarDay = spinnerValue(daySpinner);
            AppConfig.lunarLeapMonth = leapCheck.isChecked();
        }
        // Hour and minute come from the same spinners for both calendars.
        AppConfig.birthHour = spinnerValue(hourSpinner);
        AppConfig.birthMinute = spinnerValue(minuteSpinner);
        AppConfig.daylightSaving = summerCheck.isChecked();
        AppConfig.useTrueSolarTime = trueSolarTimeCheck.isChecked();
        //城市时差表中的名称为省份+城市
        AppConfig.trueSolarCity = (String) provinceSpinner.getSelectedItem() + citySpinner.getSelectedItem();
        AppConfig.lateZiShi = zaowanCheck.isChecked();
        //新排的盘不是收藏的命例
        AppConfig.collected = false;
        // Clearing the share type and change count too keeps a new chart from inheriting the state
        // of a favourite opened earlier.
        AppConfig.recordType = 0;
        AppConfig.collectionChanged = 0;
    }

    //点击id的视图时打开cls页面
    private void openOnClick(int id, final Class<?> cls) {
        // cls is final so the anonymous listener can still use it when the click happens.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, cls));
            }
        });
    }

    //排盘
    protected void openChart() {
        // Order matters: the chart screen reads AppConfig as soon as it starts, so the form must
        // be written first.
        writeForm();
        startActivity(new Intent(this, BzShowForm.class));
    }

    //读取各类文章的最新更新时间（学习页面的new标识）和当前通知，通知只显示一次
    private void queryShowMsg() {
        // Created during onCreate on the UI thread, so handleMessage runs there and may show a
        // dialog.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    // Any non-zero r_code drops the whole reply; article times and the notice are
                    // read only on success.
                    if (json.getInt("r_code") != 0) return;
                    UserSession.setArticTimes(json.getLong("a_base_t"), json.getLong("a_skill_t"), json.getLong("a_sample_t"));
                    int noticeId = json.getInt("n_id");
                    // The id is saved before the dialog is shown, so a notice appears once even if
                    // the button is never pressed; an id equal to or below the stored one is
                    // ignored.
                    if (noticeId > UserSession.getLastNoticeId(MainActivity.this)) {
                        UserSession.saveLastNoticeId(MainActivity.this, noticeId);
                        new AlertDialog.Builder(MainActivity.this).setMessage(json.getString("n_msg")).setPositiveButton("确定", null).show();
                    }
                } catch (Exception e) {
                    // Missing keys or an unparsable reply end up here and are only printed.
                    e.printStackTrace();
                }
            }
        };
        new Thread() {
            public void run() {
                MadashiApi api = new MadashiApi();
                // The network call runs off the UI thread and hands the raw reply to the handler
                // as msg.obj.
                handler.obtainMessage(0, api.getStringByUrl(api.queryPPShowMsgUrl())).sendToTarget();
            }
        }.start();
    }

    //启动时在后台查询新版本，有新版本时提示下载更新
    private void checkUpdate() {
        final UpdateChecker c = new UpdateChecker(this);
        c.setListener(new UpdateChecker.UpdateListener() {
            @Override
            public void onUpdateSkipped() {
            }

            // The failure callback may arrive on any thread, so the toast is posted to the UI
            // thread.
            @Override
            public void onUpdateFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "下载新版本失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        new Thread() {
            @Override
            public void run() {
                // isUpdateAvailable runs on the worker thread; checkForUpdate is then called on
                // the UI thread, and only when it returned true.
                if (c.isUpdateAvailable()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            c.checkForUpdate();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        nameEdit = (EditText) findViewById(R.id.main_name_et);
        manRadio = (RadioButton) findViewById(R.id.main_sex_man_rb);
        solarRadio = (RadioButton) findViewById(R.id.main_solar_rb);
        // Initial selections: year 1990, 1 January, 12:00.
        yearSpinner = bindNumberSpinner(R.id.main_year_spn, minYear, maxYear, 1990);
        monthSpinner = bindNumberSpinner(R.id.main_month_spn, 1, 12, 1);
        daySpinner = bindNumberSpinner(R.id.main_day_spn, 1, 31, 1);
        hourSpinner = bindNumberSpinner(R.id.main_hour_spn, 0, 23, 12);
        minuteSpinner = bindNumberSpinner(R.id.main_minute_spn, 0, 59, 0);
        leapCheck = (CheckBox) findViewById(R.id.main_leap_cb);
        summerCheck = (CheckBox) findViewById(R.id.main_summer_cb);
        trueSolarTimeCheck = (CheckBox) findViewById(R.id.main_real_cb);
        zaowanCheck = (CheckBox) findViewById(R.id.main_zaowan_cb);

        //真太阳时的省份和城市，城市随省份变化
        final DateOffsetTable offsetTable = new DateOffsetTable();
        provinceSpinner = (Spinner) findViewById(R.id.main_province_spn);
        citySpinner = (Spinner) findViewById(R.id.main_city_spn);
        // Only the province list is bound here; the city list gets its items from the listener
        // below each time a province selection is reported.
        bindTextSpinner(provinceSpinner, offsetTable.listProvinces());
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // City names are listed for the province currently selected, so the pair written
                // by writeForm always comes from one province.
                bindTextSpinner(citySpinner, offsetTable.listCities((String) provinceSpinner.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.main_paipan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChart();
            }
        });
        //四柱反推日期、五行旺衰、个人中心、更多（功能菜单）
        openOnClick(R.id.main_recon_tv, BzReConInput.class);
        openOnClick(R.id.main_wuxing_tv, BzInputActivity.class);
        openOnClick(R.id.main_self_tv, SelfOpForm.class);
        openOnClick(R.id.main_more_tv, MainPopActivity.class);
        //恢复上次的登录状态，读取通知，检查更新；出题用的BzTimeInput共用此表单，不再重复
        if (getClass() == MainActivity.class) {
            UserSession.autoLogin(this);
            queryShowMsg();
            checkUpdate();
        }
    }
}
