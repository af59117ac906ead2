/*
 * Plain public-field holder for one left message, with sender, time, text, recording and type, and
 * no logic.
 */
package com.draratia.android.roommate.data;

public class LeaveMessage extends BaseData {
    private static final long serialVersionUID = -4216089336321810760L;

    public String name;

    public String thumbNailUrl;

    public String time;

    public String message;

    public String recording;

    public double recordingLength;

    public int type;
}
