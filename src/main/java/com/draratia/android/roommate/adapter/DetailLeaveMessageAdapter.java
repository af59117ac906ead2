/*
 * List adapter for leave messages that inflates a text row or a voice row, depending on whether a
 * message's recording is empty. One MediaPlayer serves every voice row: mLastIndex records which
 * row's recording is loaded, so tapping that row again pauses or resumes, and tapping another row
 * resets the player and loads the new source. Avatar values that are not absolute URLs are
 * rewritten in place into server display URLs and loaded as rounded images through the cache dir.
 * The owner must call onDestory to release the player.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.LeaveMessage;
import com.draratia.android.roommate.utils.ImageDaoImpl;

import java.io.IOException;
import java.util.List;

public class DetailLeaveMessageAdapter extends AbsAdapter<LeaveMessage> {

    protected final int TYPE_VOICE=2;
    protected final int TYPE_TEXT=1;
    protected final int TYPE=TYPE_VOICE;

    /**
     * Both are 90 converted through px2dip and serve as the target size for each avatar.
     */
    private final int wide, heigth;

    private final String dir;

    private MediaPlayer mMediaPlayer;

    public DetailLeaveMessageAdapter(Context context, List<LeaveMessage> dataSet,String cacheDir) {
        super(context, dataSet);
        dir=cacheDir;
        wide = UIUtils.px2dip(mContext, 90);
        heigth = UIUtils.px2dip(mContext, 90);
        // A single player is shared by all rows, so only one recording plays at a time.
        mMediaPlayer = new MediaPlayer();
    }

    @Override
    public int getItemViewType(int position) {
        LeaveMessage m =getItem(position);
        if(!StringUtils.isEmpty(m.recording)){
            return TYPE_VOICE;
        }
        return TYPE_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        // view types are numbered up to TYPE_VOICE, so the count must include it
        return TYPE_VOICE + 1;
    }

    /**
     * -1 means no recording has been loaded yet.
     */
    private int mLastIndex=-1;
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final LeaveMessage data = getItem(position);
        ViewHolder holder = null;
        if (view == null) {
            if (data != null) {
                holder = new ViewHolder();
                if(StringUtils.isEmpty(data.recording)){
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.detail_leave_message_item_view, null);
                    holder.message=(TextView) view.findViewById(R.id.detail_leave_message_message);
                    holder.name=(TextView) view.findViewById(R.id.detail_leave_message_name);
                    holder.time=(TextView) view.findViewById(R.id.detail_leave_message_time);
                    holder.thumbNail=(ImageView) view.findViewById(R.id.detail_leave_message_thumb_icon);
                } else{
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.detail_leave_message_item_voice, null);
                    // The play view's tag holds the bound row position and is refreshed on every
                    // bind.
                    holder.play=view.findViewById(R.id.detail_leave_message_voice);
                    holder.message=(TextView) view.findViewById(R.id.detail_leave_message_voice_tip);
                    holder.name=(TextView) view.findViewById(R.id.detail_leave_message_voice_name);
                    holder.time=(TextView) view.findViewById(R.id.detail_leave_message_voice_time);
                    holder.thumbNail=(ImageView) view.findViewById(R.id.detail_leave_message_voice_thumb_icon);
                    TextView  tv=(TextView) view.findViewById(R.id.detail_leave_message_voice_play);
                    tv.setText("");
                    tv.setTypeface(Data.getCustomedTypeface());
                    holder.play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is created once per inflated view and reused for
                            // whatever position it is bound to, so the position comes from the tag
                            // rather than from a captured variable.
                            int index=Integer.valueOf(v.getTag().toString());
                            try {
                                // When a new row is tapped, the player is reset, prepared
                                // synchronously and started. Tapping row 2 twice pauses it, and
                                // then tapping row 5 switches to that recording.
                                if(mLastIndex!=index){
                                mLastIndex=index;
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(getItem(index).recording);
                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                                }else{
                                    if(mMediaPlayer.isPlaying()){
                                        mMediaPlayer.pause();
                                    }else{
                                        mMediaPlayer.start();
                                    }

                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                view.setTag(holder);
            }

        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (data != null) {
            if(StringUtils.isEmpty(data.recording)){
                holder.message.setText(data.message);
            }else{
                // The text shows the length followed by a double quote, so 12 becomes 12".
                holder.message.setText(String.format("%s\"", data.recordingLength));
                holder.play.setTag(String.valueOf(position));
            }
            holder.name.setText(data.name);

            // thumbNailUrl must be non-null. Because the item is updated in place, later binds
            // read the rewritten value; key k1 becomes the server base plus
            // "display/k1/600x600.jpg".
            if (!data.thumbNailUrl
                    .startsWith("http://") && !data.thumbNailUrl.startsWith("https://")) {
                data.thumbNailUrl = String.format(
                        RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/600x600.jpg",
                        data.thumbNailUrl);
            }
            // The avatar is cached under dir at wide by heigth, with the default drawable shown
            // until it loads.
            ImageDaoImpl
                    .getImageDao()
                    .getRoundImageFromURL(
                            dir,
                            data.thumbNailUrl,
                            holder.thumbNail , 4,
                            wide, heigth, R.drawable.defaut_cell_pic);
        }


        return view;
    }
    /**
     * After this call the player field is null.
     */
    public void onDestory(){
        if(mMediaPlayer!=null){
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
    }
    class ViewHolder {
        TextView name;
        TextView message;
        ImageView thumbNail;
        TextView time;
        View play;
    }

}
