/*
 * Gets the device position through the Baidu map manager and stores the coordinates in Data. It
 * then reverse-geocodes them and stores the city, a short place name and the full address. The
 * callback gets onLatLonGot once coordinates are stored, onLocationComplete after a non-null
 * address, and onLocateTimeout when the location arrives as null.
 */
package com.draratia.android.roommate.utils;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.map.OnAddressListener;
import com.draratia.android.map.data.AddressInfo;
import com.draratia.android.map.tool.LocationManager;
import com.draratia.android.map.tool.LocationToAddress;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.myinterface.OnLocationComplete;

public class LocationUtil {

/**
 * Both the locator and the address lookup are given 30000 as their last argument. The call returns
 * at once, and results arrive through the listeners.
 */
public static void getLocationInfo(final OnLocationComplete callBack) {
		LocationManager thread = new LocationManager(RoomMate.getBMapManager(), new LocationListener(){

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// 经纬度转换
					int lon = (int) (location.getLongitude() * 1e6);
					// Multiplying by 1e6 and casting truncates to six decimals: 121.4737215
					// becomes 121473721, stored as 121.473721. GeoPoint takes these integer
					// values.
					int lat = (int) (location.getLatitude() * 1e6);

					Data.setLongitude(lon / 1e6);
					Data.setLatitude(lat / 1e6);
					if(callBack != null)
					{
						// Fired before the address lookup starts, so callers can use coordinates
						// before the city and name are known.
						callBack.onLatLonGot();
					}
					
					GeoPoint c = new GeoPoint(lat, lon); // 当前位置
					LocationToAddress t = new LocationToAddress(RoomMate.getBMapManager(), 
							new OnAddressListener() {

						@Override
						public void addressObtained(AddressInfo addressInfo, int errCode) {
							CommonUtil.log(CommonUtil._FUNC_());
							// A null addressInfo sends no callback at all, and errCode is never
							// checked.
							if (addressInfo != null) {

								Data.setLocated(true);

								CommonUtil.log(addressInfo.city);

								Data.setCity(StringUtils.getCitySring(addressInfo.city));

								String locName = null;
								// 依次优先使用街道、区县、完整地址作为位置名称
								if (addressInfo.street != null) {
									locName = addressInfo.street;
								} else if (addressInfo.district != null) {
									locName = addressInfo.district;
								} else {
									locName = addressInfo.address;
								}

								Data.setLocationName(locName);

								// The full address is stored even when street or district was
								// picked as the name.
								Data.setLoactionAddress(addressInfo.address);

								if(callBack != null)
								{
									callBack.onLocationComplete();
								}
								
							}
						}
					}, c, 30000);
					t.start();

				} else {
					if(callBack != null)
					{
						// A null location is reported as a timeout, and no address lookup starts.
						callBack.onLocateTimeout();
					}
				}
			}},30000);
		
		thread.start();
	}
}
