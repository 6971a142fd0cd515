/*
 * Shows a full-width popup at the bottom of the screen with four tappable rows from
 * practice_bottom_view, and passes each row click back to the caller's listener. The constructor
 * inflates the layout and makes this object the click listener of each row and the touch listener
 * of the root view. It then builds a focusable PopupWindow. show() anchors to the first child of
 * android.R.id.content, so the activity's content view must already be set. A row click, or a
 * touch released above pop_layout, closes the popup.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.mls.mdspaipan.R;

public class PracticeListLoader implements View.OnClickListener, View.OnTouchListener
{
    private PopupWindow popupWindow;
    private View.OnClickListener clickListener;
    private Activity activity;
    private View contentView;
    private LinearLayout dtHistoryLayout;
    private LinearLayout ctHistoryLayout;
    private LinearLayout toCtLayout;
    private LinearLayout closeLayout;

    /**
     * 创建底部弹出框。
     * @activity 为显示弹出框的活动。
     * @clickListener 为点击按钮的处理方法。
     * */
    public PracticeListLoader(Activity activity, View.OnClickListener clickListener)
    {
        //实例化弹出视图
        LayoutInflater inflater = LayoutInflater.from(activity);
        this.clickListener = clickListener;
        this.activity = activity;

        contentView = inflater.inflate(R.layout.practice_bottom_view , null);
        //绑定弹出框的按钮。
        dtHistoryLayout = (LinearLayout) contentView.findViewById(R.id.practice_bottom_dt_history_ll);
        ctHistoryLayout = (LinearLayout) contentView.findViewById(R.id.practice_bottom_ct_history_ll);
        toCtLayout = (LinearLayout) contentView.findViewById(R.id.practice_bottom_to_ct_ll);
        closeLayout = (LinearLayout) contentView.findViewById(R.id.practice_bottom_close_ll);

        dtHistoryLayout.setOnClickListener(this);
        ctHistoryLayout.setOnClickListener(this);
        toCtLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        //创建弹出框。
        popupWindow = new PopupWindow(contentView , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT , true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Touches on the root view, including the strip above pop_layout, come to onTouch so the
        // popup can close when the user taps above the panel.
        contentView.setOnTouchListener(this);
    }

    /***
     * 显示弹出框。
     * */
    public void show()
    {
        //获取最外部视图ViewGroup
        ViewGroup mTopView = (ViewGroup) activity.findViewById(android.R.id.content);
        // This child exists only after setContentView has run; it is the anchor that
        // showAtLocation places the popup against.
        View topView = mTopView.getChildAt(0);
        popupWindow.showAtLocation(topView , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0 , 0);

    }

    @Override
    public void onClick(View v)
    {
        //按钮点击事件。
        popupWindow.dismiss();
        switch (v.getId()) {
            case R.id.practice_bottom_close_ll:
                break;
            default:
                break;
        }
        // The popup is already closed when the caller's listener gets the same view, so the caller
        // tells the rows apart by v.getId(); the close row needs nothing beyond the dismiss.
        clickListener.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // pop_layout's top edge is measured in the root view's coordinates, and event.getY() uses
        // the same coordinates because this listener sits on that root, so y < height means the
        // touch was above the panel.
        int height = contentView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                popupWindow.dismiss();
            }
        }
        // Returning true consumes the touch, which is also what lets this listener receive the
        // later ACTION_UP of the same gesture.
        return true;
    }


}
