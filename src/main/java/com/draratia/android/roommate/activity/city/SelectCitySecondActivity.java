/*
 * Lists the cities of the province whose id arrives in SelectCityActivity.EXTRA_PROVINCE_ID. A tap
 * saves the city to CityKeeper with the changed flag set, then returns it as a LocationData under
 * "data". SelectCityActivity passes that result up to its own caller and finishes. A missing or
 * non-positive province id gives an empty list.
 */
package com.draratia.android.roommate.activity.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.adapter.SelectPcdzAdapter;
import com.draratia.android.roommate.data.CityKeeper;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.PCDZAddress;
import com.draratia.android.roommate.db.PCDZAddressManager;

import java.util.ArrayList;

public class SelectCitySecondActivity extends BaseActivity {
	private CityKeeper mCityKeeper;
	private ArrayList<PCDZAddress> mPcdzList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		enableMobClick(true);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call stays above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_pcdz_activity);

		super.setBackBtn(R.id.back_btn, this, getString(R.string.choice_city));

		mCityKeeper = new CityKeeper(this);
		ListView listView = (ListView) findViewById(R.id.pcdz_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				// There is no header view here, so the list position indexes mPcdzList directly.
				PCDZAddress item = mPcdzList.get(pos);
				// remember changed city
				String cityName = item.getName();
				mCityKeeper.setCity(cityName);
				// This uses the same 1000000 scaling as SelectCityActivity, so the saved and
				// returned coordinates agree: 30572800 becomes 30.5728.
				mCityKeeper.setLat((double) (item.getLatitude()) / 1000000.0D);
				mCityKeeper.setLon((double) (item.getLongitude()) / 1000000.0D);
				mCityKeeper.setChanged(true);
				mCityKeeper.saveCity();
				LocationData loc = new LocationData();
				loc.setCity(cityName);
				loc.setLatitude((double) (item.getLatitude()) / 1000000.0D);
				loc.setLongitude((double) (item.getLongitude()) / 1000000.0D);
				Intent i = new Intent();
				i.putExtra("data", loc);
				setResult(RESULT_OK, i);

				finish();
			}
		});
		SelectPcdzAdapter adapter = new SelectPcdzAdapter(this, false);

		Intent intent = getIntent();
		// -1 stays when there is no intent or no extra, and the check below then shows an empty
		// list.
		int province_id = -1;
		if (intent != null)
			province_id = intent.getIntExtra(SelectCityActivity.EXTRA_PROVINCE_ID, -1);

		if (province_id > 0) {
			PCDZAddressManager manager = PCDZAddressManager.getPCDZAddressManager();
			mPcdzList = manager.getCityByProvince(province_id);
			manager.closeDatabase();
			if (mPcdzList == null) {
				mPcdzList = new ArrayList<PCDZAddress>();
			}
			// Grouping is skipped for a list of zero or one entry.
			if (mPcdzList.size() > 1) {
				manager.groupByPinyin(mPcdzList);
			}
		} else {
			mPcdzList = new ArrayList<PCDZAddress>();
		}

		adapter.setData(mPcdzList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Finishing without a result makes SelectCityActivity get a non-OK result, and it then
			// closes as well.
			finish();
			break;
		}
	}

}
