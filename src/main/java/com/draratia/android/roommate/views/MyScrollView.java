/*
 * Lays out its children side by side, each one view-width wide, and pages between them
 * horizontally. Touches pass through a GestureDetector: drags move the content directly with
 * scrollBy, flings choose the next page, and a release without a fling snaps to the nearest page.
 * Each page change goes through scrollToDest(int). It starts a Scroller animation that
 * computeScroll advances frame by frame, and it sets currentIndex, which the fling handler and the
 * indicator text read.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 多个界面滑动的组件
 */
public class MyScrollView extends ViewGroup {
	private Scroller scroller; // 滑动控制器
	private GestureDetector gestureDetector;

	private int currentIndex = 0;// 记录当前主组件的下标
	private int total; // 记录有多少个界面需要显示
	private boolean isFling = false;// 记录当前的动作是否为Fling动作

	/**
	 * The digits are minimum widths, not argument positions, so page 3 of 5 shows as "3/ 5".
	 */
	private String INDICATOR_STR = "%1d/%2d";

	// 显示序号的TextView
	private TextView mIndicator;

	public MyScrollView(Context context, int focus, TextView indicator, int num) {
		super(context);
		currentIndex = focus;
		mIndicator = indicator;
		total = num;
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		mIndicator.setText(String.format(INDICATOR_STR, currentIndex + 1, total));//初始化显示当前界面的序号

		// 使用手势检测器来检测Fling动作
		gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			public boolean onDown(MotionEvent e) {
				return false;
			}

			public void onShowPress(MotionEvent e) {

			}

			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				scrollBy((int) distanceX, 0);
				return false;
			}

			public void onLongPress(MotionEvent e) {

			}

			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				// 改变序号数
				if (currentIndex == 0) {
					if (velocityX > 0) {
						scrollToDest();
					} else {
						if (total == 1) {
							scrollToDest();
						} else {
							scrollToDest(currentIndex + 1);
						}
					}
					mIndicator.setText(String.format(INDICATOR_STR,
							currentIndex + 1, total));
				} else if (currentIndex == total - 1) {
					if (velocityX < 0) {
						scrollToDest();
					} else {
						scrollToDest(currentIndex - 1);
					}
					mIndicator.setText(String.format(INDICATOR_STR,
							currentIndex + 1, total));
				} else {

					if (velocityX > 0) {
						scrollToDest(currentIndex - 1);
					} else {
						scrollToDest(currentIndex + 1);
					}
					mIndicator.setText(String.format(INDICATOR_STR,
							currentIndex + 1, total));
				}

				isFling = true;
				return false;
			}

		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector runs before the switch, so on ACTION_UP onFling has already set isFling and
		// picked the page, and the snap below is skipped.
		gestureDetector.onTouchEvent(event);// 将touch事件由gestureDetector检测
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:// 触屏结束时
			if (!isFling)// 如果不是fling动作的话，就回滚到目标位置
				scrollToDest();
			isFling = false;
			break;

		case MotionEvent.ACTION_DOWN:
			break;
		}
		return true;
	}

	/**
	 * 回滚到目标位置
	 */
	private void scrollToDest() {
		// Rounds to the nearest page: with width 480, scrollX 700 gives (700+240)/480 = 1 and
		// scrollX 730 gives 2.
		int dest = (getScrollX() + getWidth() / 2) / getWidth();// 得到目标位置
		if (dest > getChildCount() - 1)
			// 最后一个
			dest = getChildCount() - 1;
		scrollToDest(dest);
	}

	/**
	 * 移动到目标位置
	 * 
	 * @param dest
	 *            目标位置
	 */
	private void scrollToDest(int dest) {
		// The distance is measured from the current scroll position. currentIndex is updated when
		// the animation starts, not when it finishes.
		int destance = getWidth() * dest - getScrollX();
		scroller.startScroll(getScrollX(), 0, destance, 0);
		invalidate();
		currentIndex = dest;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {// 如果scroller的滑动还没结束
			scrollTo(scroller.getCurrX(), 0);// 那么跟着scroller滑动
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {// 主组件水平排列
			View view = getChildAt(i);
			view.measure(r - l, b - t);
			view.layout(getWidth() * i + l, t, getWidth() * i + r, b);
		}
	}

}
