/*
 * Shows and edits the signed-in user's profile: number, name, sex, age, city and key count. On
 * create it fills the labels from UserSession, then from a cached JSON file, then starts a
 * background fetch; when the handler gets code 222, the fetched reply repaints the labels and
 * overwrites the cache. Each edit dialog updates its label and UserSession at once, shows the
 * loading dialog and posts the change on a worker thread. Workers report only through integer
 * codes sent to ViewHandler. ViewHandler hides the loading dialog on every message, then shows a
 * toast or applies the fetched data.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.FileHelper;
import com.example.mls.mdspaipan.Util.LoadingDialogs;
import com.example.mls.mdspaipan.Util.MadashiApi;
import com.example.mls.mdspaipan.Util.StoragePaths;
import com.example.mls.mdspaipan.Util.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SelfView extends Activity {

    TextView mobileText, pnumberText,
            unameText, usexText, uageText, ucityText, ukeysText;
    RelativeLayout unameLayout, usexLayout, uageLayout, ucityLayout, ukeysLayout;

    LinearLayout updatePwdLayout;

    /**
     * Shared by the age, name and city dialogs so the age list's item click can dismiss the one
     * currently shown; the sex dialog is not stored here.
     */
    AlertDialog alertDialog;
    /**
     * Holds the dialog made by the latest showLoadingDialog call, which is the one
     * dismissLoadingDialog closes.
     */
    Dialog loadingDialog = null;
    boolean loading = false;
    /**
     * One slot per age from 18 to 99 inclusive, 82 in all; showAgePicker fills it so index 0 is
     * "18" and index 81 is "99".
     */
    String[] ageOptions = new String[82];
    int selectedAge;
    EditText unameEdit, ucityEdit;
    /**
     * Trimmed values read from the edit dialogs; the worker threads read these fields, so the
     * request carries what the user confirmed.
     */
    String newUname = null, newUcity = null;
    /**
     * 1 for 男 and 0 for 女, the same codes initViewByJsonString reads from u_sex; -1 means no
     * option has been tapped since the sex dialog opened.
     */
    int newSex = -1;

    String pnumber = "", uname = "", usex = "";
    int sexCode = 0;
    String ucity = "";
    int uage = 0;
    String cityName = "";
    int ukeyCount = 0;
    double ujf = 0;
    long uregTime = 0;
    int ustate = 0;
    /**
     * Raw reply of the profile query, written by the worker in fetchUserInfo and read on the main
     * thread in onUserInfoFetched after message 222.
     */
    String userJson = null;

    /**
     * Created during field initialisation on the main thread, so messages sent from worker threads
     * are handled on the UI thread.
     */
    ViewHandler handler = new ViewHandler(this);

    private  void finishScreen(){
        this.finish();
    }

    /**
     * Parses a profile JSON from the cache or the server into the fields and blanks any text field
     * equal to the literal "nil". It then writes the labels and copies the values into
     * UserSession. Missing keys give optString's empty string or optInt's zero; if parsing throws,
     * the earlier field values are still shown and stored.
     */
    private void initViewByJsonString(String jsonString){
        Log.v("test", "initViewByJsonString " + jsonString);
        try{
            JSONObject jo = new JSONObject(jsonString);

                pnumber = jo.optString("u_pnumber");
                uname = jo.optString("u_name");
                sexCode = jo.optInt("u_sex");
                uage = jo.optInt("u_age");
                cityName = jo.optString("u_city");
                ukeyCount = jo.optInt("u_key_count");
                ujf = jo.optDouble("u_jf");
                uregTime = jo.optLong("u_reg_time");
                ustate = jo.optInt("u_state");

            // A sexCode other than 0 or 1 leaves usex as it was, so the label keeps its previous
            // text.
            if(sexCode == 0){
                usex = "女";
            }
            if(sexCode == 1){
                usex = "男";
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        if(pnumber.equals("nil")){
            pnumber = "";
        }
        if(uname.equals("nil")){
            uname = "";
        }
        if(cityName.equals("nil")){
            cityName = "";
        }

        // The key count is shown here only; it is not copied into UserSession.
        pnumberText.setText(pnumber);
        unameText.setText(uname);
        usexText.setText(usex);
        uageText.setText(""+uage);
        ucityText.setText(cityName);
        ukeysText.setText(""+ukeyCount);

        UserSession.age = uage;
        UserSession.userName = uname;
        UserSession.gender = usex;
        UserSession.city = cityName;
        UserSession.setUserNumber(pnumber);
    }

    private void openUpdatePwd(){
        Intent intent = new Intent(this, UpdatePwd.class);
        startActivity(intent);
    }

    /**
     * Fills the labels from UserSession alone, before any cache or network data arrives; the key
     * count label is not touched.
     */
    private void refreshViews(){
        mobileText.setText(UserSession.getMobile());
        pnumberText.setText(UserSession.userNumber);
        unameText.setText(UserSession.userName);
        usexText.setText(UserSession.gender);
        uageText.setText(""+UserSession.age);
        ucityText.setText(UserSession.city);
    }

    private void hideLoading(){
        loading = false;
        dismissLoadingDialog();
    }

    /**
     * Pairs with hideLoading, which ViewHandler calls for every message a worker sends.
     */
    private void showLoading(){
        loading = true;
        showLoadingDialog();
    }

    /**
     * Builds a new dialog on each call and replaces the reference kept in loadingDialog.
     */
    private void showLoadingDialog(){
        loadingDialog = LoadingDialogs.create(this, "...");
        loadingDialog.show();
    }

    private void dismissLoadingDialog(){
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    /*
    选择年龄
     */
    private void showAgePicker(){
        // Maps list position to age: i runs 18..99 and is stored at i-18, e.g. age 40 lands at
        // position 22.
        for(int i=18; i<100; i++){
            ageOptions[i-18] = ""+i;
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1,
                        ageOptions);

        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.time_select_list, null);

        ListView lv = (ListView) dialogView.findViewById(R.id.lv_time_list);
        lv.setDividerHeight(0);
        lv.setAdapter(adapter);
        // Tapping an age saves it at once without a confirm button, then the shared alertDialog is
        // closed.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = ageOptions[position].toString();
                // Each entry was built from an int, so parsing returns that age, e.g. position 22
                // gives 40.
                selectedAge = Integer.parseInt(item.trim());
                saveAge();
                if(alertDialog!=null){
                    alertDialog.dismiss();
                }
            }
        });

        // Kept in alertDialog before show so the item listener above can close it.
        alertDialog = new AlertDialog.Builder(this) .setTitle("选择年龄")
                .setView(dialogView) .setNegativeButton("取消", null) .create();
        alertDialog.show();
    }

    /*
    更新用户名
     */
    private void showUnameDialog(){
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.sel_view_uname_edit_input, null);
        unameEdit = (EditText) dialogView.findViewById(R.id.sel_view_uname_edit_input_et);
        // Pre-fills the input with the name currently shown, so the user edits it rather than
        // retyping it.
        String initUname = unameText.getText().toString().trim();
        unameEdit.setText(initUname);
        alertDialog = new AlertDialog.Builder(this) .setView(dialogView)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveUname();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Applies the new name to the label and UserSession before the request is sent. An empty
     * trimmed name still reaches the worker, which answers with 999; 999 has no case in
     * ViewHandler, so it only hides the loading dialog.
     */
    private void saveUname(){
        newUname = unameEdit.getEditableText().toString();
        newUname = newUname.trim();
        unameText.setText(newUname);
        UserSession.userName = newUname;
        showLoading();
        new Thread(){
            @Override
            public void run() {
                alertUnameInBackground();
            }
        }.start();
    }

    /**
     * Same shape as saveUname: label and UserSession first, then a worker thread posts the age.
     */
    private void saveAge(){
        UserSession.age = selectedAge;
        uageText.setText(""+selectedAge);
        showLoading();
        new Thread(){
            @Override
            public void run() {
                alertAgeInBackground();
            }
        }.start();
    }

    private void alertAgeInBackground(){
        // selectedAge stays 0 only if no age was ever picked, since the picker offers 18 to 99;
        // this reports 999.
        if(selectedAge==0){
            handler.sendEmptyMessage(999);
            return;
        }

        MadashiApi api = new MadashiApi();
        String urlStr = api.alertUserAgeUrl();
        String params = api.ageUpdateParams(UserSession.getMobile(), ""+selectedAge);
        if(params==null){
            handler.sendEmptyMessage(999);    //参数错
            return;
        }
        // A null reply is reported as 333.
        String authResultJsonStr = api.postWithRetry(urlStr, params);
        if(authResultJsonStr==null){
            handler.sendEmptyMessage(333);    //网络错误
            return;
        }

        try{
            JSONObject j = new JSONObject(authResultJsonStr);
            // getInt throws when r_code is missing, and the catch below turns that into 333.
            int rCode = j.getInt("r_code");
            if(rCode==0){
                handler.sendEmptyMessage(666);    //修改成功
                return;
            }else{
                //重新登录
                UserSession.handleLoginCode(rCode, SelfView.this);
                // When rCode is 3, two messages are queued, 555 then 333, so both toasts appear in
                // order.
                if(rCode==3){
                    handler.sendEmptyMessage(555);   //用户不存在
                }
                handler.sendEmptyMessage(333);    //网络错误
                return;
            }
        }catch(Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(333);    //网络错误
            return;
        }
    }

    /**
     * Runs on a worker thread and reads newUname, which saveUname set before starting the thread.
     */
    private void alertUnameInBackground(){
        if(newUname==null || newUname.length()<1){
            handler.sendEmptyMessage(999);    //参数错
            return;
        }

        MadashiApi api = new MadashiApi();
        String urlStr = api.alertUserNameUrl();
        String params = api.nameUpdateParams(UserSession.getMobile(), newUname);
        if(params==null){
            handler.sendEmptyMessage(999);    //参数错
            return;
        }
        String authResultJsonStr = api.postWithRetry(urlStr, params);
        if(authResultJsonStr==null){
            handler.sendEmptyMessage(333);    //网络错误
            return;
        }

        try{
            JSONObject j = new JSONObject(authResultJsonStr);
            int rCode = j.getInt("r_code");
            if(rCode==0){
                handler.sendEmptyMessage(666);    //修改成功
                return;
            }else{
                //重新登录
                boolean authed = UserSession.handleLoginCode(rCode, SelfView.this);
                if(!authed){
                    if(rCode==3){
                        handler.sendEmptyMessage(555);   //用户不存在
                    }
                    handler.sendEmptyMessage(333);    //网络错误
                    return;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(333);    //网络错误
            return;
        }
    }

    /*
    更新城市
     */
    private void showUcityDialog(){
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.sel_view_ucity_edit_input, null);
        ucityEdit = (EditText) dialogView.findViewById(R.id.sel_view_ucity_edit_input_et);
        // Pre-fills the input with the city currently shown.
        String initUcity = ucityText.getText().toString().trim();
        ucityEdit.setText(initUcity);
        alertDialog = new AlertDialog.Builder(this) .setView(dialogView)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveUcity();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Mirrors saveUname for the city: label and UserSession first, then the worker; empty input
     * ends with code 999.
     */
    private void saveUcity(){
        newUcity = ucityEdit.getEditableText().toString();
        newUcity = newUcity.trim();
        ucityText.setText(newUcity);
        UserSession.city = newUcity;
        showLoading();
        new Thread(){
            @Override
            public void run() {
                alertUcityInBackground();
            }
        }.start();
    }

    /**
     * Same flow as alertUnameInBackground, with the city URL and parameters.
     */
    private void alertUcityInBackground(){
        if(newUcity==null || newUcity.length()<1){
            handler.sendEmptyMessage(999);    //参数错
            return;
        }

        MadashiApi api = new MadashiApi();
        String urlStr = api.alertUserCityUrl();
        String params = api.cityUpdateParams(UserSession.getMobile(), newUcity);
        if(params==null){
            handler.sendEmptyMessage(999);    //参数错
            return;
        }
        String authResultJsonStr = api.postWithRetry(urlStr, params);
        if(authResultJsonStr==null){
            handler.sendEmptyMessage(333);    //网络错误
            return;
        }
        Log.v("test", "alertUnameBg " + authResultJsonStr);

        try{
            JSONObject j = new JSONObject(authResultJsonStr);
            int rCode = j.getInt("r_code");
            if(rCode==0){
                handler.sendEmptyMessage(666);    //修改成功
                return;
            }else{
                //重新登录
                boolean authed = UserSession.handleLoginCode(rCode, SelfView.this);
                if(!authed){
                    if(rCode==3){
                        handler.sendEmptyMessage(555);   //用户不存在
                    }
                    handler.sendEmptyMessage(333);    //网络错误
                    return;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(333);    //网络错误
            return;
        }
    }

    /*
    更新用户性别
     */
    private void showSexDialog(){
        // Reset so that pressing 确定 without tapping an option leaves newSex at -1, and saveSex
        // then does nothing.
        newSex = -1;
        final String[] sexOptions = {"男", "女"};
        String sex = usexText.getText().toString().trim();
        // -1 preselects no option when the label holds neither value, e.g. before any profile has
        // been loaded.
        int selectedIndex = -1;
        if(sex.equals("男")){
            selectedIndex = 0;
        }
        if(sex.equals("女")){
            selectedIndex = 1;
        }
        new AlertDialog.Builder(this).setSingleChoiceItems(sexOptions, selectedIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The options are listed as 男, 女, but the codes are 1 for 男 and 0 for 女,
                        // so which 0 maps to 1 and which 1 maps to 0.
                        if(which==0){
                            newSex = 1;    //男
                        }
                        if(which==1){
                            newSex = 0;    //女
                        }
                    }
                }).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveSex();
                    }
                }).show();
    }

    /**
     * Only a chosen option, newSex 0 or 1, updates the label and session and starts the request.
     */
    private void saveSex(){
        if(newSex>=0){
            if(newSex==1){
                usexText.setText("男");
                UserSession.gender = "男";
            }
            if(newSex==0){
                usexText.setText("女");
                UserSession.gender = "女";
            }
            showLoading();
            new Thread(){
                @Override
                public void run() {
                    alertUsexInBackground();
                }
            }.start();
        }
    }

    /**
     * No local check of newSex here, because saveSex starts this only when newSex is 0 or 1.
     */
    private void alertUsexInBackground(){
        MadashiApi api = new MadashiApi();
        String urlStr = api.alertUserSexUrl();
        String params = api.sexUpdateParams(UserSession.getMobile(),newSex);
        if(params==null){
            handler.sendEmptyMessage(999);    //参数错
            return;
        }
        String authResultJsonStr = api.postWithRetry(urlStr, params);
        if(authResultJsonStr==null){
            handler.sendEmptyMessage(333);    //网络错误
            return;
        }
        Log.v("test", "alertUsexBg " + authResultJsonStr);

        try{
            JSONObject j = new JSONObject(authResultJsonStr);
            int rCode = j.getInt("r_code");
            if(rCode==0){
                handler.sendEmptyMessage(666);    //修改成功
                return;
            }else{
                //重新登录
                boolean authed = UserSession.handleLoginCode(rCode, SelfView.this);
                if(!authed){
                    if(rCode==3){
                        handler.sendEmptyMessage(555);   //用户不存在
                    }
                    handler.sendEmptyMessage(333);    //网络错误
                    return;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(333);    //网络错误
            return;
        }
    }

    /**
     * If the cache file can be read, the cached copy fills the screen at once; the server copy
     * replaces it when message 222 arrives.
     */
    private void loadUserInfo(){
        StoragePaths sp = new StoragePaths();
        String userString = new FileHelper().readFile(sp.selfStorePath());
        if(userString!=null){
            initViewByJsonString(userString);
        }
        showLoading();
        new Thread(){
            @Override
            public void run() {
                fetchUserInfo();
            }
        }.start();
    }

    /**
     * Clears AppConfig.isLoggedIn and opens ULogin; in this class it is reached through message
     * 888.
     */
    private void logout(){
        AppConfig.isLoggedIn = false;
        Intent intent = new Intent(this, ULogin.class);
        startActivity(intent);
    }

    /**
     * Sends 222 for r_code 0 and leaves the JSON in userJson for the main thread; unlike the edit
     * workers, it does not call handleLoginCode.
     */
    private void fetchUserInfo(){
        MadashiApi api = new MadashiApi();
        String url = api.queryUserSelfUrl(UserSession.getMobile());
        userJson = api.getStringByUrl(url);
        if(userJson==null){
            handler.sendEmptyMessage(333);    //网络错误
            return;

        }else{
            //判断鉴权
            try{
                JSONObject j = new JSONObject(userJson);
                int rCode = j.getInt("r_code");
                if(rCode==0){
                    handler.sendEmptyMessage(222);    //查询成功
                    return;
                }else{
                    // rCode 3 queues 555 and then 333.
                    if(rCode==3){
                        handler.sendEmptyMessage(555);   //用户不存在
                    }
                    handler.sendEmptyMessage(333);    //网络错误
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();
                handler.sendEmptyMessage(333);    //网络错误
                return;
            }
        }
    }

    /**
     * Rejects null or one-character replies before parsing, then repaints the screen and stores
     * the reply as the new cache at selfStorePath.
     */
    private void onUserInfoFetched(){
        if(userJson==null || userJson.length()<2){
            return;
        }
        initViewByJsonString(userJson);
        FileHelper fh = new FileHelper();
        StoragePaths sp = new StoragePaths();
        fh.writeFile(userJson, sp.selfStorePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_view);
        mobileText = (TextView) findViewById(R.id.sel_view_mobile_tv);
        pnumberText = (TextView) findViewById(R.id.sel_view_pnumber_tv);
        unameText = (TextView) findViewById(R.id.sel_view_uname_tv);
        usexText = (TextView) findViewById(R.id.sel_view_usex_tv);
        uageText = (TextView) findViewById(R.id.sel_view_uage_tv);
        ucityText = (TextView) findViewById(R.id.sel_view_ucity_tv);
        ukeysText = (TextView) findViewById(R.id.sel_view_ukeys_tv);

        unameLayout = (RelativeLayout) findViewById(R.id.sel_view_uname_rl);
        usexLayout = (RelativeLayout) findViewById(R.id.sel_view_usex_rl);
        uageLayout = (RelativeLayout) findViewById(R.id.sel_view_uage_rl);
        ucityLayout = (RelativeLayout) findViewById(R.id.sel_view_ucity_rl);
        ukeysLayout = (RelativeLayout) findViewById(R.id.sel_view_ukeys_rl);

        mobileText = (TextView) findViewById(R.id.sel_view_mobile_tv);

        updatePwdLayout = (LinearLayout) findViewById(R.id.sel_view_update_pwd_ll);

        ImageView backIv = (ImageView) findViewById(R.id.sel_view_back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });

        updatePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdatePwd();
            }
        });

        //年龄增加监听
        uageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgePicker();
            }
        });

        //用户名点击编辑
        unameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnameDialog();
            }
        });

        //城市
        ucityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUcityDialog();
            }
        });

        //性别选择
        usexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });

        refreshViews();
        loadUserInfo();
    }

    /**
     * 刷新
     */
    class ViewHandler extends Handler {
        /**
         * A weak reference keeps a pending message from holding a finished activity; once the
         * reference is cleared, the message is dropped.
         */
        WeakReference<SelfView> activityRef;

        ViewHandler(SelfView activity) {
            activityRef = new WeakReference<SelfView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelfView activity = activityRef.get();
            if (activity == null) {
                // Activity already garbage collected.
                Log.v("mds", "Activity WeakReference fail");
                return;
            }
            // Every code dismisses the loading dialog first, including 999 and any other code
            // without a case.
            activity.hideLoading();

            switch (msg.what){
                case 666:
                    Toast.makeText(activity, "修改成功", Toast.LENGTH_LONG).show();
                    break;
                case 333:
                    Toast.makeText(activity, "网络操作失败", Toast.LENGTH_LONG).show();
                    break;
                // 222 carries no data; onUserInfoFetched reads the userJson left by the worker.
                case 222:
                    activity.onUserInfoFetched();
                    break;
                case 555:
                    Toast.makeText(activity, "用户不存在", Toast.LENGTH_LONG).show();
                    break;
                case 888:
                    activity.logout();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
