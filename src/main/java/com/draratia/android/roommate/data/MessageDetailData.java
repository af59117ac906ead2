/*
 * Serializable bean for one message-list entry, filled by MessageParser according to msgType. Type
 * 2 entries set only content and time, type 0 adds sender, avatar and recording, and other types
 * carry rent and share data. Time is stored as a long and returned only as text formatted by
 * CommonUtil.getTime.
 */
package com.draratia.android.roommate.data;

import com.draratia.android.roommate.utils.CommonUtil;

import java.io.Serializable;

public class MessageDetailData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;

    private String refName;

    private int accoutType;

    private String content;

    private int rentType;

    private String imageUrl;

    private long messageTime;

    private int recording_len;

    private String recording;

    private boolean hasRecording = false;

    private int msgType;

    private String shareContent;

    private String rentId;

    private long shareUser;

    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public int getAccoutType() {
        return accoutType;
    }

    public void setAccoutType(int accoutType) {
        this.accoutType = accoutType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRentType() {
        return rentType;
    }

    public void setRentType(int rentType) {
        this.rentType = rentType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns formatted text rather than the stored long, so the number given to setMessageTime
     * cannot be read back as a number.
     */
    public String getMessageTime() {
        return CommonUtil.getTime(messageTime);
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public int getRecording_len() {
        return recording_len;
    }

    public void setRecording_len(int recording_len) {
        this.recording_len = recording_len;
    }

    /**
     * Starts false; MessageParser sets it true only when recording_len is nonzero.
     */
    public boolean hasRecording() {
        return hasRecording;
    }

    /**
     * Overloads setRecording: a boolean argument sets hasRecording, while a String argument stores
     * the recording key, so the argument type chooses the field.
     */
    public void setRecording(boolean hasRecording) {
        this.hasRecording = hasRecording;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getRentId() {
        return rentId;
    }

    public void setRentId(String rentId) {
        this.rentId = rentId;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public long getShareUser() {
        return shareUser;
    }

    /**
     * This stays 0 when the JSON item has no share_user.
     */
    public void setShareUser(long shareUser) {
        this.shareUser = shareUser;
    }

}
