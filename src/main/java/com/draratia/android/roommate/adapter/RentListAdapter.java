/*
 * Binds a list of RentListData entries to list rows in one of two row layouts: entries of type 0
 * are people rows, and all others are listing rows with price, place and a type badge. getView
 * inflates or reuses a row and keeps its CollectHolder in the view tag. It then loads the
 * thumbnail through one shared ImageDownloader and hands off to fillDataSetForPeople or
 * fillDataSetForRequirMents, using the same type test that chose the layout. The list given to the
 * constructor is kept, not copied, and remove, setHouseList and clearHouseList change it in place,
 * so the caller sees the same contents. fromType is read only by the two view-type methods.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.menu.CollectActivity;
import com.draratia.android.roommate.activity.menu.RecommendForMeActivity;
import com.draratia.android.roommate.data.RentListData;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.ArrayList;

public class RentListAdapter extends BaseAdapter {

    /**
     * Every position argument in this class indexes this list directly.
     */
    private final ArrayList<RentListData> mHouseList;
    /**
     * Set to 0 in the constructor and never changed; only getTopOffset reads it.
     */
    private final int              mTopOffset;
    /**
     * Badge backgrounds by index: 0 for the rent badge, 1 for the find badge, 2 for the group
     * badge; both fill methods pick them by these fixed indices.
     */
    private final int[]            mRentTypeBgs;
    private final ImageDownloader  mImageDownloader;
    /**
     * Written only by setHouseList, so after remove or clearHouseList it can differ from getCount.
     */
    private int                    mItemCount       = 0;
    /**
     * Holds PEOPLE_TYPE or REQUIRMENT_TYPE; it is public, and both view-type methods read it on
     * each call.
     */
    public int                     fromType         = 0;

    /**
     * Lookups use the stored value plus 1, and a value of -1 hides the view, so index 0 of these
     * arrays is never read.
     */
    private final String[]         mXingzuoType;
    private final String[]         mAgeType;
    public final static int        PEOPLE_TYPE      = 0;
    public final static int        REQUIRMENT_TYPE  = 1;

    private LayoutInflater         mInflater;
    private Context                mContext;

    public RentListAdapter(Context context, ArrayList<RentListData> roomList, int fromType) {
        this.fromType = fromType;
        mHouseList = roomList;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mXingzuoType = mContext.getResources().getStringArray(R.array.constellation);
        mAgeType = mContext.getResources().getStringArray(R.array.age);
        mTopOffset = 0;

        mRentTypeBgs = new int[3];
        mRentTypeBgs[0] = R.drawable.chuzu_bg;
        mRentTypeBgs[1] = R.drawable.qiuzu_bg;
        mRentTypeBgs[2] = R.drawable.xiaozu_bg;

        // The default picture is decoded once here and shared by the downloader as its placeholder
        // for all rows.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaut_cell_pic);
        mImageDownloader = new ImageDownloader(bmp);
        mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
    }

    public ArrayList<RentListData> getHouseList() {
        return mHouseList;
    }

    @Override
    public int getCount() {
        return mHouseList.size();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getItem(int position) {
        return mHouseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Type 0 rows are people, so their id is the user id; every other type uses the rent id.
        if (mHouseList.get(position).getType() == 0) {
            return mHouseList.get(position).getUserId();
        }
        return mHouseList.get(position).getRentId();
    }

    public String getCollectId(int position) {
        return mHouseList.get(position).getCollectId();
    }

    public long getUserId(int position) {
        return mHouseList.get(position).getUserId();
    }

    public int getRentType(int position) {
        return (int) mHouseList.get(position).getRentType();
    }

    @Override
    public int getViewTypeCount() {
        // People mode uses one layout, and every other mode reports two view types.
        return fromType == PEOPLE_TYPE ? 1 : 2;

    }

    @Override
    public int getItemViewType(int position) {
        if (fromType == PEOPLE_TYPE) {
            // In people mode every row reports the same view type, whatever its entry type.
            return 1;
        } else {
            RentListData entity = mHouseList.get(position);
            // Types 2, 3 and 4 report view type 1, so they share recycled views with type 1 rows.
            if (entity.getType() == 2 || entity.getType() == 3 || entity.getType() == 4) {
                return 1;
            } else {
                return entity.getType();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RentListData item = (RentListData) getItem(position);

        CollectHolder holder = null;
        if (convertView == null) {
            // Type 0 gets the people layout and every other type gets the listing layout; the same
            // test below picks the fill method, so it only touches the holder fields this layout
            // bound.
            if (item.getType() == 0) {
                convertView = mInflater.inflate(R.layout.item_view_me, null);
                holder = new CollectHolder(convertView, item.getType());
                convertView.setTag(holder);
            } else {
                convertView = mInflater.inflate(R.layout.item_rent_list, null);
                holder = new CollectHolder(convertView, item.getType());
                convertView.setTag(holder);
            }
        } else {
            holder = (CollectHolder) convertView.getTag();
        }

        String uIconurl = item.getImageUri();

        // The default image is set first, so a recycled row does not keep the previous row's
        // picture while the new one loads, or when this entry has no image.
        holder.thumbIcon.setImageResource(R.drawable.defaut_cell_pic);
        if (!TextUtils.isEmpty(uIconurl)) {
            // A relative key is turned into a server display path: key "abc" becomes
            // DEBUG_LEVEL_SERVER + "display/abc/160x160c.jpg". Full http or https URLs pass
            // through unchanged.
            if (!uIconurl.startsWith("http://") && !uIconurl.startsWith("https://")) {
                uIconurl = String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x160c.jpg", uIconurl);
            }
            mImageDownloader.download(uIconurl, holder.thumbIcon);
        }

        if (item.getType() == 0) {
            fillDataSetForPeople(holder, item);
        } else {
            fillDataSetForRequirMents(holder, item);
        }

        return convertView;
    }

    public void remove(int position) {
        // An out-of-range position removes nothing, but observers are still notified.
        if (position >= 0 && position < getCount()) {
            mHouseList.remove(position);
        }
        notifyDataSetChanged();
    }

    public void fillDataSetForPeople(CollectHolder holder, RentListData data) {

        holder.name.setText(data.getName());

        // Gender 1 shows "B" in the boy color and 2 shows "G" in the girl color; any other value
        // leaves the sex view as it was last set.
        switch ((int) data.getGender()) {
        case 1:
            holder.sex.setText("B");
            holder.sex.setTextColor(mContext.getResources().getColor(R.color.color_boy));
            holder.sex.setVisibility(View.VISIBLE);
            break;
        case 2:
            holder.sex.setText("G");
            holder.sex.setTextColor(mContext.getResources().getColor(R.color.color_girl));
            holder.sex.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

        // The spacer starts hidden, and only status 2 shows it, placed between the two badges.
        holder.specialBlankTextView.setVisibility(View.GONE);
        int rentStatus = (int) data.getRentStatus();
        // Status -1 hides both badges, 0 shows only the find badge, 1 only the rent badge, and 2
        // both; any other value leaves the badges as they were.
        switch (rentStatus) {
        case -1:
            holder.rentType.setVisibility(View.GONE);
            holder.huntType.setVisibility(View.GONE);
            holder.specialBlankTextView.setVisibility(View.GONE);
            break;
        case 0:
            holder.huntType.setVisibility(View.VISIBLE);
            holder.huntType.setBackgroundResource(mRentTypeBgs[1]);
            holder.huntType.setText(mContext.getString(R.string.find));
            holder.rentType.setVisibility(View.GONE);
            holder.specialBlankTextView.setVisibility(View.GONE);
            break;
        case 1:
            holder.rentType.setVisibility(View.VISIBLE);
            holder.rentType.setText(mContext.getString(R.string.rent));
            holder.rentType.setBackgroundResource(mRentTypeBgs[0]);
            holder.huntType.setVisibility(View.GONE);
            holder.specialBlankTextView.setVisibility(View.GONE);
            break;
        case 2:
            holder.rentType.setVisibility(View.VISIBLE);
            holder.specialBlankTextView.setVisibility(View.VISIBLE);
            holder.huntType.setVisibility(View.VISIBLE);

            holder.rentType.setText(mContext.getString(R.string.rent));
            holder.rentType.setBackgroundResource(mRentTypeBgs[0]);

            holder.huntType.setBackgroundResource(mRentTypeBgs[1]);
            holder.huntType.setText(mContext.getString(R.string.find));
            break;
        default:
            break;
        }

        if (data.getAge() != -1) {
            // An age value n shows mAgeType[n + 1], so 0 shows entry 1, and -1 hides the age view.
            holder.age.setText(mAgeType[(int) data.getAge() + 1]);
            holder.age.setVisibility(View.VISIBLE);
        } else {
            holder.age.setVisibility(View.GONE);
        }

        if (data.getConstellation() != -1) {
            // Constellation uses the same plus-one offset and the same -1 hiding as age.
            holder.xingzuo.setText(mXingzuoType[data.getConstellation() + 1]);
            holder.xingzuo.setVisibility(View.VISIBLE);
        } else {
            holder.xingzuo.setVisibility(View.GONE);
        }
    }

    public void fillDataSetForRequirMents(CollectHolder holder, RentListData data) {

        holder.price.setText(data.getRental());

        if (!TextUtils.isEmpty(data.getDeclaration())) {
            holder.declaration.setText(data.getDeclaration());
            holder.declaration.setVisibility(View.VISIBLE);
        } else {
            holder.declaration.setVisibility(View.GONE);
        }

        // Entries already seen get color nine on the community line, and unseen ones get color
        // three.
        if (data.hasSeen()) {
            holder.community.setTextColor(mContext.getResources().getColor(R.color.nine));
        } else {
            holder.community.setTextColor(mContext.getResources().getColor(R.color.three));
        }

        int rentType = (int) data.getRentType();
        // Types 3, 4 and 5 show the rent badge, and 6 shows the find badge; each shows the
        // locations line when it is not empty. Type 7 puts the name on the community line and the
        // person count, formatted into xiaozu_person, on the name line, with the group badge.
        // Other values leave these views unchanged.
        switch (rentType) {
        case 3:
        case 4:
            if (!TextUtils.isEmpty(data.getLocations())) {
                holder.community.setText(data.getLocations());
                holder.community.setVisibility(View.VISIBLE);
            } else {
                holder.community.setVisibility(View.GONE);
            }
            holder.name.setText(data.getName());
            holder.rentType.setText(mContext.getString(R.string.rent));
            holder.rentType.setBackgroundResource(mRentTypeBgs[0]);
            break;
        case 5:
            if (!TextUtils.isEmpty(data.getLocations())) {
                holder.community.setText(data.getLocations());
                holder.community.setVisibility(View.VISIBLE);
            } else {
                holder.community.setVisibility(View.GONE);
            }
            holder.name.setText(data.getName());
            holder.rentType.setText(mContext.getString(R.string.rent));
            holder.rentType.setBackgroundResource(mRentTypeBgs[0]);
            break;
        case 6:
            if (!TextUtils.isEmpty(data.getLocations())) {
                holder.community.setText(data.getLocations());
                holder.community.setVisibility(View.VISIBLE);
            } else {
                holder.community.setVisibility(View.GONE);
            }
            holder.name.setText(data.getName());
            holder.rentType.setText(mContext.getString(R.string.find));
            holder.rentType.setBackgroundResource(mRentTypeBgs[1]);
            break;
        case 7:
            holder.community.setText(data.getName());
            holder.community.setVisibility(View.VISIBLE);
            holder.name.setText(mContext.getString(R.string.xiaozu_person, data.getPersonCount()));
            holder.rentType.setText(mContext.getString(R.string.xiaozu));
            holder.rentType.setBackgroundResource(mRentTypeBgs[2]);
            break;
        default:
            break;
        }

        // Every gender shows the same person icon and only its color changes; values other than 1
        // or 2 use c_color, so the sex view is always made visible here.
        switch ((int) data.getGender()) {
        case 1:
            holder.sex.setText(R.string.icon_one_person);
            holder.sex.setTextColor(mContext.getResources().getColor(R.color.color_boy));
            holder.sex.setVisibility(View.VISIBLE);
            break;
        case 2:
            holder.sex.setText(R.string.icon_one_person);
            holder.sex.setTextColor(mContext.getResources().getColor(R.color.color_girl));
            holder.sex.setVisibility(View.VISIBLE);
            break;
        default:// 不限性别
            holder.sex.setText(R.string.icon_one_person);
            holder.sex.setTextColor(mContext.getResources().getColor(R.color.c_color));
            holder.sex.setVisibility(View.VISIBLE);
            break;
        }
        // The choice depends on the hosting Context's class. RecommendForMeActivity shows the
        // entry time with a clock icon, and CollectActivity hides both views. Any other context
        // shows the distance formatted by CommonUtil.
        if (mContext instanceof RecommendForMeActivity) {
            holder.distance.setText(data.getTime());
            holder.distanceIcon.setText(R.string.icon_clock);
        } else if (mContext instanceof CollectActivity) {
            holder.distance.setVisibility(View.GONE);
            holder.distanceIcon.setVisibility(View.GONE);
        } else {
            holder.distance.setText(CommonUtil.getFormatDistance(data.getDistance()));
        }
    }

    /** holder **/
    class CollectHolder {
        /**
         * The holder for both layouts; each constructor branch binds only the views its layout has
         * and leaves the rest null.
         */
        ImageView thumbIcon; // 头像
        TextView  name, rentType, price, declaration, distance, community, distanceIcon, sex, huntType, xingzuo,
                age, specialBlankTextView;

        /**
         * Type PEOPLE_TYPE (0) binds the people layout's ids and any other type binds the listing
         * ids. The custom typeface goes on the icon-font views (sex, the badges and the distance
         * icon).
         */
        public CollectHolder(View view, int type) {
            Typeface fontAssets = Data.getCustomedTypeface();
            if (type == PEOPLE_TYPE) {
                thumbIcon = (ImageView) view.findViewById(R.id.thumb_icon);
                name = (TextView) view.findViewById(R.id.name);
                sex = (TextView) view.findViewById(R.id.sex);
                sex.setTypeface(fontAssets);
                rentType = (TextView) view.findViewById(R.id.type_one);
                rentType.setTypeface(fontAssets);
                specialBlankTextView = (TextView) view.findViewById(R.id.special_blank);
                huntType = (TextView) view.findViewById(R.id.type_two);
                huntType.setTypeface(fontAssets);
                age = (TextView) view.findViewById(R.id.age);
                xingzuo = (TextView) view.findViewById(R.id.xingzuo);
            } else {
                thumbIcon = (ImageView) view.findViewById(R.id.thumb_icon);

                name = (TextView) view.findViewById(R.id.name);
                rentType = (TextView) view.findViewById(R.id.type);
                sex = (TextView) view.findViewById(R.id.sex);

                sex.setTypeface(fontAssets);
                rentType.setTypeface(fontAssets);

                community = (TextView) view.findViewById(R.id.community);
                price = (TextView) view.findViewById(R.id.price);
                distance = (TextView) view.findViewById(R.id.distance);
                distanceIcon = (TextView) view.findViewById(R.id.distance_icon);
                declaration = (TextView) view.findViewById(R.id.declaration);

                distanceIcon.setTypeface(fontAssets);
            }

        }
    }

    public void setHouseList(ArrayList<RentListData> houseList) {
        // This clears and refills the same list object passed to the constructor, and it records
        // the new size for getSumCount. Unlike clearHouseList, it does not notify observers.
        mHouseList.clear();
        mHouseList.addAll(houseList);
        mItemCount = mHouseList.size();
    }

    public void clearHouseList() {
        mHouseList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the size recorded at the last setHouseList call, not the current list size.
     */
    public int getSumCount() {
        return mItemCount;
    }

    public int getTopOffset() {
        return mTopOffset;
    }
}
