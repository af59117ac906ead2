/*
 * Binds a list of chat-style message records to a ListView using two row layouts. Join/exit
 * notices (message type 2) show one line of time and text. Every other message shows an avatar, a
 * name and a time, plus either a shared listing card, a voice recording control or plain text.
 * Voice playback goes through MediaPlayerManager, which is handed mHandler; the handler's start
 * and stop messages update the tapped row and record each URL's playing state in mRecordMap, and
 * getView reads that map back so recycled rows show the right state. The list is held by reference
 * and can be replaced, prepended to or refilled in place.
 */
package com.draratia.android.roommate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.UserDetailActivity;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.data.MessageDetailData;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;
import com.draratia.android.roommate.utils.MediaPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDetailListAdapter extends BaseAdapter {
    protected static final int DOWNLOAD_SUCCESS = 10;

    protected static final int DOWNLOAD_ERROR = 11;

    private ArrayList<MessageDetailData> mMessageList;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Set only in setHouseList; add, update and clearHouseList leave it unchanged.
     */
    private int mItemCount = 0;

    private final int mTopOffset = 0;

    private final ImageDownloader mImageDownloader;

    /**
     * Maps a recording URL to whether it is playing (true) or was stopped (false); a URL missing
     * from the map has never started playing through this adapter.
     */
    private HashMap<String, Boolean> mRecordMap = new HashMap<String, Boolean>();

    /**
     * Expects msg.obj to be the row's recording RelativeLayout and the bundle key "data" to hold
     * the recording URL, which is the URL used as the mRecordMap key.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	String mRecordingUrl = msg.getData().getString("data");
        	RelativeLayout mRecordLayout = (RelativeLayout) msg.obj;
        	TextView mRecordText = (TextView) mRecordLayout.findViewById(R.id.play_text);
            switch (msg.what) {
                // playback started
                case 100:
                    mRecordMap.put(mRecordingUrl, true);
                    mRecordText.setText((mContext.getString(R.string.click_ispalying)));
                    mRecordLayout.setSelected(true);
                    break;
                // playback stopped
                case 101:
                    mRecordMap.put(mRecordingUrl, false);
                    mRecordText.setText((mContext.getString(R.string.click_palying)));
                    mRecordLayout.setSelected(false);
                    break;
            }
        }
    };

    /**
     * Decodes the default avatar bitmap once and hands it to the one ImageDownloader shared by
     * every row.
     */
    public MessageDetailListAdapter(Context context, ArrayList<MessageDetailData> data) {
        mMessageList = data;
        mInflater = LayoutInflater.from(context);
        mContext = context;

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.defaut_cell_pic);
        mImageDownloader = new ImageDownloader(bmp);
        mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
    }

    /**
     * A null set is ignored and the current list is kept; otherwise the adapter uses the given
     * list object itself, not a copy.
     */
    public void update(ArrayList<MessageDetailData> dataSet) {
        if (dataSet != null) {
            mMessageList = dataSet;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Inserts at index 0, so the new message becomes the first row.
     */
    public void add(MessageDetailData data){
    	mMessageList.add(0, data);
        notifyDataSetChanged();
    }
    
    /**
     * Returns the live list rather than a copy; changes made through it show only after a notify
     * such as refresh().
     */
    public ArrayList<MessageDetailData> getMsgList(){
    	return mMessageList;
    }
    
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts whenever add() inserts at the
        // head.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // This count must match getItemViewType, which returns only 0 or 1, so that each layout is
        // recycled in its own pool.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // message type 2 is a join/exit notice
        if (mMessageList.get(position).getMsgType() == 2) {
            return 0;
        }
        return 1;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView has already been matched by view type, so its tag holder belongs
        // to the same layout as this row.
        CollectHolder holder = null;
        final MessageDetailData data = (MessageDetailData) getItem(position);
        if (convertView == null) {
            if (data.getMsgType() == 2) {
                convertView = mInflater.inflate(R.layout.message_detail_join_exit, null);
                // The join/exit holder fills only messageText and leaves the other fields null, so
                // fillData must never run for type 2.
                holder = new CollectHolder();
                holder.messageText = (TextView)convertView.findViewById(R.id.msg);
                convertView.setTag(holder);
            } else {
                convertView = mInflater.inflate(R.layout.message_detail_holder_view, null);
                holder = new CollectHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            holder = (CollectHolder) convertView.getTag();
        }

        if (data.getMsgType() == 2) {
            // For the time "10:05" and the content "joined", this shows "10:05,joined".
            holder.messageText.setText(data.getMessageTime() + ","
                    + data.getContent());
        } else {
            fillData(holder, data, position);
        }

        return convertView;
    }

    private void fillData(final CollectHolder holder, final MessageDetailData data, int index) {
        // Listeners are set again on every bind because views are recycled; each one must capture
        // this row's data and not the data the view showed before.
        holder.thumbIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext,
                        UserDetailActivity.class);
                intent.putExtra("data", data.getUserId() + "");
                mContext.startActivity(intent);
            }
        });
        
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	MobClickCombiner.onEvent(mContext, "Group_Detail_v2_1", "demand_share_clicks");
            	Intent i = new Intent(mContext, RentDetailActivity.class);
            	i.putExtra("data", data.getRentId());
				i.putExtra("message", data.getRentType());
				i.putExtra("user_id", data.getShareUser());
            	mContext.startActivity(i);
            }
        });
	        
        // An unplayed or stopped URL is played and a URL marked playing is stopped; mRecordMap
        // itself changes only when mHandler receives the start or stop message.
        holder.messageRecording.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mRecordMap.containsKey(data.getRecording())){
					MediaPlayerManager.play(mContext, holder.messageRecording, data.getRecording(), mHandler);
				}else if(mRecordMap.get(data.getRecording())){
					MediaPlayerManager.stop();
				}else{
					MediaPlayerManager.play(mContext, holder.messageRecording, data.getRecording(), mHandler);
				}
			}
		});
     
        
        // With no image URL the placeholder is set directly, so a recycled view does not keep the
        // previous row's avatar.
        if(data != null && !TextUtils.isEmpty(data.getImageUrl()))
        {
            mImageDownloader.download(CommonUtil.getImageUrl(data.getImageUrl()), holder.thumbIcon);
        } else {
            holder.thumbIcon.setImageResource(R.drawable.defaut_cell_pic);
        }
        holder.refname.setText(data.getRefName());
        holder.messageTime.setText(data.getMessageTime());

        // message type 1 is a shared listing; rent type 6 is a demand
        if (data.getMsgType() == 1){
        	if(data.getRentType() == 6)
        		holder.shareIcon.setText(R.string.icon_one_person);
        	else
        		holder.shareIcon.setText(R.string.icon_house);
        	// Each branch sets the visibility of messageText, messageRecording and shareLayout, so
        	// a recycled row never keeps views from another kind of message.
        	holder.messageText.setVisibility(View.VISIBLE);
        	holder.messageText.setText(data.getContent());
        	holder.messageRecording.setVisibility(View.GONE);
        	holder.shareContent.setText(data.getShareContent());
        	holder.shareLayout.setVisibility(View.VISIBLE);
        } else {
        	holder.shareLayout.setVisibility(View.GONE);
            if (data.hasRecording()) {
            	holder.playIcon.setText("z");
            	holder.messageText.setVisibility(View.GONE);
            	holder.messageRecording.setVisibility(View.VISIBLE);
            	// A recording length of 12 shows as 12''.
            	holder.palyingTime.setText(data.getRecording_len() + "''");
            	
            	RelativeLayout mRecordLayout = holder.messageRecording;
    			TextView mTextView = (TextView) mRecordLayout.findViewById(R.id.play_text);
                // Restores the label and selected state from mRecordMap, because the handler
                // changed only whichever view it was given at the time.
                if (!mRecordMap.containsKey(data.getRecording())) {
                	mTextView.setText((mContext.getString(R.string.click_palying)));
        			mRecordLayout.setSelected(false);
                }else{
                	if (mRecordMap.get(data.getRecording())) {
                		mTextView.setText((mContext.getString(R.string.click_ispalying)));
            			mRecordLayout.setSelected(true);
            			
                	}else{
                		mTextView.setText((mContext.getString(R.string.click_palying)));
            			mRecordLayout.setSelected(false);
                	}
                }
            } else {
            	holder.messageText.setVisibility(View.VISIBLE);
            	holder.messageText.setText(data.getContent());
            	holder.messageRecording.setVisibility(View.GONE);
            }
        } 
    }
    
    /**
     * Refills the current list object instead of replacing it, so whoever passed that list sees it
     * emptied and refilled; nothing is notified here, so the rows redraw only on a later notify.
     */
    public void setHouseList(ArrayList<MessageDetailData> houseList) {
        mMessageList.clear();
        mMessageList.addAll(houseList);
        mItemCount = mMessageList.size();
    }

    public void clearHouseList() {
        mMessageList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the size recorded by the last setHouseList, or 0 if setHouseList was never called,
     * rather than the current getCount().
     */
    public int getSumCount() {
        return mItemCount;
    }
    
    /**
     * Always 0, because mTopOffset is a final field set to 0.
     */
    public int getTopOffset(){
        return mTopOffset;
    }
}
