/*
 * Keeps the map items in mItemList and draws them with one icon bitmap decoded from a resource id.
 * addItem appends an item and calls populate, after which the base overlay reads items through
 * size and createItem. draw replaces the base drawing and projects each item's point to pixels on
 * every pass.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws every item with the same icon centered on its point; an item that is
 * already in the list is not added again.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	public static final int FLAG_SEARCH_ON_MAP = 0;
	public static final int FLAG_COMMUNITY = 1;
	public static final int FLAG_HOUSE = 2;
	public static final int FLAG_NO_PUPOP = 100;

	private List<OverlayItem> mItemList = new ArrayList<OverlayItem>();
	private final Context mContext;
	private static Bitmap navbitmap_icon;

	public MyItemizedOverlay(Context context, Drawable defaultMarker,int resId) {
		super(boundCenter(defaultMarker));
		this.mContext = context;
		// The bitmap is static, so all instances share it, and each new instance replaces the icon
		// used by every other instance.
		navbitmap_icon=BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public int size() {
		return mItemList.size();
	}

	public void draw(android.graphics.Canvas canvas, MapView mapView,
			boolean shadow) {

		// Any exception thrown while drawing ends the pass quietly, so the items after the failing
		// one are not drawn in that frame.
		try {
		int length = size();
		Projection projection = mapView.getProjection();
		Point point = new Point();
		Paint paint = new Paint();
		
		for (int i = 0; i < length; i++) {
			final GeoPoint currentGP = getItem(i).getPoint();
		
			
			projection.toPixels(new GeoPoint(currentGP.getLatitudeE6(), currentGP.getLongitudeE6()), point);//可以移动Mark ，标记点到正确的位置
			
			
			// For a 32x48 icon and an item at pixel (100,200), the top-left corner is (84,176).
			canvas.drawBitmap(navbitmap_icon, point.x -navbitmap_icon.getWidth()/2 , point.y - navbitmap_icon.getHeight()/2	, paint);
			
			
		}
		}catch (Exception e) {
		}

	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mItemList.get(i);
	}

	public void addItem(final OverlayItem item) {
		// contains uses OverlayItem.equals, so an item equal to one already in the list is
		// ignored, and populate is skipped too.
		if (!mItemList.contains(item)) {
			mItemList.add(item);
			populate();
		}
	}

}
