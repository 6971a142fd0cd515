/*
 * Notice page that closes either by the back icon or by ticking its checkbox. Only the checkbox
 * path calls UserSession.markNoteShown before finishing.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.UserSession;

public class BzShareNote extends Activity {
    /**
     * 勾选后执行分享并关闭页面。
     */
    CheckBox shareCheckBox = null;
    private void onBack(){
        finish();
    }

    /**
     * Called only on the change to checked, so the mark is recorded once and the page closes at
     * once.
     */
    private void onShareChecked(){
        UserSession.markNoteShown(this);//分享
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bz_share_note);
        ImageView backTv = (ImageView)this.findViewById(R.id.bz_share_note_title_back_iv);
        shareCheckBox = (CheckBox)this.findViewById(R.id.bz_share_note_cb);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        shareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking does nothing; only a change to checked acts.
                if(b){//确认的时候
                    onShareChecked();
                }
            }
        });
    }
}
