/*
 * Shows a list of locations on a Baidu map, with one marker per entry drawn from the user's cached
 * thumbnail, and a gallery strip whose tapped or selected item centres the map on that location.
 * The "home here" toggle adds the current location to, or removes it from, the signed-in user's
 * qiuzu location list, keeping that list between one and eight entries. If CommonUtil.hasHunt() is
 * false, the toggle opens EditRentActivity instead. Edits only set mLocationsChanged, and both
 * exit paths upload and save the list when that flag is set. The map engine starts in onCreate and
 * onResume and stops in onPause.
 */
package com.draratia.android.roommate.activity.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.draratia.android.common.util.DigestUtils;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.activity.AbsMapActivity;
import com.draratia.android.roommate.activity.LoginActivity;
import com.draratia.android.roommate.activity.edit.EditRentActivity;
import com.draratia.android.roommate.adapter.MapLocationAdapter;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageUtils;
import com.draratia.android.roommate.views.MyCustomizedOverlay;
import com.draratia.android.roommate.views.RoommateMapView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetailMapActivity extends AbsMapActivity implements View.OnClickListener {

    private View mHomeHere;
    private TextView mTitle;
    private RoommateMapView mMapView;
    private List<LocationData> mList;
    private int mCurPositon;

    private int mOriginLocationCount;
    /**
     * Local count of the qiuzu location list, raised or lowered by the toggle so onClick can
     * enforce the 1 to 8 range without re-reading the list; it stays 0 when qiuzu is null.
     */
    private int mCurrentLocationCount;
    /**
     * Starts false for each screen and becomes true on any successful add or remove; it decides
     * whether leaving the screen uploads and saves the list.
     */
    private boolean mLocationsChanged;

    String thumbNailUrl;
    long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_map);
        // The engine has to be running before initMapActivity receives the shared BMapManager.
        RoomMate.startMapEngine();
        super.initMapActivity(RoomMate.getBMapManager());

        init();
        initDataset();
    }

    private void init() {

        TextView back = ((TextView) findViewById(R.id.back));
        back.setTypeface(Data.getCustomedTypeface());
        back.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.detail_map_title);

        mHomeHere = findViewById(R.id.detail_map_home_here);
        mHomeHere.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.detail_map_home_icon);
        tv.setTypeface(Data.getCustomedTypeface());
        mMapView = (RoommateMapView) findViewById(R.id.detail_map_map_view);
        mMapView.setBuiltInZoomControls(false);
        mMapView.getController().setZoom(16); // 设置地图 zoom 级别
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initDataset() {

        // A user without a qiuzu record skips this, so both counts stay 0.
        if (Data.getUserData().getQiuzu() != null) {
            mOriginLocationCount = Data.getUserData().getQiuzu().getLocationList().size();
            mCurrentLocationCount = mOriginLocationCount;

        }
        Intent intent = getIntent();
        // A "want" extra of 5 picks the rent title; any other value, including the -1 used when
        // the extra is absent, picks the want title.
        if (intent.getIntExtra("want", -1) == 5) {
            mTitle.setText(getString(R.string.map_location_rent));
        } else {
            mTitle.setText(getString(R.string.map_location_want));
        }
        userId = intent.getIntExtra("index", 0);
        thumbNailUrl = intent.getStringExtra("icon");
        mList = (ArrayList<LocationData>) intent.getSerializableExtra("data");

        // The thumbnail is read from the local image cache, keyed by the MD5 of its URL; for user
        // id 42 the extra string starts "list/42;", then has the 50dp size in pixels twice and
        // ends with ";45".
        String digest = DigestUtils.md5Hex(thumbNailUrl);
        String extra = "list/" + String.valueOf(userId) + ";" + UIUtils.dip2Pxs(this, 50) + ";"
                + UIUtils.dip2Pxs(this, 50) + ";45";
        Bitmap bitmaps = ImageUtils.loadImageLocal(digest, thumbNailUrl, extra);
        bitmaps = ImageUtils.toConformBitmap(this, bitmaps);
        // The drawable must exist before the loop below, because every overlay drawPoint creates
        // uses it.
        iamgeDrawable = CommonUtil.bitmap2Drawable(bitmaps);
        for (int i = 0; i < mList.size(); i++) {
            drawPoint(i);
        }

        mCurPositon = intent.getIntExtra("index", 0);
        MapLocationAdapter mAdapter = new MapLocationAdapter(this, mList);
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        mAdapter.setWindowWidth(width);

        final Gallery gallery = (Gallery) findViewById(R.id.locations_gallery);
        // Keeps the gallery drawn above the map view it overlaps.
        gallery.bringToFront();
        gallery.setAdapter(mAdapter);
        gallery.setSelection(mCurPositon);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemAction(position);
            }

        });

        // Selection fires on swipes as well as taps, so scrolling the strip also moves the map.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onItemAction(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
    }

    /**
     * Syncs the toggle with the entry's selected flag, centres and animates the map to it, and
     * records the position that onClick and onResume read.
     */
    private void onItemAction(int position) {
        LocationData data = mList.get(position);
        mHomeHere.setSelected(data.isSelected());
        int lontitude;
        int latitude;
        // GeoPoint takes integer micro-degrees, so 39.915 becomes 39915000.
        latitude = Math.abs((int) (data.getLatitude() * 1E6));
        lontitude = Math.abs((int) (data.getLongitude() * 1E6));
        GeoPoint p = new GeoPoint(latitude, lontitude);
        mMapView.getController().setCenter(p);
        mMapView.getController().animateTo(p);
        mCurPositon = position;
    }

    Drawable iamgeDrawable;

    /**
     * Adds one marker overlay per non-null entry and invalidates the view so the marker appears.
     */
    private void drawPoint(int index) {

        LocationData data = mList.get(index);
        if (data != null) {
            int lontitude;
            int latitude;
            latitude = Math.abs((int) (data.getLatitude() * 1E6));
            lontitude = Math.abs((int) (data.getLongitude() * 1E6));
            GeoPoint p = new GeoPoint(latitude, lontitude);
            MyCustomizedOverlay layer = new MyCustomizedOverlay(p, iamgeDrawable);
            mMapView.getOverlays().add(layer);
            mMapView.invalidate();

        }
    }

    @Override
    protected void onPause() {
        // Stopped here and restarted in onResume, so the engine runs only while the screen is
        // visible.
        RoomMate.stopMapEngine();
        super.onPause();
    }

    @Override
    protected void onResume() {
        RoomMate.startMapEngine();
        super.onResume();

        // Only sets flags to true, never clears them, so entries that CommonUtil.hasLocation
        // accepts show as selected after returning, for example from EditRentActivity.
        for (int i = 0; i < mList.size(); i++) {

            if (CommonUtil.hasLocation(mList.get(i))) {
                mList.get(i).setSelected(true);
            }

        }
        mHomeHere.setSelected(mList.get(mCurPositon).isSelected());
    };

    /**
     * Sends an analytics event under one fixed event id, with the given label.
     */
    private void addMob(String lable) {
        MobClickCombiner.onEvent(this, "Demand_Detail_v2_1", lable);
    }

    private void popupLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The list is uploaded and saved only when a location was added or removed since
                // the screen opened. Keep this in line with onBackPressed.
                if (mLocationsChanged) {
                    HttpRequest.updateLocations(new Handler(), Data.getUserData().getQiuzu()
                            .getLocationList(), Data.getUserData().getQiuzu().getRentId());
                    UserBasicInfo.saveToDB(Data.getUserData());
                }

                finish();
                break;
            case R.id.detail_map_home_here:
                // A signed-out user is sent to the login screen and nothing in the list changes.
                if (!LoginBase.isLogin()) {
                    popupLogin();
                } else {
                    LocationData data = mList.get(mCurPositon);
                    addMob("add_place_mine");
                    // Without a hunt record there is no list to edit, so the user starts one with
                    // just this location.
                    if (!CommonUtil.hasHunt()) {
                        popUpHuntView(data);
                    } else {
                        if (data.isSelected()) {
                            // Removal is refused at the last entry: with a count of 1 only the
                            // toast shows.
                            if (mCurrentLocationCount > 1) {
                                data.setSelected(false);
                                // The list entry is found by CommonUtil.getIndexOfLocationList
                                // rather than by reference, so the removed item is the one that
                                // helper matches.
                                Data.getUserData().getQiuzu().getLocationList()
                                        .remove(CommonUtil.getIndexOfLocationList(data));
                                mCurrentLocationCount--;
                                mLocationsChanged = true;
                            } else {
                                CommonUtil.showToast(this, R.string.below_one);
                            }
                        } else {
                            // Adding is capped at eight: with a count of 8 only the toast shows
                            // and the flag stays false.
                            if (mCurrentLocationCount < 8) {
                                data.setSelected(true);
                                Data.getUserData().getQiuzu().getLocationList().add(data);
                                mCurrentLocationCount++;
                                mLocationsChanged = true;
                            } else {
                                CommonUtil.showToast(this, R.string.over_eight);
                            }
                        }
                        // Runs after refusals too, when the flag is unchanged, so the toggle
                        // always mirrors the entry.
                        mHomeHere.setSelected(data.isSelected());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes a one-element list with rent_type 6 and type 5 and slides the editor up over this
     * screen.
     */
    private void popUpHuntView(LocationData data) {
        Intent intent = new Intent(this, EditRentActivity.class);

        List<LocationData> mLocations = new ArrayList<LocationData>();

        mLocations.add(data);
        intent.putExtra("locations", (Serializable) mLocations);
        intent.putExtra("rent_type", 6);
        int type = 5;
        intent.putExtra("type", type);

        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }

    @Override
    public void onBackPressed() {

        // Same rule as the back button: upload the qiuzu list with its rent id, save the user data
        // to the database, then finish.
        if (mLocationsChanged) {
            HttpRequest.updateLocations(new Handler(), Data.getUserData().getQiuzu()
                    .getLocationList(), Data.getUserData().getQiuzu().getRentId());
            UserBasicInfo.saveToDB(Data.getUserData());
        }
        finish();
    }
}
