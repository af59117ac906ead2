package com.draratia.android.roommate.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.draratia.android.roommate.myinterface.OnRearrangeListener;

/**
 * 一行方格，长按格子后可拖动排序。
 * 一屏宽放4格，多于4格时本组件变宽，由外层的HorizontalScrollView横向滚动。
 */
public class DraggableGridView extends ViewGroup implements
		View.OnClickListener, View.OnLongClickListener {

	/** 一屏宽的格数 */
	private static final int COLUMNS = 4;
	/** 格子四周的空白(px) */
	private static final int PADDING = 5;

	private OnRearrangeListener mRearrangeListener;
	private AdapterView.OnItemClickListener mItemClickListener;

	private View mDragged; // 正在拖动的格子
	private int mDragFrom;
	private float mDownX, mDownY; // 开始拖动时手指的位置
	private float mLastX, mLastY;

	public DraggableGridView(Context context) {
		super(context);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		mRearrangeListener = listener;
	}

	/** 点击格子时回调，parent为null，position为格子的下标 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	/** 宽度为width时一个格子的边长 */
	public int getChildSize(int width) {
		return width / COLUMNS - 2 * PADDING;
	}

	/** 一个格子连同空白占的宽度 */
	private int getCellWidth() {
		return getResources().getDisplayMetrics().widthPixels / COLUMNS;
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		child.setOnClickListener(this);
		child.setOnLongClickListener(this);
		fitWidth();
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		fitWidth();
	}

	/** 多于一屏的格子时把宽度放大到能放下全部格子 */
	private void fitWidth() {
		LayoutParams lp = getLayoutParams();
		if (lp == null) {
			return;
		}
		int width = getChildCount() > COLUMNS ? getChildCount() * getCellWidth()
				: LayoutParams.MATCH_PARENT;
		if (lp.width != width) {
			lp.width = width;
			setLayoutParams(lp);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cell = getCellWidth();
		int size = cell - 2 * PADDING;
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		int width = Math.max(COLUMNS, getChildCount()) * cell;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = getCellWidth();
		int size = cell - 2 * PADDING;
		for (int i = 0; i < getChildCount(); i++) {
			int left = i * cell + PADDING;
			getChildAt(i).layout(left, PADDING, left + size, PADDING + size);
		}
	}

	@Override
	public void onClick(View v) {
		if (mItemClickListener != null) {
			int position = indexOfChild(v);
			mItemClickListener.onItemClick(null, v, position, position);
		}
	}

	/** 长按开始拖动 */
	@Override
	public boolean onLongClick(View v) {
		mDragged = v;
		mDragFrom = indexOfChild(v);
		mDownX = mLastX;
		mDownY = mLastY;
		v.setTranslationZ(PADDING);
		v.setAlpha(0.7f);
		// 拖动期间不让外层滚动
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/** 拖动开始后截下事件；长按后没移动就抬起时在这里放下 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mLastX = ev.getX();
		mLastY = ev.getY();
		if (mDragged == null) {
			return false;
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			drop();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragged == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragged.setTranslationX(ev.getX() - mDownX);
			mDragged.setTranslationY(ev.getY() - mDownY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			drop();
			break;
		}
		return true;
	}

	/** 放下：按格子中心所在的格决定新位置，移动后通知监听 */
	private void drop() {
		View v = mDragged;
		mDragged = null;
		float center = v.getLeft() + v.getTranslationX() + v.getWidth() / 2f;
		int to = (int) (center / getCellWidth());
		to = Math.max(0, Math.min(getChildCount() - 1, to));
		v.setTranslationX(0);
		v.setTranslationY(0);
		v.setTranslationZ(0);
		v.setAlpha(1f);
		if (to != mDragFrom) {
			removeViewAt(mDragFrom);
			addView(v, to);
			if (mRearrangeListener != null) {
				mRearrangeListener.onRearrange(mDragFrom, to);
			}
		}
	}
}
