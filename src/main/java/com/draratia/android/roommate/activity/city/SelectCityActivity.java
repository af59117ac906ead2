/*
 * Shows the province list with a header holding the GPS-located city and the last chosen city, and
 * returns the user's pick as a LocationData under the "data" extra. A tap on a header city or on
 * one of the four names marked as municipalities returns that city at once through onCitySelected,
 * which also saves it to CityKeeper. A tap on any other province opens SelectCitySecondActivity
 * for that province. That screen saves its own pick, and onActivityResult passes its result on.
 * The starting city comes from CityKeeper if the user changed it before, otherwise from Data's
 * located city, otherwise from CityKeeper's stored values.
 */
package com.draratia.android.roommate.activity.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.adapter.SelectPcdzAdapter;
import com.draratia.android.roommate.data.CityKeeper;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.PCDZAddress;
import com.draratia.android.roommate.db.PCDZAddressManager;
import com.draratia.android.roommate.myinterface.OnLocationComplete;
import com.draratia.android.roommate.utils.LocationUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class SelectCityActivity extends BaseActivity {

	/**
	 * Request code for the city list; onActivityResult forwards a result only for this code.
	 */
	private static final int REQUEST_SELECT_CITY = 1;

	/**
	 * Extra key that SelectCitySecondActivity reads to know which province's cities to list.
	 */
	public static final String EXTRA_PROVINCE_ID = "province_id";

	private TextView cityCurrentName, cityGPSName;
	public boolean isSelectCity = false;
	private CityKeeper mCityKeeper;
	private LocationData mLocation;
	private ArrayList<PCDZAddress> mPcdzList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_activity);

		super.setBackBtn(R.id.back_btn, this, getString(R.string.choice_province));

		mCityKeeper = new CityKeeper(this);
		mLocation = new LocationData();
		// A city the user chose earlier (changed flag set by onCitySelected) wins over the located
		// city in Data; with neither, CityKeeper's stored values are used as they are.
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

		final ListView list = (ListView) findViewById(R.id.pcdz_list);
		View header = LayoutInflater.from(this).inflate(R.layout.select_city_header, null, false);
		cityGPSName = (TextView) header.findViewById(R.id.city_gps_name);
		// The GPS label shows a locating notice until a city is known; toLocate's callback
		// replaces it later.
		if (Data.hasCity()) {
			cityGPSName.setText(Data.getCity());
		} else {
			cityGPSName.setText(getString(R.string.notify_locating));
		}

		cityCurrentName = (TextView) header.findViewById(R.id.city_current_name);
		PCDZAddressManager mgr = PCDZAddressManager.getPCDZAddressManager();

		// The id only decides whether the "current city" row is shown; a value of 0 or less hides
		// both the label and the name.
		int cityCurrentId = mgr.getCityIdByCityName(mLocation.getCity());
		// With a located city the tap returns it at once; without one it only starts locating, and
		// the user must tap again once the label fills in.
		cityGPSName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Data.hasCity()) {
					LocationData loc = new LocationData();
					loc.setCity(Data.getCity());
					loc.setLatitude(Data.getLatitude());
					loc.setLongitude(Data.getLongitude());
					onCitySelected(loc);
				} else {
					toLocate();
				}
			}
		});

		if (cityCurrentId <= 0) {
			cityCurrentName.setVisibility(View.GONE);
			header.findViewById(R.id.city_current_label).setVisibility(View.GONE);
		} else {
			cityCurrentName.setText(mLocation.getCity());
			cityCurrentName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCitySelected(mLocation);
				}
			});
		}
		// The header is added as not selectable, so its taps never reach the item listener, but it
		// still takes list position 0.
		list.addHeaderView(header, null, false);
		list.setHeaderDividersEnabled(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isSelectCity = true;
				// the header occupies position 0
				handleItemClick(position-1);
			}
		});
		SelectPcdzAdapter adapter = new SelectPcdzAdapter(this, true);

		PCDZAddressManager manager = PCDZAddressManager.getPCDZAddressManager();
		mPcdzList = manager.getProvince();
		// The database is closed right after the province query; groupByPinyin below is called on
		// the same manager object afterwards.
		manager.closeDatabase();
		if (mPcdzList == null) {
			mPcdzList = new ArrayList<PCDZAddress>();
		}
		// Rows whose names are in this set are marked as municipalities with a count of 0, so
		// handleItemClick returns them directly instead of opening a city list.
		HashSet<String> set = new HashSet<String>();
		set.add("北京");
		set.add("上海");
		set.add("天津");
		set.add("重庆");
		if (mPcdzList.size() > 0) {
			manager.groupByPinyin(mPcdzList);
			for (PCDZAddress item : mPcdzList) {
				if (set.contains(item.getName())) {
					item.setMunicipality(true);
					item.setCount(0);
				} else {
					item.setMunicipality(false);
				}
			}
		}
		adapter.setData(mPcdzList);
		list.setAdapter(adapter);
	}

	/**
	 * Only onLocationComplete acts: it copies Data's city into the GPS label. A timeout leaves the
	 * locating notice in place.
	 */
	private void toLocate() {
		LocationUtil.getLocationInfo(new OnLocationComplete() {
			@Override
			public void onLatLonGot() {
			}

			@Override
			public void onLocationComplete() {
				cityGPSName.setText(Data.getCity());
			}

			@Override
			public void onLocateTimeout() {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyProcessed;

		// Back is consumed only on ACTION_DOWN and routed through BaseActivity.onFinish; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			super.onFinish(this);
			bKeyProcessed = true;
		} else {
			bKeyProcessed = super.onKeyDown(keyCode, event);
		}

		return bKeyProcessed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The second list has already saved its city to CityKeeper, so its intent is passed up
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_CITY:
				setResult(RESULT_OK, data);
				break;
			default:
				break;
			}
		}
		// finish runs whatever the result is, so backing out of the city list also closes this
		// screen, with no result set.
		finish();
	}

	/**
	 * The bounds check also rejects -1, which a header position would produce after the offset.
	 */
	void handleItemClick(int position) {
		if (position >= 0 && position < mPcdzList.size()) {
			PCDZAddress item = mPcdzList.get(position);
			if (item.isMunicipality()) {
				LocationData loc = new LocationData();
				loc.setCity(item.getName());
				// Stored coordinates are integers scaled by 1000000, for example 39904200 /
				// 1000000.0 = 39.9042 degrees.
				loc.setLatitude((double) (item.getLatitude()) / 1000000.0D);
				loc.setLongitude((double) (item.getLongitude()) / 1000000.0D);

				onCitySelected(loc);
			} else {
				Intent i = new Intent(this, SelectCitySecondActivity.class);
				i.putExtra(EXTRA_PROVINCE_ID, item.getId());
				startActivityForResult(i, REQUEST_SELECT_CITY);
			}
		}
	}

	/**
	 * Setting the changed flag makes the next opening of this screen, or of
	 * SelectDistrictActivity, start from this city. The "data" extra is what
	 * SelectDistrictActivity reads in onActivityResult.
	 */
	void onCitySelected(LocationData loc) {
		mCityKeeper.setCity(loc.getCity());
		mCityKeeper.setLat(loc.getLatitude());
		mCityKeeper.setLon(loc.getLongitude());
		mCityKeeper.setChanged(true);
		mCityKeeper.saveCity();
		Intent i = new Intent();
		i.putExtra("data", loc);
		setResult(RESULT_OK, i);
		onFinish(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			super.onFinish(this);
			break;
		}
	}

}
