/*
 * Reuses MainBottomPopup with a layout whose three rows are edit, delete and close; each click
 * reaches the given listener after the popup is dismissed.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.view.View;

import com.example.mls.mdspaipan.R;

/**
 * 我的文章（ArticShow）更多按钮的底部弹出框：编辑、删除、取消。
 * */
public class ShowBottomPopup extends MainBottomPopup
{
    public ShowBottomPopup(Activity activity, View.OnClickListener clickListener)
    {
        super(activity, clickListener, R.layout.arctic_show_bottom_view, R.id.arctic_show_bottom_edit_ll,
                R.id.arctic_show_bottom_delete_ll, R.id.arctic_show_bottom_close_ll);
    }
}
