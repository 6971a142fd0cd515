/*
 * Edits an existing article and submits it to the server. loadIntentData fills the title, content
 * and style label from the launch extras. The confirm icon runs validateInput and then posts the
 * id, type and URL-encoded text through startLoad. onStateOne parses the reply. An r_code of 0
 * records the edited index and title in PaipanState and closes the page. Other codes go to
 * UserSession.handleLoginCode, with a toast when it returns false. Transport failures reach
 * onStateTwo.
 */
package com.example.mls.mdspaipan.Us;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.PaipanState;
import com.example.mls.mdspaipan.Util.StateActivity;
import com.example.mls.mdspaipan.Util.UserSession;

import org.json.JSONObject;

public class EditArtic extends StateActivity {

    EditText titleEt = null;
    EditText contentEt = null;
    String titleText = "";
    String contentText = "";
    TextView styleTv = null;
    int articId = -1;
    /**
     * List position of the article, handed back through PaipanState.selectedIndex after a
     * successful edit.
     */
    int articIndex = -1;
    /**
     * Sent as a_type unchanged; with no "a_style" extra it stays -1 and the style label is empty.
     */
    int articStyle = -1;

    private void close(){
        finish();
    }
    /**
     * With no intent nothing happens. Both a_id and a_index must be non-negative before any field
     * is filled. An empty or missing title or content leaves that field as laid out.
     */
    private void loadIntentData(){
        Intent sourceIntent = this.getIntent();
        if(sourceIntent != null){
            articId = sourceIntent.getIntExtra("a_id",-1);
            if(articId < 0){
                Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
            }else {
                articIndex = sourceIntent.getIntExtra("a_index",-1);
                if(articIndex < 0){
                    Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
                }else {
                    String art_title = sourceIntent.getStringExtra("art_title");
                    String art_content = sourceIntent.getStringExtra("art_content");
                    articStyle = sourceIntent.getIntExtra("a_style",-1);
                    if(art_title != null && art_title.length() > 0) {
                        titleEt.setText(art_title);
                    }
                    if(art_content != null && art_content.length() > 0) {
                        contentEt.setText(art_content);
                    }
                    String style = "";
                    if(articStyle == StudyMain.TYPE_BASE){
                        style ="基础理论";
                    }
                    if(articStyle == StudyMain.TYPE_SKILL){
                        style ="方法技巧";
                    }
                    if(articStyle == StudyMain.TYPE_SAMPLE){
                        style ="时局名例";
                    }
                    styleTv.setText(style);
                }
            }
        }
    }

    /**
     * Stores the trimmed title and content in the fields even when it returns false. The title
     * needs at least one character and the content at least ten after trimming. For example, "
     * abcdefghi  " trims to 9 characters and is rejected.
     */
    private boolean validateInput(){
        boolean canSubmit = false;
        titleText = titleEt.getEditableText().toString();
        if(titleText != null){
            titleText = titleText.trim();
            if(titleText.length() < 1){
                Toast.makeText(this,"请输入标题",Toast.LENGTH_SHORT).show();
            }else {
                contentText = contentEt.getEditableText().toString();
                if(contentText != null){
                    contentText = contentText.trim();
                    if(contentText.length() < 10){
                        Toast.makeText(this,"文章内容不能少于10个字符",Toast.LENGTH_SHORT).show();
                    }else {
                        canSubmit = true;
                    }
                }
            }
        }
        return canSubmit;
    }

    private void onSubmitClick(){
        submitArtic();
    }

        private void submitArtic(){
            if(validateInput()) {
                String url, params, wateText;
                // Request code 0; onStateOne handles any reply without checking the state value.
                int reqCode = 0;

                url = store.updateArticUrl();
                // Title and content are URL-encoded into the parameter string before signing.
                params = "a_id=" + articId + "&a_type=" + articStyle + "&title=" + Uri.encode(titleText) + "&content=" + Uri.encode(contentText);
                params = store.dcParamsWithExtra(params);
                wateText = "正在提交...";
                startLoad(reqCode, url, params, wateText);//开始加载
            }
        }
        /**
         * titleText is the trimmed title that validateInput accepted just before this submit.
         */
        private void onEditSuccess(){
            PaipanState.setStage9();
            PaipanState.selectedIndex = articIndex;
            PaipanState.selectedText = titleText;
            Toast.makeText(this,"编辑成功",Toast.LENGTH_SHORT).show();
            finish();
        }
@Override
    protected void onStateOne(int state) {
        Log.v("test",getResult());
        try {
            // Unparseable JSON or a missing r_code goes to the catch block and shows the same
            // failure toast.
            JSONObject object = new JSONObject(getResult());
            int errorCode = object.getInt("r_code");
            if (errorCode == 0) {
                onEditSuccess();
            } else {
                // When handleLoginCode returns true it has dealt with the code itself, so no extra
                // toast is shown here.
                if (!UserSession.handleLoginCode(errorCode, this)) {
                    Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }

@Override
    protected void onStateTwo(int state) {
        //加载得到错误之后的提示.
        Toast.makeText(this,"提交失败",Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_edit_artic);
        titleEt = (EditText)this.findViewById(R.id.artic_input_title_et);
        contentEt = (EditText)this.findViewById(R.id.artic_input_content_et);
        ImageView backTv = (ImageView)this.findViewById(R.id.activity_artic_input_title_back_iv);
        ImageView okIv = (ImageView)this.findViewById(R.id.activity_artic_input_title_ok_iv);
        styleTv = (TextView)this.findViewById(R.id.artic_input_style_tv);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        okIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick();
                }
        });
        // Called after every view lookup because it writes to titleEt, contentEt and styleTv.
        loadIntentData();
    }
}
