/*
 * Reports that an item moved from one list position to another.
 */
package com.draratia.android.roommate.myinterface;

public interface OnRearrangeListener {
    void onRearrange(int fromPosition, int toPosition);
}
