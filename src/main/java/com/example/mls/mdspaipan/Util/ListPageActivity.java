/*
 * Runs a paged list screen that loads from a server: subclasses supply the URL, extra arguments,
 * cache key, item views and a parser, and this class handles fetching, caching and paging.
 * onCreate builds the adapter over items, calls prepareLoad, then refreshPage. The first page is
 * shown from a file cache when one exists, and is then requested again anyway. Later pages are
 * requested when a row past the last item is tapped, which advances pageNo. Responses arrive in
 * onLoadSuccess, which parses them and then replaces or extends items; a failed "more" load moves
 * pageNo back.
 */
package com.example.mls.mdspaipan.Util;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;

import java.util.ArrayList;

//A framework of list view activity

/*
provide following utilities:
  show loading dialog with note
  make request to server and cache response
  restore content from file cache when activity is initiated
  support paging with a "more" footer item
*/

/*
use
  setTitle
  setRequestUrl
  setExtraParams
  setCacheKey
  refreshPage
  notifyChanged

// override
  bindItem
  createItemView
  parseItems
  prepareLoad
*/


public abstract class ListPageActivity extends LoadActivity {
    //base class support paging

    ListView listView2 = null;
    /**
     * Built in onCreate with items as its data; the adapter's footer and item views are delegated
     * back to this activity.
     */
    ListAdapter2 adapter;
    /**
     * Sent as p_size; a parsed page with fewer entries than this hides the footer.
     */
    int pageSize = 10;
    /**
     * The page that replaces the list instead of extending it, and the only page written to the
     * cache.
     */
    int startPage = 0;
    /**
     * Sent as p_no. It is advanced before a "more" request and moved back if that request fails.
     */
    int pageNo = 0;
    String cacheKey = "";
    String baseUrl = "";
    String extraParams = "";
    /**
     * True while a next-page request is in flight. It blocks a second loadMore and picks the
     * footer text.
     */
    Boolean loadingMore = false;
    /**
     * When true, the request query starts with store.getDcParams() and is dropped if that returns
     * null.
     */
    boolean useSessionParams = true;
    /**
     * Parsed rows for every page loaded so far, in order. Callers of removeItem or the loaders
     * should follow with notifyChanged to redraw.
     */
    ArrayList<Object> items = new ArrayList<>();
    StoragePaths paths = new StoragePaths();
    FileHelper fileHelper = new FileHelper();
    TextView titleView = null;
    /**
     * Checked once in onCreate; when set, no adapter is attached and nothing is loaded.
     */
    boolean endReached = false;

    protected abstract void bindItem(Object bindee, int pos);

    protected abstract View createItemView(Object itemData, int pos);

    protected abstract ArrayList<Object> parseItems(String data);//parses response data into list items

    /**
     * Called once from onCreate before the first refreshPage, so setRequestUrl, setExtraParams and
     * setCacheKey belong here.
     */
    protected abstract void prepareLoad();

    /**
     * Returns null for any position outside 0..items.size()-1 instead of throwing.
     */
    protected Object getItem(int pos) {
        Object rv = null;
        if (pos >= 0 && pos < items.size()) {
            rv = items.get(pos);
        }
        return rv;
    }

    protected void disableSessionParams() {
        //requests go without the server's common parameters
        useSessionParams = false;
    }

