/*
 * Lets the user pick the locations for a rent listing. For a new listing it then opens
 * EditRentActivity; when editing, which is when the caller passes a "locations" extra, it returns
 * the picks to the caller. Candidates come from three picker screens launched for a result, from
 * the passed-in list, and from a recommendation section built from the current position, locations
 * saved in preferences and a server reply delivered through mHandler. mResultList holds the
 * current selection that done() sends, and mTmpList keeps the starting selection so back() can
 * warn about unsaved changes. Rent type 5 takes one location and moves on as soon as it is picked;
 * other types collect up to eight.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.activity.city.SelectDistrictActivity;
import com.draratia.android.roommate.activity.menu.MapFilterActivity;
import com.draratia.android.roommate.activity.search.SearchActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.StableKeeper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditLocationActivity extends BaseActivity {

	/**
	 * Request codes for the picker screens and for EditRentActivity; onActivityResult switches on
	 * them, and REQUEST_SEARCH is also sent to SearchActivity as its "data" extra.
	 */
	public static final int REQUEST_SEARCH   = 0;
	public static final int REQUEST_DISTRICT = 1;
	public static final int REQUEST_MAP      = 2;
	public static final int REQUEST_PUBLISH  = 9;
	
	/**
	 * The four success and failure codes are given to HttpHandler and matched in mHandler, which
	 * handles only the success codes. HOT_ITEM and ADDED_ITEM are not messages; they tell
	 * fillItemData which section to draw.
	 */
	public static final int HOT_SUCCESS    = 3;
	public static final int HOT_FAILED     = 4;
	public static final int NEARBY_SUCCESS = 5;
	public static final int NEARBY_FAILED  = 6;
	public static final int HOT_ITEM       = 7;
	public static final int ADDED_ITEM     = 8;
		
	// TextView
	private TextView mSearchIcon;
	private TextView mDistrictIcon;
	private TextView mMapIcon;
	
	private TextView mBack;
	private TextView mDone;
	
	private TextView mTitle;
	private TextView mDistrictArrow;
	private TextView mMapArrow;
	private TextView mLocationAddedHint;
	private TextView mLocationHotHint;
	
	// View
	private View mSearchLayout;
	private View mDistrictLayout;
	private View mMapLayout;
	
	// LinearLayout
	private LinearLayout mLocationAddedContainer;
	private LinearLayout mLocationHotContainer;
	
	// Typeface
	private Typeface tf;
	
	// Attr
	// rent type: 5 = chuzu (offering), 6 = qiuzu (seeking), 7 = hezu (sharing)
	private int mRentType;
	/**
	 * Locations shown in the added section: the passed-in ones plus those returned by the pickers
	 * for non-5 types.
	 */
	private ArrayList<LocationData> mAddedList = new ArrayList<LocationData>();
	/**
	 * Recommendation rows; entries already in mAddedList are kept out when this list is built.
	 */
	private ArrayList<LocationData> mHotList = new ArrayList<LocationData>();
	/**
	 * Current selection, the list handed on by done(); for non-5 types the pickers and row buttons
	 * stop it growing past 8.
	 */
	private ArrayList<LocationData> mResultList = new ArrayList<LocationData>();
	/**
	 * Snapshot of the passed-in locations, never changed afterwards, used by back() to detect
	 * edits.
	 */
	private ArrayList<LocationData> mTmpList = new ArrayList<LocationData>();
	
	/**
	 * Set in init; when true, finishing returns a result instead of opening EditRentActivity, and
	 * analytics events are skipped.
	 */
	private boolean isEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_edit_location);
		init();
		initView();
		startRequest();
	}
	
	/**
	 * Receives the server reply from startRequest and handles both success codes the same way.
	 * Failure codes fall to default, so the section stays as initView drew it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HOT_SUCCESS:
			case NEARBY_SUCCESS:	
				mLocationHotHint.setVisibility(View.VISIBLE);
				// The reply string is read from the "data" key of the message bundle and must be a
				// JSON object holding a "locations" array.
				String data = msg.getData().getString("data");
				try {
					JSONArray joArray = new JSONObject(data).getJSONArray("locations");
					
					// Duplicate checks run against a copy of mHotList taken before the loop, so
					// new rows are tested against the rows that existed before this reply and
					// against mAddedList.
					ArrayList<LocationData> list2 = new ArrayList<LocationData>();
					list2.addAll(mHotList);
					for(LocationData loc : CommonUtil.parseLocations(joArray)) {
						if (!CommonUtil.containsInLocationList(loc, list2) && 
						    !CommonUtil.containsInLocationList(loc, mAddedList)) {
							String specialName = "热点：" + CommonUtil.getShortLocation(loc.getName());
							loc.setSpecialName(specialName);
							mHotList.add(loc);
						}
					}
					
					// Any exception, including malformed JSON, skips this redraw.
					fillItemData(mHotList, HOT_ITEM);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
				default:
					break;
			}
		}
	};
	
	/**
	 * Rebuilds one section from scratch: the container is emptied, a divider image goes first,
	 * then one 44dp row for each location with a non-empty name. Each row's button carries its
	 * LocationData as its tag, so onClick can act on it without another lookup.
	 */
	private void fillItemData(ArrayList<LocationData> list, int type) {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// The added section is made visible here because initView hides it while mAddedList is
		// still empty.
		if (type == ADDED_ITEM) {
			mLocationAddedHint.setVisibility(View.VISIBLE);
			mLocationAddedContainer.setVisibility(View.VISIBLE);
			mLocationAddedContainer.removeAllViews();
			ImageView line = new ImageView(this);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(params2);
			line.setBackgroundResource(R.drawable.split_bg);
			mLocationAddedContainer.addView(line);
		}else {
			mLocationHotContainer.removeAllViews();
			ImageView line = new ImageView(this);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(params2);
			line.setBackgroundResource(R.drawable.split_bg);
			mLocationHotContainer.addView(line);
		}
		
		for (LocationData data : list) {
			if (!TextUtils.isEmpty(data.getName())) {
				
				View v = inflater.inflate(R.layout.edit_location_item, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, CommonUtil.getPixByDip(44));
				v.setLayoutParams(params);
				
				TextView name = (TextView) v.findViewById(R.id.name);
				TextView button = (TextView)v.findViewById(R.id.button);
				button.setTag(data);
				button.setOnClickListener(this);
				
				// Hot rows always start unselected, even when the location is in mResultList. Type
				// 5 shows the short name; other types show the prefixed special name set when the
				// row was added to mHotList.
				if (type == HOT_ITEM) {
					if(mRentType == 5) {
						name.setText(CommonUtil.getShortLocation(data.getName()));
					} else {
						name.setText(data.getSpecialName());
					}
					
					button.setSelected(false);
					if(mRentType == 5)
						button.setText(R.string.loc_chuzu_no_select);
					else 
						button.setText(R.string.loc_qizuzu_no_select);
					
					mLocationHotContainer.addView(v);
				}else if (type == ADDED_ITEM) {
					name.setText(CommonUtil.getShortLocation(data.getName()));
					// Added rows reflect the selection, so a location that is deselected stays
					// listed but shows the unselected text after the next redraw.
					boolean selected = CommonUtil.containsInLocationList(data, mResultList);
					button.setSelected(selected);
					if (selected)
						button.setText(R.string.loc_selected);
					else if(mRentType == 5)
						button.setText(R.string.loc_chuzu_no_select);
					else 
						button.setText(R.string.loc_qizuzu_no_select);
					
					mLocationAddedContainer.addView(v);
				}
				
			}
		}
	}
	
	private void init() {
		
		Intent intent = getIntent();
		// A missing extra yields -1, which matches none of the 5, 6 or 7 branches, so the title is
		// not set and the non-5 behaviour applies.
		mRentType = intent.getIntExtra("rent_type", -1);
		
		// The presence of the extra alone decides edit mode, even when the list is empty.
		if(intent.getSerializableExtra("locations") == null)
			isEdit = false;
		else
			isEdit = true;
		
		tf = Data.getCustomedTypeface();
		
		mTitle = (TextView) findViewById(R.id.title);
		mBack = (TextView) findViewById(R.id.back);
		mDone = (TextView) findViewById(R.id.done);
		// Edit mode confirms with OK; a new listing shows Next and logs the entry event for types
		// 5 and 6 only.
		if(isEdit) {
			mDone.setText(R.string.ok);
		} else {
			if(mRentType == 6 || mRentType == 5)
				MobClickCombiner.onEvent(this, "Demand_add_2_5", "Add_place_enter");
			mDone.setText(R.string.next);
		}
		
		mSearchIcon = (TextView) findViewById(R.id.search_icon);
		mDistrictIcon = (TextView) findViewById(R.id.district_icon);
		mMapIcon = (TextView) findViewById(R.id.map_icon);
		
		mSearchLayout = findViewById(R.id.search_layout);
		mMapLayout = findViewById(R.id.map_layout);
		mDistrictLayout = findViewById(R.id.district_layout);
		
		mDistrictArrow = (TextView) findViewById(R.id.district_arrow);
		mMapArrow = (TextView) findViewById(R.id.map_arrow);
		mLocationAddedHint = (TextView) findViewById(R.id.location_added_hint);
		mLocationAddedContainer = (LinearLayout) findViewById(R.id.location_added_container);
		mLocationHotHint = (TextView) findViewById(R.id.location_hot_hint);
		mLocationHotContainer = (LinearLayout) findViewById(R.id.location_hot_container);
		
		mSearchIcon.setTypeface(tf);
		mDistrictIcon.setTypeface(tf);
		mMapIcon.setTypeface(tf);
		mBack.setTypeface(tf);
		mDone.setTypeface(tf);
		mDistrictArrow.setTypeface(tf);
		mMapArrow.setTypeface(tf);
		
		mSearchLayout.setOnClickListener(this);
		mDistrictLayout.setOnClickListener(this);
		mMapLayout.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mDone.setOnClickListener(this);
	}
	
	private void initView() {
		// Type 7 shares the seeking title with 6.
		switch (mRentType) {
		case 6:
		case 7:
			mTitle.setText(R.string.location_qiuzu);
			break;
		case 5:
			mTitle.setText(R.string.location_chuzu);
			break;

		default:
			break;
		}
		
		mLocationAddedHint.setText(R.string.location_added);
		// Offering (5) hides the district picker and labels the recommendations as nearby,
		// matching the hotcommu request in startRequest.
		if(mRentType == 5) {
			mLocationHotHint.setText(R.string.location_nearby);
			mDistrictLayout.setVisibility(View.GONE);
		}
		else
			mLocationHotHint.setText(R.string.location_hot);
			
		// mAddedList is still empty at this point, so the added section always starts hidden;
		// fillItemData shows it again when passed-in locations are added just below.
		if (mAddedList.size() == 0) {
			mLocationAddedHint.setVisibility(View.GONE);
			mLocationAddedContainer.setVisibility(View.GONE);
		}
		
		ArrayList<LocationData> list = (ArrayList<LocationData>)getIntent().getSerializableExtra("locations");
		// The same passed-in locations seed the shown list, the selection and the snapshot, so an
		// untouched screen compares equal in back().
		if (list != null && list.size() > 0) {
			mAddedList.addAll(list);
			mResultList.addAll(list);
			mTmpList.addAll(list);
			fillItemData(mAddedList, ADDED_ITEM);
		}
		
		try {
			// Non-5 types get local recommendations before the server answers. The current
			// position comes first, then earlier locations from the "saved_location" preference;
			// each is skipped if it is already added or already recommended.
			if(mRentType != 5) {
				// 附近
				LocationData bean = new LocationData();
				bean.setName(Data.getLocationName());
				bean.setLatitude(Data.getLatitude());
				bean.setLongitude(Data.getLongitude());
				if (!CommonUtil.containsInLocationList(bean, mAddedList)) {
					String specialName = "附近：" + CommonUtil.getShortLocation(bean.getName());
					bean.setSpecialName(specialName);
					mHotList.add(bean);
				}
				
				// 找过
				String locations = StableKeeper.getSharedPre(this, "saved_location", "");
				JSONArray array;
				if(!TextUtils.isEmpty(locations)) {
					// An empty preference becomes an empty array, so only a malformed stored
					// string reaches the JSONException handler.
					array = new JSONArray(locations);
				}else {
					array = new JSONArray();
				}
				
				ArrayList<LocationData> list1 = new ArrayList<LocationData>();
				list1.addAll(mHotList);
				for(LocationData loc : CommonUtil.parseLocations(array)) {
					if (!CommonUtil.containsInLocationList(loc, list1) && 
					    !CommonUtil.containsInLocationList(loc, mAddedList)) {
						String specialName = "找过：" + CommonUtil.getShortLocation(loc.getName());
						loc.setSpecialName(specialName);
						mHotList.add(loc);
					}
				}
				
				fillItemData(mHotList, HOT_ITEM);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends the current coordinates to one of two server endpoints. The reply comes back to
	 * mHandler with the success or failure code given to HttpHandler.
	 */
	private void startRequest() {
		RequestParams params = new RequestParams();
		params.put("lat", String.valueOf(Data.getLatitude()));
		params.put("lng", String.valueOf(Data.getLongitude()));
		
		if(mRentType == 5)
			HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "hotcommu/", params, new HttpHandler(mHandler, NEARBY_SUCCESS, NEARBY_FAILED, 1));
		else
			HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "hotzone/", params, new HttpHandler(mHandler, HOT_SUCCESS, HOT_FAILED, 1));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are used; a cancelled picker leaves all lists as they were.
		if (resultCode == RESULT_OK) {
			// Analytics are logged for new listings only, keyed by picker and rent type; the
			// district picker is logged only for type 6.
			if(!isEdit) {
				switch (requestCode) {
				case REQUEST_SEARCH:
					if(mRentType == 6)
						MobClickCombiner.onEvent(this, "Demand_add_2_5", "Place_search_qiuzu");
					else if(mRentType == 5)
						MobClickCombiner.onEvent(this, "Demand_add_2_5", "Place_search_chuzu");
					break;
				case REQUEST_DISTRICT:
					if(mRentType == 6)
						MobClickCombiner.onEvent(this, "Demand_add_2_5", "Place_zone_qiuzu");
					break;
				case REQUEST_MAP:
					if(mRentType == 6)
						MobClickCombiner.onEvent(this, "Demand_add_2_5", "Place_map_qiuzu");
					else if(mRentType == 5)
						MobClickCombiner.onEvent(this, "Demand_add_2_5", "Place_map_chuzu");
					break;
				default:
					break;
				}
			}
			
			switch (requestCode) {
			case REQUEST_SEARCH:
			case REQUEST_DISTRICT:
			case REQUEST_MAP:
				// Each picker returns the chosen LocationData under the "data" extra.
				LocationData location = (LocationData)data.getSerializableExtra("data");
				if(mRentType != 5) {
					// at most 8 locations
					if(mResultList.size() == 8) {
					    CommonUtil.showToast(this, R.string.qiuzu_location_over);
					    return;
					}
					ArrayList<LocationData> list = new ArrayList<LocationData>();
					list.addAll(mResultList);
					// A duplicate shows a toast. Otherwise the location is both listed and
					// selected, and the added section is redrawn.
					if (!CommonUtil.containsInLocationList(location, list)) {
						mAddedList.add(location);
						mResultList.add(location);
						fillItemData(mAddedList, ADDED_ITEM);
					} else {
					    CommonUtil.showToast(this, R.string.location_have);
					}
				} else {
					// Type 5 keeps a single location: it replaces the selection and moves on at
					// once, to EditRentActivity or back to the caller.
					if(!isEdit) {
						mResultList.clear();
						mResultList.add(location);
						
						Intent intent2 = new Intent(this, EditRentActivity.class);
						intent2.putExtra("rent_type", mRentType);
						// The intent gets its own copy of the list, so the clear that follows
						// cannot empty what is passed on.
						intent2.putExtra("locations", new ArrayList<LocationData>(mResultList));
						startActivityForResult(intent2, REQUEST_PUBLISH);
						
						mResultList.clear();
					}else {
						mResultList.clear();
						mResultList.add(location);
						
						Intent intent2 = new Intent();
						intent2.putExtra("locations", new ArrayList<LocationData>(mResultList));
						setResult(RESULT_OK, intent2);
						finish();
						
						mResultList.clear();
					}
				}
				break;
			case REQUEST_PUBLISH:
				// EditRentActivity returning OK means the listing flow is complete, so this screen
				// closes too.
				finish();
			default:
				break;
			}
		}
	}
	
	/**
	 * Requires at least one selected location, otherwise it shows a toast. A new listing then
	 * continues to EditRentActivity; edit mode returns the selection to the caller and finishes.
	 */
	private void done() {
		if(!isEdit) {
			if (mResultList.size() > 0) {
				Intent intent2 = new Intent(this, EditRentActivity.class);
				intent2.putExtra("rent_type", mRentType);
				intent2.putExtra("locations", mResultList);
				startActivityForResult(intent2, REQUEST_PUBLISH);
			} else {
			    CommonUtil.showToast(this, R.string.location_least);
			}
		}else {
			if(mResultList.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("locations", mResultList);
				setResult(RESULT_OK, intent);
				finish();
			}else {
			    CommonUtil.showToast(this, R.string.location_least);
			}
		}
	}
	
	/**
	 * Compares the starting snapshot with the current selection. If they differ, a dialog offers
	 * to save through done() or to discard by finishing. For a new listing the snapshot is empty,
	 * so any selection still held triggers the dialog.
	 */
	private void back() {
		if (!CommonUtil.eqaulsLocationList(mTmpList, mResultList)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.location_save_warn);
			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							done();	
						}
					});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditLocationActivity.this.finish();
					}
				});
			builder.show();
		} else {
			finish();
		}	
	}
	
	/**
	 * System back goes through the same unsaved-change check as the back button.
	 */
	@Override
	public void onBackPressed() {
		back();
		return;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_layout:
			Intent intent = new Intent(this, SearchActivity.class);
			// SearchActivity receives its request code as the "data" extra.
			intent.putExtra("data", REQUEST_SEARCH);
			startActivityForResult(intent, REQUEST_SEARCH);
			break;
		case R.id.district_layout:
			Intent intent1 = new Intent(this, SelectDistrictActivity.class);
			startActivityForResult(intent1, REQUEST_DISTRICT);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.map_layout:
			Intent intent3 = new Intent(this, MapFilterActivity.class);
			startActivityForResult(intent3, REQUEST_MAP);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.back:
			back();
			break;
		case R.id.done:
			// 埋点
			if(!isEdit && (mRentType == 6 || mRentType == 5))
				MobClickCombiner.onEvent(this, "Demand_add_2_5", "Add_place_next");
			done();
			break;
		// Row buttons from both sections land here. The tag set in fillItemData gives the
		// location, and the button's selected state tells whether this tap removes or adds it.
		case R.id.button:
			LocationData loc = (LocationData)v.getTag();
			TextView btn = (TextView) v;
			if (v.isSelected()) {
				// Removal matches by exact latitude and longitude equality rather than
				// containsInLocationList. The row stays in its section and only switches to the
				// unselected text.
				for (int j = 0; j < mResultList.size(); j++) {
					if (mResultList.get(j).getLatitude() == loc.getLatitude() &&
							mResultList.get(j).getLongitude() == loc.getLongitude()) {
						mResultList.remove(j);
					}
				}
				btn.setSelected(false);
				if(mRentType == 5)
					btn.setText(R.string.loc_chuzu_no_select);
				else 
					btn.setText(R.string.loc_qizuzu_no_select);
			} else {
				if(!isEdit) {
					// 埋点：点击推荐
					if (mRentType == 6) {
						MobClickCombiner.onEvent(this, "Demand_add_2_5", "Place_recommend_qiuzu");
					} else if(mRentType == 5) {
						MobClickCombiner.onEvent(this, "Demand_add_2_5", "Place_recommend_chuzu");
					}
				}
				if(mRentType != 5) {
					// at most 8 locations
					if (mResultList.size() < 8) {
						ArrayList<LocationData> list2 = new ArrayList<LocationData>();
						list2.addAll(mResultList);
						if (!CommonUtil.containsInLocationList(loc, list2)) {
							mResultList.add(loc);
							btn.setSelected(true);
							btn.setText(R.string.loc_selected);
						} else {
						    CommonUtil.showToast(this, R.string.location_have);
						}
					} else {
					    CommonUtil.showToast(this, R.string.qiuzu_location_over);
					}
				} else {
					// Type 5 proceeds at once with this single location, as in onActivityResult.
					if(!isEdit) {
						mResultList.clear();
						mResultList.add(loc);
						
						Intent intent2 = new Intent(this, EditRentActivity.class);
						intent2.putExtra("rent_type", mRentType);
						intent2.putExtra("locations", new ArrayList<LocationData>(mResultList));
						startActivityForResult(intent2, REQUEST_PUBLISH);
						
						mResultList.clear();
					}else {
						mResultList.clear();
						mResultList.add(loc);
						
						Intent intent2 = new Intent();
						intent2.putExtra("locations", new ArrayList<LocationData>(mResultList));
						setResult(RESULT_OK, intent2);
						finish();
						
						mResultList.clear();
					}
				}
			}
			break;

		default:
			break;
		}
	}
}
