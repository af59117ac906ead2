/*
 * A PictureData that also holds an in-memory Bitmap alongside its keys and URL.
 */
package com.draratia.android.roommate.data;

import android.graphics.Bitmap;

public class MoreImageData extends PictureData {

    private static final long serialVersionUID = 3491177826234097093L;

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Sets only the local key and the bitmap; key and url keep PictureData's defaults.
     */
    public MoreImageData(String localKey, Bitmap bitmap) {
        super();
        setLocalKey(localKey);
        this.bitmap = bitmap;
    }

    public MoreImageData(String localKey, String url, String key, Bitmap bitmap) {
        super();
        setLocalKey(localKey);
        setKey(key);
        setUrl(url);
        this.bitmap = bitmap;

    }

}
