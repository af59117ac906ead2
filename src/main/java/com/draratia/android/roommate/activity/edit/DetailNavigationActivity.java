/*
 * Shows a single community on a map, centred on coordinates from the serialized "data" extra and
 * marked with an overlay built from a cached icon image. The icon is looked up by the MD5 hex of
 * its URL and sized from the "index" extra and a 50dp edge. The map engine is started on create
 * and on resume and stopped on pause. initMapActivity hands the engine's manager from RoomMate to
 * the base class.
 */
package com.draratia.android.roommate.activity.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.draratia.android.common.util.DigestUtils;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.activity.AbsMapActivity;
import com.draratia.android.roommate.data.CommunityData;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageUtils;
import com.draratia.android.roommate.views.MyCustomizedOverlay;
import com.draratia.android.roommate.views.RoommateMapView;

public class DetailNavigationActivity extends AbsMapActivity  {

    private RoommateMapView mMapView;
    protected TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_navigation);
        // The engine is started before initMapActivity and init configure the map view inflated
        // just above.
        RoomMate.startMapEngine();
        super.initMapActivity(RoomMate.getBMapManager());
        init();
        initDataset();
    }

    private void init() {
    	mTitle = (TextView)findViewById(R.id.detail_map_title);
        mMapView = (RoommateMapView) findViewById(R.id.detail_navigation_map_view);
        mMapView.setBuiltInZoomControls(true);
        // Zoom level 16 is set before any centre, so without a "data" extra the map stays at this
        // zoom on its default position.
        mMapView.getController().setZoom(16);
        mMapView.setDrawOverlayWhenZooming(true);
        
		// back
		final TextView backView = (TextView) findViewById(R.id.back);
		Typeface tf = Data.getCustomedTypeface();
		backView.setTypeface(tf);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

	private void initDataset() {
	    Intent intent = getIntent();
	    	
	    CommunityData data = (CommunityData)intent.getSerializableExtra("data");
	    long index = intent.getLongExtra("index", 0);
	    String iconUrl = intent.getStringExtra("icon");
		// The MD5 hex of the icon URL is the local cache key, so the same URL always maps to the
		// same cached image.
		String iconKey = DigestUtils.md5Hex(iconUrl);
		// image params: path/id;width;height;corner radius
		String pars = "list/" + index + ";"
		        + UIUtils.dip2Pxs(this, 50) + ";"
                + UIUtils.dip2Pxs(this, 50) + ";45";
		// The loaded bitmap goes through toConformBitmap and then becomes the drawable used as the
		// map marker.
		Bitmap bitmaps = ImageUtils.loadImageLocal(iconKey, iconUrl, pars);
		bitmaps = ImageUtils.toConformBitmap(this, bitmaps);
		Drawable iamgeDrawable = CommonUtil.bitmap2Drawable(bitmaps);
		
		// Without a "data" extra the icon is still loaded, but nothing is centred or marked.
		if (data != null) {
			// GeoPoint takes integer microdegrees, so each coordinate is scaled by 1e6 and
			// truncated, e.g. 39.5 becomes 39500000; Math.abs makes both values non-negative.
			GeoPoint p = new GeoPoint(
					Math.abs((int) (data.getLatitude() * 1e6)),
					Math.abs((int) (data.getLongitude() * 1e6)));
			
			mMapView.getController().setCenter(p);
			// setCenter places the point at once and animateTo then pans there. The overlay is
			// added before invalidate forces a redraw that shows the marker.
			mMapView.getController().animateTo(p);
			MyCustomizedOverlay layer = new MyCustomizedOverlay(p, iamgeDrawable);
			mMapView.getOverlays().add(layer);
			mMapView.invalidate();
		}
	}

	@Override
	protected void onPause() {
	    // Stopping the engine on pause and restarting it on resume pairs with the start in
	    // onCreate.
	    RoomMate.stopMapEngine();
		super.onPause();
	}

	@Override
	protected void onResume() {
	    RoomMate.startMapEngine();
		super.onResume();
	}
}
