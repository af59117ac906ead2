/*
 * Binds phone entries to phone_list_item rows and caches the views in a recycled holder. setList
 * can swap in another category's list; getCount and getView read whichever list is current, so the
 * swap shows up only once the list is notified.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.PhoneListData;

import java.util.ArrayList;

/**
 * 常用电话列表: 每行显示名称和号码, 点击拨号由 PhoneListActivity 处理。
 */
public class PhoneListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference; the adapter never copies or changes it.
     */
    private ArrayList<PhoneListData> mList;

    public PhoneListAdapter(Context context, ArrayList<PhoneListData> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * 切换分类时换成该分类的列表, 调用方随后 notifyDataSetChanged。
     */
    public void setList(ArrayList<PhoneListData> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.phone_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The entry is looked up fresh each time because a recycled row may have shown another
        // position or an earlier list.
        PhoneListData data = mList.get(position);
        holder.name.setText(data.getName());
        holder.phone.setText(data.getPhone());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
    }
}
