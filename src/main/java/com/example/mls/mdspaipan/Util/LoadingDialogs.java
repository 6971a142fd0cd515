/*
 * Builds a loading dialog: a custom layout with a message in white 15sp text and an image that
 * starts its animation as soon as the layout is inflated. The dialog is returned without being
 * shown, so the caller must show and dismiss it.
 */
package com.example.mls.mdspaipan.Util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;

//Utility class


public class LoadingDialogs {
    /**
     * act supplies both the inflater and the Dialog context; msg is shown as given.
     */
    public static Dialog create(Activity act,String msg) {
        //inflate custom view
        RelativeLayout cvl = (RelativeLayout) act.getLayoutInflater().inflate(R.layout.loading_form, null);
        ImageView progressbar = (ImageView) cvl.findViewById(R.id.load_buffing_img);
        TextView loading_note = (TextView) cvl.findViewById(R.id.loading_note_text);
        loading_note.setText(msg);
        loading_note.setTextSize(15);
        loading_note.setTextColor(Color.WHITE);
        //load rotate animation
        Animation buffering = AnimationUtils.loadAnimation(act, R.anim.loading_animation);
        //start animation
        progressbar.startAnimation(buffering);
        Dialog dlg = new Dialog(act, R.style.loading_dialog);
        dlg.setContentView(cvl);

        return dlg;

    }
}
