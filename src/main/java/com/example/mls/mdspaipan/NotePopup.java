/*
 * Shows a bottom popup that lists the non-empty note fields of a FavoriteRecord, with edit and
 * close buttons. The constructor inflates the layout, fills the note text once and builds a
 * focusable full-width PopupWindow. show() then places it at the bottom of the activity's content.
 * Both buttons dismiss the popup and pass the tapped view on to the caller's listener, which tells
 * them apart by view id; a touch released above the menu area also dismisses it.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.mls.mdspaipan.Us.FavoriteRecord;

public class NotePopup implements View.OnClickListener,View.OnTouchListener
{
    private PopupWindow popup;
    private View rootView;
    private Activity activity;
    private TextView editTv;
    private TextView closeTv;
    private TextView noteTv;
    private View.OnClickListener clickListener;
    /**
     * Only buildNoteText reads this record, and each of its text fields must be non-null because
     * each is checked with length().
     */
    FavoriteRecord user;

    public NotePopup(Activity activity,View.OnClickListener listener, FavoriteRecord user)
    {
        LayoutInflater inflater= LayoutInflater.from(activity);
        clickListener=listener;
        this.activity=activity;
        this.user=user;
        rootView=inflater.inflate(R.layout.pp_note_bottom_view, null);

        noteTv=(TextView)rootView.findViewById(R.id.pp_bottom_note_tv);
        editTv=(TextView) rootView.findViewById(R.id.pp_bottom_note_edit_tv);
        closeTv=(TextView) rootView.findViewById(R.id.pp_bottom_note_close_tv);
        editTv.setOnClickListener(this);
        closeTv.setOnClickListener(this);

        noteTv.setText(buildNoteText());

        // The true flag makes the popup focusable, so it takes input while it is shown; it is as
        // wide as its parent and as tall as its content.
        popup=new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popup.setAnimationStyle(R.style.popwin_anim_style);
        rootView.setOnTouchListener(this);
    }

    public void show()
    {
        // The first child of the content frame only supplies the window; with offsets 0,0 the
        // popup sits flush at the bottom centre.
        View view = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        popup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Writes one label-and-value line per non-empty field, in a fixed order, each ending in a
     * newline. For example, with only family "A" and profession "B" set, the result is
     * "家境：A\n职业：B\n". A null record gives an empty string, so the note area shows nothing.
     */
    String buildNoteText()
    {
        String noteText="";
        if(user==null)
        {
            Log.v("test","userItem==null");
        }
        else
        {
            if(user.family.length()>0)
            {
                noteText=noteText+"家境："+user.family+'\n';
            }
            if(user.educational.length()>0)
            {
                noteText=noteText+"学历："+user.educational+'\n';
            }
            if(user.profession.length()>0)
            {
                noteText=noteText+"职业："+user.profession+'\n';
            }
            if(user.marriage.length()>0)
            {
                noteText=noteText+"婚姻："+user.marriage+'\n';
            }
            if(user.rich.length()>0)
            {
                noteText=noteText+"富贵："+user.rich+'\n';
            }
            if(user.luck.length()>0)
            {
                noteText=noteText+"大运："+user.luck+'\n';
            }
            if(user.liuYear.length()>0)
            {
                noteText=noteText+"流年："+user.liuYear+'\n';
            }
            if(user.other.length()>0)
            {
                noteText=noteText+"其他："+user.other+'\n';
            }
            if(user.analysis.length()>0)
            {
                noteText=noteText+"分析："+user.analysis+'\n';
            }
        }
        return noteText;
    }

    @Override
    public void onClick(View v)
    {
        // The popup is dismissed first, so it is already gone when the listener opens another
        // screen.
        popup.dismiss();

        clickListener.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int menuTop=rootView.findViewById(R.id.pop_layout).getTop();   // 获取菜单布局顶部的位置
        int touchY = (int) event.getY();                               // 坐标
        // Only the finger lift counts, and the true returned below consumes every touch on the
        // root view either way.
        if (event.getAction()==MotionEvent.ACTION_UP)
        {
            // A lift above the top edge of the menu layout closes the popup; a touch on the menu
            // itself leaves it open.
            if(touchY<menuTop)
            {
                popup.dismiss();
            }
        }
        return true;
    }
}
