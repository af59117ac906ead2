/*
 * Serializable container for a page of left messages with their owner, the total and returned
 * counts, and an offset string; messages starts null.
 */
package com.draratia.android.roommate.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MessagesDetail implements Serializable {
    public MessagesDetail() {

    }

    private static final long serialVersionUID = 2760908323379509217L;

    public ArrayList<LeaveMessage> messages = null;

    public OwnerData owner;

    public int totalNumber = 0;

    public int returnCount = 0;

    public String offset = "";
}
