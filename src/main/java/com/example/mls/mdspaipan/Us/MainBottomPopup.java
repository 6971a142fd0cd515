/*
 * Builds a full-width popup from a layout, wires each given row to forward its click to the caller
 * and shows it at the bottom of the activity. Clicking any row dismisses the popup before the
 * caller's listener runs, and releasing a touch above the panel dismisses it without a click. The
 * protected constructor lets subclasses supply another layout and other rows.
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

/**
 * 学习页面（StudyMain）更多按钮的底部弹出框：写文章、我的文章、取消。
 * */
public class MainBottomPopup implements View.OnClickListener, View.OnTouchListener
{
    private PopupWindow popupWindow;
    private View.OnClickListener clickListener;
    private Activity activity;
    private View contentView;

    /**
     * 创建底部弹出框。
     * @activity 为显示弹出框的活动。
     * @clickListener 为点击按钮的处理方法。
     * */
    public MainBottomPopup(Activity activity, View.OnClickListener clickListener)
    {
        // Passes the article page's layout and its three rows to the general constructor.
        this(activity, clickListener, R.layout.arctic_main_bottom_view, R.id.arctic_main_bottom_inputartic_ll,
                R.id.arctic_main_bottom_myartic_ll, R.id.arctic_main_bottom_close_ll);
    }

    /**
     * 用layout为弹出视图，rows为其中的各行按钮。
     * */
    protected MainBottomPopup(Activity activity, View.OnClickListener clickListener, int layout, int... rows)
    {
        //实例化弹出视图
        LayoutInflater inflater = LayoutInflater.from(activity);
        this.clickListener = clickListener;
        this.activity = activity;

        // Inflated with no parent; every id in rows must name a LinearLayout inside this layout,
        // or the cast in the loop fails.
        contentView = inflater.inflate(layout , null);
        //绑定弹出框的按钮。
        for (int row : rows) {
            ((LinearLayout) contentView.findViewById(row)).setOnClickListener(this);
        }

        //创建弹出框。
        popupWindow = new PopupWindow(contentView , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT , true);
        // The final true in the PopupWindow constructor makes the window focusable, so it takes
        // focus while shown.
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // The touch listener on the whole content view is what closes the popup on taps above the
        // panel.
        contentView.setOnTouchListener(this);
    }

    /***
     * 显示弹出框。
     * */
    public void show()
    {
        //获取最外部视图ViewGroup
        ViewGroup mTopView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Anchors to the first child of the activity's content frame and pins the popup bottom and
        // horizontally centred, so call show only after setContentView.
        View topView = mTopView.getChildAt(0);
        popupWindow.showAtLocation(topView , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0 , 0);

    }

    @Override
    public void onClick(View v)
    {
        //按钮点击事件。
        popupWindow.dismiss();
        // Every row, cancel included, closes the popup; the caller's listener tells rows apart by
        // v's id.
        clickListener.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Compares the touch y in content-view coordinates with the top of pop_layout: a release
        // at y 120 with top 300 dismisses, a release on the panel does nothing; returning true
        // consumes every touch on this view.
        int height = contentView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                popupWindow.dismiss();
            }
        }
        return true;
    }


}
