/*
 * View holder for a message row: the constructor looks up the share block, thumbnail, name, text,
 * time and voice-playback views in one inflated row and applies the custom typeface to the icon
 * text views.
 */
package com.draratia.android.roommate.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;

public class CollectHolder {
    public View shareLayout;
    public ImageView thumbIcon;
    public TextView shareIcon;
    public TextView shareContent;
    public TextView shareArrow;
    public TextView refname;
    public TextView messageText;
    public TextView messageTime;
    public RelativeLayout messageRecording;
    public TextView palyingrecord ;
    public TextView playIcon;
    public TextView palyingTime ;

    public CollectHolder(View view) {
        shareLayout = view.findViewById(R.id.share_layout);
        thumbIcon = (ImageView) view.findViewById(R.id.thumb_icon_message);
        shareIcon = (TextView) view.findViewById(R.id.share_icon);
        shareArrow = (TextView)view.findViewById(R.id.share_arrow);
        shareContent = (TextView) view.findViewById(R.id.share_content);
        // Icon glyphs in these text views draw with the app's custom typeface.
        shareIcon.setTypeface(Data.getCustomedTypeface());
        shareArrow.setTypeface(Data.getCustomedTypeface());
        refname = (TextView) view.findViewById(R.id.text_refname);
        messageText = (TextView) view.findViewById(R.id.messageText);
        messageTime = (TextView) view.findViewById(R.id.text_messagetime);
        // The three playback views are searched inside the recording layout rather than the whole
        // row, so that layout must contain them.
        messageRecording=(RelativeLayout)view.findViewById(R.id.messageRecordBtn);
        palyingrecord=(TextView)messageRecording.findViewById(R.id.play_text);
        playIcon=(TextView)messageRecording.findViewById(R.id.play_icon);
        palyingTime=(TextView)messageRecording.findViewById(R.id.play_time);
        playIcon.setTypeface(Data.getCustomedTypeface());
    }

    /**
     * Leaves every field null, so a caller must assign the views itself before use.
     */
    public CollectHolder() {}
}
