/*
 * Stand-in for the kankan wheel library (kankan.wheel.widget), which is not served: a small
 * replacement written from the app's calls. A vertical list of five rows with the current item in
 * the middle; dragging up or down moves the current item one row at a time. Only the members the
 * app calls.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> mAdapter;
    private int mCurrentItem;
    private float mLastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        fillRows();
    }

    /** Index into the adapter's items; clamped to the items. */
    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        // An index out of range is pulled to the nearest end, where the kankan WheelView keeps the
        // current item, or wraps the index when cyclic.
        mCurrentItem = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        fillRows();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private void fillRows() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            int index = mCurrentItem - VISIBLE_ITEMS / 2 + i;
            View row = mAdapter.getItem(index, this);
            row.setAlpha(index == mCurrentItem ? 1f : 0.4f);
            addView(row);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
                if (rowHeight <= 0) {
                    rowHeight = (int) (36 * getResources().getDisplayMetrics().density);
                }
                int steps = (int) ((event.getY() - mLastY) / rowHeight);
                if (steps != 0) {
                    // dragging down shows earlier items
                    setCurrentItem(mCurrentItem - steps);
                    mLastY += steps * rowHeight;
                }
                return true;
            default:
                return true;
        }
    }
}
