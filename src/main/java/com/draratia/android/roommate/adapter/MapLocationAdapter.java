/*
 * Supplies location cards to a Gallery, each showing a place's name and address. setWindowWidth
 * sets the card width that getView applies on every call, so setting it before layout gives
 * screen-wide cards.
 */
package com.draratia.android.roommate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.LocationData;

import java.util.List;

/**
 * 地图页底部的地点卡片, 每张卡片与屏幕同宽, 显示地点名与地址
 */
@SuppressWarnings("deprecation")
public class MapLocationAdapter extends AbsAdapter<LocationData> {

    /**
     * Stays MATCH_PARENT until setWindowWidth passes a pixel width.
     */
    private int mWindowWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    public MapLocationAdapter(Context context, List<LocationData> list) {
        super(context, list);
    }

    /**
     * Does not redraw cards already shown; only cards bound after this call get the new width.
     */
    public void setWindowWidth(int width) {
        mWindowWidth = width;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.map_location_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.map_location_name);
            holder.address = (TextView) convertView.findViewById(R.id.map_location_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Applied on every call, not only on inflate, because the row was inflated with a null
        // parent and has no Gallery params of its own. For example, a width of 720 gives each card
        // 720 pixels by wrap-content.
        convertView.setLayoutParams(new Gallery.LayoutParams(mWindowWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LocationData data = getItem(position);
        holder.name.setText(data.getName());
        holder.address.setText(data.getAddress());
        return convertView;
    }

    class ViewHolder {
        public TextView name;
        public TextView address;
    }
}
