/*
 * Plain holder for one feedback message: the text, the date as text, and a side flag that
 * ChatMsgViewAdapter reads to choose the layout. Fields stay null or false until set.
 */
package com.draratia.android.roommate.data;

/**
 * 意见反馈里的一条消息。msgType 为 true 是回复一方, false 是用户自己。
 */
public class ChatMsgEntity {

    private String text;

    private String date;

    private boolean msgType;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }
}
