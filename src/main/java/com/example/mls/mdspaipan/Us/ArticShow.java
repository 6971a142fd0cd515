/*
 * Shows one article and lets the user edit or delete it. onCreate calls loadIntentData, which
 * checks the list index, article id and update time from the intent. If a cached copy of the
 * article is at least as new as that time it is shown; otherwise the article is fetched from the
 * server as request 0 and the reply is cached. The "more" button opens a popup whose edit and
 * delete rows come back through clickListener. Edit hands the shown text to EditArtic and closes
 * this screen, while delete asks for confirmation and then sends request 1, and onStateOne routes
 * each reply by its request id.
 */
package com.example.mls.mdspaipan.Us;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.FileHelper;
import com.example.mls.mdspaipan.Util.PaipanState;
import com.example.mls.mdspaipan.Util.StateActivity;
import com.example.mls.mdspaipan.Util.StoragePaths;
import com.example.mls.mdspaipan.Util.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ArticShow extends StateActivity
{
    TextView titleTv,contentTv,atimeTv,utimeTv,styleTv;
    private ShowBottomPopup bottomPopup;
    String title="",content="";
    /**
     * These request ids are passed to startLoad and matched in onStateOne to tell a load reply
     * from a delete reply, so they must differ.
     */
    int loadRequest=0,deleteRequest=1;
    int articId=-1,listIndex=-1,styleType=-1;
    /**
     * Holds the update time from the intent; both the cache freshness check and the displayed
     * update time use this value, not the time stored in the article data.
     */
    long upTime=-1;
    String serverHost=null,token=null;
    boolean hasArtic=false;

    /**
     * Receives clicks from ShowBottomPopup and chooses the action by the id of the tapped row; any
     * other id is ignored.
     */
    private View.OnClickListener clickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.arctic_show_bottom_edit_ll:
                    openEditor();
                    break;
                case R.id.arctic_show_bottom_delete_ll:
                    showDeleteDialog();
                    break;
            }
        }
    };

    /**
     * Both times are epoch milliseconds, shown as yyyy-MM-dd HH:mm:ss in the default time zone,
     * and one formatter serves both.
     */
    private void setTimes(long aTime,long uTime)
    {
        Date aTimeDt=new Date(aTime);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String aTimeStr=""+sf.format(aTimeDt);
        atimeTv.setText(aTimeStr);

        Date uTimeDt=new Date(uTime);
        String uTimeStr=""+sf.format(uTimeDt);
        utimeTv.setText(uTimeStr);
    }

    /**
     * Stores the raw server reply under the article id, so loadCachedArtic later parses the same
     * JSON keys that the load reply has.
     */
    private void saveArticCache(String msg)
    {
        StoragePaths storage=new StoragePaths();
        new FileHelper().writeFile(msg,storage.artFilePath("" + articId));
    }

    private void close()
    {
        finish();
    }

    /**
     * Needs index, id and update time all to be zero or more. On the first missing one it shows a
     * toast and loads nothing, and hasArtic stays false, which blocks editing.
     */
    private void loadIntentData()
    {
        hasArtic=false;
        Intent i = getIntent();
        if(i==null)
        {
            Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
        }
        else
        {
            listIndex=i.getIntExtra("a_index",-1);
            if(listIndex<0)
            {
                Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
            }
            else
            {
                articId=i.getIntExtra("a_id", -1);
                if(articId<0)
                {
                    Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    upTime=i.getLongExtra("up_t",-1);
                    if(upTime<0)
                    {
                        Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        serverHost= store.getBaseUrl();
                        token=UserSession.userNumber;
                        // hasArtic is set before any load, so editing is allowed even if the fetch
                        // later fails.
                        hasArtic=true;
                        if(!loadCachedArtic())
                        {
                            requestArtic();
                        }
                    }
                }
            }
        }
    }

    private void setStyleText(int style)
    {
        String styleText="";
        if(style==StudyMain.TYPE_BASE)
        {
            styleText="基础理论";
        }
        if(style==StudyMain.TYPE_SKILL)
        {
            styleText="方法技巧";
        }
        if(style==StudyMain.TYPE_SAMPLE)
        {
            styleText="时局名例";
        }
        styleTv.setText(styleText);
    }

    /**
     * Uses the cache only when its up_t is not older than the intent's time. With a cached up_t of
     * 1000, an intent time of 900 or 1000 shows the cache, while 1200 returns false and
     * loadIntentData fetches the article again. A missing file, JSON that can't be parsed or a
     * missing key also returns false, and the views are filled only on success.
     */
    private boolean loadCachedArtic()
    {
        boolean result=false;
        StoragePaths storage=new StoragePaths();
        String jsonStr=new FileHelper().readFile(storage.artFilePath(""+articId));
        if(jsonStr!=null)
        {
            try
            {
                JSONObject json=new JSONObject(jsonStr);
                long fileUpTime=json.getLong("up_t");
                if(fileUpTime>=upTime)
                {
                    String title=json.getString("a_title");
                    String content = json.getString("a_content");
                    styleType=json.getInt("a_type");
                    long aTime=json.getLong("a_time");
                    // Shows the intent's update time rather than fileUpTime, so the display
                    // matches the list entry even when the cache is newer.
                    setTimes(aTime,upTime);
                    setStyleText(styleType);

                    result=true;

                    titleTv.setText(title);
                    contentTv.setText(content);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }

    private void requestArtic()
    {
        String url = store.querySingleArticUrl();
        // The load request sends only the id and does not use the store helper that delete uses.
        String params="a_id="+articId;

        startLoad(loadRequest, url, params, "正在加载...");
    }

    /**
     * On r_code 0 it fills the views and overwrites the cache with the whole reply. Any other code
     * only shows a toast, and a parse error is only logged, which leaves the views as they were.
     */
    private void onLoadResponse()
    {
        Log.v("test", getResult());
        try
        {
            JSONObject jsonObj =new JSONObject(getResult());
            int code = jsonObj.getInt("r_code");
            if (code == 0)
            {
                String title = jsonObj.getString("a_title");
                String content = jsonObj.getString("a_content");
                styleType=jsonObj.getInt("a_type");
                long aTime=jsonObj.getLong("a_time");

                titleTv.setText(title);
                contentTv.setText(content);
                setTimes(aTime,upTime);
                setStyleText(styleType);

                saveArticCache(getResult());
            }
            else
            {
                Toast.makeText(this, "数据加载错误", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sets stage 8 and records the deleted row's index, so the list drops that row when it shows again.
     */
    private void onDeleteSuccess()
    {
        PaipanState.setStage8();
        PaipanState.selectedIndex=listIndex;
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * A non-zero code goes to handleLoginCode first, and the generic toast shows only if it
     * returns false; code 0 goes on to onDeleteSuccess.
     */
    private void onDeleteResponse()
    {
        try
        {
            JSONObject json=new JSONObject(getResult());
            int code=json.getInt("r_code");
            if(code!=0)
            {
                if(!UserSession.handleLoginCode(code, this))
                {
                    Toast.makeText(this,"网络错误",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                onDeleteSuccess();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestDelete()
    {
        String url = store.deleteArticUrl();
        String params = "a_id=" + articId;
        // Unlike the load request, the delete params go through dcParamsWithExtra before they are
        // sent.
        String crp = store.dcParamsWithExtra(params);

        startLoad(deleteRequest, url, crp, "正在提交...");
    }

    private void showDeleteDialog()
    {
        // The negative button has no listener, so cancelling only closes the dialog; deletion
        // starts only from the positive button.
        new AlertDialog.Builder(this).setMessage("删除此文章").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                requestDelete();
            }
        }).show();
    }

    /**
     * Does nothing unless loadIntentData accepted the intent. It passes whatever text the views
     * hold, along with styleType, which stays -1 until a load sets it. This screen finishes after
     * starting EditArtic, so leaving the editor does not come back here.
     */
    private void openEditor()
    {
        if(hasArtic)
        {
            String title=titleTv.getText().toString();
            String content=contentTv.getText().toString();

            if(title!=null && content!=null)
            {
                Intent intent=new Intent(this,EditArtic.class);
                intent.putExtra("art_title",title);
                intent.putExtra("art_content",content);
                intent.putExtra("a_style",styleType);
                intent.putExtra("a_id",articId);
                intent.putExtra("a_index",listIndex);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Opens the edit/delete popup each time "more" is tapped.
     */
    protected void showMorePopup()
    {
        bottomPopup=new ShowBottomPopup(this,clickListener);
        bottomPopup.show();
    }

    @Override
    protected void onStateOne(int requestId)
    {
        // Uses two separate checks, but since the ids differ, at most one handler runs.
        if(requestId==loadRequest)
        {
            onLoadResponse();
        }
        if(requestId==deleteRequest)
        {
            onDeleteResponse();
        }
    }

    @Override
    protected void onStateTwo(int requestId)
    {
        // Shows one message for both kinds of request, without checking requestId.
        Toast.makeText(this,"网络错误",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStateThree(int requestId) { }

    @Override
    protected void onStateFour(int requestId) { }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artic_show);

        titleTv= (TextView) findViewById(R.id.artic_show_title_tv);
        contentTv= (TextView) findViewById(R.id.artic_show_content_tv);
        styleTv = (TextView) findViewById(R.id.artic_show_style_tv);
        atimeTv= (TextView) findViewById(R.id.artic_show_atime_tv);
        utimeTv= (TextView) findViewById(R.id.artic_show_utime_tv);

        ImageView backIv = (ImageView) findViewById(R.id.activity_artic_show_title_back_iv);
        ImageView moreIv = (ImageView) findViewById(R.id.activity_artic_show_title_more_iv);

        backIv.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        close();
                    }
                }
        );

        moreIv.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showMorePopup();
                    }
                }
        );

        // Must run after the views are looked up above, because a cache hit fills them at once.
        loadIntentData();
    }
}
