/*
 * Holds one recommended-app entry parsed from a JSON response and lets it travel between
 * components as a Parcelable. decode reads the "data" array of a response into new Banner objects
 * and appends them to the caller's list. writeToParcel and the private Parcel constructor must
 * write and read the same fields in the same order, and CREATOR connects that constructor to the
 * Parcelable mechanism.
 */
package com.draratia.android.roommate.activity.app_recommend;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner类封装了与app推荐项相关的信息
 */
public class Banner implements Parcelable {

    /**
     * Key names that decode looks up in the response and in each entry.
     */
    public final static String JSON_DATA="data";
    public final static String JSON_NAME="name";
    public final static String JSON_PACKAGE="package";
    public final static String JSON_VERBOSE_NAME="verbose_name";
    public final static String JSON_IMAGE_URL="image_url";
    public final static String JSON_DOWNLOAD_URL="download_url";
    public final static String JSON_DESCRIPTION="description";
    public final static String JSON_DISPLAY="display";
    public final static String JSON_ACTION_URL="action_url";
    
    public final static String JSON_ACTION="action";
    public static String ACTION_DOWNLOAD = "download";
    public static String ACTION_API = "api";
    public static String ACTION_API_LIST = "api_list";

    public String packageName;
    public String name;
    public String verboseName;
    public String imageUrl;
    public String downloadUrl;
    public String description;
    public String display;
    /**
     * decode never sets this, so parsed banners keep -1, and RecommendActivity draws a bundled
     * drawable only when the value is greater than zero.
     */
    public int resourceId = -1;

    public Banner(){ }

    /**
     * Reads in exactly the order writeToParcel writes, seven strings and then resourceId;
     * reordering either side would shift every later field.
     */
    private Banner(Parcel in) {
        packageName=in.readString();
        name=in.readString();
        verboseName=in.readString();
        imageUrl=in.readString();
        downloadUrl=in.readString();
        description=in.readString();
        display=in.readString();
        resourceId=in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeString(name);
        out.writeString(verboseName);
        out.writeString(imageUrl);
        out.writeString(downloadUrl);
        out.writeString(description);
        out.writeString(display);
        out.writeInt(resourceId);
    }
    
    public static final Parcelable.Creator<Banner> CREATOR
            = new Parcelable.Creator<Banner>() {
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }
        
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
    
    /**
     * Appends one Banner per element of the top-level "data" array. On a JSONException it prints
     * the stack trace and returns false, but banners added before the bad element stay in data;
     * for example, if element 2 of 3 is not an object, data gains one banner and the result is
     * false.
     */
    public static boolean decode(String jsonStr, List<Banner> data) throws Exception {
        boolean success = true;
        try {
            JSONObject jObj =new JSONObject(jsonStr);
            JSONArray jsonArray = jObj.getJSONArray(JSON_DATA);
            int length = jsonArray.length();
            
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                Banner banner = new Banner();
                
                // isNull is true both for an absent key and for a JSON null, so either case leaves
                // the field null.
                if (true != jsonObj.isNull(JSON_NAME)) {
                    banner.name =jsonObj.getString(JSON_NAME);
                }
                if (true != jsonObj.isNull(JSON_PACKAGE)) {
                    banner.packageName =jsonObj.getString(JSON_PACKAGE);
                }
                if (true != jsonObj.isNull(JSON_VERBOSE_NAME)) {
                    banner.verboseName =jsonObj.getString(JSON_VERBOSE_NAME);
                }
                if (true != jsonObj.isNull(JSON_IMAGE_URL)) {
                    banner.imageUrl =jsonObj.getString(JSON_IMAGE_URL);
                }
                if (true != jsonObj.isNull(JSON_DOWNLOAD_URL)) {
                    banner.downloadUrl =jsonObj.getString(JSON_DOWNLOAD_URL);
                }
                if (true != jsonObj.isNull(JSON_DESCRIPTION)) {
                    banner.description =jsonObj.getString(JSON_DESCRIPTION);
                }               
                if (true != jsonObj.isNull(JSON_DISPLAY)) {
                    banner.display =jsonObj.getString(JSON_DISPLAY);
                }
                data.add(banner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
