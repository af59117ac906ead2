/*
 * Base list adapter that serves count, item and id from one held List; subclasses only supply
 * getView and read rows through getItem.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AbsAdapter<T> extends BaseAdapter {

    private List<T> mList;
    
    protected Context mContext;

    public AbsAdapter(Context context, List<T> dataSet) {
        this.mList = dataSet;
        this.mContext = context;
    }

    /**
     * A null list is ignored, keeping the current rows; otherwise the reference is replaced, not
     * copied, and the view redraws.
     */
    public void update(List<T> dataSet) {
        if (dataSet != null) {
            mList = dataSet;
            notifyDataSetChanged();
        }
    }
    
    /**
     * 增加数据
     * 
     * @param t
     */
    public void add(T t) {
        mList.add(t);
    }

    /**
     * 删除数据
     * 
     * @param id
     */
    public void remove(int id) {
        // Out-of-range indexes are ignored; like add, this triggers no redraw.
        if (id >= 0 && id < getCount()) {
            mList.remove(id);
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

}
