/*
 * Shows one shared sample case that is loaded from a server, and lets the user save it as a local
 * favorite. onCreate binds the views, reads the case id from the intent and calls loadCase, which
 * hands a POST-style request to the StateActivity base through startLoad. The reply arrives in
 * onStateOne, where parseCase turns the JSON into a CaseInfo and showCase fills the TextViews.
 * showCase also sets the shared caseInfo and hasData fields, and the favorite dialog needs both
 * before addFavorite converts the case with toFavoriteRecord and stores it through UserDatabase.
 */
package com.example.mls.mdspaipan.Us;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.PaipanState;
import com.example.mls.mdspaipan.Util.StateActivity;
import com.example.mls.mdspaipan.Util.UserDatabase;
import com.example.mls.mdspaipan.Util.UserSession;

import org.json.JSONObject;

public class SampleShow extends StateActivity {

    TextView birthTimeText;
    TextView sexText;
    TextView titleText;
    TextView familyText;
    TextView educationText;
    TextView professionText;
    TextView marriageText;
    TextView richText;
    TextView luckText;
    TextView liuYearText;
    TextView otherText;
    TextView analysisText;

    /**
     * Stays false until showCase receives a non-null case. While it is false, showFavoriteDialog
     * does nothing, so caseInfo.userId is never read on a null caseInfo.
     */
    private boolean hasData;

    /**
     * Starts at -1 and stays there when the intent has no "s_id" extra. loadCase then shows an
     * error toast instead of sending a request.
     */
    int caseId = -1;

    /**
     * Only showCase sets this field. Until then, toFavoriteRecord returns null.
     */
    CaseInfo caseInfo = null;

    /**
     * 解析服务器返回的案例数据，并返回一个{@link CaseInfo}实例化对象
     *
     * @param result 服务器返回的json
     * @return 当r_code为0且解析成功时返回{@link CaseInfo}对象，否则返回null
     */
    private CaseInfo parseCase(String result) {
        // The fields are filled in place. A non-zero r_code or any exception discards the partly
        // filled object by returning null.
        CaseInfo caseInfo = new CaseInfo();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int r_code = jsonObject.getInt("r_code");
            if (r_code == 0) {
                caseInfo.userId = jsonObject.getString("s_u_id");
                caseInfo.name = jsonObject.getString("u_name");//用户姓名
                caseInfo.sex = jsonObject.getInt("u_sex");//用户性别，0表示女性，否则为男性
                caseInfo.solarYear = jsonObject.getInt("u_yal_both_year");//用户出生阳历年
                caseInfo.solarMonth = jsonObject.getInt("u_yal_both_month");//用户出生阳历月
                caseInfo.solarDay = jsonObject.getInt("u_yal_both_day");//用户出生阳历日
                caseInfo.solarHour = jsonObject.getInt("u_yal_both_hour");//用户出生阳历小时
                caseInfo.solarMinute = jsonObject.getInt("u_yal_both_minute");//用户出生阳历分钟
                caseInfo.lunarDate = jsonObject.getString("u_nl_bothday");//用户出生农历日期，格式为"年份#月#日"
                caseInfo.yangli = jsonObject.getInt("u_yangli");//用户出生日期是否为阳历，1表示是阳历
                caseInfo.realTime = jsonObject.getInt("u_real_time");
                caseInfo.realCity = jsonObject.getString("u_real_city");
                caseInfo.leapMonth = jsonObject.getInt("u_month_run");//出生月是否是闰月，1是
                caseInfo.zaowanTime = jsonObject.getInt("u_zaowan_time");
                caseInfo.summerTime = jsonObject.getInt("u_summer_time");//用户出生时是否为夏令时，1是夏令时
                caseInfo.sTime = jsonObject.getLong("u_s_time");
                //下面开始解析u_bz
                String u_bz = jsonObject.getString("u_bz");
                jsonObject.getString("u_has_same");
                // u_bz arrives as a JSON string rather than a nested object, so it needs a second
                // parse. Any missing u_* key throws, and the whole result becomes null.
                JSONObject jsonObject1 = new JSONObject(u_bz);
                caseInfo.family = jsonObject1.getString("u_family");
                caseInfo.education = jsonObject1.getString("u_education");
                caseInfo.profession = jsonObject1.getString("u_profession");
                caseInfo.marriage = jsonObject1.getString("u_marriage");
                caseInfo.rich = jsonObject1.getString("u_rich");
                caseInfo.luck = jsonObject1.getString("u_luck");
                caseInfo.liuYear = jsonObject1.getString("u_liuyear");
                caseInfo.other = jsonObject1.getString("u_other");
                caseInfo.analysis = jsonObject1.getString("u_analysize");
            } else {
                // A non-zero r_code is passed to UserSession.handleLoginCode together with this
                // activity. The null result then makes onStateOne show the network-error toast as
                // well.
                UserSession.handleLoginCode(r_code, this);
                caseInfo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            caseInfo = null;
        }
        return caseInfo;
    }

