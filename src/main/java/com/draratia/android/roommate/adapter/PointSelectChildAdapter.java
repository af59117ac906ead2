/*
 * Keeps ArrayAdapter's standard text binding for each row and adds two things. The first is a
 * click listener that passes the row position to an OnChildItemClickedListener; it is attached
 * only after registerChildItemClickListener was called with true. The second is a selected state
 * for the row at mSelectIndex.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class PointSelectChildAdapter<T> extends ArrayAdapter<T> {
    public interface OnChildItemClickedListener {
        public void onChildItemClicked(int position);
    }

    private OnChildItemClickedListener listener;

    /**
     * Defaults to 0 for the constructors that take no selectIndex, so the first row shows as
     * selected; nothing in this class changes it after construction.
     */
    private int mSelectIndex;

    private boolean eable = false;

    protected Context mContext;

    public PointSelectChildAdapter(Context context, int resource,
            int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);

        mContext = context;
    }

    public void registerChildItemClickListener(
            OnChildItemClickedListener listener, boolean b) {
        this.listener = listener;
        this.eable = b;
    }

    public PointSelectChildAdapter(Context context, int resource,
            int textViewResourceId, int selectIndex) {
        this(context, resource, textViewResourceId, new ArrayList<T>());
        mSelectIndex = selectIndex;
    }

    public PointSelectChildAdapter(Context context, int resource,
            int textViewResourceId) {
        this(context, resource, textViewResourceId, new ArrayList<T>());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final int index = position;
        // The listener field is read when the click happens, so registering a different listener
        // later also applies to views that are already bound.
        if (eable) {
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChildItemClicked(index);
                    }
                }
            });
        }
        // Both branches set the state, so a recycled view drops a selection left over from another
        // position.
        if (position == mSelectIndex) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        return view;
    }
}
