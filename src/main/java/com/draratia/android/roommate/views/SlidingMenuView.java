package com.draratia.android.roommate.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 左边菜单、右边主体的两页滑动组件。
 * 菜单宽度为窗口宽度减去露出的主体宽度；收起时菜单不可见。
 */
public class SlidingMenuView extends ViewGroup {

	/** 菜单展开时主体露出的宽度(dp) */
	private static final int BODY_VISIBLE_DP = 60;

	private ValueAnimator mAnimator; // 正在进行的滑动
	private View mMenu;
	private View mBody;
	private int mWindowWidth;
	private boolean mLeftOut = false; // 菜单是否展开

	public SlidingMenuView(Context context) {
		super(context);
	}

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWindowWidth(int width) {
		mWindowWidth = width;
		requestLayout();
	}

	/** views: 第一个是菜单，第二个是主体 */
	public void setViews(List<View> views) {
		removeAllViews();
		mMenu = views.get(0);
		mBody = views.get(1);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mBody, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mLeftOut = false;
		mMenu.setVisibility(View.INVISIBLE);
		scrollTo(getMenuWidth(), 0);
	}

	private int getWindowWidth() {
		return mWindowWidth > 0 ? mWindowWidth : getResources()
				.getDisplayMetrics().widthPixels;
	}

	private int getMenuWidth() {
		int w = getWindowWidth()
				- (int) (BODY_VISIBLE_DP * getResources().getDisplayMetrics().density);
		return w > 0 ? w : getWindowWidth();
	}

	public boolean isLeftOut() {
		return mLeftOut;
	}

	/** 向左滑出菜单 */
	public void scrollLeft() {
		mLeftOut = true;
		mMenu.setVisibility(View.VISIBLE);
		smoothScrollTo(0);
	}

	/** 向右收起菜单，显示主体 */
	public void scrollRight() {
		mLeftOut = false;
		smoothScrollTo(getMenuWidth());
	}

	private void smoothScrollTo(int x) {
		// 先换掉再取消，被取消的动画结束时不再隐藏菜单
		ValueAnimator old = mAnimator;
		mAnimator = null;
		if (old != null) {
			old.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getScrollX(), x);
		mAnimator.setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 收起完成后隐藏菜单
				if (animation == mAnimator && !mLeftOut && mMenu != null) {
					mMenu.setVisibility(View.INVISIBLE);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(),
					MeasureSpec.EXACTLY), hSpec);
		}
		if (mBody != null) {
			mBody.measure(MeasureSpec.makeMeasureSpec(getWindowWidth(),
					MeasureSpec.EXACTLY), hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int menuWidth = getMenuWidth();
		if (mMenu != null) {
			mMenu.layout(0, 0, menuWidth, mMenu.getMeasuredHeight());
		}
		if (mBody != null) {
			mBody.layout(menuWidth, 0, menuWidth + mBody.getMeasuredWidth(),
					mBody.getMeasuredHeight());
		}
		if (mAnimator == null || !mAnimator.isRunning()) {
			scrollTo(mLeftOut ? 0 : menuWidth, 0);
		}
	}

	/** 菜单展开时点击露出的主体收起菜单 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mLeftOut && ev.getX() + getScrollX() >= getMenuWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mLeftOut || ev.getX() + getScrollX() < getMenuWidth()) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			scrollRight();
		}
		return true;
	}
}
