/*
 * Builds and shows the "more" popup for a chart card. The constructor inflates pp_bottom_view,
 * routes every button's clicks through this object, and hides buttons based on recordType and
 * hasNote. It then wraps the view in a focusable, full-width PopupWindow. show() must be called
 * after construction to display it at the bottom of the activity. Any button tap dismisses the
 * popup first and then passes the tapped View to the caller's listener. A touch released above
 * pop_layout also dismisses it.
 */
package com.example.mls.mdspaipan.bazi;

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
 * 盘卡上的“更多功能”弹窗，布局为 pp_bottom_view
 * 功能：copy/cut, collect, show note, share, edit note, delete
 */

public class BottomMenu implements 
    	View.OnClickListener, View.OnTouchListener {
	/**
	 * Created once in the constructor and reused by show(), onClick() and onTouch(), so each
	 * BottomMenu instance controls a single popup.
	 */
	private PopupWindow popup;
	/**
	 * Caller's handler, which receives the original button View and can tell the actions apart by
	 * its id.
	 */
	private View.OnClickListener listener;
	private Activity activity;
	private View contentView;
	
	private LinearLayout cutCopyBtn;
	private LinearLayout shareBtn;
	private LinearLayout collectBtn;
	private LinearLayout showNoteBtn;
	private LinearLayout editNoteBtn;
	private LinearLayout deleteBtn;

	/**
	 * The constructor only prepares the popup; nothing appears until show() is called.
	 */
	public BottomMenu(Activity activity, View.OnClickListener listener, boolean hasNote,
                      int recordType) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		this.listener = listener;
        this.activity = activity;
		contentView = layoutInflater.inflate(R.layout.pp_bottom_view, null);

		this.cutCopyBtn = (LinearLayout) contentView.findViewById(R.id.pp_cut_copy_btn_ll);
		this.shareBtn = (LinearLayout) contentView.findViewById(R.id.pp_share_btn_ll);
		this.collectBtn = (LinearLayout) contentView.findViewById(R.id.pp_collect_btn_ll);
		this.showNoteBtn = (LinearLayout) contentView.findViewById(R.id.pp_show_note_btn_ll);
		this.editNoteBtn = (LinearLayout) contentView.findViewById(R.id.pp_edit_note_btn_ll);
		this.deleteBtn = (LinearLayout) contentView.findViewById(R.id.pp_delete_btn_ll);

		cutCopyBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		showNoteBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		editNoteBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		// A recordType of 1 removes the share item; any other value leaves it visible.
		if(recordType == 1){
		    this.shareBtn.setVisibility(View.GONE);
        }
		//是否有备注信息，控制显示收藏项或备注相关项
		if(hasNote){
		    // The collect item and the two note items never appear together: a card with a note
		    // offers show/edit note, and a card without one offers collect.
		    collectBtn.setVisibility(View.GONE);
        }else{
            showNoteBtn.setVisibility(View.GONE);
            editNoteBtn.setVisibility(View.GONE);
        }

		// Passing true as the focusable flag lets the popup take input focus while it is open.
		popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setAnimationStyle(R.style.popwin_anim_style);
		// listening touch event
		contentView.setOnTouchListener(this);
	}

	public void show() {
		// The first child of android.R.id.content serves only as the anchor token; with
		// Gravity.BOTTOM and zero offsets the popup sits flush at the bottom centre.
		View parent = ((ViewGroup) (activity.findViewById(android.R.id.content))).getChildAt(0);
		popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View view) {
		// The popup is dismissed before the caller is notified, so the caller's handler runs with
		// the menu already closed.
		popup.dismiss();
		listener.onClick(view);
	}

	// if click other area,then dismiss it
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int top = contentView.findViewById(R.id.pop_layout).getTop();
		int y = (int) event.getY();
		// Only a release above the top of pop_layout, the transparent area, dismisses the popup.
		if ((event.getAction() == MotionEvent.ACTION_UP) && (y < top))
			popup.dismiss();
		// Returning true consumes every touch on the content view, including the ones that do not
		// dismiss.
		return true;
	}
}
