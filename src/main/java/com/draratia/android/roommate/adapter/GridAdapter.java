/*
 * Grid of recommended users where each cell toggles a check mark, and getSelectedIds returns the
 * checked ids as a JSON array string. Selection lives in a map keyed by user id in which a missing
 * key counts as checked, so every user starts selected. getView binds the avatar and name and
 * installs a click listener that flips the map entry and the cell's check mark.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.RecommendUserData;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class GridAdapter extends BaseAdapter{
    /**
     * User id to checked state; no entry means checked, false means unchecked.
     */
    private HashMap<String, Boolean> map = new HashMap<String, Boolean>();
    private ArrayList<RecommendUserData> mList;
    private Context mContext;
    private Bitmap bmp;
    private ImageDownloader downloader;
    public GridAdapter(Context context, ArrayList<RecommendUserData> list){
        bmp = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.defaut_cell_pic);
        downloader = new ImageDownloader(bmp);
        downloader.setMode(ImageDownloader.Mode.CORRECT);
        mContext = context;
        mList=list;
    }
    
    @Override
    public int getCount() {
        return mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Captured for the click listener below so it toggles the entry of the user shown now.
    	final String userid=mList.get(position).getUser();
        ViewHolder holder;
        if(convertView==null){
        	holder=new ViewHolder();
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_grid_cell, null);
        	holder.image=(ImageView)convertView.findViewById(R.id.image);
        	holder.name=(TextView)convertView.findViewById(R.id.name);
        	holder.checkbox=(TextView)convertView.findViewById(R.id.checkbox);
        	holder.checkbox.setTypeface(Data.getCustomedTypeface());
            convertView.setTag(holder);
        }else{
        	holder=(ViewHolder)convertView.getTag();
        	
        }
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView checkbox =(TextView)v.findViewById(R.id.checkbox);
				// Only an explicit false becomes checked; a missing or true entry becomes false.
				// E.g. the first tap on a new user unchecks it, and a second tap checks it again.
				if (map.containsKey(userid) && !map.get(userid)) {
					checkbox.setVisibility(View.VISIBLE);
					checkbox.setText(R.string.icon_btn_true);
					map.put(userid, true);
				} else {
					checkbox.setVisibility(View.INVISIBLE);
                    map.put(userid, false);
				}
			}
		});
        // Resets the cell to the placeholder before requesting this user's avatar.
        holder.image.setImageBitmap(bmp);
        downloader.download(CommonUtil.getImageUrl(mList.get(position).getAvatar()),holder.image );
        holder.name.setText(mList.get(position).getName());
        // Mirrors the toggle rule so a recycled cell shows this user's state, not the last one
        // bound.
        if (map.containsKey(userid) && !map.get(userid)) {
        	holder.checkbox.setVisibility(View.INVISIBLE);
        } else {
        	holder.checkbox.setVisibility(View.VISIBLE);
        	holder.checkbox.setText(R.string.icon_btn_true);
        }
        return convertView;
    }
    
    public String getSelectedIds() {
    	JSONArray array =new JSONArray();
        for (RecommendUserData bean : mList) {
        	// Users never tapped count as selected, as do explicit true entries.
        	if (!map.containsKey(bean.getUser())) {
        		array.put(bean.getUser());
			}else if (map.containsKey(bean.getUser()) && map.get(bean.getUser())) {
				array.put(bean.getUser());
			}
        }
        // Returns null rather than an empty array when nothing is selected or the list is empty.
        if (array.length() > 0) {
			return array.toString();
		}
        return null;
    }
    
    class ViewHolder{
    	public ImageView image;
    	public TextView name;
    	public TextView checkbox;
    }

}
