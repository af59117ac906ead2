/*
 * Extends CommunityData with a map-processing state, a search type, a key, a special name and a
 * selection flag, and builds instances from JSON or from an existing community.
 */
package com.draratia.android.roommate.data;

import com.draratia.android.roommate.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationData extends CommunityData {
	/**
	 * mapType 地图楼盘类型
	 */

	public static final int MAP_TYPE_DONE = 0; // 无需任何处理
	public static final int MAP_TYPE_GET_ADDRESS = 1; // 经纬度获得地址信息
	public static final int MAP_TYPE_GET_COORDINATE = 2; // 地址信息获得经纬度
	public static final int MAP_TYPE_NONE = 3; // 无经纬度信息，无地址信息

	private static final long serialVersionUID = 1L;
	/**
	 * Neither constructor nor parseJson changes this, so it stays MAP_TYPE_NONE until a caller
	 * sets it.
	 */
	public int mapType = MAP_TYPE_NONE;
	public int searchType = 0;

	private String key;
	private String specialName;

	private boolean isSelected = false;

	public LocationData() {
		// 空的构造函数
	}

	/**
	 * Reads the optional id, then the required coordinates and a shortened name. A missing
	 * required key throws JSONException, which is swallowed, so the bean keeps whatever was set
	 * before the failure, such as coordinates without a name.
	 */
	public static LocationData parseJson(JSONObject json) {
		LocationData bean = new LocationData();
		try {
			if (json.has("id"))
				bean.setId(json.getLong("id"));
			bean.setLongitude(json.getDouble("baidu_longitude"));
			bean.setLatitude(json.getDouble("baidu_latitude"));
			bean.setName(CommonUtil.getShortLocation(json.getString("name")));

		} catch (JSONException e) {
		}
		return bean;
	}

	/**
	 * Copies eight CommunityData properties through setters; the fields specific to LocationData
	 * keep their defaults.
	 */
	public LocationData(CommunityData co) {
		setCity(co.getCity());
		setAddress(co.getAddress());
		setDistrict(co.getDistrict());
		setName(co.getName());
		setLatitude(co.getLatitude());
		setLongitude(co.getLongitude());
		setPictures(co.getPictures());
		setId(co.getId());
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setSelected(boolean deleteable) {
		this.isSelected = deleteable;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSpecialName() {
		return specialName;
	}

	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}
}
