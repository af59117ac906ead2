/*
 * Draws a microphone image over a red level bar whose height follows the recorder's peak amplitude
 * while a recorder is attached. It redraws itself every 100 ms until the recorder is removed. A
 * static helper renders the same bar layout into a standalone bitmap drawable.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.utils.RecordHelper;

public class VUMeter extends ImageView {
	static final float PIVOT_RADIUS = 3.5f;
	static final float PIVOT_Y_OFFSET = 10f;
	static final long ANIMATION_INTERVAL = 100;

	static final float SURGE_STEP = 0.35f;
	static final float DROPOFF_STEP = 0.18f;

	static final float SHADOW_OFFSET = 2f;

	RecordHelper mRecorder;
	Paint mPaint;
	Paint mShadow;

	float mCurrentAngle;

	public VUMeter(Context context) {
		super(context);
		init(context);
	}

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The microphone drawable becomes the view's image, which super.onDraw paints over the bar
	 * each frame.
	 */
	void init(Context context) {
		Drawable fore = context.getResources().getDrawable(R.drawable.huatong);
		setImageDrawable(fore);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.FILL);

		mShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
		mShadow.setColor(Color.argb(60, 0, 0, 0));

		mRecorder = null;
		mCurrentAngle = 0;
	}

	/**
	 * Attaching a recorder starts the animation, because onDraw keeps rescheduling itself while
	 * mRecorder is non-null.
	 */
	public void setRecorder(RecordHelper recorder) {
		mRecorder = recorder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int w = getMeasuredWidth();
		final int h = getMeasuredHeight();
		
		if (mRecorder != null) {
            // redraw periodically while recording, scaled to the current amplitude
            postInvalidateDelayed(ANIMATION_INTERVAL);
            // The peak amplitude goes on a log scale. For example, an amplitude of 1000 gives 10 *
            // 3 = 30, is clamped to the view width, and is scaled by 3.5 to a 105-pixel bar. An
            // amplitude of 0 gives negative infinity, which casts to Integer.MIN_VALUE and clamps
            // to 0.
            int x = (int) (10 * Math.log10(mRecorder.getMaxAmplitude()));
            x = Math.max(Math.min(x, w), 0);
            if (x == 0) {
              x = 0;
            } else {
              x *= PIVOT_RADIUS;
            }

			Paint mPaint = new Paint();
			// Only the red bottom rect shows, because the upper one is fully transparent; the bar
			// rises x pixels above a 10-pixel bottom margin.
			Rect upperRect = new Rect(5, 0, 
            						 w-5,h-x-10);
			Rect bottomRect = new Rect(5, upperRect.height(), 
						w-5,h-10);
			mPaint.setAntiAlias(true);
			mPaint.setColor(0x00000000);
			canvas.drawRect(upperRect, mPaint);
			mPaint.reset();
			mPaint.setColor(0xffff0000);
			canvas.drawRect(bottomRect, mPaint);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * Each position unit adds 2 pixels of bar height, so pos 20 gives a 40-pixel bar. It returns
	 * null if building the bitmap throws, such as for a zero size.
	 */
	public static  Drawable getBackImg(int w,int h,int pos){
		BitmapDrawable bd = null;
		try{
		int position = 0;
		if(pos==0)
			position = 0;
		else {
			position = pos*2;
		}
		
		Paint mPaint = new Paint();
		Rect upperRect = new Rect(5, 0, 
				 w-5,h-position-10);
		Rect bottomRect = new Rect(5, upperRect.height(), 
				w-5,h-10);
		mPaint.setAntiAlias(true);
		mPaint.setColor(0x00000000);
		Bitmap bmp = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);   // 依据w和h来创建bmp
		Canvas cv = new Canvas(bmp);
		cv.drawRect(upperRect, mPaint);
		mPaint.reset();
		mPaint.setColor(0xffff0000);
		cv.drawRect(bottomRect, mPaint);
		
		bd = new BitmapDrawable(bmp);
		}
		catch(Exception e){
			
		}
		return bd;
	}

	/**
	 * Once the recorder is cleared, the next redraw draws only the image and schedules no further
	 * frames.
	 */
	public void removeRecorder() {
		mRecorder = null;
		this.setBackgroundColor(Color.TRANSPARENT);
	}
}
