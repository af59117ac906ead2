/*
 * Single callback signalling that an image upload has finished.
 */
package com.draratia.android.roommate.myinterface;

public interface ImageUploadNotification {
    void imageUploadFinished ();
}
