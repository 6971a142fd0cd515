/*
 * Shows one article read-only, from a local cache file when it is fresh enough and otherwise from
 * the server. onCreate looks up the views and then runs loadIntentData. That method checks the
 * launch extras, sets the author line, and tries loadCachedArtic. If the cache gives nothing
 * usable, requestArtic starts a load through the StateActivity machinery. The reply comes back in
 * onStateOne, where showArticInfo fills the same views and stores the raw reply as the new cache
 * file. Because the cache is the raw server reply, both paths read the same JSON keys.
 */
package com.example.mls.mdspaipan.Us;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.FileHelper;
import com.example.mls.mdspaipan.Util.StateActivity;
import com.example.mls.mdspaipan.Util.StoragePaths;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ArticShowNoEdit extends StateActivity {
    /**
     * 显示文章内容的详细资料
     * 先从本地缓存中读取，如果过期就从服务器端得到，得到后写入本地缓存
     */
    int requestCode = 0;
    int unusedState = 1;
    TextView titleTv = null;
    TextView contentTv = null;
    TextView styleTv = null;
    TextView addTimeTv = null;
    TextView updateTimeTv = null;
    TextView authorTv = null;
    TextView autimeTv = null;
    int articId = -1;
    long upTime = -1;//数据最后更新的时间
    String userName = null;
    String userId = null;
    /**
     * Starts false on each loadIntentData call and becomes true only after every extra check has
     * passed.
     */
    boolean hasUser = false;


    private void close(){
        finish();
    }
    /**
     * Formats epoch milliseconds with the default locale and time zone; for example 0 under UTC
     * gives "1970-01-01 00:00:00".
     */
    private void setAutimeText(long time){
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sTime = sdf.format(date);
        String sText = ""+sTime;
        autimeTv.setText(sText);
    }


    /**
     * Writes the reply to the per-article path that loadCachedArtic reads, so a later open with an
     * unchanged up_t is served from the file.
     */
    private void saveArticCache(String result){
        //存储文件.
        StoragePaths paths = new StoragePaths();
        String filePath = paths.artFilePath(""+articId);
        FileHelper helper = new FileHelper();
        helper.writeFile(result,filePath);

    }
    /**
     * The extras are checked in order: id, update time, user name, user id. The first failure
     * shows a toast and stops, leaving the views blank and the activity open. Nothing is loaded
     * unless all checks pass.
     */
    private void loadIntentData(){
        //如果没有得到用户信息，就提示数据错误。
        hasUser = false;//初始化
        Intent intent = this.getIntent();
        if(intent == null){
            Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
        }else {
            articId = intent.getIntExtra("a_id",-1);
            if(articId < 0){
                Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
            }else {
                upTime = intent.getLongExtra("up_t",-1);
                if(upTime < 0){
                    Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
                }else {
                    userName = intent.getStringExtra("u_name");
                    if(userName == null || userName.length() < 1){
                        Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
                    }else {
                        userId = intent.getStringExtra("u_id");
                        if(userId == null || userId.length() < 1){
                            Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
                        }else {
                            String plateId = intent.getStringExtra("u_p_id");
                            if(userId == null || userId.length() < 1){
                                Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
                            }else {
                                hasUser = true;
                                // With no plate extra only the name is shown; otherwise a name
                                // "abc" and plate "7" give "abc(7)".
                                authorTv.setText(plateId == null ? userName : userName+"("+plateId+")");
                                boolean cached = false;
                                // The cache is tried first; the network is used only when the
                                // cache gives nothing usable.
                                cached = loadCachedArtic();
                                if(!cached){
                                    requestArtic();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns true only if the file exists, parses, and has every key read here, and its up_t is
     * at least the intent's upTime. For example, a cached up_t of 1000 against an intent value of
     * 1200 is stale and returns false. Any JSON exception also yields false, so the caller falls
     * back to the server.
     */
    private boolean loadCachedArtic(){
        boolean cached = false;
        StoragePaths paths = new StoragePaths();
        String filePath = paths.artFilePath(""+articId);
        FileHelper helper =new FileHelper();
        String json = helper.readFile(filePath);
        if(json != null){
            try {
                JSONObject jsonObject = new JSONObject(json);
                long recTime = jsonObject.getLong("up_t");
                if(recTime >= upTime){
                    //没有过期。可以加载
                    String title_str = jsonObject.getString("a_title");
                    String content_str = jsonObject.getString("a_content");
                    int style_index = jsonObject.getInt("a_type");
                    long atime = jsonObject.getLong("a_time");
                    // The time shown is the intent's upTime, not the a_time field read just above.
                    setAutimeText(upTime);
                    setStyleText(style_index);
                    titleTv.setText(title_str);
                    contentTv.setText(content_str);
                    cached = true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return cached;
    }

    /**
     * Only a_id is sent; the reply arrives later through onStateOne with requestCode.
     */
    private void requestArtic(){
        String url = store.querySingleArticUrl();
        String params = "a_id="+articId;
        String wateText = "正在加载...";
        startLoad(requestCode,url,params,wateText);//开始加载

    }
    /**
     * Any index matching none of the three StudyMain types leaves the label empty.
     */
    private void setStyleText(int index){
        String style = "";
        if(index == StudyMain.TYPE_BASE){
            style = "基础理论";
        }
        if(index == StudyMain.TYPE_SKILL){
            style = "方法技巧";
        }
        if(index == StudyMain.TYPE_SAMPLE){
            style = "时局名例";
        }
        styleTv.setText(style);
    }

    /**
     * An r_code of 0 means success; any other code shows a toast and writes no cache. A missing
     * key or bad JSON is only logged, so the views stay as they were.
     */
    private void showArticInfo(){
        Log.v("test",getResult());
        try {
            JSONObject object = new JSONObject(getResult());
            int rCode = object.getInt("r_code");
            if(rCode == 0){
                String title_str = object.getString("a_title");
                String content_str = object.getString("a_content");
                int style_index = object.getInt("a_type");
                long atime = object.getLong("a_time");
                setStyleText(style_index);
                titleTv.setText(title_str);
                contentTv.setText(content_str);
                setAutimeText(upTime);
                //存储到本地
                saveArticCache(getResult());
            }else {
                Toast.makeText(this,"数据加载错误",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

@Override
    protected void onStateOne(int state) {
        if(state == requestCode){
            showArticInfo();
        }

    }
@Override
    protected void onStateTwo(int state) {
        // Shown for every failed load, whatever state value arrives.
        Toast.makeText(this,"加载错误",Toast.LENGTH_SHORT).show();
    }

@Override
    protected void onStateThree(int state) {

    }
@Override
    protected void onStateFour(int state) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views must be looked up before loadIntentData, because it writes to authorTv and the
        // other text views.
        setContentView(R.layout.activity_artic_show_no_edit);//设置Content

        titleTv = (TextView)this.findViewById(R.id.artic_show_title_tv);
        contentTv = (TextView)this.findViewById(R.id.artic_show_content_tv);
        styleTv= (TextView)this.findViewById(R.id.artic_show_style_tv);
        addTimeTv = (TextView)this.findViewById(R.id.artic_show_atime_tv);
        updateTimeTv = (TextView)this.findViewById(R.id.artic_show_utime_tv);
        authorTv = (TextView)this.findViewById(R.id.artic_show_author_tv);
        autimeTv = (TextView)this.findViewById(R.id.artic_show_autime_tv);
        ImageView backIv = (ImageView)this.findViewById(R.id.activity_artic_show_title_back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                }
        });
        // Called last because it writes to the views and may start a network load.
        loadIntentData();
    }
}
