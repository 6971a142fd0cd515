/*
 * Base activity for a list that is fetched from a server page by page. Subclasses supply the
 * parsing, the item views, the item clicks and the title bar's more button; this class handles
 * paging, caching and the footer row. onCreate binds the title bar and a ListAdapter2 over items,
 * then, unless skipInit is set, calls prepareLoad() and then loadData(). The first page is shown
 * from a file cache when one exists and refreshed in the background. Later pages are requested
 * when the row past the last item is tapped, and the LoadActivity callbacks onLoadSuccess and
 * onLoadFailure merge the result or roll pageNo back.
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

public abstract class EasyListrt extends LoadActivity{
    //列表视图。
    ListView listView3 = null;

    //每页项目数量。
    int pageSize = 10;
    //页码。    
    int firstPageNo = 0;
    /**
     * Starts at firstPageNo. loadMore increments it before requesting, and a failed or unparsable
     * next-page request decrements it again.
     */
    int pageNo = 0;
    //缓存参数。    
    String cacheKey = "";

    /**
     * url is the request address; params is an extra query string placed ahead of the paging pair.
     */
    String url = "";
    String params = "";

    //流程控制参数。   
    Boolean loadingMore = false;

    /**
     * The adapter is built over this same list, so it is cleared and refilled in place, never
     * replaced.
     */
    ArrayList<Object> items = new ArrayList<Object>();

    StoragePaths paths = new StoragePaths();
    FileHelper fileHelper = new FileHelper();

    TextView titleView = null;

    //为true时不绑定列表也不加载数据。
    boolean skipInit = false;

    /**
     * 列表适配器。
     * */
    ListAdapter2 adapter;

    /**
     * 业务逻辑层预留接口列表。
     * */

    /**
     * 处理返回的数据，生成列表项目。
     * */
    abstract protected  ArrayList<Object> parseItems(String value);
    /**
     * 子类在加载数据前的初始化。
     * */
    abstract protected void prepareLoad();
    /**
     * 列表项目被点击时的处理。
     * */
    protected abstract void bindItem(Object item, int position);
    /**
     * 更新或创建列表项目的视图。
     * */
    protected abstract View createItemView(Object object, int position);
    /**
     * 子类处理顶栏更多按钮的点击。
     * */
    protected abstract void onMoreClicked();


    
    /**********************************************************************************************
     * 设置和获取参数。
     * */
    protected void setTitle(String text) {
        // titleView is bound in onCreate, so this works only after super.onCreate has run.
        titleView.setText(text);
    }
    
    protected int getPageNumber(){
        return pageNo;
    }
    
    /// <summary>
    /// 设置查询的地址。
    /// </summary>
    /// <param name="value"></param>
    public void setUrl(String value) {
        url = value;
    }

    /**********************************************************************************************
     * Utility
     * */
    private Object getItem(int location) {
        if (location < 0 || location > items.size()) {
            return null;
        } else {
            return items.get(location);
        }
    }

    /**
     * A position at or past items.size() is the footer row, so a tap there loads the next page
     * instead of calling bindItem.
     */
    private void onItemSelected(int position) {
        if (position < items.size()) {
            bindItem(getItem(position), position);
        } else {
            loadMore();
        }
    }

    /**
     * A null or empty cacheKey turns caching off for both writing and reading.
     */
    private Boolean saveCache(String value) {
        if (cacheKey == null || cacheKey.length() < 1) {
            return false;
        }
        return fileHelper.writeFile(value, paths.tempFilePath(cacheKey));
    }

    private String readCache() {
        if (cacheKey == null || cacheKey.length() < 1) {
            return null;
        }
        String filePath = paths.tempFilePath(cacheKey);
        return fileHelper.readFile(filePath);
    }

    protected void loadData()
    {
        //首页先读取缓存，读到缓存时再在后台刷新。
        if (getPageNumber() == firstPageNo) {
            // loadCache is false when nothing is cached or the cache doesn't parse, and the page
            // is then fetched behind a progress dialog. When the cache succeeds its items are
            // already on screen, so the refresh runs without a dialog.
            if (!loadCache()) {
                requestPage();
            } else {
                requestPageSilently();
            }
        } else {
            requestPage();
        }
    }

    private boolean useSessionParams = true;
    /**
     * 请求参数不再附加MadashiApi中的会话参数。
     * */
    protected void disableSessionParams()
    {
        useSessionParams = false;
    }

    /**
     * The query is built as session parameters, then params, then paging, e.g.
     * session&type=1&p_size=10&p_no=0. When store.getDcParams() returns null, no request is sent.
     */
    private void requestPage() {
        if (useSessionParams) {
            String url1 = store.getDcParams();
            if (url1 != null) {
                String query = url1;
                if (params != null && params.length() > 0) {
                    query += "&" + params;
                }
                query += "&p_size=" + pageSize + "&p_no=" + getPageNumber();
                loadAsyncWithDialog(url, query, "正在加载...");
            }
        } else {
            // Without session parameters, params is followed by & and the paging pair; when params
            // is empty, only the paging pair is sent.
            String query = "";
            if (params != null && params.length() > 0) {
                query = params + "&";
            }
            query += "p_size=" + pageSize + "&p_no=" + getPageNumber();
            loadAsyncWithDialog(url, query, "正在加载...");
        }
    }

    /**
     * Builds the same query as requestPage but sends it through loadAsync, without a dialog; the
     * cached first-page refresh and loadMore both use it.
     */
    private void requestPageSilently() {
        if (useSessionParams) {
            String url1 = store.getDcParams();
            if (url1 != null) {
                String query = url1;
                if (params != null && params.length() > 0) {
                    query += "&" + params;
                }
                query += "&p_size=" + pageSize + "&p_no=" + getPageNumber();
                loadAsync(url, query);
            }
        } else {
            String query = "";
            if (params != null && params.length() > 0) {
                query = params + "&";
            }
            query += "p_size=" + pageSize + "&p_no=" + getPageNumber();
            loadAsync(url, query);
        }
    }

    @Override
    protected void onLoadSuccess() {
        // A false from loadNetwork means no result or unparsable data. A failed next-page request
        // then moves pageNo back, so the next tap asks for the same page. A failed first-page
        // refresh leaves the current items as they are.
        if (loadNetwork()) {
            loadingMore = false;
            refreshList();
        } else {
            if (loadingMore) {
                pageNo--;
                loadingMore = false;
                refreshList();
            }
        }

    }

    @Override
    protected void onLoadFailure() {
        // Only a next-page request is rolled back; after a failed first page, pageNo and items
        // stay unchanged.
        if (loadingMore) {
            loadingMore = false;
            pageNo--;
            refreshList();
        }
    }

    private boolean loadCache() {
        String json = readCache();
        if (json == null) {
            return false;
        }
        ArrayList<Object> temp = parseItems(json);
        if (temp == null) {
            return false;
        }
        if (items != null) {
            items.clear();
            // Cached items replace the list content, and footer visibility is left as it was.
            items.addAll(temp);
        }
        refreshList();
        return true;
    }

    private boolean loadNetwork() {
        String json = getResult();
        if (json == null) {
            return false;
        }
        Log.v("test",json);
        ArrayList<Object> temp = parseItems(json);
        if (temp == null) {
            return false;
        }
        
        // A page shorter than pageSize is taken as the last one, so the footer is hidden. With
        // pageSize 10, a reply of 7 items hides it and a reply of 10 keeps it.
        adapter.setFooterVisible(true);
        if (temp.size() < pageSize) {
            adapter.setFooterVisible(false);
        }

        if (items != null) {
            // A first-page reply replaces everything, cached items included; any later page is
            // appended.
            if (getPageNumber() == firstPageNo) {
                items.clear();
            }
            items.addAll(temp);
        }
        
        //缓存作为首页显示，只存首页。
        if (getPageNumber() == firstPageNo) {
            // Only the raw first-page reply is written, which is exactly what loadCache parses on
            // the next start.
            saveCache(json);
        }
        return true;
    }

    private void goBack() {
        finish();
    }

    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**********************************************************************************************
     *创建列表底部的“更多”项。
     * */
    private View createFooterView() {
        LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.list_more_note_item, null);
        TextView label = (TextView) item.findViewById(R.id.list_more_note_tv);

        // The label is chosen each time the adapter asks for the footer, so calling refreshList
        // after loadingMore changes switches the text.
        if (loadingMore) {
            label.setText("加载...");
        } else {
            label.setText("更多");
        }

        return item;
    }

    private void loadMore() {
        // While a page is in flight, extra taps are ignored, so pageNo advances once per request.
        if (!loadingMore) {
            loadingMore = true;
            pageNo = pageNo + 1;
            requestPageSilently();
            // Repaints at once so the footer shows the loading text during the request.
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //创建需要显示的视图。 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_listrt);
        listView3 = (ListView) findViewById(R.id.activity_easyrt_listrt_view_lv);

        titleView = (TextView) findViewById(R.id.activity_easyrt_title_title_iv);

        ImageView backButton = (ImageView) findViewById(R.id.activity_easyrt_title_back_iv);
        View.OnClickListener backHandle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        };
        backButton.setOnClickListener(backHandle);

        ImageView moreButton = (ImageView) findViewById(R.id.activity_easyrt_title_more_iv);
        View.OnClickListener moreHandle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClicked();
            }
        };
        moreButton.setOnClickListener(moreHandle);

        // This anonymous adapter forwards view creation to the activity, so subclasses only
        // implement createItemView.
        adapter = new ListAdapter2(items, this) {

            @Override
            protected View createFooterView() {
                return EasyListrt.this.createFooterView();
            }

            @Override
            protected View createItemView(Object object, int position) {
                return EasyListrt.this.createItemView(object, position);
            }
        };
        
        //skipInit为true时只加载布局，不绑定列表也不加载数据。
        if (!skipInit) {
            listView3.setAdapter(adapter);
            AdapterView.OnItemClickListener handler = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemSelected(position);
                }
            };
            listView3.setOnItemClickListener(handler);

            // prepareLoad runs before loadData, so a subclass can set url, params, cacheKey or
            // pageSize there.
            prepareLoad();
            loadData();
        }
    }

}
