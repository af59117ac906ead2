/*
 * Serializable public-field holder for a listing owner's profile summary; text fields start empty
 * rather than null, and numeric fields default to 0.
 */
package com.draratia.android.roommate.data;

import java.io.Serializable;

public class OwnerData implements Serializable {

    private static final long serialVersionUID = 1263135538050691764L;
    public long userId;
    public String wantType = "";
    public int gender;
    public String age="";
    public String locations = "";
    public String thumbNailUrl = "";
    public String nickName = "";
    public String price = "";
    public int snsType;
}
