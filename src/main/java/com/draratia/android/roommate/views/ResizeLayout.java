package com.draratia.android.roommate.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 窗口为adjustResize时，软键盘弹出会压缩本布局的高度。
 * 高度明显变小视为键盘弹出，恢复则视为键盘收起。
 */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		public void onKeyBoardShow();

		public void onKeyBoardHide();
	}

	/** 高度变化超过这个值(dp)才算键盘弹出或收起 */
	private static final int KEYBOARD_MIN_DP = 100;

	private OnResizeListener mListener;
	private boolean mKeyBoardShow = false;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	public boolean isKeyBoardShow() {
		return mKeyBoardShow;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次布局(oldh为0)或宽度变化(转屏)不算
		if (oldh == 0 || w != oldw) {
			return;
		}
		int min = (int) (KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
		if (oldh - h > min) {
			mKeyBoardShow = true;
			if (mListener != null) {
				mListener.onKeyBoardShow();
			}
		} else if (h - oldh > min) {
			mKeyBoardShow = false;
			if (mListener != null) {
				mListener.onKeyBoardHide();
			}
		}
	}
}
