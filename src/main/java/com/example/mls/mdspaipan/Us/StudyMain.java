/*
 * Hub screen for study content. Three rows open ArticListView with a type code, one row opens
 * ExpertList, and a bottom popup offers writing an article or listing the user's own; both popup
 * actions are gated by UserSession.checkLogin. Small "new" markers on the three article rows
 * follow update flags loaded through UserSession. They are set on create and hidden when a row is
 * opened, after that row's view time is saved.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.PaipanState;
import com.example.mls.mdspaipan.Util.UserSession;

public class StudyMain extends Activity {
    /**
     * Values sent as the "a_type" extra to ArticListView, one for each of the base, skill and
     * sample rows.
     */
    public static int TYPE_BASE = 1;
    public static int TYPE_SKILL = 2;
    public static int TYPE_SAMPLE = 3;

    LinearLayout baseLayout, skillLayout, sampleLayout, expertLayout;
    TextView baseNewText, skillNewText, sampleNewText;

    private MainBottomPopup bottomMenu;
    /**
     * Routes taps from MainBottomPopup by view id; any other id is ignored.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())  {
                case R.id.arctic_main_bottom_inputartic_ll:
                    openArticInput();
                    break;
                case R.id.arctic_main_bottom_myartic_ll:
                    openMyArticles();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reloads the flags before reading them, then shows each marker only when its flag is true and
     * hides it otherwise.
     */
    private void refreshNewMarks(){
        UserSession.loadArticUpdateFlags(this);
        if(UserSession.baseArticUpdated){
            baseNewText.setVisibility(View.VISIBLE);
        }else{
            baseNewText.setVisibility(View.GONE);
        }

        if(UserSession.skillArticUpdated){
            skillNewText.setVisibility(View.VISIBLE);
        }else{
            skillNewText.setVisibility(View.GONE);
        }

        if(UserSession.sampleArticUpdated){
            sampleNewText.setVisibility(View.VISIBLE);
        }else{
            sampleNewText.setVisibility(View.GONE);
        }
    }

    private void closeScreen(){
        this.finish();
    }

    /**
     * After starting the list, saves the base view time, hides the base marker and reloads the
     * flags so UserSession reflects the saved time. The skill and sample openers repeat these
     * steps with their own time and marker.
     */
    private void openBaseArticles(){
        Intent intent = new Intent(this, ArticListView.class);
        intent.putExtra("a_type", TYPE_BASE);
        startActivity(intent);
        UserSession.saveBaseArticTime(this);
        baseNewText.setVisibility(View.GONE);
        UserSession.loadArticUpdateFlags(StudyMain.this);
    }

    private void openSkillArticles(){
        Intent intent = new Intent(this, ArticListView.class);
        intent.putExtra("a_type", TYPE_SKILL);
        startActivity(intent);
        UserSession.saveSkillArticTime(this);
        skillNewText.setVisibility(View.GONE);
        UserSession.loadArticUpdateFlags(StudyMain.this);
    }

    private void openSampleArticles(){
        Intent intent = new Intent(this, ArticListView.class);
        intent.putExtra("a_type", TYPE_SAMPLE);
        startActivity(intent);
        UserSession.saveSampleArticTime(this);
        sampleNewText.setVisibility(View.GONE);
        UserSession.loadArticUpdateFlags(StudyMain.this);
    }

    private void openExperts(){
        Intent intent = new Intent(this, ExpertList.class);
        startActivity(intent);
    }

    /**
     * checkLogin decides; when it returns false, no screen is opened here.
     */
    private void openArticInput(){
        if(UserSession.checkLogin(this)){
            Intent i = new Intent(this, ArticInput.class);
            startActivity(i);
        }
    }

    private void openMyArticles(){
        if(UserSession.checkLogin(this)){
            Intent i = new Intent(this, MyArticListView.class);
            startActivity(i);
        }
    }

    /**
     * A new popup is built on each tap, and menuClickListener handles its rows.
     */
    protected void showBottomMenu(){
        bottomMenu = new MainBottomPopup(this, menuClickListener);
        bottomMenu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_main);
        ImageView backIv = (ImageView) findViewById(R.id.activity_study_main_title_back_iv);
        ImageView moreIv = (ImageView) findViewById(R.id.activity_study_main_title_more_iv);
        baseLayout = (LinearLayout) findViewById(R.id.activity_study_main_base_ll);
        skillLayout = (LinearLayout) findViewById(R.id.activity_study_main_skill_ll);
        sampleLayout = (LinearLayout) findViewById(R.id.activity_study_main_sample_ll);
        expertLayout = (LinearLayout) findViewById(R.id.activity_study_main_expert_ll);
        baseNewText = (TextView) findViewById(R.id.activity_study_main_base_new_tv);
        skillNewText = (TextView) findViewById(R.id.activity_study_main_skill_new_tv);
        sampleNewText = (TextView) findViewById(R.id.activity_study_main_sample_new_tv);

        //事件
        baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBaseArticles();
            }
        });

        skillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSkillArticles();
            }
        });

        sampleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSampleArticles();
            }
        });

        expertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExperts();
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomMenu();
            }
        });

        refreshNewMarks();
        PaipanState.resetStage();
    }
}
