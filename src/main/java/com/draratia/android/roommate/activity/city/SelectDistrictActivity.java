/*
 * Two-pane picker: the left list holds the districts of the current city, and the right list holds
 * the zones of the selected district, led by a synthetic UNLIMIT_AREA row for the whole district.
 * The city is resolved the same way as in SelectCityActivity and can be changed by opening that
 * screen. A city returned from it reloads both panes through refreshDatas. Zone lists are loaded
 * on first use and cached per district in mChildDataEnties, whose indexes match mGroupDataEnties.
 * Tapping a zone returns a LocationData under "data" and finishes.
 */
package com.draratia.android.roommate.activity.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.adapter.PointSelectChildAdapter;
import com.draratia.android.roommate.adapter.PointSelectGroupAdapter;
import com.draratia.android.roommate.data.CityKeeper;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.PCDZAddress;
import com.draratia.android.roommate.db.PCDZAddressManager;
import com.draratia.android.roommate.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectDistrictActivity extends BaseActivity {

	private ListView mGroupListView;
	private ListView mChildListView;
	private PointSelectGroupAdapter<String> mGroupAdapter;
	private PointSelectChildAdapter<String> mChildAdapter;
	/**
	 * Index of the district whose zones are shown; the zone click reads it, and refreshDatas
	 * resets it to 0.
	 */
	private int mGroupPosition;
	private List<PCDZAddress> mGroupDataEnties;
	/**
	 * Slot i holds district i's zones with the UNLIMIT_AREA row first, or null until they are
	 * loaded. getDistrictData sizes the array to the district count.
	 */
	private ArrayList<PCDZAddress>[] mChildDataEnties;
	/**
	 * The manager stays in use for the whole screen because zones are queried lazily on district
	 * clicks.
	 */
	private PCDZAddressManager manager = null;
	private List<String> mGroupAdapterData;
	private TextView citySelectedTextView;
	private static final int REQUEST_CITY = 1;
	private LocationData mLocation = new LocationData();
	private CityKeeper mCityKeeper;

	/**
	 * Name of the synthetic first zone row; the zone click tells it apart only by this string.
	 */
	private static final String UNLIMIT_AREA = "全部";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		enableMobClick(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_select);

		super.setBackBtn(R.id.back_btn, this, getString(R.string.districtString));

		mCityKeeper = new CityKeeper(this);

		// init runs while mLocation is still a fresh LocationData, so districts loaded there
		// depend on its default city. refreshDatas below reloads them for the resolved city.
		init();

		if (mCityKeeper.isChanged()) {
			mLocation.setCity(mCityKeeper.getCity());
			mLocation.setLatitude(mCityKeeper.getLat());
			mLocation.setLongitude(mCityKeeper.getLon());
		} else if (Data.hasCity()) {
			mLocation.setCity(Data.getCity());
			mLocation.setLatitude(Data.getLatitude());
			mLocation.setLongitude(Data.getLongitude());
		} else {
			mLocation.setCity(mCityKeeper.getCity());
			mLocation.setLatitude(mCityKeeper.getLat());
			mLocation.setLongitude(mCityKeeper.getLon());
		}
		citySelectedTextView.setText(mLocation.getCity());
		refreshDatas();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CITY:
				// The returned city replaces mLocation. CityKeeper was already updated by the city
				// screens, so nothing is saved here.
				mLocation = (LocationData) data.getSerializableExtra("data");
				if (citySelectedTextView != null) {
					citySelectedTextView.setText(mLocation.getCity());
					refreshDatas();
				}
				break;
			default:
				break;
			}
		}
	}

	private void init() {
		citySelectedTextView = (TextView) findViewById(R.id.select_city_btn);
		// When the boolean extra "data" is true, the city switcher is hidden and the screen stays
		// on the resolved city.
		boolean filter = getIntent().getBooleanExtra("data", false);
		if (filter) {
			citySelectedTextView.setVisibility(View.GONE);
		}
		citySelectedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobClickCombiner.onEvent(SelectDistrictActivity.this, "Filter_v2_1", "change_city");
				Intent i = new Intent(SelectDistrictActivity.this, SelectCityActivity.class);
				startActivityForResult(i, REQUEST_CITY);
				SelectDistrictActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		manager = PCDZAddressManager.getPCDZAddressManager();

		initGroupData();

		mGroupListView = (ListView) findViewById(R.id.point_select_lv_group);
		mGroupAdapter = new PointSelectGroupAdapter<String>(this, R.layout.point_select_item,
				R.id.point_select_item_content, mGroupAdapterData);
		mGroupListView.setAdapter(mGroupAdapter);

		mChildListView = (ListView) findViewById(R.id.point_select_lv_child);
		mChildAdapter = new PointSelectChildAdapter<String>(this, R.layout.point_select_item_child,
				R.id.point_select_item_child_content, new ArrayList<String>());
		initZoneDatas();

		mChildListView.setAdapter(mChildAdapter);
		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mGroupAdapter.setSelected(position);
				mGroupPosition = position;
				// On the first click on a district, its zones are queried, grouped, given the
				// UNLIMIT_AREA row at index 0 and cached. Later clicks on that district reuse the
				// cached list without a query.
				ArrayList<PCDZAddress> zones = mChildDataEnties[position];
				if (zones == null) {
					CommonUtil.log(mGroupDataEnties.get(position).getId() + "");
					zones = manager.getZoneByDistrict(mGroupDataEnties.get(position).getId());
					manager.groupByPinyin(zones);
					PCDZAddress all = new PCDZAddress();
					all.setName(UNLIMIT_AREA);
					zones.add(0, all);
					mChildDataEnties[position] = zones;
				}
				// Change notifications are turned off while the rows are re-added, and one
				// notifyDataSetChanged at the end redraws the list once.
				mChildAdapter.setNotifyOnChange(false);
				mChildAdapter.clear();
				int limit = zones.size();
				for (int i = 0; i < limit; i++) {
					mChildAdapter.add(zones.get(i).getName());
				}
				mChildAdapter.notifyDataSetChanged();
			}
		});
		mChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String districtName = mGroupDataEnties.get(mGroupPosition).getName();
				PCDZAddress pcdzAddress = mChildDataEnties[mGroupPosition].get(position);
				int lat = pcdzAddress.getLatitude();
				int lon = pcdzAddress.getLongitude();
				CommonUtil.log("lat:" + lat + "lon:" + lon);
				LocationData locationData = new LocationData();
				locationData.setCity(mLocation.getCity());

				// The synthetic row has no coordinates, so the whole-district choice takes the
				// district's own coordinates and uses the district name as name and address.
				if (pcdzAddress.getName().equals(UNLIMIT_AREA)) {
					PCDZAddress unlimit_area_pcdzaddress = mGroupDataEnties.get(mGroupPosition);
					locationData.setName(districtName);
					locationData.setDistrict(districtName);
					locationData.setAddress(districtName);
					// Coordinates here are divided by 100000, for example 3990420 / 100000.0 =
					// 39.9042.
					locationData.setLatitude(unlimit_area_pcdzaddress.getLatitude() / 100000.0d);
					locationData.setLongitude(unlimit_area_pcdzaddress.getLongitude() / 100000.0d);
				} else {
					locationData.setName(pcdzAddress.getName());
					locationData.setDistrict(districtName);
					locationData.setAddress(pcdzAddress.getName());
					locationData.setLatitude(pcdzAddress.getLatitude() / 100000.0d);
					locationData.setLongitude(pcdzAddress.getLongitude() / 100000.0d);
				}

				Intent intent = new Intent();
				intent.putExtra("data", locationData);
				setResult(RESULT_OK, intent);
				overridePendingTransition(R.anim.push_up_out, R.anim.slide_top_to_bottom);
				finish();
			}
		});

	}

	private void initGroupData() {
		mGroupAdapterData = new ArrayList<String>();
		getDistrictData();
	}

	private void refreshDatas() {
		// Selection returns to the first district, matching initZoneDatas, which fills only slot
		// 0.
		mGroupPosition = 0;
		if (mGroupDataEnties != null) {
			mGroupDataEnties.clear();
		}
		mGroupAdapter.clear();
		getDistrictData();
		mChildAdapter.clear();
		initZoneDatas();
		mGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * District names are appended to mGroupAdapterData, the list given to the group adapter, and
	 * the zone cache is recreated empty. If the city name has no id, nothing is changed.
	 */
	private void getDistrictData() {
		int cityId = manager.getCityIdByCityName(mLocation.getCity());
		if (cityId > 0) {
			mGroupDataEnties = manager.getDistrictByCity(cityId);
			for (PCDZAddress district : mGroupDataEnties) {
				mGroupAdapterData.add(district.getName());
			}
			mChildDataEnties = new ArrayList[mGroupAdapterData.size()];
		}
	}

	/**
	 * Preloads the first district's zones so the right pane is filled before any click. If the
	 * list is empty or missing, nothing is loaded.
	 */
	private void initZoneDatas() {
		ArrayList<PCDZAddress> zones = new ArrayList<PCDZAddress>();
		if (mGroupDataEnties != null && !mGroupDataEnties.isEmpty()) {
			zones = manager.getZoneByDistrict(mGroupDataEnties.get(0).getId());
			if (zones != null && mChildDataEnties != null) {
				manager.groupByPinyin(zones);
				PCDZAddress all = new PCDZAddress();
				all.setName(UNLIMIT_AREA);
				zones.add(0, all);
				mChildDataEnties[0] = zones;
				mChildAdapter.clear();
				int limit = zones.size();
				for (int i = 0; i < limit; i++) {
					mChildAdapter.add(zones.get(i).getName());
				}
			}
			mChildAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyProcessed;

		// Unlike SelectCityActivity, any back key event is consumed here, not just ACTION_DOWN.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onFinish(this);
			bKeyProcessed = true;
		} else {
			bKeyProcessed = super.onKeyDown(keyCode, event);
		}

		return bKeyProcessed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			super.onFinish(this);
		}
	}

}
