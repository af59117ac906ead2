/*
 * Draws one marker drawable at a single map point, set in the constructor and replaceable with
 * setmGPoint. Each draw projects the point to screen pixels, renders the drawable into a new
 * offscreen bitmap, then copies that bitmap onto the map canvas.
 */
package com.draratia.android.roommate.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

public class MyCustomizedOverlay extends Overlay{
	// 经纬度对象
	private GeoPoint mGPoint;
	private Drawable mSign;
	
	public MyCustomizedOverlay(GeoPoint gp,Drawable mark) {
		mGPoint = gp;
		mSign = mark;
	}
	
	public void setmGPoint(GeoPoint mGPoint) {
		this.mGPoint = mGPoint;
	}
	
	@Override
	public void draw(Canvas canv, MapView mapView, boolean shadow) {
		Paint paint = new Paint();
		paint.setColor(0x33ccff);
		paint.setAlpha(255);
		Point point = mapView.getProjection().toPixels(mGPoint, null);
		
		// 设置Overlay的显示区域
		int bmW = mSign.getIntrinsicWidth();
		int bmH = mSign.getIntrinsicHeight();
		int newW = bmW / 2;
		Bitmap bm = Bitmap.createBitmap(bmW * 2, bmH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		mSign.setBounds(0, 0, bmW, bmH);
		mSign.draw(canvas);
		
        // 最后画到canv中,减去newW和bmH是为了与当前gp重合
		int posX = point.x;
		int posY = point.y;
		// The offset puts the bottom centre of the icon on the point: a 40x60 drawable at pixel
		// (200,300) is drawn from (180,240), so the drawable spans x 180 to 220 and ends at y 300.
		canv.drawBitmap(bm, posX - newW, posY - bmH, paint);
	}
}
