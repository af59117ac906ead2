/*
 * A horizontal scroller that lays out every view an adapter produces in one row, rebuilding the
 * row on each setAdapter call.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CustomedGallery extends HorizontalScrollView {

	private LinearLayout mImageContainer;

	public CustomedGallery(Context context) {
		this(context, null, 0);
	}

	public CustomedGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomedGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setFadingEdgeLength(0);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		// Padding here is in raw pixels, not density-independent units.
		setPadding(5, 5, 5, 5);

		// HorizontalScrollView accepts a single direct child, so all item views go into this
		// linear container.
		mImageContainer = new LinearLayout(context);
		mImageContainer.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mImageContainer);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Builds every item up front, with no recycled view and no data observer; adapter changes
		// show only after setAdapter is called again.
		mImageContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			mImageContainer.addView(adapter.getView(i, null, mImageContainer));
		}
	}
}
