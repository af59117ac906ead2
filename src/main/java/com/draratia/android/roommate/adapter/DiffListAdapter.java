/*
 * Adapter for a list of ViewListData rows, each showing an avatar, name, target name, time and a
 * badge chosen by the list type given at construction. getView inflates or reuses a row, then
 * fillDataSet requests the avatar through a shared ImageDownloader and sets the badges. getItem
 * and getItemId return no data, so callers look rows up with getUserId instead.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.data.ViewListData;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.ArrayList;

public class DiffListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private ArrayList<ViewListData> mList;

    private Context mContext;

    /**
     * Selects the badge rules in fillDataSet: values 1 to 5 are handled, and any other value
     * leaves both badges as the recycled row had them.
     */
    private int mType;
    
    private ImageDownloader mImageDownloader;

    public DiffListAdapter(Context mContext, ArrayList<ViewListData> mList, int type) {
        this.mContext = mContext;
        this.mList = mList;
        this.mType = type;
        mInflater = LayoutInflater.from(mContext);
        // The placeholder bitmap is decoded once and handed to the downloader as its default
        // bitmap.
        android.graphics.Bitmap bmp_user = android.graphics.BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.defaut_cell_pic);
        mImageDownloader = new ImageDownloader(bmp_user);
        mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.diff_list_item, null);
            holder = new CollectHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CollectHolder) convertView.getTag();
        }

        // Reads mList directly because getItem always returns null.
        ViewListData data = (ViewListData) mList.get(position);
        fillDataSet(holder, data);
        return convertView;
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
     * Positions outside the list throw from ArrayList.get.
     */
    public long getUserId(int position) {
        return mList.get(position).getUserId();

    }

    public void fillDataSet(CollectHolder holder, ViewListData data) {
        // With no avatar, no download starts and the image view shows the placeholder.
        if (!TextUtils.isEmpty(data.getAvatar())) {
        	mImageDownloader.download(CommonUtil.getImageUrl(data.getAvatar()), holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.defaut_cell_pic);
        }
        // 按列表类型显示角标
        switch (mType) {
        // Type 1: rows whose data type is 0 get an answer badge, with one background if an answer
        // id is set and another if it is 0; other rows hide it.
        case 1:
            if (data.getType() == 0) {
                holder.answerIcon.setVisibility(View.VISIBLE);
                if (data.getAnswerId() != 0) {
                    holder.answerIcon.setBackgroundResource(R.drawable.question_yes_bg);
                } else {
                    holder.answerIcon.setBackgroundResource(R.drawable.qestion_no_bg);
                }
            } else {
                holder.answerIcon.setVisibility(View.GONE);
            }
            break;
        // Types 2 to 4 only hide the answer badge.
        case 2:
        case 3:
        case 4:
            holder.answerIcon.setVisibility(View.GONE);
            break;
        case 5:
            holder.answerIcon.setVisibility(View.GONE);
            // Type 5 shows the leader label when the group leader id equals the row's user id;
            // e.g. leader 42 and user 42 shows it, user 43 hides it.
            if (data.getGroupLeaderId() == data.getUserId()) {
                holder.rentIcon.setBackgroundResource(R.drawable.qiuzu_bg);
                holder.rentIcon.setText(R.string.group_leader);
                holder.rentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rentIcon.setVisibility(View.GONE);
            }
            break;

        default:
            break;
        }
        holder.title.setText(data.getRefName());
        holder.msg.setText(data.getTargetName());
        holder.time.setText(data.getTime());
    }

    /**
     * Inner holder for diff_list_item rows; within this class it shadows the package-level
     * CollectHolder.
     */
    class CollectHolder {
        ImageView avatar;

        TextView title;

        TextView msg;

        TextView time;

        TextView answerIcon;

        TextView rentIcon;

        CollectHolder(View view) {
            Typeface tf = Data.getCustomedTypeface();
            avatar = (ImageView) view.findViewById(R.id.avatar);
            title = (TextView) view.findViewById(R.id.title);
            // Caps the name at half the screen width; e.g. a 1080 px screen gives 540.
            title.setMaxWidth(RoomMate.getScreenWidth() / 2);
            msg = (TextView) view.findViewById(R.id.msg);
            time = (TextView) view.findViewById(R.id.time);
            answerIcon = (TextView) view.findViewById(R.id.answer_icon);
            rentIcon = (TextView) view.findViewById(R.id.rent_icon);
            // Badge text draws with the custom typeface.
            answerIcon.setTypeface(tf);
            rentIcon.setTypeface(tf);
        }
    }
}
