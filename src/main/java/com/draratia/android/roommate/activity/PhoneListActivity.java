/*
 * Shows a phone book split into three tabs, with one cached list of entries per tab. Tapping a tab
 * highlights it and points the shared adapter at that tab's list. When that list is empty, the tab
 * asks the pull-down list to refresh, and onRefresh sends a request to the server. The reply
 * arrives on mHander, which parses the JSON into the list of the requested type and refreshes the
 * adapter. Tapping a row logs an analytics event for the current tab, then dials the phone number
 * of that entry.
 */
package com.draratia.android.roommate.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.adapter.PhoneListAdapter;
import com.draratia.android.roommate.data.PhoneListData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
RoommatePullDownListView.OnRefreshListioner {
    
    private static final int REQUEST_SUCCESS = 0;
    private final static int REQUEST_FAILED = 1;
    
    private TextView mTabWuye;
    private TextView mTabKuaidi;
    private TextView mTabWaimai;
    private RoommatePullDownListView mPullList;
    private PhoneListAdapter mAdapter;
    private ListView mListView;
    private TextView mBack;
    
    /**
     * Tab currently shown, using the same keys 1 to 3 as mTabMap. It starts at 1, so the first tab
     * is shown and loaded when the screen opens.
     */
    private int mType = 1;
    /**
     * The type of the most recent request started by startRequest.
     */
    private int mRequestType = 1;
    /**
     * Per-tab cache filled through getPhoneList. The adapter is handed the same list instance, so
     * clearing and refilling it in mHander changes what is shown once notifyDataSetChanged runs.
     */
    private SparseArray<ArrayList<PhoneListData>> map = new SparseArray<ArrayList<PhoneListData>>();
    /**
     * Keys must stay 1 to 3 with no gaps, because changeSelected walks keys 1 to size() and calls
     * setSelected on each one.
     */
    private SparseArray<View> mTabMap = new SparseArray<View>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_list);
        init();
        // Every cached list is still empty here, so if this leads to onRefresh, that call goes on
        // to startRequest for type 1.
        mPullList.scrollToUpdate(true);
    }
    
    void init() {
        mTabWuye = (TextView)findViewById(R.id.tab_wuye);
        mTabKuaidi = (TextView)findViewById(R.id.tab_kuaidi);
        mTabWaimai = (TextView)findViewById(R.id.tab_waimai);
        mPullList = (RoommatePullDownListView)findViewById(R.id.pull_list);
        mPullList.setRefreshListioner(this);
        mPullList.setAutoLoadMore(true);
        mPullList.setMore(false);
        mListView = mPullList.mListView;
        mBack = (TextView)findViewById(R.id.collect_menu);
        mBack.setTypeface(Data.getCustomedTypeface());
        mBack.setOnClickListener(this);
        mAdapter = new PhoneListAdapter(this, getPhoneList(mType));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mTabWuye.setOnClickListener(this);
        mTabKuaidi.setOnClickListener(this);
        mTabWaimai.setOnClickListener(this);
        
        mTabMap.put(1, mTabWuye);
        mTabMap.put(2, mTabKuaidi);
        mTabMap.put(3, mTabWaimai);
        changeSelected(mType);
        
    }
    /**
     * The success branch fills the list of the type passed here.
     */
    void startRequest(int type) {
        // The category query parameter is the tab type itself; for example, type 2 yields the
        // server prefix followed by "phonebook/?category=2".
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "phonebook/?category=" + type;
        HttpUtils.cancelRequset(this);
        // Recorded because mHander fills the list of this type, not the list of mType, which may
        // change before the reply arrives.
        mRequestType = type;
        HttpUtils.getWithContext(this, path, null, new HttpHandler(mHander, REQUEST_SUCCESS,
                REQUEST_FAILED, 1));
    }
    
    // JSON string -> data
    private Handler mHander = new Handler(){
        // Both branches end the pull-down refresh first, so the indicator closes whether or not
        // the request succeeded.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAILED:
                    mPullList.onRefreshComplete();
                    break;
                case REQUEST_SUCCESS:
                    mPullList.onRefreshComplete();
                    String data = msg.getData().getString("data");
                    // The reply belongs to the tab that was requested. If the user switched tabs
                    // meanwhile, the entries still go into the right cache, and the adapter is
                    // then pointed at the tab now shown.
                    ArrayList<PhoneListData> list = getPhoneList(mRequestType);
                    // Cleared before parsing, so a reply replaces the list instead of appending to
                    // it. If parsing fails partway, the entries added before the exception remain.
                    list.clear();
                    try {
                        JSONObject jobject = new JSONObject(data);
                        JSONArray jArray = jobject.getJSONArray("data");
                        JSONObject jo;
                        
                        for (int i = 0; i < jArray.length(); i++) {
                            jo = jArray.getJSONObject(i);
                            PhoneListData bean = new PhoneListData();
                            // A field that is missing or JSON null is not set and keeps the bean's
                            // default.
                            if (!jo.isNull("phone")) {
                                bean.setPhone(jo.getString("phone"));
                            }
                            if (!jo.isNull("name")) {
                                bean.setName(jo.getString("name"));
                            }
                            if (!jo.isNull("small_category")) {
                                bean.setType(jo.getInt("small_category"));
                            }
                            list.add(bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter.setList(getPhoneList(mType));
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        };
    };
    
    /**
     * Never returns null: the first call for a type creates an empty list and stores it, and every
     * later call returns that same instance.
     */
    public ArrayList<PhoneListData> getPhoneList(int type) {
        ArrayList<PhoneListData> list;
        if (map.get(type) != null) {
            list = map.get(type);
        } else {
            list = new ArrayList<PhoneListData>();
            map.put(type, list);
        }
        return list;
    }
    
    private void changeSelected(int type) {
        for (int i = 1; i <= mTabMap.size(); i++) {
            mTabMap.get(i).setSelected(false);
        }
        mTabMap.get(type).setSelected(true);
    }    
    
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_menu:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.tab_wuye:
                changeList(1);
                break;
                
            case R.id.tab_kuaidi:
                changeList(2);
                break;
                
            case R.id.tab_waimai:
                changeList(3);
                break;
        }
    }
    
    private void changeList(int type) {
        changeSelected(type);
        // Tapping the tab already shown only re-applies the highlight and leaves the list alone.
        if (mType != type) {
            mType = type;
            mAdapter.setList(getPhoneList(mType));
            mAdapter.notifyDataSetChanged();
            // Only a tab that has never been loaded triggers a refresh; returning to a loaded tab
            // reuses its cache.
            if (getPhoneList(mType).size() == 0) {
                mPullList.scrollToUpdate(true);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tab logs its own analytics label before the call is made.
        switch (mType) {
            case 1:
                MobClickCombiner.onEvent(PhoneListActivity.this, "Menu_v2_1",
                        "Phonebook_call_property");
                break;
            case 2:
                MobClickCombiner.onEvent(PhoneListActivity.this, "Menu_v2_1",
                        "Phonebook_call_move");
                break;
            case 3:
                MobClickCombiner.onEvent(PhoneListActivity.this, "Menu_v2_1",
                        "Phonebool_call_deliver");
                break;
        }
        // position 0 is the pull-down header
        if (position >= 1) {
            // Positions are shifted by one, so row position 3 reads cached entry 2.
            callPhone(getPhoneList(mType).get(position - 1).getPhone());
        }
    }

    @Override
    public void onMyscroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        
    }

    @Override
    public void onRefresh() {
        // A request goes out only while the tab's cache is empty. Pulling down on a loaded tab
        // does not fetch again; it only closes the indicator after 500 ms.
        if (getPhoneList(mType).size() == 0) {
            startRequest(mType);
        } else {
            mHander.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPullList.onRefreshComplete();
                }
                
            }, 500);
        }
    }

    @Override
    public void onLoadMore() {
        
    }
    
}
