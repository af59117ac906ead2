/*
 * Shows system messages in system_item rows. For each row, getView binds the content and time. If
 * the message has a URL, it shows the link hint and attaches a click listener that opens
 * WebViewActivity; if not, it hides the hint and removes the listener.
 */
package com.draratia.android.roommate.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.SystemMsgActivity.SystemMsgData;
import com.draratia.android.roommate.activity.WebViewActivity;

import java.util.ArrayList;

/**
 * 系统消息列表: 显示内容和时间; 带链接的消息显示"点击查看", 点击后在 WebViewActivity 打开。
 */
public class SystemAdapter extends BaseAdapter {
    /**
     * Kept so the click listener can start activities and read strings.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SystemMsgData> mList;

    public SystemAdapter(Context context, ArrayList<SystemMsgData> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.system_item, null);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.content_text);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.link = (TextView) convertView.findViewById(R.id.hint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous listener can capture it; each bind creates a new
        // listener for the message now in the row.
        final SystemMsgData data = mList.get(position);
        holder.content.setText(data.getContent());
        holder.time.setText(data.getTime());
        if (!TextUtils.isEmpty(data.getUrl())) {
            holder.link.setVisibility(View.VISIBLE);
            // This new listener replaces whatever listener the row had for its previous message.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // WebViewActivity 从 "data" 读网址, 从 "message" 读标题
                    Intent i = new Intent(mContext, WebViewActivity.class);
                    i.putExtra("data", data.getUrl());
                    i.putExtra("message", mContext.getString(R.string.system_msg));
                    mContext.startActivity(i);
                }
            });
        } else {
            holder.link.setVisibility(View.GONE);
            // Cleared because a recycled row may still carry the listener of an earlier message
            // that had a link; without this, tapping a message with no link would open the old
            // URL.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    class ViewHolder {
        TextView content;
        TextView time;
        TextView link;
    }
}
