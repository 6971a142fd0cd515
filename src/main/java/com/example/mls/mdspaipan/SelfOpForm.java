/*
 * Drives the personal-center screen, a column of rows that open the collection, sharing, practice,
 * study, about and login screens, plus a logout confirmation. Unlike the popup menu, these rows
 * start their screens without finishing this one. The form stays on the back stack, and onResume
 * runs again whenever the user returns. onResume calls UserSession.autoLogin, then redraws the
 * title, phone number, login/logout label and article badge from AppConfig.isLoggedIn and the
 * session's update flags. The back arrow and logout are the only handlers here that finish the
 * form.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.Us.AppConfig;
import com.example.mls.mdspaipan.Us.PracticeListView;
import com.example.mls.mdspaipan.Us.SampleShareListView;
import com.example.mls.mdspaipan.Us.SelfView;
import com.example.mls.mdspaipan.Us.StudyMain;
import com.example.mls.mdspaipan.Us.ULogin;
import com.example.mls.mdspaipan.Us.UserCollectionListForm;
import com.example.mls.mdspaipan.Util.UserSession;

public class SelfOpForm extends Activity {
    ImageView backButton;
    LinearLayout aboutLayout;
    LinearLayout collectionLayout;
    LinearLayout practiceLayout;
    LinearLayout futureLayout;
    LinearLayout exitLayout;
    LinearLayout selfLayout;
    LinearLayout shareLayout;
    LinearLayout studyLayout;
    TextView selfTitle;
    TextView exitText;
    TextView mobileText;
    /**
     * Starts as null and is assigned in onCreate. Its first reader is updateLoginState, called
     * from onResume, which runs after onCreate.
     */
    ImageView articleNewBadge = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_op_form);

        backButton = (ImageView)findViewById(R.id.sel_op_view_back_iv);
        aboutLayout = (LinearLayout)findViewById(R.id.sel_op_view_about_ll);
        collectionLayout = (LinearLayout)findViewById(R.id.sel_op_view_collection_ll);
        shareLayout = (LinearLayout)findViewById(R.id.sel_op_view_share_ll);
        practiceLayout = (LinearLayout)findViewById(R.id.sel_op_view_excise_ll);
        studyLayout    = (LinearLayout)findViewById(R.id.sel_op_view_study_ll);
        futureLayout    = (LinearLayout)findViewById(R.id.sel_op_view_future_ll);
        exitLayout = (LinearLayout)findViewById(R.id.sel_op_view_exit_ll);
        selfLayout = (LinearLayout)findViewById(R.id.sel_op_view_self_ll);
        selfTitle = (TextView)findViewById(R.id.sel_op_view_self_tv);
        mobileText = (TextView)findViewById(R.id.sel_op_view_self_mobile_tv);
        exitText = (TextView)findViewById(R.id.sel_op_view_exit_tv);
        articleNewBadge = (ImageView)findViewById(R.id.sel_op_view_artic_new_iv);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeForm();
            }
        });

        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollection();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShare();
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAbout();
            }
        });

        practiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPractice();
            }
        });

        studyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStudy();
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExitClick();
            }
        });

        futureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFutureClick();
            }
        });

        selfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSelfClick();
            }
        });
    }

    // ===== 退出/登录 =====
    private void handleExitClick() {
        // This checks the AppConfig.isLoggedIn flag, while other rows ask UserSession.autoLogin;
        // onResume syncs the session before the label is drawn, so the flag matches the text the
        // user sees.
        if (!AppConfig.isLoggedIn) {
            // With no session, this row acts as a login entry, matching the 登录 label that
            // updateLoginState sets in the same state.
            openLogin();
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(SelfOpForm.this);
            adb.setMessage("确定退出登录?");
            // The empty cancel listener adds nothing beyond the dialog's default dismissal, so the
            // session is left as it was.
            adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            });
            adb.show();
        }
    }

    // ===== 退出登录 =====
    private void logout() {
        UserSession.logout(this);
        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
        // The form finishes instead of refreshing its labels. The next time it is opened, onCreate
        // and onResume rebuild it from the cleared session.
        finish();
    }

    // ===== 未来 =====
    private void handleFutureClick() {
        // When the user is already logged in, this handler does nothing. Only a logged-out tap
        // opens the login screen.
        if (!AppConfig.isLoggedIn) {
            Intent intent2f = new Intent(SelfOpForm.this,ULogin.class);
            startActivity(intent2f);
        }
    }

    // ===== 个人中心 =====
    private void handleSelfClick() {
        // The personal view opens only when autoLogin returns true. Otherwise no screen is started
        // from here.
        if (UserSession.autoLogin(this)) {
            Intent intent2f = new Intent(SelfOpForm.this,SelfView.class);
            startActivity(intent2f);
        }
    }

    // ===== UI 显示信息 =====
    private void updateLoginState() {
        // Both branches set all three texts, so a state change in either direction overwrites
        // every label. When logged out, the phone line is blanked to an empty string.
        if (AppConfig.isLoggedIn) {
            selfTitle.setText("个人中心");
            mobileText.setText(UserSession.getMobile());
            exitText.setText("退出登录");
        } else {
            mobileText.setText("");
            selfTitle.setText("个人中心(未登录)");
            exitText.setText("登录");
        }
        // This is called before the three flags are tested, so the test reads what this call
        // loaded. The badge shows when any one flag is set; for example, only skillArticUpdated
        // being true still shows it.
        UserSession.loadArticUpdateFlags(this);
        if (UserSession.baseArticUpdated || UserSession.skillArticUpdated || UserSession.sampleArticUpdated) {
            articleNewBadge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so the row does
            // not shift when the badge appears.
            articleNewBadge.setVisibility(View.INVISIBLE);
        }
    }

    // ===== 关闭窗口 =====
    private void closeForm() {
        finish();
    }

    // ===== 我的收藏 =====
    private void openCollection() {
        Intent intent2f = new Intent(SelfOpForm.this,UserCollectionListForm.class);
        startActivity(intent2f);
    }

    // ===== 学文章 =====
    private void openStudy() {
        Intent intent2f = new Intent(SelfOpForm.this,StudyMain.class);
        startActivity(intent2f);
    }

    // ===== 我的分享 =====
    private void openShare() {
        if (UserSession.autoLogin(this)) {
            // On this path, a passing login check leads straight to the share list, and no note
            // check is made.
            Intent intent2f = new Intent(SelfOpForm.this,SampleShareListView.class);
            startActivity(intent2f);
        }
    }

    // ===== 关于 =====
    private void openAbout() {
        Intent intent2f = new Intent(SelfOpForm.this,AboutMls.class);
        startActivity(intent2f);
    }

    // ===== 登录 =====
    private void openLogin() {
        Intent intent2f = new Intent(SelfOpForm.this,ULogin.class);
        startActivity(intent2f);
    }

    // ===== 练习 =====
    private void openPractice() {
        Intent intent2f = new Intent(SelfOpForm.this,PracticeListView.class);
        startActivity(intent2f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The boolean result is ignored here. The call runs on every resume, including a return
        // from the login screen, and the form is redrawn either way.
        UserSession.autoLogin(this);
        updateLoginState();
    }
}
