/*
 * Feeds a feedback conversation to a ListView and picks a left or right row layout for each
 * message from its msgType. getItemViewType and getViewTypeCount make the list recycle only rows
 * from the same side. getView relies on this when it reuses convertView without checking its
 * layout. New messages go through add, which appends and refreshes.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.ChatMsgEntity;

import java.util.List;

/**
 * 意见反馈的对话列表: 回复(msgType 为 true)在左侧, 用户自己的消息在右侧。
 */
public class ChatMsgViewAdapter extends BaseAdapter {

    private static final int TYPE_COME = 0;
    private static final int TYPE_TO = 1;

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so add also changes the caller's list.
     */
    private List<ChatMsgEntity> mList;

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * 追加一条并刷新列表
     */
    public void add(ChatMsgEntity entity) {
        mList.add(entity);
        notifyDataSetChanged();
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
     * Must equal the number of distinct values getItemViewType returns, here TYPE_COME (0) and
     * TYPE_TO (1).
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A reply (true) maps to 0, and the user's own message (false) maps to 1.
        return mList.get(position).getMsgType() ? TYPE_COME : TYPE_TO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsgEntity entity = mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // 左右两种行布局, 由 getItemViewType 保证复用时类型一致
            if (entity.getMsgType()) {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
            }
            holder = new ViewHolder();
            holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call so a recycled row does not keep the previous message's time and text.
        holder.sendTime.setText(entity.getDate());
        holder.content.setText(entity.getText());
        return convertView;
    }

    class ViewHolder {
        TextView sendTime;
        TextView content;
    }
}
