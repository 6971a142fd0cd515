/*
 * Shows a fixed list of rules for writing a practice question and closes itself when the back icon
 * is tapped.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;

/**
 * 出题须知：说明出题页面的检查规则。
 */
public class PracticeInputNote extends Activity {

    /**
     * Each rule ends in a line break, so the TextView shows one rule per line.
     */
    String noteText = "1.先输入标题，标题不可为空。\n" +
            "2.再点击八字一栏，输入出生时间排盘，确认后八字填入练习。\n" +
            "3.然后添加问题，每道练习最多5个问题，长按问题可以删除。\n" +
            "4.每个问题须输入问题内容，有4个选项，至少填写两个选项。\n" +
            "5.每个问题须设置一个答案，答案对应的选项不能为空。\n" +
            "6.提交后练习需要审核，审核通过后开放答题，答题截止后公布答案和答题统计。";

    /**
     * 关闭自己
     */
    private void finishActivity() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_input_note);

        ImageView backIv = (ImageView)findViewById(R.id.practice_input_note_title_back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to whichever screen opened this note.
                finishActivity();
            }
        });

        TextView noteTv = (TextView)findViewById(R.id.practice_input_note_text_tv);
        noteTv.setText(noteText);
    }
}