    private void close() {
        finish();
    }

    private void showCase(CaseInfo caseInfo) {
        if (caseInfo != null) {
            this.caseInfo = caseInfo;
            this.hasData = true;
            // For example, solar 1990, 5, 3, 14, 30 gives "阳历1990年5月3日14时30分" followed by a
            // newline, so the lunar text starts on a second line.
            String date = "阳历" + caseInfo.solarYear + "年" + caseInfo.solarMonth + "月" + caseInfo.solarDay + "日";
            date += caseInfo.solarHour + "时" + caseInfo.solarMinute + "分\n";
            String nl_date = caseInfo.lunarDate;
            // The lunar date is split on '#'. "1990#4#9" gives three parts and becomes
            // "农历1990年4月9日". Any other count falls back to replacing '#' with '-', so "1990#4"
            // becomes "农历1990-4".
            String[] times = nl_date.split("#");
            if (times.length == 3)
                date += "农历" + times[0] + "年" + times[1] + "月" + times[2] + "日";
            else date += "农历" + caseInfo.lunarDate.replace("#", "-");
            // Only 0 means female. Every other value is shown as male.
            String sex = caseInfo.sex == 0 ? "女" : "男";
            String title = caseInfo.name;
            // Names longer than five characters are cut for the title bar, so "ABCDEFG" shows as
            // "ABCDE".
            if (title.length() > 5)
                title = title.substring(0, 5);
            birthTimeText.setText(date);
            sexText.setText(sex);
            titleText.setText(title);
            familyText.setText(caseInfo.family);
            educationText.setText(caseInfo.education);
            professionText.setText(caseInfo.profession);
            marriageText.setText(caseInfo.marriage);
            richText.setText(caseInfo.rich);
            luckText.setText(caseInfo.luck);
            liuYearText.setText(caseInfo.liuYear);
            otherText.setText(caseInfo.other);
            analysisText.setText(caseInfo.analysis);
        }
    }

