/*
 * A map view that adds tap and long-press callbacks on top of the map's own touch handling.
 * onTouchEvent records where the finger went down. On release, it reports a tap to
 * OnMapClickListener if the finger moved no more than length pixels on either axis. Long presses
 * are detected by a GestureDetector and passed to OnLongpressListener. Both are tracked only while
 * a MapMoveListener is set through setMoveListener, and every event is still passed on to MapView.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.mapapi.MapView;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.listeners.MapMoveListener;

import java.nio.BufferOverflowException;

public class RoommateMapView extends MapView {
	private OnMapClickListener mMapClickListener;
	private OnLongpressListener longpressListener;
	private MapMoveListener mListener = null;
	private GestureDetector mGestureDetector;
	private boolean mNeedRefresh = false;
	private float mLastX;
	private float mLastY;
	private int oldZoomLevel=-1;//上一次记录的缩放级别
	private int length;

	public RoommateMapView(Context context) {
		super(context);
		init(context);
	}

	public RoommateMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoommateMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		// This is the tap tolerance: 10 dp converted to pixels for this screen's density.
		length = (int) UIUtils.dip2Px(context, 10);

		mGestureDetector = new GestureDetector(context,
				new GestureDetector.OnGestureListener() {

					@Override
					public void onLongPress(MotionEvent e) {
						if (longpressListener != null) {
							longpressListener.onLongpress(RoommateMapView.this,
									e.getRawX(), e.getRawY());
						}

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
	}

	public void setOnLongpressListener(OnLongpressListener listener) {
		longpressListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mMapClickListener = listener;
	}

	public interface OnLongpressListener {
		public void onLongpress(MapView mapview, float x, float y);
	}

	public interface OnMapClickListener {
		public void onMapClick(MapView mapview, float x, float y);
	}

	// 地图移动监听
	public void setMoveListener(MapMoveListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				mNeedRefresh = true;
				break;
			case MotionEvent.ACTION_UP:
				if (mNeedRefresh) {
					// If length is 30, a down at (100,100) and an up at (120,125) counts as a tap,
					// but an up at (135,100) does not.
					if (Math.abs(mLastX - event.getX()) > length
							|| Math.abs(mLastY - event.getY()) > length) {
						// 手势判定
					} else {
						if (mMapClickListener != null) {
							mMapClickListener.onMapClick(RoommateMapView.this,
									event.getX(), event.getY());
						}
					}
				}
				mNeedRefresh = false;
				break;
			case MotionEvent.ACTION_MOVE:
				mNeedRefresh = true;
				break;
			}
			mGestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A BufferOverflowException thrown by the map's drawing is caught here, and in that frame
		// oldZoomLevel is left as it was.
		try{
			super.dispatchDraw(canvas);
			// oldZoomLevel starts at -1 to mean "not yet recorded", and after each successful draw
			// it holds the current zoom level.
			if (oldZoomLevel == -1) {
				oldZoomLevel = getZoomLevel();
			}
			oldZoomLevel = getZoomLevel();
		}catch (BufferOverflowException e) {
		}
	}
	
}
