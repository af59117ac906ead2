/*
 * Gallery adapter that keeps thumbnails and a parallel list of local keys in step. addMoreImage
 * appends to both, and a row's delete button removes both at the same index. getCurrentList
 * returns the key list itself, so a caller that removes keys from it changes this adapter's list,
 * while the images stay.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.MoreImageData;
import com.draratia.android.roommate.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreImageAdapter extends AbsAdapter<MoreImageData> {

    public MoreImageAdapter(Context context) {
        // The adapter starts with an empty list of images.
        super(context, new ArrayList<MoreImageData>());
    }

    /**
     * Local image keys, where index i belongs to image i.
     */
    List<String> list=new ArrayList<String>();

    public void addMoreImage(MoreImageData data,String key){
        list.add(key);
        add(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.add_more_picture_item_view, null);
            holder = new ViewHolder();
            holder.delete=(TextView) convertView.findViewById(R.id.more_delete_bt);
            holder.delete.setTypeface(Data.getCustomedTypeface());
            holder.image=(ImageView) convertView.findViewById(R.id.more_image_view);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is reattached on every bind, and it reads the position from the tag that
        // fillData sets.
        setDeleteAction(holder.delete,holder.image);
        fillData(holder, position);
        return convertView;
    }
    protected void fillData(ViewHolder holder, int position) {
        final MoreImageData data=getItem(position);
        if(data!=null){
            // The position is kept as a string and parsed back in the delete listener.
            holder.delete.setTag(String.valueOf(position));
            holder.image.setImageBitmap(data.getBitmap());


        }
    }

    private void setDeleteAction(View view,final ImageView delView){
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int ins=Integer.valueOf(v.getTag().toString());
                // The range check skips tags that no longer match a current item.
                if(ins<getCount()&&ins>=0){
                    list.remove(ins);
                    remove(ins);

                    // The drawing cache is enabled only long enough to get the view's cached
                    // bitmap and pass it to destoryBimap.
                    delView.setDrawingCacheEnabled(true);
                    ImageUtils.destoryBimap(delView.getDrawingCache());
                    delView.setDrawingCacheEnabled(false);

                    notifyDataSetChanged();
                }
            }
        });
    }

    class ViewHolder{
        TextView delete;
        ImageView image;
    }

    /**
     * Returns the live key list, not a copy.
     */
    public  List<String> getCurrentList(){
                return list;
    }

}
