/*
 * Base list adapter that shows the supplied items and, when enabled, one extra footer row after
 * them. Subclasses build every row, and getView picks an item row or the footer by position.
 */
package com.example.mls.mdspaipan.Util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListAdapter2 extends BaseAdapter {

    private boolean hasFooter = false;
    private ArrayList<Object> items = null;
    Activity activity = null;
    public ListAdapter2(ArrayList<Object> item,Activity activity)
    {
        super();
        this.items = item;
        this.activity = activity;
    }
    public void setFooterVisible(boolean has) {
        hasFooter = has;
    }
    /**
     * A null list counts as 0 rows. Otherwise there is one row per item plus one for a visible
     * footer, e.g. 3 items with the footer gives 4.
     */
    @Override
    public int getCount() {
        if( items == null ) {
            return 0;
        } else {
            int ic = items.size();
            if( hasFooter ) ic += 1;
            return ic;
        }
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    protected abstract View createFooterView();
    protected abstract View createItemView(Object obj, int position);
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the last item go to the footer, so with 3 items position 3 calls
        // createFooterView. convertView is ignored, so every call builds a fresh view.
        if( position < items.size() ) {
            Object item = items.get(position);
            return createItemView(item,position);
        } else {
            return createFooterView();
        }
    }
}
