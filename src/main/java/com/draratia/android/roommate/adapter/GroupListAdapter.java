/*
 * List adapter for RentDetailData groups, showing each entry's avatar, nickname, price and
 * location names, and marking entries whose user id equals the id passed at construction. getView
 * reuses or inflates a row, resets the thumbnail to the placeholder, starts the avatar download,
 * then fillDataSet writes the text fields. getGroupList hands back the same list the adapter
 * reads.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private Context mContext;

	private List<RentDetailData> mGroups;

	/**
	 * Compared with each entry's user id to decide whether the leader label shows.
	 */
	private String mCurrentUserId;

	private final ImageDownloader mImageDownloader;

	public GroupListAdapter(Context mContext, List<RentDetailData> mGroups, String userId) {
		this.mContext = mContext;
		this.mGroups = mGroups;
		mInflater = LayoutInflater.from(mContext);
		mCurrentUserId = userId;
		android.graphics.Bitmap bmp_user = android.graphics.BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.defaut_cell_pic);
		mImageDownloader = new ImageDownloader(bmp_user);
		mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
	}

	/**
	 * Returns the held reference, so the caller's edits appear after notifyDataSetChanged.
	 */
	public List<RentDetailData> getGroupList() {
		return mGroups;
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group_list, null);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectHolder) convertView.getTag();
		}

		RentDetailData data = (RentDetailData) mGroups.get(position);
		// Reset first so a reused row does not keep the previous entry's image when this entry has
		// no avatar.
		holder.thumbIcon.setImageResource(R.drawable.defaut_cell_pic);
		String uIconurl = data.getAvatar();
		if (!StringUtils.isEmpty(uIconurl)) {
			// Bare ids expand to a server display URL; e.g. id abc gives DEBUG_LEVEL_SERVER +
			// display/abc/160x160c.jpg.
			if (!uIconurl.startsWith("http://") && !uIconurl.startsWith("https://")) {
				uIconurl = String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x160c.jpg", uIconurl);
			}
			mImageDownloader.download(uIconurl, holder.thumbIcon);
		}
		fillDataSet(holder, data);
		return convertView;
	}

	public void fillDataSet(CollectHolder holder, RentDetailData data) {
		if (data.getUserId().equals(mCurrentUserId)) {
			holder.leader.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
			// between entries.
			holder.leader.setVisibility(View.INVISIBLE);
		}
		holder.name.setText(data.getNickname());
		// filter_price is a format string filled with the price.
		holder.price.setText(String.format(mContext.getString(R.string.filter_price), data.getPrice()));

		String locations = "";
		// Joins location names with a space after each; e.g. A and B give "A B ", and an empty
		// list gives an empty string.
		for (LocationData loc : data.getLocationList()) {
			locations = locations + loc.getName() + " ";
		}
		holder.locs.setText(locations);
	}

	/**
	 * Inner holder for item_group_list rows, shadowing the package-level CollectHolder; the time
	 * view serves as the leader label.
	 */
	class CollectHolder {
		ImageView thumbIcon;

		TextView name;

		TextView locs;

		TextView leader;

		TextView price;

		TextView arrow;

		public CollectHolder(View view) {
			thumbIcon = (ImageView) view.findViewById(R.id.thumb_icon_message);
			name = (TextView) view.findViewById(R.id.text_refname);
			// The name is capped at a third of the screen width and the locations at half.
			name.setMaxWidth(RoomMate.getScreenWidth() / 3);
			locs = (TextView) view.findViewById(R.id.text_targetname);
			locs.setMaxWidth(RoomMate.getScreenWidth() / 2);
			leader = (TextView) view.findViewById(R.id.text_messagetime);
			price = (TextView) view.findViewById(R.id.price);
			arrow = (TextView) view.findViewById(R.id.arrow);
			arrow.setTypeface(Data.getCustomedTypeface());
		}
	}
}
