/*
 * Shows answer texts, each with an icon-font checkbox, and tracks which single answer is chosen.
 * The constructor fills a SparseBooleanArray keyed by answer id with false for each id.
 * notifyDataChange marks one position true and redraws, getView draws each row's icon and color
 * from its flag, and getAnswerId reads the chosen id back. ids and descriptions are read in
 * parallel by position.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;

import java.util.ArrayList;

public class WendaAdapter extends BaseAdapter {
    private Context    mContext;
    private ArrayList<String>  descriptions;
    private ArrayList<Integer> ids;
    /**
     * Maps each answer id to its selected flag; it is read and written by index through valueAt
     * and keyAt.
     */
    private SparseBooleanArray map;

    public WendaAdapter(Context context, ArrayList<Integer> answer_ids, ArrayList<String> answer_descriptions) { 
        mContext = context;
        ids = answer_ids;
        descriptions = answer_descriptions;
        map = new SparseBooleanArray();
        for(int i = 0; i < answer_ids.size(); i++) {
            map.append(answer_ids.get(i), false);
        }

    }

    @Override
    public int getCount() {
        return ids.size(); // 总共有多少条目
    }
    
    @Override
    public long getItemId(int position) {
        // The row id is the answer id at that position.
        return ids.get(position);
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wenda_list_item, null);
            holder = new ViewHolder();
            holder.answer = (TextView) convertView.findViewById(R.id.answer);
            holder.checkbox = (TextView)convertView.findViewById(R.id.checkbox);
            holder.checkbox.setTypeface(Data.getCustomedTypeface());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.answer.setText(descriptions.get(position));
        // A false flag draws the unchecked icon and color, and a true flag the checked ones; the
        // put writes back the value just read, so the map does not change here.
        if (!map.valueAt(position)) {
            holder.checkbox.setText(R.string.icon_btn_false);
            holder.checkbox.setTextColor(mContext.getResources().getColor(R.color.popup_btn_false));
            map.put(map.keyAt(position), false);
        } else {
            holder.checkbox.setText(R.string.icon_btn_true);
            holder.checkbox.setTextColor(mContext.getResources().getColor(R.color.popup_btn_true));
            map.put(map.keyAt(position), true);
        }
        return convertView;
    }

    public int getAnswerId() {
        // Returns the first selected id in the map's index order, or 0 when nothing has been
        // selected yet.
        for (int i = 0; i < map.size(); i++) {
            if (map.valueAt(i)) {
                return map.keyAt(i);
            }
        }
        return 0;
    }
    
    public void notifyDataChange(int position) {
        // Example with three answers: notifyDataChange(1) leaves the flags false, true, false. A
        // position outside 0 to size-1 clears all flags.
        for(int i = 0; i < map.size(); i++) {
            if (i == position) {
                map.put(map.keyAt(i), true);
            } else {
                map.put(map.keyAt(i), false);
            }
        }
        notifyDataSetChanged();
    }
    
    class ViewHolder {
        TextView  answer;
        TextView  checkbox;
    }
}
