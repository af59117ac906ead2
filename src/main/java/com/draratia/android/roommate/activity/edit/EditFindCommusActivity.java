/*
 * An activity that edits a set of locations. It fills one list from the "data" intent extra and a
 * second from history saved under DIConstServer.SAVED_LOCATION, leaving out history names already
 * in the first list. New entries come from the current position (through the OnLocationComplete
 * callbacks), the district picker or the search screen. Results from the two screens arrive in
 * onActivityResult, and entries can move from history into the added list. On leaving, the rows
 * each adapter reports as flagged are gathered from both lists and returned as the "data" extra.
 * New additions are refused once the combined flagged count reaches 8.
 */
package com.draratia.android.roommate.activity.edit;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.DIConstServer;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.activity.city.SelectDistrictActivity;
import com.draratia.android.roommate.activity.search.SearchActivity;
import com.draratia.android.roommate.adapter.EditFindCommusAdapter;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.myinterface.OnLocationComplete;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.LocationUtil;
import com.draratia.android.roommate.utils.StableKeeper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class EditFindCommusActivity extends BaseActivity implements
        View.OnClickListener, OnLocationComplete {
    /**
     * Request codes tell onActivityResult which child screen answered; both codes are handled the
     * same way.
     */
    private static final int REQUEST_LAUNCH_SEARCH = 1;
    public static final int REQUEST_LAUNCH_DISTRICT = 2;
    
    private ArrayList<LocationData> mAddedDatas;
    private ArrayList<LocationData> mHistoryDatas;
    
    /**
     * City name with a trailing 市 removed. History entries are matched against it using only the
     * first two characters of their own city.
     */
    private String mCity;

    private EditFindCommusAdapter mAddedAdapter;
    private ListView mAddedCommusView;
    
    private TextView mAddTxt;
    
    private TextView mHistoryTxt;
    private ListView mHistoryView;
    private EditFindCommusAdapter mHistoryAdapter;
    
    /**
     * Built only when the screen closes, from the flagged rows of both lists.
     */
    private ArrayList<LocationData> mResult;

    /**
     * Sets up both lists, their heights and the header labels. The history list must be filtered
     * before its adapter is built, so that the adapter never sees removed rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_commus);
        mCity = Data.getCity();
        // A three-character city ending in 市 becomes two characters here, the same length that the
        // history comparisons cut a city down to.
        if (mCity.endsWith("市")) {
            mCity = mCity.substring(0, mCity.length() - 1);
        }

        List<LocationData> tmp = (List<LocationData>) getIntent()
                .getSerializableExtra("data");

        mAddedDatas = new ArrayList<LocationData>();
        // A missing or empty extra leaves the added list empty instead of null, so later size
        // checks and loops are still valid.
        if (tmp != null && !tmp.isEmpty()) {
            mAddedDatas.addAll(tmp);
        }

        Typeface tf = Data.getCustomedTypeface();

        TextView back = ((TextView) findViewById(R.id.back));
        back.setTypeface(tf);
        back.setOnClickListener(this);

        TextView nearbyTextView = ((TextView) findViewById(R.id.icon_nearby));
        nearbyTextView.setTypeface(tf);
        nearbyTextView.setOnClickListener(this);

        TextView district = ((TextView) findViewById(R.id.icon_district));
        district.setTypeface(tf);
        district.setOnClickListener(this);

        mAddedCommusView = (ListView) findViewById(R.id.commus_list);
        mAddedAdapter = new EditFindCommusAdapter(this, mAddedDatas);
        mAddedAdapter.initFlag(true);
        mAddedCommusView.setAdapter(mAddedAdapter);
        
        // 历史记录内容
        mHistoryDatas = new ArrayList<LocationData>();
        try {
            // An empty stored value means no history; bad JSON is only logged, and the history
            // list keeps whatever was parsed before the error.
            String locations = StableKeeper.getSharedPre(this, DIConstServer.SAVED_LOCATION, "");
            if (!TextUtils.isEmpty(locations)) {
                mHistoryDatas.addAll(CommonUtil.parseLocations(new JSONArray(locations)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For each added location, only the first history entry with the same name is removed. The
        // inner loop breaks right after removing, so index j is never used on the shorter list.
        for (int i = 0; i < mAddedDatas.size(); i++) {
            for (int j = 0; j < mHistoryDatas.size(); j++) {
                if (mAddedDatas.get(i).getName()
                        .equals(mHistoryDatas.get(j).getName())) {
                    mHistoryDatas.remove(j);
                    break;
                }
            }
        }

        mHistoryView = (ListView) findViewById(R.id.location_search_history_list);
        mHistoryAdapter = new EditFindCommusAdapter(this, mHistoryDatas);
        mHistoryAdapter.initFlag(false);
        mHistoryView.setAdapter(mHistoryAdapter);

        // 确定添加按钮
        TextView addBtn = (TextView) findViewById(R.id.btn_add);
        addBtn.setOnClickListener(this);
        addBtn.setTypeface(tf);

        RelativeLayout add_lo = (RelativeLayout) findViewById(R.id.add_lo);
        add_lo.setOnClickListener(this);

        // Heights are set after the adapters are attached, because the height comes from the
        // adapter's row count.
        resetListViewHeight(mAddedCommusView);
        resetListViewHeight(mHistoryView);

        mHistoryTxt = (TextView) findViewById(R.id.location_search_history_txt);
        mAddTxt = (TextView) findViewById(R.id.rent_info_history_txt);
        setHistoryTxt();
    }

    /**
     * Each header is shown only while its list has rows.
     */
    private void setHistoryTxt() {
        if (mAddedDatas.isEmpty()) {
            mAddTxt.setVisibility(View.GONE);
        } else {
            mAddTxt.setVisibility(View.VISIBLE);
        }
        if (mHistoryDatas.isEmpty()) {
            mHistoryTxt.setVisibility(View.GONE);
        } else {
            mHistoryTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onActivityResult runs before onResume, so header visibility here reflects items moved there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setHistoryTxt();
    }

    private void addNearby() {
        LocationUtil.getLocationInfo(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            onBack();
            break;
        case R.id.icon_nearby:
            // The near-me, district and search paths all block a new addition once the combined
            // count is 8 or more.
            if (mAddedAdapter.getAddedCount() + mHistoryAdapter.getAddedCount() >= 8) {
                CommonUtil.showToast(this, R.string.locations_limit);
            } else {
                addNearby();
            }
            break;
        case R.id.icon_district:
            if (mAddedAdapter.getAddedCount() + mHistoryAdapter.getAddedCount() >= 8) {
                CommonUtil.showToast(this, R.string.locations_limit);
            } else {
                Intent intent = new Intent(this, SelectDistrictActivity.class);
                startActivityForResult(intent, REQUEST_LAUNCH_DISTRICT);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
            break;
        case R.id.add_lo:
        case R.id.btn_add:
            onAddCommu();
            break;
        }
    }

    private void onBack() {
    	// The combined count of flagged rows in both lists is capped at 8; above 8 the
    	// screen refuses to close and only shows the limit toast.
    	if (mAddedAdapter.getAddedCount() + mHistoryAdapter.getAddedCount() > 8) {
    		CommonUtil.showToast(this, R.string.locations_limit);
    	} else {
    		mResult = new ArrayList<LocationData>();
            // Flags are matched to mAddedDatas and mHistoryDatas by position. The size check skips
            // any flag beyond the end of its list, and the added rows come before the history rows
            // in the result.
            List<Boolean> added = mAddedAdapter.getFlags();
            List<Boolean> hist = mHistoryAdapter.getFlags();
            int i;
            for (i = 0; i < added.size(); i++) {
                if (added.get(i) && i < mAddedDatas.size()) {
                    mResult.add(mAddedDatas.get(i));
                }
            }
            for (i = 0; i < hist.size(); i++) {
                if (hist.get(i) && i < mHistoryDatas.size()) {
                    mResult.add(mHistoryDatas.get(i));
                }
            }

            Intent data = new Intent();
            data.putExtra("data", mResult);
            // The returned "flag" is always true. The caller receives the full chosen list, not a
            // single new item.
            data.putExtra("flag", true);
            setResult(RESULT_OK, data);
            finish();
    	}
    }

    private void onAddCommu() {
        if (mAddedAdapter.getAddedCount() + mHistoryAdapter.getAddedCount() >= 8) {
        	CommonUtil.showToast(EditFindCommusActivity.this, R.string.locations_limit);
        } else {
	        Intent i = new Intent(this, SearchActivity.class);
	        i.putExtra("data", 0);
	        startActivityForResult(i, REQUEST_LAUNCH_SEARCH);
        }
    }

    /**
     * A result whose "flag" is false refers to a history entry. It is moved into the added list
     * only if a history row with the same name exists for the current city; otherwise nothing
     * changes. Any other result is appended unless CommonUtil reports it as already present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_LAUNCH_SEARCH)
                || (requestCode == REQUEST_LAUNCH_DISTRICT)) {
            if (data != null) {
                LocationData lo = (LocationData) data
                        .getSerializableExtra("data");
                boolean isNew = data.getBooleanExtra("flag", true);
                if (!isNew) {
                    LocationData exist = null;
                    for (LocationData s : mHistoryDatas) {
                        String tmp = s.getCity();
                        // History cities are cut to two characters so that, for example, a stored
                        // three-character city ending in 市 compares equal to the shortened mCity.
                        if (tmp.length() > 2) {
                            tmp = tmp.substring(0, 2);
                        }
                        if (tmp.equals(mCity)
                                && s.getName().equals(lo.getName())) {
                            exist = s;
                            break;
                        }
                    }
                    if (exist != null) {
                        mHistoryDatas.remove(exist);
                        MobClickCombiner.onEvent(RoomMate.newContext,
                                "Demand_Detail_v2_1",
                                "add_place_mine");
                        mAddedAdapter.addItem(exist);
                        mAddedAdapter.notifyDataSetChanged();
                        // Both adapters are refreshed, and both heights recomputed, because one
                        // list shrank and the other grew.
                        mHistoryAdapter.notifyDataSetChanged();
                        resetListViewHeight(mAddedCommusView);
                        resetListViewHeight(mHistoryView);
                    }
                    return;
                }
                if (!CommonUtil.isLoactionDupicate(mAddedDatas, lo)) {
                    MobClickCombiner.onEvent(RoomMate.newContext,
                            "Demand_Detail_v2_1",
                            "add_place_mine");
                    mAddedAdapter.addItem(lo);
                    mAddedAdapter.notifyDataSetChanged();
                    resetListViewHeight(mAddedCommusView);
                }
            }
        }
    }

    /**
     * Sizes a ListView to show every row at once. The height is the row count times the adapter's
     * item height. When the adapter reports 0, 45dp is used, so three rows give 3 × 45dp converted
     * to pixels.
     */
    private void resetListViewHeight(ListView view) {
        EditFindCommusAdapter adapter = (EditFindCommusAdapter) view
                .getAdapter();
        int itemHeight = adapter.getItemHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (itemHeight == 0) {
            itemHeight = (int) UIUtils.dip2Px(this, 45);
        }
        lp.height = view.getCount() * itemHeight;

        view.setLayoutParams(lp);
    }

    /**
     * The back key goes through onBack so that the result is set before finishing. Returning true
     * consumes the key even when onBack refuses to close.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBack();
            ret =  true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

	@Override
	public void onLatLonGot() {
	}

	/**
	 * Builds an entry from the location values currently held in Data. A matching history row for
	 * the current city is dropped first, and the entry is then added unless it is already in the
	 * added list.
	 */
	@Override
	public void onLocationComplete() {
	    LocationData data = new LocationData();
        data.setCity(Data.getCity());
        data.setName(Data.getLocationName());
        data.setLatitude(Data.getLatitude());
        data.setLongitude(Data.getLongitude());

        // The same city-and-name match as in onActivityResult, except that here the history row is
        // removed whether or not the new entry ends up being added.
        LocationData exist = null;
        for (LocationData s : mHistoryDatas) {
            String tmp = s.getCity();
            if (tmp.length() > 2) {
                tmp = tmp.substring(0, 2);
            }
            if (tmp.equals(mCity) && s.getName().equals(data.getName())) {
                exist = s;
                break;
            }
        }
        
        if (exist != null) {
            mHistoryDatas.remove(exist);
            mHistoryAdapter.notifyDataSetChanged();
            resetListViewHeight(mHistoryView);
        }
        
        if (!CommonUtil.isLoactionDupicate(mAddedDatas, data)) {
            MobClickCombiner.onEvent(RoomMate.newContext,
                    "Demand_Detail_v2_1",
                    "add_place_mine");
            mAddedAdapter.addItem(data);
            // Headers are refreshed here directly because this callback does not pass through
            // onResume.
            setHistoryTxt();
            mAddedAdapter.notifyDataSetChanged();
            resetListViewHeight(mAddedCommusView);
        }
	}

	/**
	 * A timeout leaves both lists and their headers unchanged.
	 */
	@Override
	public void onLocateTimeout() {
	}

}
