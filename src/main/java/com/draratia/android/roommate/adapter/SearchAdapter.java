/*
 * Wraps ArrayAdapter so that count and items come from mList, which a new empty list replaces when
 * the constructor gets null.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter<T> extends ArrayAdapter<T> {
    private List<T>       mList;
    
    public SearchAdapter(Context context, int resource, List<T> list) {
		super(context, resource, list);
		mList = list;
		if(mList == null) {
		    mList = new ArrayList<T>();
		}
    }
    
    /**
     * A null list keeps the current items, but observers are notified either way.
     */
    public void updateDataSet(List<T> list) {
        if(list != null) {
            mList.clear();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public T getItem(int position) {
        return mList.get(position);
    }
}
