/*
 * Gallery adapter that shows PictureData items as rounded thumbnails, loading remote or
 * server-relative URLs through ImageDaoImpl with a cache directory and reporting taps with the row
 * position to an optional listener. The thumbnail size comes from the constructor in dp and is
 * converted to pixels.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.utils.ImageDaoImpl;

import java.util.List;

public class DetailGalleryAdapter extends AbsAdapter<PictureData> {

    private OnClickListener mClickListener;

    private final String dir;

    private   int width;      //小图的宽度

    private  int height;    //小图的高度

    /**
     * Thumbnails default to 90 dp square here.
     */
    public DetailGalleryAdapter(Context context, List<PictureData> dataSet, String dir, final OnClickListener listerner) {
        super(context, dataSet);
        this.mClickListener = listerner;
        this.dir = dir;
        this.width=(int)UIUtils.dip2Px(context, 90);
        this.height=(int)UIUtils.dip2Px(context, 90);
    }
    
    /***
     * @param dir 文件缓存目录
     * @param width 小图的宽度
     * @param height 小图的高度 
     */
    public DetailGalleryAdapter(Context context, List<PictureData> dataSet, String dir,int width,int height) {
        super(context, dataSet);
        this.dir = dir;
        this.width=(int)UIUtils.dip2Px(context, width>0 ? width:90);
        this.height=(int)UIUtils.dip2Px(context, height>0 ? height:90);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView img = null;
        // Recycled rows carry their ImageView as the tag, which skips the lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.galler_detail_tiem_view, null);
            img = (ImageView)convertView.findViewById(R.id.detail_gallery_item_image);
            convertView.setTag(img);
        } else {
            img = (ImageView)convertView.getTag();
        }
        PictureData data = getItem(position);
        if (data != null) {
            String uIconurl = data.getUrl();
            if (!StringUtils.isEmpty(uIconurl)) {
                // A bare id becomes a server display URL; e.g. id abc yields DEBUG_LEVEL_SERVER +
                // display/abc/160x160c.jpg.
                if (!uIconurl.startsWith("http://") && !uIconurl.startsWith("https://")) {
                    uIconurl = String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x160c.jpg", uIconurl);
                }
                // Loads with the pixel size set in the constructor and the default cell picture as
                // placeholder.
                ImageDaoImpl.getImageDao().getRoundImageFromURL(dir, uIconurl, img, 6, width, height,
                        R.drawable.defaut_cell_pic);
            }
            //data来自本地,默认
            if (data.getDefaultRes() != 0) {
                // A non-zero local resource is set after the URL request, so it replaces whatever
                // the view shows at this point.
                img.setImageResource(data.getDefaultRes());
            }
        }
        // A fresh listener is set on each bind so the captured position matches the row now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(v, position);
                }
            }
        });
        return convertView;
    }

    public interface OnClickListener {
        void onClick(View v, int position);
    }
}
