package com.draratia.android.roommate.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

/**
 * Map overlay that draws a sign image, a translucent circle, or both at one GeoPoint, as chosen by
 * label. Any other label draws nothing.
 */
public class SignCustomizedOverlay extends Overlay {
	/**
	 * label is a value which control which style will be display
	 * 0:only display a sign there
	 * 1:display a cycle with given radius and GeoPoint 
	 * 2:display both the sign and the circle
	 */
	private int label = 0;
	private float radius = 0;
	/**
	 * The one-argument constructor leaves this unset, so call setmGPoint before the map draws the
	 * overlay.
	 */
	private GeoPoint mGPoint;
	private Drawable mSign;
	
	/**
	 * Constructor
	 * build a SignCustomizedOverlay by given sign
	 * @param mark a drawable for display, normally is a sign
	 */
	public SignCustomizedOverlay(Drawable mark){
		this.mSign = mark;
	}

	/**
	 * Constructor 
	 * @param gp a GeoPoint which indicate the map point you want to add the sign
	 * @param mark a drawable for display, normally is a sign
	 */
	public SignCustomizedOverlay(GeoPoint gp, Drawable mark){
		this.mGPoint = gp;
		this.mSign = mark;
	}

	/**
	 * Set the display style of conditions 
	 * @param label only sign/circle/both share
	 */
	public void setLabel(int label){
		this.label = label;
	}
	
	/**
	 * Set the radius of the cycle if necessary
	 * @param r the radius of the cycle
	 */
	public void setCircleRadius(float r){
		this.radius = r;
	}
	
	/**
	 * reset the location of sign/Circle center on map
	 * @param gp the new location
	 */
	public void setmGPoint(GeoPoint gp){
		this.mGPoint = gp;
	}
	
	@Override
	public boolean onTap(GeoPoint p,MapView mv){
		return super.onTap(p, mv);
	}
	
	@Override
	public void draw(Canvas canv, MapView mapView, boolean shadow)
	{
		Paint paint = new Paint();
		// This colour int has a zero alpha byte, so without setAlpha(255) the sign bitmap would be
		// drawn fully transparent.
		paint.setColor(3394815);
		paint.setAlpha(255);
		Point ptScreen = mapView.getProjection().toPixels(mGPoint, null);
		//下面代码实现了在地图上绘制一张指定图片
		if(label==0||label==2){
			int bm_width = this.mSign.getIntrinsicWidth();
			int bm_height = this.mSign.getIntrinsicHeight();
			int width = bm_width/2;
			
			Bitmap bmp = Bitmap.createBitmap(bm_width << 1, bm_height, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bmp);
			this.mSign.setBounds(0,0, bm_width,bm_height);
			this.mSign.draw(cv);
			
			int ptScreenX = ptScreen.x;
			int ptScreeny = ptScreen.y;
			// The bitmap's bottom edge sits on the point, so the sign stands above the location,
			// shifted left by a third of its width.
			canv.drawBitmap(bmp, ptScreenX-bm_width/3, ptScreeny-bm_height, paint);
		}
		
		//下面代码实现了在地图上绘制指定半径的圆形
		if(label==1||label==2){
			// The circle is drawn after the sign, so with label 2 the translucent fill lies over
			// the sign.
			drawCircle(canv,mapView,paint,ptScreen);
		}
	}
	
	/**
	 * This changes the paint's alpha, colour and style. draw builds a new Paint on every call, so
	 * the changes do not carry into the next frame.
	 */
	protected void drawCircle(Canvas canv,MapView mapView,Paint paint,Point ptScreen) {
		paint.setAlpha(60);
		float juli = mapView.getProjection().metersToEquatorPixels(this.radius);
		canv.drawCircle(ptScreen.x, ptScreen.y, juli, paint);
		paint.setARGB(0xaa, 0x33, 0x99, 0xff);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canv.drawCircle(ptScreen.x, ptScreen.y, juli+1, paint);
	}

}