    private void loadCase() {
        // A negative id means no usable "s_id" reached the activity.
        if (caseId < 0) {
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
        } else {
            String put_url = store.querySingShareSampleUrl();
            String put_data = store.practiceParams(UserSession.getMobile(), caseId);
            // When practiceParams returns null, nothing is sent and no message is shown. The
            // screen then keeps its empty views.
            if (put_data != null)
                startLoad(0, put_url, put_data, "正在加载...");
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the layout that call inflated.
     * showCase writes into these fields.
     */
    private void bindViews() {
        birthTimeText = (TextView) findViewById(R.id.sample_show_u_bothtime_tv);
        sexText = (TextView) findViewById(R.id.sample_show_u_sex_tv);
        titleText = (TextView) findViewById(R.id.sample_show_title_name_tv);
        familyText = (TextView) findViewById(R.id.sample_show_u_familly_tv);
        educationText = (TextView) findViewById(R.id.sample_show_u_education_tv);
        professionText = (TextView) findViewById(R.id.sample_show_u_profession_tv);
        marriageText = (TextView) findViewById(R.id.sample_show_u_marrage_tv);
        richText = (TextView) findViewById(R.id.sample_show_u_rich_tv);
        luckText = (TextView) findViewById(R.id.sample_show_u_luck_tv);
        liuYearText = (TextView) findViewById(R.id.sample_show_u_liuyear_tv);
        otherText = (TextView) findViewById(R.id.sample_show_u_other_tv);
        analysisText = (TextView) findViewById(R.id.sample_show_u_analysize_tv);
    }

    private void showNetworkError() {
        Toast.makeText(this, "网络故障", Toast.LENGTH_SHORT).show();
    }

    private void showFavoriteDialog() {
        if (hasData) {
            // Compares the sharer's id with the signed-in mobile so that the user's own case gets
            // a different prompt. In both dialogs the positive button calls addFavorite, and the
            // null negative listener only dismisses.
            if (caseInfo.userId.equals(UserSession.getMobile())) {
                new AlertDialog.Builder(this).setMessage("这是你自己分享的案例，还需要收藏吗？").setNegativeButton("不收藏", null)
                        .setPositiveButton("收藏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addFavorite();
                            }
                        }).show();
            } else {
                new AlertDialog.Builder(this).setMessage("收藏此案例？").setNegativeButton("不收藏", null)
                        .setPositiveButton("收藏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addFavorite();
                            }
                        }).show();
            }
        }
    }

    private void addFavorite() {
        UserDatabase userDatabase = new UserDatabase();
        // Any negative return from saveUser counts as failure and keeps the screen open. Zero or
        // above closes the activity after the success toast.
        long backcode = userDatabase.saveUser(toFavoriteRecord());
        if (backcode < 0)
            Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
        else {
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds the record stored by addFavorite from the loaded case, and returns null when no case
     * has been loaded. share is always set to 1 here.
     */
    private FavoriteRecord toFavoriteRecord() {
        if (caseInfo == null)
            return null;
        else {
            FavoriteRecord record = new FavoriteRecord();
            record.userName = caseInfo.name;
            record.family = caseInfo.family;
            record.educational = caseInfo.education;
            record.profession = caseInfo.profession;
            record.marriage = caseInfo.marriage;
            record.rich = caseInfo.rich;
            record.luck = caseInfo.luck;
            record.liuYear = caseInfo.liuYear;
            record.other = caseInfo.other;
            record.analysis = caseInfo.analysis;
            record.share = 1;
            record.sex = caseInfo.sex;
            record.solarYear = caseInfo.solarYear;
            record.solarMonth = caseInfo.solarMonth;
            record.solarDay = caseInfo.solarDay;
            record.hour = caseInfo.solarHour;
            record.minute = caseInfo.solarMinute;

            //下面设置农历信息
            record.lunarYear = 2017;
            record.lunarMonth = 1;
            record.lunarDay = 1;
            String nl_dt = caseInfo.lunarDate;
            String[] nls = nl_dt.split("#");
            if (nls != null) {
                // Each present part goes through Integer.parseInt, so a part that is not numeric
                // throws NumberFormatException out of this method.
                if (nls.length >= 1) record.lunarYear = Integer.parseInt(nls[0]);
                if (nls.length >= 2) record.lunarMonth = Integer.parseInt(nls[1]);
                if (nls.length >= 3) record.lunarDay = Integer.parseInt(nls[2]);
            }
            // The server sends these flags as ints. Only exactly 1 maps to true, and 0 or any
            // other value maps to false.
            boolean isSolar = caseInfo.yangli == 1, isLeapMonth = caseInfo.leapMonth == 1,
                    isRealTime = caseInfo.realTime == 1, isZaowanTime = caseInfo.zaowanTime == 1,
                    isSummerTime = caseInfo.summerTime == 1;
            record.isSolar = isSolar;
            record.leapMonth = isLeapMonth;
            record.realTime = isRealTime;
            record.zaowanTime = isZaowanTime;
            record.summerTime = isSummerTime;
            record.realCity = caseInfo.realCity;
            return record;
        }
    }

    @Override
    protected void onStateOne(int tag) {
        // A null result from the base class is treated as a failed request.
        String result = getResult();
        if (result == null) {
            showNetworkError();
        } else {
            // A rejected r_code and a parse failure both end in the same network toast as a
            // missing response.
            CaseInfo info = parseCase(result);
            if (info == null) {
                showNetworkError();
            } else {
                showCase(info);
            }
        }
    }

    @Override
    protected void onStateTwo(int tag) {
        // Every call of this callback is reported with the same network-error toast and leaves the
        // views unchanged.
        showNetworkError();
    }

    @Override
    protected void onStateThree(int tag) {

    }

    @Override
    protected void onStateFour(int tag) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_show);

        //标题栏返回
        ImageView backTv = (ImageView) findViewById(R.id.sample_show_title_back_iv);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        //标题栏收藏
        ImageView favoriteIv = (ImageView) findViewById(R.id.sample_show_title_save_tv);
        // The favorite icon is made visible and given a click listener only when
        // PaipanState.isStage5() is true. Otherwise it has no listener, and the favorite flow
        // cannot be reached from this screen.
        if (PaipanState.isStage5()) {
            favoriteIv.setVisibility(View.VISIBLE);
            favoriteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFavoriteDialog();
                }
            });
        }

        //初始化TextView
        bindViews();
        // Reset before loading, so that the favorite dialog stays inert until showCase succeeds.
        hasData = false;

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to -1, which loadCase rejects.
            caseId = intent.getIntExtra("s_id", -1);
        }
        // Loading starts as soon as the views are bound, and the result is handled asynchronously
        // through the onState callbacks.
        loadCase();
    }
}
