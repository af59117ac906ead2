/*
 * Lists provinces or cities for selection. setData swaps in a new list and refreshes. getView
 * shows the letter header only on items that carry a label, and decides for each row whether a
 * drill-down arrow appears. It resets both visibilities every time, so recycled rows never keep
 * another item's state.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.PCDZAddress;

import java.util.ArrayList;

/**
 * 省/市选择列表。数据已由 PCDZAddressManager.groupByPinyin 按拼音排序, 每个首字母的第一项带
 * label, 这里在该项上方显示字母分组头。showArrow 为 true 时(省列表), 有下级城市的非直辖市
 * 显示箭头。
 */
public class SelectPcdzAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private boolean mShowArrow;
    /**
     * Starts empty so the list shows nothing, rather than failing, before setData is called.
     */
    private ArrayList<PCDZAddress> mList = new ArrayList<PCDZAddress>();

    public SelectPcdzAdapter(Context context, boolean showArrow) {
        mInflater = LayoutInflater.from(context);
        mShowArrow = showArrow;
    }

    public void setData(ArrayList<PCDZAddress> list) {
        mList = list;
        notifyDataSetChanged();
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
        // Returns the address's own id, so a click handler receives that id rather than the row
        // position.
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_pcdz_row, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.arrow = (TextView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PCDZAddress item = mList.get(position);
        // 只有每组第一项有 label
        if (!TextUtils.isEmpty(item.getLabel())) {
            holder.label.setText(item.getLabel());
            holder.label.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly, since a recycled row may have shown a header for its previous
            // item.
            holder.label.setVisibility(View.GONE);
        }
        holder.name.setText(item.getName());
        // For example, a province with 3 cities in the province list gets an arrow. A
        // municipality, a place with count 0, or any row when mShowArrow is false gets none.
        if (mShowArrow && !item.isMunicipality() && item.getCount() > 0) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView label;
        TextView name;
        TextView arrow;
    }
}
