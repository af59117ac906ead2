/*
 * Text binding comes from ArrayAdapter, and clicks are passed by position to an
 * OnGroupItemClickedListener once registerItemClickedListener has turned them on. The row at
 * mSelectId gets the clicked background and every other row gets the normal one. setSelected moves
 * the highlight and redraws the list.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draratia.android.roommate.R;

import java.util.ArrayList;
import java.util.List;

public class PointSelectGroupAdapter<T> extends ArrayAdapter<T> {
    public interface OnGroupItemClickedListener {
        public void onGroupItemClicked(int position);
    }

    private OnGroupItemClickedListener listener;

    /**
     * Defaults to 0 when no selectId is given, so the first row starts out highlighted.
     */
    private int mSelectId;

    private boolean eable = false;

    protected Context mContext;

    public PointSelectGroupAdapter(Context context, int resource,
            int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);

        mContext = context;
    }

    public void registerItemClickedListener(OnGroupItemClickedListener listener,
            boolean b) {
        this.listener = listener;
        this.eable = b;
    }

    public PointSelectGroupAdapter(Context context, int resource,
            int textViewResourceId, int selectId) {
        this(context, resource, textViewResourceId, new ArrayList<T>());
        mSelectId = selectId;
    }

    public PointSelectGroupAdapter(Context context, int resource,
            int textViewResourceId) {
        this(context, resource, textViewResourceId, new ArrayList<T>());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final int index = position;
        if (eable) {
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupItemClicked(index);
                    }
                }
            });
        }
        // Both cases set a background, so a recycled view does not carry the highlight to another
        // position.
        if (position == mSelectId) {
            view.setBackgroundResource(R.drawable.choose_area_bg_click);
        } else {
            view.setBackgroundResource(R.drawable.choose_area_bg_normal);
        }
        return view;
    }

    /**
     * For example, setSelected(3) highlights the fourth row, and the redraw started here resets
     * the row that was highlighted before.
     */
    public void setSelected(int position) {
        mSelectId = position;
        this.notifyDataSetChanged();
    }
}
