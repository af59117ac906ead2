/*
 * Lets the user pick a point on a map and hands the chosen location back to the caller. onCreate
 * builds the views and centres the map on the position stored in Data with a marker. Each map tap
 * vibrates, replaces the overlays with the own-location overlay plus a marker at the tapped point,
 * and starts an address lookup whose callback fills the address label and locationData. The
 * relocate button does the same for the stored position. Submit returns locationData in a result
 * Intent under "data"; the back button and back key finish without setting a result.
 */
package com.draratia.android.roommate.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Projection;
import com.draratia.android.map.AddressFromLocation;
import com.draratia.android.map.CustomizedLocationProvider;
import com.draratia.android.map.MyLocationListener;
import com.draratia.android.map.OnAddressListener;
import com.draratia.android.map.data.AddressInfo;
import com.draratia.android.map.data.MapPoint;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.activity.AbsMapActivity;
import com.draratia.android.roommate.activity.MainSlideActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.listeners.MapMoveListener;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.RoommateMapView;
import com.draratia.android.roommate.views.SignCustomizedOverlay;

public class MapFilterActivity extends AbsMapActivity implements
		MyLocationListener, CustomizedLocationProvider,
		RoommateMapView.OnMapClickListener, View.OnClickListener,
		View.OnTouchListener, MapMoveListener {

	/**
	 * Vibration length passed to Vibrator.vibrate, which takes milliseconds.
	 */
	private final int VIBRATOR_TIME = 40;
	private RoommateMapView mMapView;
	private TextView mAddrTextView;
	private TextView mSubmitTextView;
	private TextView mRelocateTextView;
	private MapController mMapControl;
	private MyLocationOverlay mMyGpsLocation;
	private Vibrator mVibrator;
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static Activity instance;
	/**
	 * Filled only by successful address lookups; if submit comes before any lookup succeeds, a
	 * fresh LocationData is returned.
	 */
	private LocationData locationData = new LocationData();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.map_filter);

		initViews();
		instance = this;
		// Must run after initViews, because setMapLocation uses mMapView, mMapControl and
		// mMyGpsLocation.
		setMapLocation(Data.getLatitude(), Data.getLongitude());

		CommonUtil.showToast(this, R.string.click_map, Toast.LENGTH_SHORT,
				100, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map engine is stopped and started again on every resume; onPause stops it again.
		RoomMate.stopMapEngine();
		RoomMate.startMapEngine();
		mMyGpsLocation.enableMyLocation();
	}

	@Override
	protected void onPause() {
		mMyGpsLocation.disableMyLocation();
		RoomMate.stopMapEngine();
		super.onPause();
	}

	private void initViews() {
		TextView backTextView = (TextView) this.findViewById(R.id.back_btn);
		Typeface tf = Data.getCustomedTypeface();
		backTextView.setTypeface(tf);
		backTextView.setOnClickListener(MapFilterActivity.this);
		TextView title = (TextView) findViewById(R.id.rent_list_title);
		title.setText(R.string.map_filter_name);
		mMapView = (RoommateMapView) findViewById(R.id.filter_map);
		super.initMapActivity(RoomMate.getBMapManager());
		mMapView.setMoveListener(this);
		mMapView.setOnMapClickListener(this);
		mMapControl = mMapView.getController();
		mMapControl.setZoom(16);
		// Created once and added back after every overlay clear in onMapClick and setMapLocation.
		mMyGpsLocation = new MyLocationOverlay(this, mMapView);
		mMapView.setOnTouchListener(this);
		mRelocateTextView = (TextView) findViewById(R.id.relocate);
		mRelocateTextView.setTypeface(tf);
		mRelocateTextView.setOnClickListener(this);
		mSubmitTextView = (TextView) findViewById(R.id.submit_tv);
		mSubmitTextView.setOnClickListener(this);
		mAddrTextView = (TextView) findViewById(R.id.address_tv);
	}

	public MapView getMapView() {
		return mMapView;
	}

	@Override
	public void mapMoved() {
	}

	@Override
	public void hidePopup() {
	}

	@Override
	public void onZoomChanged() {
	}

	@Override
	public void onMapClick(MapView view, float pixelX, float pixelY) {
		CommonUtil.log(CommonUtil._FUNC_());
		// The Vibrator is fetched on the first tap and reused after that.
		if (mVibrator == null) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		mVibrator.vibrate(VIBRATOR_TIME);
		// Clearing removes the previous pick marker so only one shows; the own-location overlay
		// has to be added back afterwards.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mMyGpsLocation);
		Projection projection = mMapView.getProjection();
		GeoPoint press_location = projection.fromPixels((int) pixelX,
				(int) pixelY);
		showShiftLocation(press_location);
		// The projection gives micro-degree integers, so dividing by 1E6 yields degrees:
		// latitudeE6 39915000 becomes 39.915.
		getAddressByCoordinates(new MapPoint(
				(double) press_location.getLatitudeE6() / 1E6,
				(double) press_location.getLongitudeE6() / 1E6));
	}

	private void getAddressByCoordinates(final MapPoint center) {

		AddressFromLocation location = new AddressFromLocation(
				RoomMate.getBMapManager(), center,
				new OnAddressListener() {

					@Override
					public void addressObtained(AddressInfo address,
							int errorCode) {
						// Only error code 0 updates anything; any other code leaves the label and
						// locationData as they were.
						switch (errorCode) {
						case 0:
							String location = "";
							// Joins district, street and street number with no separators,
							// skipping null fields.
							StringBuilder sb = new StringBuilder();
							if (address.district != null) {
								sb.append(address.district);
							}
							if (address.street != null) {
								sb.append(address.street);
							}
							if (address.streetNum != null) {
								sb.append(address.streetNum);
							}
							location = sb.toString();
							// If the joined text contains "null", the label, name and address are
							// not updated, but the city and coordinates below still are.
							if (!location.contains("null")) {
								mAddrTextView.setText(location);
								locationData.setName(location);
								locationData.setAddress(location);
							}
							if (address.city != null) {
								locationData.setCity(address.city);
							}
							// Stores the requested coordinates, not any coordinates from the
							// lookup result.
							locationData.setLatitude(center.lat);
							locationData.setLongitude(center.lon);
							break;
						default:
							break;
						}
					}
				});
		location.start(15000L);
	}

	/**
	 * Compares the tapped point with the stored position, both as micro-degree ints, and adds a
	 * marker and animates only when they differ; a tap exactly on the stored point leaves only the
	 * own-location overlay.
	 */
	private void showShiftLocation(GeoPoint location) {
		int shift_lat = location.getLatitudeE6();
		int shift_lon = location.getLongitudeE6();
		// The cast truncates toward zero: 39.9150009 * 1E6 becomes 39915000.
		int gps_lat = (int) (Data.getLatitude() * 1E6);
		int gps_lon = (int) (Data.getLongitude() * 1E6);
		if (shift_lat != gps_lat || shift_lon != gps_lon) {
			Drawable sign_shitf = getResources().getDrawable(
					R.drawable.map_shift_location_sign);
			GeoPoint geoPoint = new GeoPoint(shift_lat, shift_lon);
			SignCustomizedOverlay sign = new SignCustomizedOverlay(geoPoint,
					sign_shitf);
			mMapControl.animateTo(geoPoint);
			mMapView.getOverlays().add(sign);
		}
	}

	@Override
	public MapPoint getShiftLocation() {
		return null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the map view still handles it.
		return false;
	}

	@Override
	public void onLocationChanged(double lat, double lon, int state) {
	}

	private void setMapLocation(double lat, double lng) {
		// If either coordinate is exactly 0.0, the map is left untouched; for example, lat 0.0 and
		// lng 116.4 is skipped.
		if (lat != 0.0 && lng != 0.0) {
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(mMyGpsLocation);
			GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6),
					(int) (lng * 1E6));
			mMapControl.setCenter(geoPoint);
			mMapControl.animateTo(geoPoint);
			Drawable sign_shitf = getResources().getDrawable(
					R.drawable.map_shift_location_sign);
			SignCustomizedOverlay sign = new SignCustomizedOverlay(geoPoint,
					sign_shitf);
			mMapView.getOverlays().add(sign);
		}
	}

	private void back() {
		Intent intent = new Intent(this, MainSlideActivity.class);
		// putExtra accepts only Serializable or Parcelable objects, so LocationData must be one of
		// them.
		intent.putExtra("data", locationData);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_up_out, R.anim.slide_top_to_bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_up_out,
					R.anim.slide_top_to_bottom);
			break;
		case R.id.submit_tv:
			back();
			break;
		case R.id.relocate:
			// Re-centres on the stored position and looks up its address, so a successful lookup
			// stores the stored coordinates in locationData.
			setMapLocation(Data.getLatitude(), Data.getLongitude());
			getAddressByCoordinates(new MapPoint(Data.getLatitude(), Data
					.getLongitude()));
			break;
		default:
			break;
		}

	}
}
