/*
 * Shows a checklist of PopupData entries, each with an image, a title and a text check mark, and
 * records in map which ids are checked. The constructor checks the first two entries. Tapping a
 * row flips its id in map and repaints that row's check mark directly. getView repaints every
 * bound row from map so recycled views show the right state, and getSelectedIds turns the checked
 * ids into a JSON array string.
 */
package com.draratia.android.roommate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class PopupAdapter extends BaseAdapter {

    /**
     * Maps an entry id to checked (true) or unchecked (false); an id missing from the map counts
     * as unchecked, and entries that share an id share one state.
     */
    private HashMap<String, Boolean> map = new HashMap<String, Boolean>();

    private Context mContext;

    private ArrayList<PopupData> mList;

    /**
     * Kept so that getView can reset each row's image to this placeholder before a download.
     */
    private Bitmap bmp;

    private ImageDownloader downloader;

    public PopupAdapter(Context context, ArrayList<PopupData> list) {
        super();
        bmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.defaut_cell_pic);
        downloader = new ImageDownloader(bmp);
        downloader.setMode(ImageDownloader.Mode.CORRECT);
        mContext = context;
        mList = list;
        // the first two entries start out checked
        int size = 2;
        // A one-entry list checks only that entry and an empty list checks none, so get() stays
        // within bounds.
        if (list.size() < 2)
            size = list.size();
        for (int i = 0; i < size; i++) {
            map.put(list.get(i).getId(), true);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The id is captured on each bind, so the click listener set below toggles this row's
        // entry even after the view is recycled.
        final String id = mList.get(position).getId();
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.popup_list_item, null);
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.checkbox = (TextView)convertView.findViewById(R.id.checkbox);
            // Set once when the view is created, since recycled views keep their typeface.
            holder.checkbox.setTypeface(Data.getCustomedTypeface());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The click handler repaints only the tapped view and does not call notifyDataSetChanged.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView checkbox = (TextView)v.findViewById(R.id.checkbox);
                if (map.containsKey(id) && map.get(id)) {
                    checkbox.setText(R.string.icon_btn_false);
                    checkbox.setTextColor(mContext.getResources().getColor(
                            R.color.popup_btn_false));
                    map.put(id, false);
                } else {
                    checkbox.setText(R.string.icon_btn_true);
                    checkbox.setTextColor(mContext.getResources().getColor(
                            R.color.popup_btn_true));
                    map.put(id, true);
                }
            }

        });

        // Resets the image to the placeholder first, so a recycled view does not show the previous
        // row's picture when this entry has no image.
        holder.image.setImageBitmap(bmp);
        if (!TextUtils.isEmpty(mList.get(position).getImage())) {
            downloader.download(
                    CommonUtil.getImageUrl(mList.get(position).getImage()),
                    holder.image);
        }
        holder.name.setText(mList.get(position).getTitle());
        // Uses the same test as the click handler: a row shows as checked only when its id maps to
        // true.
        if (map.containsKey(id) && map.get(id)) {
            holder.checkbox.setText(R.string.icon_btn_true);
            holder.checkbox.setTextColor(mContext.getResources().getColor(
                    R.color.popup_btn_true));
        } else {
            holder.checkbox.setText(R.string.icon_btn_false);
            holder.checkbox.setTextColor(mContext.getResources().getColor(
                    R.color.popup_btn_false));
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView checkbox;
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

    /**
     * Walks mList rather than map, so ids come out in list order and false entries are skipped.
     * With "a" and "c" checked it returns ["a","c"]; with nothing checked it returns null instead
     * of an empty array.
     */
    public String getSelectedIds() {
        JSONArray array = new JSONArray();
        for (PopupData bean : mList) {
            if (map.containsKey(bean.getId()) && map.get(bean.getId())) {
                array.put(bean.getId());
            }
        }
        return array.length() > 0 ? array.toString() : null;
    }

    /**
     * Holds one entry; setId and getId write and read the groupid field.
     */
    public static class PopupData {
        private String groupid;

        private String image;

        private String title;

        public void setId(String id) {
            groupid = id;
        }

        public String getId() {
            return groupid;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getImage() {
            return image;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
