/*
 * Stand-in for the kankan wheel library (kankan.wheel.widget.adapters), which is not served: a
 * small replacement written from the app's calls. Makes one row view per item from an item layout
 * and the id of the TextView in it. Only the members the app calls, plus what WheelView needs.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
    private final Context mContext;
    private final T[] mItems;
    private int mItemResource;
    private int mItemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    public void setItemResource(int itemResource) {
        mItemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        mItemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    /** A row for the item at index; an index outside the items gives an empty row. */
    public View getItem(int index, ViewGroup parent) {
        View row;
        TextView text;
        if (mItemResource != 0) {
            row = LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
            text = (TextView) (mItemTextResource != 0 ? row.findViewById(mItemTextResource) : row);
        } else {
            text = new TextView(mContext);
            row = text;
        }
        // The kankan text adapter gives null for such an index and the wheel draws its empty item
        // instead; here the row is built with blank text.
        text.setText(index >= 0 && index < mItems.length ? mItems[index].toString() : "");
        return row;
    }
}
