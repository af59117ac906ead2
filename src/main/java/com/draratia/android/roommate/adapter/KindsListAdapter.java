/*
 * Adapter for a list of KindsData message entries drawn with the diff_list_item layout. Each
 * entry's type picks a fixed icon and title for types 7 to 11, or a downloaded avatar and the
 * entry's own title otherwise, and a second switch adds a badge for types 4 to 6. Entries with
 * checked 0 show an indicator built from their times; ignoreAll sets every entry to checked and
 * redraws, hiding all indicators.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.draratia.android.roommate.data.KindsData;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.ArrayList;

public class KindsListAdapter extends BaseAdapter {
  private LayoutInflater mInflater;
  private ArrayList<KindsData> mList;

  private ImageDownloader mImageDownloader;
  private Context mContext;
  /**
   * Decoded once and given to the downloader as its default bitmap.
   */
  private Bitmap bmp;

  public KindsListAdapter(Context mContext, ArrayList<KindsData> mList) {
    this.mContext = mContext;
    this.mList = mList;
    mInflater = LayoutInflater.from(mContext);
    bmp = android.graphics.BitmapFactory.decodeResource(mContext.getResources(),
        R.drawable.defaut_cell_pic);
    mImageDownloader = new ImageDownloader(bmp);
    mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
  }

  @Override
  public int getCount() {
    return mList.size();
  }

  @Override
  public Object getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Returning false makes the list ask isEnabled for each position; that method is inherited here.
   */
  @Override
  public boolean areAllItemsEnabled() {
    return false;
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
    // getItem returns the list entry, so this cast matches.
    KindsData data = (KindsData) getItem(position);
    fillData(holder, data);
    return convertView;
  }

  /**
   * Mutates the entries in place, so the caller's list also sees checked set to 1.
   */
  public void ignoreAll() {
    for (int i = 0; i < mList.size(); i++) {
      mList.get(i).setChecked(1);
    }
    this.notifyDataSetChanged();
  }

  private void fillData(CollectHolder holder, KindsData data) {
    // 按消息类型设置头像和标题
    switch (data.getType()) {
      // Types 7 to 11 use built-in icons and titles and start no download.
      case 7:
          holder.avatar.setImageResource(R.drawable.logo_int);
          holder.title.setText(R.string.msg_invite);
          break;
          
      case 8:
          holder.avatar.setImageResource(R.drawable.logo_fav);
          holder.title.setText(R.string.msg_collect_me);
          break;
          
      case 9:
          holder.avatar.setImageResource(R.drawable.logo_view);
          holder.title.setText(R.string.msg_view_me);
          break;
          
      case 10:
          holder.avatar.setImageResource(R.drawable.logo_qa);
          holder.title.setText(R.string.msg_wenda);
          break;
          
      case 11:
          holder.avatar.setImageResource(R.drawable.logo_bird);
          holder.title.setText(R.string.system_msg);
          break;
      default:
          // Other types use the entry's avatar, or the placeholder when it is empty, plus the
          // entry's own title.
          if (!TextUtils.isEmpty(data.getAvatar())) {
            mImageDownloader.download(CommonUtil.getImageUrl(data.getAvatar()), holder.avatar);
          }else {
            holder.avatar.setImageResource(R.drawable.defaut_cell_pic);
          }
          holder.title.setText(data.getTitle());
          break;
  }
    holder.msg.setText(data.getMsg());
    holder.time.setText(data.getTime());
    // Checked 0 shows the indicator with text from CommonUtil.getDot over the entry's times; any
    // other value hides it, as after ignoreAll.
    if (data.getChecked() == 0) {
      holder.indicator.setText(CommonUtil.getDot(data.getTimes()));
      holder.indicator.setVisibility(View.VISIBLE);
    } else {
      holder.indicator.setVisibility(View.GONE);
    }
    // 按消息类型显示求租/出租/小组角标
    switch (data.getType()) {
      // Types 4 to 6 each show a badge with their own label and background; every other type,
      // including 7 to 11, hides it.
      case 4:
        holder.rentIcon.setVisibility(View.VISIBLE);
        holder.rentIcon.setText(R.string.find);
        holder.rentIcon.setBackgroundResource(R.drawable.qiuzu_bg);
        break;
      case 5:
        holder.rentIcon.setVisibility(View.VISIBLE);
        holder.rentIcon.setText(R.string.rent);
        holder.rentIcon.setBackgroundResource(R.drawable.chuzu_bg);
        break;
      case 6:
        holder.rentIcon.setVisibility(View.VISIBLE);
        holder.rentIcon.setText(R.string.xiaozu);
        holder.rentIcon.setBackgroundResource(R.drawable.xiaozu_bg);
        break;
        default:
            holder.rentIcon.setVisibility(View.GONE);
            break;
    }
  }

  /**
   * Inner holder that shadows the package-level CollectHolder; only the badge gets the custom
   * typeface.
   */
  class CollectHolder {
    ImageView avatar;

    TextView title;

    TextView msg;

    TextView time;

    TextView indicator;

    TextView rentIcon;

    CollectHolder(View view) {
      Typeface tf = Data.getCustomedTypeface();
      avatar = (ImageView) view.findViewById(R.id.avatar);
      title = (TextView) view.findViewById(R.id.title);
      // Title capped at a third of the screen width; e.g. 720 px gives 240.
      title.setMaxWidth(RoomMate.getScreenWidth() / 3);
      msg = (TextView) view.findViewById(R.id.msg);
      time = (TextView) view.findViewById(R.id.time);
      indicator = (TextView) view.findViewById(R.id.indicator);
      rentIcon = (TextView) view.findViewById(R.id.rent_icon);
      rentIcon.setTypeface(tf);
    }
  }

}
