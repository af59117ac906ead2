/*
 * Lets the user choose a location and hands it back to the calling activity as a LocationData
 * under the "data" result extra. The user can reach it through the city picker, place search, the
 * current position, the district picker, the map picker or a row in the history list. init binds
 * the views and listeners, and initView then fills in the city label and the history list. The
 * history list merges the hunt's locations with JSON saved under "saved_location". Search,
 * district and map results are forwarded unchanged and the activity closes, while a city result
 * only relabels the header.
 */
package com.draratia.android.roommate.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.city.SelectCityActivity;
import com.draratia.android.roommate.activity.city.SelectDistrictActivity;
import com.draratia.android.roommate.activity.menu.MapFilterActivity;
import com.draratia.android.roommate.activity.search.SearchActivity;
import com.draratia.android.roommate.data.CityKeeper;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.StableKeeper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangeLocationActivity extends BaseActivity {

    /**
     * History rows in display order: the hunt's locations first, then the saved locations not
     * already among them.
     */
    private ArrayList<LocationData> mHistoryList = new ArrayList<LocationData>();
    /**
     * Request codes for startActivityForResult; onActivityResult forwards results for the first
     * three and uses REQUEST_CITY only to relabel the city.
     */
    public static final int REQUEST_SEARCH = 0;
    public static final int REQUEST_DISTRICT = 1;
    public static final int REQUEST_MAP = 2;
    public static final int REQUEST_CITY = 3;

    private View mSearchLayout;
    private View mNearbyLayout;
    private View mDistrictLayout;
    private View mMapLayout;
    private View mCityLayout;
    private TextView mCityText;
    private TextView mCityIcon;
    private TextView mSearchIcon;
    private TextView mDistrictIcon;
    private TextView mMapIcon;
    private TextView mNearbyIcon;
    private TextView mDistrictArrow;
    private TextView mMapArrow;
    private TextView mNearbyArrow;
    /**
     * Icon font shared by every icon and arrow TextView, read once when the instance is built.
     */
    private Typeface tf = Data.getCustomedTypeface();
    private LinearLayout mHistoryContainer;
    private CityKeeper mCityKeeper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initView, because initView uses mCityKeeper, mCityText, mCityIcon
        // and mHistoryContainer, which init assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_location);
        MobClickCombiner.onEvent(this, "Filter_2_5", "Place_change_enter");
        init();
        initView();
    }

    private void init() {
        mCityKeeper = new CityKeeper(this);
        mSearchLayout = findViewById(R.id.search_layout);
        mNearbyLayout = findViewById(R.id.nearby_layout);
        mDistrictLayout = findViewById(R.id.district_layout);
        mMapLayout = findViewById(R.id.map_layout);
        mCityLayout = findViewById(R.id.city_layout);

        // All five rows send taps to this activity's onClick, which chooses the action by view id.
        mSearchLayout.setOnClickListener(this);
        mNearbyLayout.setOnClickListener(this);
        mDistrictLayout.setOnClickListener(this);
        mMapLayout.setOnClickListener(this);
        mCityLayout.setOnClickListener(this);

        mCityText = (TextView) findViewById(R.id.city_text);
        mCityIcon = (TextView) findViewById(R.id.city_icon);
        mSearchIcon = (TextView) findViewById(R.id.search_icon);
        mDistrictIcon = (TextView) findViewById(R.id.district_icon);
        mMapIcon = (TextView) findViewById(R.id.map_icon);
        mNearbyIcon = (TextView) findViewById(R.id.nearby_icon);

        mDistrictArrow = (TextView) findViewById(R.id.district_arrow);
        mMapArrow = (TextView) findViewById(R.id.map_arrow);
        mNearbyArrow = (TextView) findViewById(R.id.nearby_arrow);

        // The glyph text in these views only shows as icons with the custom typeface.
        mCityIcon.setTypeface(tf);
        mSearchIcon.setTypeface(tf);
        mDistrictIcon.setTypeface(tf);
        mMapIcon.setTypeface(tf);
        mNearbyIcon.setTypeface(tf);

        mDistrictArrow.setTypeface(tf);
        mMapArrow.setTypeface(tf);
        mNearbyArrow.setTypeface(tf);

        mHistoryContainer = (LinearLayout) findViewById(R.id.history_container);
    }

    private void initView() {
        String city = "";
        // The city is picked in priority order: the keeper's city if it records a change, else
        // Data's city if one is set, else the keeper's city anyway.
        if (mCityKeeper.isChanged()) {
            city = mCityKeeper.getCity();
        } else if (Data.hasCity()) {
            city = Data.getCity();
        } else {
            city = mCityKeeper.getCity();
        }
        // Names longer than three characters get smaller text. For example, a four-character name
        // gives 14sp text and a 16sp icon, while a three-character name gives 16sp and 18sp;
        // onActivityResult repeats this rule.
        if (city.length() > 3) {
            mCityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mCityIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            mCityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mCityIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        mCityText.setText(city);
        // The hunt's location list is added only when CommonUtil.hasHunt() is true; otherwise the
        // history starts empty.
        if (CommonUtil.hasHunt()) {
            for (LocationData loc : Data.getUserData().getQiuzu()
                    .getLocationList()) {
                mHistoryList.add(loc);
            }
        }

        try {
            JSONArray array = null;
            String locations = StableKeeper.getSharedPre(
                    ChangeLocationActivity.this, "saved_location", "");
            // A missing or empty preference becomes an empty array, so the merge loop adds
            // nothing.
            if (!TextUtils.isEmpty(locations))
                array = new JSONArray(locations);
            else
                array = new JSONArray();

            // Saved entries are checked only against this copy of the hunt entries, not against
            // saved entries already added in this loop.
            ArrayList<LocationData> tempList = new ArrayList<LocationData>();
            tempList.addAll(mHistoryList);
            for (LocationData loc : CommonUtil.parseLocations(array)) {
                if (!CommonUtil.containsInLocationList(loc, tempList)) {
                    mHistoryList.add(loc);
                }
            }
        } catch (JSONException e) {
            // If the saved string fails to parse, the exception is only printed and the saved
            // entries are left out of the history.
            e.printStackTrace();
        }

        // Each history entry becomes a 44dp tappable row with 15dp side padding, followed by a
        // divider image.
        for (LocationData loc : mHistoryList) {
            TextView location = new TextView(this);
            LayoutParams locationParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, CommonUtil.getPixByDip(44));
            location.setLayoutParams(locationParams);
            location.setGravity(Gravity.CENTER_VERTICAL);
            location.setPadding(CommonUtil.getPixByDip(15), 0,
                    CommonUtil.getPixByDip(15), 0);
            location.setBackgroundResource(R.drawable.history_location_selector);
            location.setTextColor(getResources().getColor(R.color.six));
            location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            location.setText(loc.getName());
            // The tag carries the LocationData; every history row shares the id location_text, so
            // onClick recognises them by id and reads the tag.
            location.setTag(loc);
            location.setId(R.id.location_text);
            location.setOnClickListener(this);
            mHistoryContainer.addView(location);

            ImageView line = new ImageView(this);
            LayoutParams lineParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            line.setLayoutParams(lineParams);
            line.setBackgroundResource(R.drawable.split_bg);
            mHistoryContainer.addView(line);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child results are ignored and this screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_SEARCH:
            case REQUEST_DISTRICT:
            case REQUEST_MAP:
                // The child's Intent is passed on as is, so the caller receives the child's own
                // "data" extra.
                setResult(RESULT_OK, data);
                finish();
                break;
            case REQUEST_CITY:
                // The city picker returns a LocationData under "data"; only the label changes
                // here, and the screen stays open for a further choice.
                LocationData loc = (LocationData) data
                        .getSerializableExtra("data");
                if (loc.getCity().length() > 3) {
                    mCityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    mCityIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    mCityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mCityIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                mCityText.setText(loc.getCity());
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closing uses the push-up and slide-to-bottom exit animation instead of the default.
        finish();
        overridePendingTransition(R.anim.push_up_out,
                R.anim.slide_top_to_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.city_layout:// 选择城市
            MobClickCombiner.onEvent(this, "Filter_2_5", "Change_city");
            Intent cityIntent = new Intent(this, SelectCityActivity.class);
            startActivityForResult(cityIntent, REQUEST_CITY);
            break;
        case R.id.search_layout:// 地图搜索
            MobClickCombiner.onEvent(this, "Filter_2_5", "Place_search");
            Intent searchIntent = new Intent(this, SearchActivity.class);
            // SearchActivity receives the int 0 under "data".
            searchIntent.putExtra("data", 0);
            startActivityForResult(searchIntent, REQUEST_SEARCH);
            break;
        case R.id.nearby_layout:// 附近
            MobClickCombiner.onEvent(this, "Filter_2_5", "Place_local");
            // Without a located position, the tap only logs the event and nothing else happens.
            if (Data.isLocated()) {
                LocationData nearbyLocation = new LocationData();
                nearbyLocation.setName(Data.getLocationName());
                nearbyLocation.setLatitude(Data.getLatitude());
                nearbyLocation.setLongitude(Data.getLongitude());
                Intent nearbyIntent = new Intent();
                nearbyIntent.putExtra("data", nearbyLocation);
                this.setResult(RESULT_OK, nearbyIntent);
                this.finish();
            }
            break;
        case R.id.district_layout:// 行政区
            MobClickCombiner.onEvent(this, "Filter_2_5", "Place_zone");
            Intent intent = new Intent(this, SelectDistrictActivity.class);
            // SelectDistrictActivity receives boolean true under "data".
            intent.putExtra("data", true);
            startActivityForResult(intent, REQUEST_DISTRICT);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            break;
        case R.id.map_layout:// 地图选点
            MobClickCombiner.onEvent(this, "Filter_2_5", "Place_map");
            Intent mapIntent = new Intent(this, MapFilterActivity.class);
            startActivityForResult(mapIntent, REQUEST_MAP);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            break;
        case R.id.location_text:
            MobClickCombiner.onEvent(this, "Filter_2_5", "Place_expect_place");
            // The LocationData attached as the tag in initView is returned directly as the result.
            LocationData loc = (LocationData) v.getTag();
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("data", loc);
            setResult(RESULT_OK, resultIntent);
            finish();
            break;
        default:
            break;
        }
    }
}
