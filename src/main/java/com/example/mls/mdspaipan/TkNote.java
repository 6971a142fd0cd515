/*
 * Shows the app's terms of use as a fixed-text screen: an introduction, eight numbered sections
 * each with a title and a body, and a closing name line. Every string is held in an instance field
 * and copied in onCreate into its own TextView from activity_tk_note. Section k's title and text
 * fields pair with the tk_note_nk_title_tv and tk_note_nk_tv views. The only interaction is the
 * back icon in the title bar, which closes the activity. Adding a section means adding both the
 * two fields and the two matching view ids in the layout.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TkNote extends Activity {

    /**
     * The eight leading spaces indent the first line of the introduction in its TextView. The +
     * pieces are joined with nothing between them, so the Chinese punctuation at the end of each
     * piece is the only sentence break.
     */
    String agreementIntro = "        欢迎使用八字排盘宝安卓版(简称'该软件')及其提供的服务，" +
            "为了更好的使用该软件,请你必须仔细阅读《八字排盘宝使用条款》(简称'该条款')，" +
            "尤其是其中的免责部分。该软件的使用和该条款是不可分割的，用户同意该条款才能使用该软件，" +
            "否则无权使用，用户一旦使用该软件即视为同意该条款。若用户不同意该条款，应当立即停止使用本软件。";
    String sectionAboutTitle = "1.关于软件";
    String sectionAboutText = "该软件是一款融八字排盘、八字交流和八字测算与一体的软件，功能简洁实用，高效优雅。";
    String sectionPaipanTitle = "2.八字排盘";
    String sectionPaipanText = "八字排盘是该软件的基本功能之一，用户无需注册即可使用该功能。" +
            "该软件的排盘结果是一种参考，并不保证排盘结果的正确性，" +
            "用户需要自行辨识，由排盘产生的一切后果与该软件无关。";
    String sectionCaseTitle = "3.案例收藏";
    String sectionCaseText = "案例收藏是该软件的基本功能之一，方便用户收集整理八字案例，用户无需注册即可使用该功能。" +
            "案例收藏本地存储，其数据会受到多方的威胁，该软件无义务确保收藏数据的安全性，" +
            "不承担该软件使用过程中(包括升级)收藏数据的损坏、丢失责任。";
    String sectionRegisterTitle = "4.用户注册";
    String sectionRegisterText = "该软件的部分功能需要用户注册，并登录后才能使用。用户注册时必须提供本人的电话号码，" +
            "并确保自己已经年满18周岁。";
    String sectionDataTitle = "5.数据安全";
    /**
     * Embedded \n characters put the lead sentence and each numbered item (1) to (3) on its own
     * line when displayed; sectionProhibitText uses the same layout.
     */
    String sectionDataText = "用户在使用该软件的部分功能(如八字分享，休闲练习、八字测算等)时，会上传数据，如八字、案例和答题等信息等。" +
            "该软件会尽一切合理的努力保障用户在使用过程中的数据安全存储，但该软件不能就此完全确保，包括但不限于以下形式：\n" +
            "(1)该软件不对用户使用过程中相关数据的删除或储存失败负责；\n" +
            "(2)该软件有权根据实际情况自行决定用户数据的最长储存期限，用户可根据自己的需要自行备份相关数据。\n" +
            "(3)如果用户停止使用本软件及服务或服务被终止或取消，该软件可从服务器上永久地删除该用户的数据。";
    String sectionPrivacyTitle = "6.隐私保护";
    /**
     * The trailing \n leaves an empty line below this paragraph in its TextView.
     */
    String sectionPrivacyText = "该软件会尽一切合理的努力保障用户在使用过程中的个人数据的隐私安全，" +
            "但该软件不能就此完全确保，同时，该软件在运行过程中有权查看、维护用户的所有数据。\n";
    String sectionProhibitTitle = "7.用户禁忌";
    String sectionProhibitText = "用户使用该软件及其服务过程中，不得从事以下行为，包括但不限于：\n" +
            "(1)发布、传播违反国家法律、危害国家安全统一、社会稳定、公序良俗、社会公德以及侮辱、诽谤、淫秽、暴力的内容；\n" +
            "(2)发布虚构八字、事实、隐瞒真相以误导、欺骗他人；\n" +
            "(3)从事其他违反法律法规、政策及公序良俗、社会公德等的行为。\n" +
            "用户从事以上行为，一经发现，该软件有权在不通知用户的情况下，对用户的账号进行禁用或删除，" +
            "并视情况进行法律途经的处理。";
    String sectionOtherTitle = "8.其他";
    String sectionOtherText = "用户使用该软件即视为同意该条款，该软件有权在使用过程中，有权根据需要更新条款，" +
            "若用户不同意修改后的条款，应当立即停止使用本软件。";

    /**
     * 关闭自己
     */
    private void finishActivity() {
        // Kept as a method so the anonymous click listener below can close the activity with a
        // single call.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById call, since the lookups search the view
        // tree it inflates and would otherwise return null.
        setContentView(R.layout.activity_tk_note);

        ImageView backIv = (ImageView)findViewById(R.id.activity_tk_note_view_title_back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        /* find TextView */
        TextView n_title = (TextView)findViewById(R.id.tk_note_n_title);
        TextView n1_title = (TextView)findViewById(R.id.tk_note_n1_title_tv);
        TextView n1_text = (TextView)findViewById(R.id.tk_note_n1_tv);
        TextView n2_title = (TextView)findViewById(R.id.tk_note_n2_title_tv);
        TextView n2_text = (TextView)findViewById(R.id.tk_note_n2_tv);
        TextView n3_title = (TextView)findViewById(R.id.tk_note_n3_title_tv);
        TextView n3_text = (TextView)findViewById(R.id.tk_note_n3_tv);
        TextView n4_title = (TextView)findViewById(R.id.tk_note_n4_title_tv);
        TextView n4_text = (TextView)findViewById(R.id.tk_note_n4_tv);
        TextView n5_title = (TextView)findViewById(R.id.tk_note_n5_title_tv);
        TextView n5_text = (TextView)findViewById(R.id.tk_note_n5_tv);
        TextView n6_title = (TextView)findViewById(R.id.tk_note_n6_title_tv);
        TextView n6_text = (TextView)findViewById(R.id.tk_note_n6_tv);
        TextView n7_title = (TextView)findViewById(R.id.tk_note_n7_title_tv);
        TextView n7_text = (TextView)findViewById(R.id.tk_note_n7_tv);
        TextView n8_title = (TextView)findViewById(R.id.tk_note_n8_title_tv);
        TextView n8_text = (TextView)findViewById(R.id.tk_note_n8_tv);
        TextView n_master = (TextView)findViewById(R.id.tk_note_n_master);

        /* set text */
        n_title.setText(agreementIntro);
        n1_title.setText(sectionAboutTitle);
        n1_text.setText(sectionAboutText);
        n2_title.setText(sectionPaipanTitle);
        n2_text.setText(sectionPaipanText);
        n3_title.setText(sectionCaseTitle);
        n3_text.setText(sectionCaseText);
        n4_title.setText(sectionRegisterTitle);
        n4_text.setText(sectionRegisterText);
        n5_title.setText(sectionDataTitle);
        n5_text.setText(sectionDataText);
        n6_title.setText(sectionPrivacyTitle);
        n6_text.setText(sectionPrivacyText);
        n7_title.setText(sectionProhibitTitle);
        n7_text.setText(sectionProhibitText);
        n8_title.setText(sectionOtherTitle);
        n8_text.setText(sectionOtherText);
        // The closing name line is set from a literal rather than a field, so editing the fields
        // does not change it.
        n_master.setText("八字排盘宝");

    }
}
