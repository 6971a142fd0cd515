/*
 * Presents a popup menu with five rows (collection, sharing, practice, study and close), all
 * handled by a single onClick that switches on the tapped view's id. Each action starts its target
 * screen and then finishes the popup, so the menu does not stay beneath the screen it opened.
 * Sharing and practice first need UserSession.autoLogin to return true. When it returns false,
 * they return without starting anything or closing. A touch that the rows do not consume also
 * closes the popup.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.example.mls.mdspaipan.Us.BzShareNote;
import com.example.mls.mdspaipan.Us.PracticeListView;
import com.example.mls.mdspaipan.Us.SampleShareListView;
import com.example.mls.mdspaipan.Us.StudyMain;
import com.example.mls.mdspaipan.Us.UserCollectionListForm;
import com.example.mls.mdspaipan.Util.UserSession;

public class MainPopActivity extends Activity implements View.OnClickListener {
    LinearLayout collectionLayout;
    LinearLayout shareLayout;
    LinearLayout practiceLayout;
    LinearLayout closeLayout;
    LinearLayout studyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pop);
        collectionLayout = (LinearLayout)findViewById(R.id.main_pop_item_collection_ll);
        shareLayout      = (LinearLayout)findViewById(R.id.main_pop_item_share_ll);
        practiceLayout   = (LinearLayout)findViewById(R.id.main_pop_item_practice_ll);
        closeLayout      = (LinearLayout)findViewById(R.id.main_pop_item_cs_ll);
        studyLayout      = (LinearLayout)findViewById(R.id.main_pop_item_study_ll);

        // The activity itself is the listener, so all row handling lives in onClick. A row added
        // to the layout needs both a listener here and a case there.
        collectionLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        practiceLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        studyLayout.setOnClickListener(this);
    }

    // ===== 我的收藏 =====
    private void openCollection() {
        Intent intent2f = new Intent(MainPopActivity.this, UserCollectionListForm.class);
        startActivity(intent2f);
        finish();
    }

    // ===== 我的分享 =====
    private void openShare() {
        // Returning before finish() leaves the popup open when the login check fails, unlike the
        // rows that have no login check.
        if (!UserSession.autoLogin(this)) {
            return;
        }
        // Users who have accepted the sharing notice get the sample list; everyone else gets the
        // note screen.
        if (UserSession.checkNoteShown(this)) {
            Intent intent2f = new Intent(MainPopActivity.this, SampleShareListView.class);
            startActivity(intent2f);
        } else {
            Intent intent2f = new Intent(MainPopActivity.this, BzShareNote.class);
            startActivity(intent2f);
        }
        finish();
    }

    // ===== 练习 =====
    private void openPractice() {
        if (!UserSession.autoLogin(this)) {
            return;
        }
        Intent intent2f = new Intent(MainPopActivity.this, PracticeListView.class);
        startActivity(intent2f);
        finish();
    }

    // ===== 关闭窗口 =====
    private void dismiss() {
        finish();
    }

    // ===== 学文章 =====
    private void openStudy() {
        Intent intent2f = new Intent(MainPopActivity.this, StudyMain.class);
        startActivity(intent2f);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids with no case fall to default and are ignored. Only these five layouts are wired to
        // this listener.
        switch (v.getId()) {
            case R.id.main_pop_item_collection_ll:
                openCollection();
                break;
            case R.id.main_pop_item_share_ll:
                openShare();
                break;
            case R.id.main_pop_item_practice_ll:
                openPractice();
                break;
            case R.id.main_pop_item_cs_ll:
                dismiss();
                break;
            case R.id.main_pop_item_study_ll:
                openStudy();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Activity.onTouchEvent only receives events that no view handled, such as taps outside
        // the rows. Finishing on the first such event and returning true consumes it, so the popup
        // closes at once.
        finish();
        return true;
    }
}
