/*
 * BaseData subclass that describes one picture by server key, URL, web id, local key and a default
 * resource id; its strings start empty and its numbers at 0.
 */
package com.draratia.android.roommate.data;

public class PictureData extends BaseData {
    private static final long serialVersionUID = -7217730877198217869L;
    private String key = "";
    private String url = "";
    private long webId = 0;
    private String localKey = "";
    /**
     * With no initializer this is 0 until setDefaultRes is called.
     */
    private int defaultRes;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalKey() {
        return localKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public long getWebId() {
        return webId;
    }

    public void setWebId(long webId) {
        this.webId = webId;
    }

    public int getDefaultRes() {
        return defaultRes;
    }

    public void setDefaultRes(int defaultRes) {
        this.defaultRes = defaultRes;
    }
}