    /**
     * Out-of-range positions are ignored. The list view is not redrawn until notifyChanged is
     * called.
     */
    protected void removeItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            items.remove(pos);
        }
    }

    /**
     * A position at or past items.size() is treated as a tap on the footer and asks for the next
     * page.
     */
    private void onItemClicked(int pos) {
        if (pos < items.size()) {
            Object item = getItem(pos);
            bindItem(item, pos);
        } else {
            loadMore();
        }
    }

    /**
     * titleView is looked up in onCreate, so this works only after onCreate has set the content
     * view.
     */
    protected void setTitle(String title) {
        this.titleView.setText(title);
    }

    protected void markEndReached() {
        endReached = true;
    }

    /**
     * Returns false without writing when cacheKey is null or empty; otherwise it returns what
     * writeFile reports for tempFilePath(cacheKey).
     */
    private Boolean saveCache(String data) {
        if (cacheKey != null && cacheKey.length() >= 1) {
            String afn = paths.tempFilePath(cacheKey);
            return fileHelper.writeFile(data, afn);
        }
        return false;
    }

    protected void setCacheKey(String key) {
        cacheKey = key;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Returns null when no cache key is set, the same as when the file cannot be read.
     */
    private String readCache() {
        if (cacheKey != null && cacheKey.length() >= 1) {
            return fileHelper.readFile(paths.tempFilePath(cacheKey));
        }
        return null;
    }

    protected int getPageNo() {
        return pageNo;
    }

    /**
     * Replaces items with the cached page and redraws. It returns false when there is no cached
     * text or parseItems returns null, leaving items unchanged.
     */
    private boolean loadFromCache() {//true:cache exists false: no cache
        boolean rv = true;
        String data = null;
        data = readCache();
        if (data == null) {
            return false;
        }
        ArrayList<Object> pageItems = parseItems(data);
        if (pageItems != null) {

            if (items == null) {
            } else {
                Log.v("test", "loadfromfile " + cacheKey);
                items.clear();
                items.addAll(pageItems);
            }
            notifyChanged();
        } else {
            rv = false;
        }
        return rv;
    }

    protected void setRequestUrl(String url) {
        baseUrl = url;
    }

    /**
     * Reads the body that LoadActivity stored for the finished request. It returns false for a
     * null body or an unparsable one.
     */
    private boolean loadPageFromNet() {
        boolean rv = true;

        String data = getResult();
        if (data != null) {
            Log.v("test", data);
            ArrayList<Object> pageItems = parseItems(data);
            if (pageItems != null) {
                adapter.setFooterVisible(true);
                // With pageSize 10, a page of 7 rows hides the footer and a page of exactly 10
                // keeps it, so one more request may return an empty page.
                if (pageItems.size() < pageSize) {
                    adapter.setFooterVisible(false);
                }

                if (items == null) {
                } else {
                    // The start page replaces everything, so a reload drops both the cached rows
                    // and any later pages.
                    if (getPageNo() == this.startPage) {
                        this.items.clear();
                    }
                    this.items.addAll(pageItems);
                }
                // Only the first page is cached, since the cache is shown as the first page.
                if (getPageNo() == this.startPage)
                    saveCache(data);
            } else {
                rv = false;
            }
        } else {
            rv = false;
        }
        return rv;
    }

    /**
     * For the start page, a cache hit fills the list at once and the network refresh still
     * follows.
     */
    protected void refreshPage() {
        if (getPageNo() == this.startPage) {
            if (!loadFromCache()) {//no cache
                requestPage();
            } else {//has cache
                requestPageWithDialog();
            }
        } else {
            requestPage();
        }

    }

    /**
     * Example with session params: getDcParams "S", extraParams "t=2", page 0 gives
     * "S&t=2&p_size=10&p_no=0". Without them it sends "t=2&p_size=10&p_no=0" and shows the loading
     * dialog.
     */
    private void requestPage() {
        if (useSessionParams) {
            String extra_params = store.getDcParams();
            // No request is sent and no callback follows.
            if (extra_params == null) return;
            // The page arguments go into a local string, so extraParams stays as it was set.
            if (extraParams != null && extraParams.length() > 0)
                extra_params += "&" + extraParams;
            extra_params += "&p_size=" + pageSize + "&p_no=" + getPageNo();
            loadAsync(baseUrl, extra_params);
        } else {
            String args = "";
            if (extraParams != null && extraParams.length() > 0)
                args = extraParams + "&";
            args += "p_size=" + pageSize + "&p_no=" + getPageNo();
            loadAsyncWithDialog(baseUrl, args, "\u6b63\u5728\u52a0\u8f7d...");
        }
    }

    /**
     * Builds the same query as requestPage. Here the dialog is used with session params and plain
     * loadAsync without them, the reverse of requestPage.
     */
    private void requestPageWithDialog() {
        if (useSessionParams) {
            String extra_params = store.getDcParams();
            if (extra_params == null) return;
            if (extraParams != null && extraParams.length() > 0)
                extra_params += "&" + extraParams;
            extra_params += "&p_size=" + pageSize + "&p_no=" + getPageNo();
            loadAsyncWithDialog(baseUrl, extra_params, "\u6b63\u5728\u52a0\u8f7d...");
        } else {
            String args = "";
            if (extraParams != null && extraParams.length() > 0)
                args = extraParams + "&";
            args += "p_size=" + pageSize + "&p_no=" + getPageNo();
            loadAsync(baseUrl, args);
        }
    }

    protected void setExtraParams(String params) {
        extraParams = params;
    }

    /**
     * Inflated anew on each call and labelled by loadingMore, so notifyChanged is needed to switch
     * the label.
     */
    private View createFooterView() {
        LinearLayout cvl = (LinearLayout) getLayoutInflater().inflate(R.layout.list_more_note_item, null);
        TextView tv = (TextView) cvl.findViewById(R.id.list_more_note_tv);
        if (loadingMore) {
            tv.setText("\u52a0\u8f7d...");
        } else {
            tv.setText("\u66f4\u591a");
        }
        return cvl;
    }

    protected void notifyChanged() {
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    /**
     * pageNo is raised before the query is built so the request asks for the next page;
     * notifyChanged then redraws the footer with the loading label.
     */
    private void loadMore() {
        if (!loadingMore) {
            loadingMore = true;
            pageNo++;
            requestPageWithDialog();
            notifyChanged();
        }
    }

    @Override
    protected void onLoadSuccess() {
        // Success clears loadingMore. On parse failure pageNo is moved back only during a "more"
        // load, so the same page is asked for on the next tap.
        if (loadPageFromNet()) {//loaded success
            loadingMore = false;
            notifyChanged();
        } else {
            if (loadingMore) {//failed, keep the data already displayed and hide the loading note
                pageNo--;
                loadingMore = false;
                notifyChanged();
            }
        }
    }

    @Override
    protected void onLoadFailure() {
        // A failed start-page load changes nothing. A failed "more" load undoes the pageNo
        // increment from loadMore.
        if (loadingMore) {
            loadingMore = false;
            pageNo--;
            notifyChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sample_share_list_view);
        listView2 = (ListView) findViewById(R.id.share_sample_list_view_slist_lv);
        titleView = (TextView) findViewById(R.id.share_sample_list_view_title_iv);
        ImageView bk = (ImageView) findViewById(R.id.share_sample_list_view_back_iv);
        bk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeActivity();
            }
        });
        // The anonymous adapter routes its footer and item views to this activity's methods.
        adapter = new ListAdapter2(items, this) {

            protected View createFooterView() {
                return ListPageActivity.this.createFooterView();
            }

            protected View createItemView(Object itemData, int pos) {
                //build item content
                return ListPageActivity.this.createItemView(itemData, pos);
            }
        };
        if (!endReached) {
            listView2.setAdapter(adapter);
            listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    onItemClicked(pos);
                }
            });
            // prepareLoad must run before refreshPage, since refreshPage reads cacheKey, baseUrl
            // and extraParams.
            prepareLoad();
            refreshPage();
        }
    }
}
