/*
 * Binds Baidu map suggestion results to list rows, one row per suggestion. Each new row inflates
 * baidu_suggestion_item once and caches its two text views in a holder; the list and context live
 * in AbsAdapter.
 */
package com.draratia.android.roommate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.MKSuggestionInfo;
import com.draratia.android.roommate.R;

import java.util.List;

/**
 * 地图搜索给出的地点提示, 每行显示地点名与所在城市
 */
public class BaiduSuggestionAdapter extends AbsAdapter<MKSuggestionInfo> {

    public BaiduSuggestionAdapter(Context context, List<MKSuggestionInfo> list) {
        super(context, list);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is stored as the tag; later calls reuse the tag and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.baidu_suggestion_item, null);
            holder.key = (TextView) convertView.findViewById(R.id.suggestion_key);
            holder.city = (TextView) convertView.findViewById(R.id.suggestion_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every call, because a recycled row still shows the previous suggestion.
        MKSuggestionInfo info = getItem(position);
        holder.key.setText(info.key);
        holder.city.setText(info.city);
        return convertView;
    }

    class ViewHolder {
        public TextView key;
        public TextView city;
    }
}
