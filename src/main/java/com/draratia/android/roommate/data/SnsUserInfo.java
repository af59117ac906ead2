/*
 * Serializable profile from a social platform. String fields start as "" rather than null.
 * Username is the only field a method here can change, so its getter is the only string getter
 * that can return null, and only if setUsername is given null. Counts and gender default to 0, and
 * verified defaults to false.
 */
package com.draratia.android.roommate.data;

/** 社交平台返回的用户资料, 注册时提交给后台 */
public class SnsUserInfo extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Field names keep their underscores, and the getters follow them, e.g. getAvatar_large.
     */
    private String avatar_large = "";
    private String birthday = "";
    private String description = "";
    private String profile_image_url = "";
    private String xingzuo = "";
    private int favourites_count;
    private int followers_count;
    private int friends_count;
    /**
     * An int code; this class does not interpret its values.
     */
    private int gender;
    private String username = "";
    private String usernick = "";
    private String tags = "";
    private boolean verified;
    private String refresh_token = "";
    private int statuses_count;

    public String getAvatar_large() {
        return avatar_large;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDescription() {
        return description;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public String getXingzuo() {
        return xingzuo;
    }

    public int getFavourites_count() {
        return favourites_count;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public int getFriends_count() {
        return friends_count;
    }

    public int getGender() {
        return gender;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsernick() {
        return usernick;
    }

    public String getTags() {
        return tags;
    }

    public boolean getVerified() {
        return verified;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getStatuses_count() {
        return statuses_count;
    }
}
