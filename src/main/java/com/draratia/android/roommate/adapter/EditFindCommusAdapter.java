/*
 * Adapter for a list of locations, each row with an add/added toggle. mFlag is a parallel list of
 * booleans indexed like mDatas, so every position needs a flag, from initFlag or addItem, before
 * getView or getAddedCount reads it. Tapping a toggle flips that position's flag in place and
 * rebinds the list, and getFlags hands out the live flag list.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.data.LocationData;

import java.util.ArrayList;
import java.util.List;

public class EditFindCommusAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    
    private List<LocationData> mDatas;
    private List<Boolean>mFlag;
    private ViewHolder holder;
    /**
     * Measured height of the last view returned by getView; a freshly inflated view that has not
     * been laid out reports 0.
     */
    private int mItemHeight;
    public EditFindCommusAdapter(Context context, List<LocationData> src){
        mContext=context;
        mInflater=LayoutInflater.from(context);
        mDatas=src;
        mFlag=new ArrayList<Boolean>();
    }
    
    /**
     * The count comes from mDatas, so mFlag must be at least this long.
     */
    public int getCount (){
        return mDatas.size();
    }
    
    /**
     * A newly added location starts as selected.
     */
    public void addItem(LocationData data){
        mDatas.add(data);
        mFlag.add(true);
    }
    
    /**
     * Appends one flag per current item without clearing first, so it belongs before any addItem
     * call and should run only once.
     */
    public void initFlag(boolean flag){
        for(int i=0;i<mDatas.size();i++){
            mFlag.add(flag);
        }
    }
    
    /**
     * Counts true flags over the indices of mDatas; for flags [T,F,T] the result is 2.
     */
    public int getAddedCount(){
        int re=0;
        for(int i=0;i<mDatas.size();i++){
            if(mFlag.get(i))
                re++;
        }
        return re;
    }
    /**
     * Returns the field itself, so a caller sees later toggles and any change it makes alters the
     * adapter.
     */
    public List<Boolean> getFlags(){
        return mFlag;
    }

    public int getItemHeight() {
        return mItemHeight;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView==null) {
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.item_find_commus, null);
            holder.name=(TextView)convertView.findViewById(R.id.name);
            holder.addLo=(TextView)convertView.findViewById(R.id.button_lo);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // A true flag selects the row and shows the "added" text.
        holder.addLo.setSelected(mFlag.get(position));
        int str = R.string.add;
        if (mFlag.get(position)) {
            str = R.string.added;
        }
        holder.addLo.setText(mContext.getString(str));
        holder.name.setSelected(mFlag.get(position));
        // The position is stored as the tag because recycled views are rebound to other positions.
        holder.addLo.setTag(position);
        holder.addLo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id=Integer.parseInt(v.getTag().toString());
                // remove returns the old value, and inserting its negation at the same index flips
                // the flag without shifting the other indices: flags [T,F] tapped at 1 become
                // [T,T].
                boolean flag = mFlag.remove(id);

                mFlag.add(id, !flag);
                ((TextView) v).setSelected(!flag);
                int str = R.string.added;
                // The analytics event fires only when the flag goes from false to true; the
                // notifyDataSetChanged below rebinds every row from mFlag, and getView sets the
                // final text and selection.
                if (!flag) {
                    MobClickCombiner.onEvent(RoomMate.newContext, "Demand_Detail_v2_1",
                            "add_place_mine");
                    str = R.string.add;
                }
                ((TextView) v).setText(mContext.getString(str));
                holder.name.setSelected(flag ? false : true);
                notifyDataSetChanged();
            }
        });
        LocationData data=mDatas.get(position);
        holder.name.setText(data.getName());
     
        mItemHeight = convertView.getMeasuredHeight();
        return convertView;
    }

    static class ViewHolder{
        TextView name;
        TextView addLo;
        
    }
    

}
