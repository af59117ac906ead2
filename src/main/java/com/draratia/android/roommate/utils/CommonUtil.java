/*
 * Collects static helpers used across the app. They turn timestamps, distances and profile codes
 * into display text, convert location and picture JSON to and from data objects, build server
 * image and audio URLs from bare keys, check form input, and read or write user and rent records
 * through a ContentResolver. Several helpers read the logged-in user held by Data, and logout
 * resets that user along with the token, cookies and stored preferences. One shared Toast and one
 * shared ProgressDialog live in static fields, so a toast replaces the one on screen and
 * showProgress must be paired with cancelProgress. The log helpers append to a text file on
 * external storage and stop writing once it reaches 2 MB.
 */
package com.draratia.android.roommate.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.draratia.android.common.util.StringUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.construst.IConst;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.sns.AccessTokenKeeper;
import com.draratia.android.roommate.table.RentInfoTable;
import com.draratia.android.roommate.table.UserInfoTable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class : This Class is used for saving the Common methods for use.
 * 
 */
public class CommonUtil implements IConst {

    /**
     * The single Toast reused by the resource-id showToast overloads, so a new message replaces
     * the visible one instead of queueing behind it; cancelToast acts on this instance.
     */
    private static Toast mToast;
    /**
     * Tolerance in degrees for comparing coordinates: two points match when latitude and longitude
     * each differ by less than this.
     */
    static final double DELTA = 0.001;
    /**
     * The one progress dialog opened by showProgress, so at most one is on screen at a time.
     */
    private static ProgressDialog sProgress;

    /**
     * Caps badge text: counts up to 99 are shown as numbers, and anything higher, e.g. 100,
     * becomes "...".
     */
    public static String getDot(int unreadCount) {
        return (unreadCount > 99) ? "..." : (unreadCount+ "");
    }

    /**
     * Turns a Unix time in seconds into relative display text, and a time of 0 gives the empty
     * string.
     */
    public static String getTime(long time) {
        // 没有时间
        String re = "";
        if (time != 0) {
           long cur = System.currentTimeMillis() / 1000;
           // A time in the future gives a negative difference, which falls through every branch to
           // the "just now" text.
           long dis = cur - time; // 相差的秒数
           // Worked cases: a difference of 90000 s gives 90000/86400 = 1 and a "1 day ago" text,
           // 7200 s gives "2 hours ago", and 61 s gives "1 minute ago". Integer division drops the
           // remainder.
           int year = 0;
           int month = 0;
           int day = 0;
           // Anything older than 7 days is shown as an absolute year-month-day instead, with a
           // two-digit year and no zero padding.
           if (dis > 7 * 24 * 3600) {
               Calendar calendar = Calendar.getInstance();
               calendar.setTimeInMillis(time * 1000);
               year = (calendar.get(Calendar.YEAR) % 100);
               month = (calendar.get(Calendar.MONTH) + 1);
               day = (calendar.get(Calendar.DAY_OF_MONTH));
               re = year + "-" + month + "-" + day;
           } else if (dis > 24 * 3600) {
               // 相差的天
               re = dis / (24 * 3600) + "天前";
           } else if (dis > 3600) {
               // 相差小时
               re = dis / 3600 + "小时前";
           } else if(dis > 60) {
               // 相差分钟
               re = dis / 60 + "分钟前";
           } else {
               re = "刚刚";
           }
        } 
        return re;
    }

    /**
     * Builds one PictureData per key in the JSON array under pictureKey, keeping the raw key and a
     * 160x160c display URL on the configured server. getJSONArray throws JSONException when the
     * key is missing, so callers must handle that.
     */
    public static ArrayList<PictureData> parsePicture(JSONObject jo, String pictureKey)
            throws JSONException {
        ArrayList<PictureData> res = new ArrayList<PictureData>();
        JSONArray pictureArray = jo.getJSONArray(pictureKey);
        if (pictureArray != null && pictureArray.length() > 0) {
            for (int i = 0; i < pictureArray.length(); i++) {
                PictureData d = new PictureData();
                d.setUrl(String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x160c.jpg", pictureArray.getString(i)));
                d.setKey(pictureArray.getString(i));
                res.add(d);
            }
        }
        return res;
    }

    /**
     * Example: latitudes that differ by 0.0005 match, while a difference of 0.002 does not. Both
     * coordinates must pass the test.
     */
    public static boolean equalsLocationData(LocationData bean,LocationData data) {
        return Math.abs(bean.getLatitude() - data.getLatitude()) < DELTA
                && Math.abs(bean.getLongitude() - data.getLongitude()) < DELTA;
    }

    /**
     * Compares position by position with equalsLocationData, so the same points in another order
     * count as different, and lists of different sizes are never equal.
     */
    public static boolean eqaulsLocationList(ArrayList<LocationData> list1, ArrayList<LocationData> list2) {
        if (list1.size() == list2.size()) {
            for (int i = 0; i < list1.size(); i++) {
                if (!CommonUtil.equalsLocationData(list1.get(i),list2.get(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Uses the same tolerance test as equalsLocationData and stops at the first match; an empty
     * list gives false.
     */
    public static boolean containsInLocationList(LocationData bean, ArrayList<LocationData> list) {
        boolean flag = false;
        for (LocationData data : list) {
            if (Math.abs(bean.getLatitude() - data.getLatitude()) < DELTA
                    && Math.abs(bean.getLongitude() - data.getLongitude()) < DELTA) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Copies each field only when its key is present, so missing keys leave the LocationData
     * defaults. A null or empty array gives an empty list, and a non-object element throws.
     */
    public static ArrayList<LocationData> parseLocations(JSONArray locationArray) throws JSONException {
        ArrayList<LocationData> res = new ArrayList<LocationData>();
        if (locationArray != null && locationArray.length() > 0) {
            for (int m = 0; m < locationArray.length(); m++) {
                JSONObject o = locationArray.getJSONObject(m);
                LocationData c = new LocationData();
                if (o.has("id")) {
                    c.setId(o.getLong("id"));
                }

                if (o.has("name")) {
                    // Keeps only the last non-empty dash segment, which reduces the
                    // city-district--name form written by getLocationsStr to the bare name.
                    c.setName(CommonUtil.getShortLocation(o.getString("name")));
                }

                if (o.has("baidu_latitude")) {
                    c.setLatitude(o.getDouble("baidu_latitude"));
                }

                if (o.has("baidu_longitude")) {
                    c.setLongitude(o.getDouble("baidu_longitude"));
                }
                res.add(c);
            }
        }
        return res;
    }

    /**
     * Writes name and coordinates in the form parseLocations reads, skipping an empty name; the id
     * is not written. If a put throws, the array built so far is returned.
     */
    public static JSONArray getJsonArray(ArrayList<LocationData> src) {
        JSONArray locArray = new JSONArray();

        try {
            JSONObject loc;
            for (LocationData data : src) {
                loc = new JSONObject();
                if (!TextUtils.isEmpty(data.getName())) { 
                    loc.put("name", data.getName());
                }
                loc.put("baidu_latitude", data.getLatitude());
                loc.put("baidu_longitude", data.getLongitude());
                locArray.put(loc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locArray;
    }

    /**
     * Counts as a duplicate when a stored entry's city, cut to its first two characters, equals
     * the candidate's city as given, and the names match exactly. The candidate's city is not cut,
     * so it must already be short to match. Stored entries need a non-null city and name.
     */
    public static boolean isLoactionDupicate(List<LocationData> llist, LocationData ldata) {
        boolean exist = false;
        for (LocationData s : llist) {
            String tmp = s.getCity();
            if (tmp.length() > 2) {
                tmp = tmp.substring(0, 2);
            }
            if (tmp.equals(ldata.getCity()) && s.getName().equals(ldata.getName())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * 显示返回对话框，确认后关闭当前页面
     */
    public static void showBackDialog(final Activity context) {
        // Asks for confirmation. Only the positive button finishes the activity, and the negative
        // button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.waring_demandinfo_back).setTitle(R.string.tip);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * Treats NameNotFoundException from the package manager as the only sign that the package is
     * absent.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(uri, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Looks only at the most recent task and reports true when both its top and base activities
     * belong to this package.
     */
    public static boolean isAppForeground(Context context) {
        boolean result = true;
        ActivityManager mgr;
        mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list;

        list = mgr.getRunningTasks(1);
        String pkg = context.getPackageName();

        boolean found = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(pkg)
                    && info.baseActivity.getPackageName().equals(pkg)) {
                found = true;
                break;
            }
        }
        result = found;
        return result;
    }

    /**
     * Unlike isAppForeground, scans every task the system reports and needs only the base activity
     * to belong to this package.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager mgr;
        mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list;

        list = mgr.getRunningTasks(Integer.MAX_VALUE);
        String pkg = context.getPackageName();

        boolean found = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.baseActivity.getPackageName().equals(pkg)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * serviceName must be the fully qualified class name, because it is compared with
     * ComponentName.getClassName.
     */
    public static boolean isServiceBackGround(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(Integer.MAX_VALUE);
        boolean found = false;
        for (ActivityManager.RunningServiceInfo s : info) {
            if (s.service.getClassName().equals(serviceName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Truncates to size characters plus "...", e.g. ("abcdef", 3) gives "abc..."; strings no
     * longer than size come back unchanged.
     */
    public static String getShortString(String original, int size) {
        if (original.length() > size) {
            return original.substring(0, size) + "...";
        }
        return original;
    }

    /**
     * Converts milliseconds to seconds, rounding to the nearest: 1499 gives 1 and 1500 gives 2.
     */
    public static long getFormatSecond(long time) {
        return (long) Math.round(time / 1000.0);
    }

    /**
     * Under 1000 rounds to the nearest 10 metres, e.g. 456 gives "460m", and 995 gives "1000m"
     * because the branch is chosen before rounding. From 1000 up, km is shown with at most one
     * decimal, e.g. 1234 gives "1.2km" and 2000 gives "2km".
     */
    public static String getFormatDistance(long distance) {
        String s = "";
        if (distance < 1000) {
            s = (Math.round(distance/10.0)*10) + "m";
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            s = df.format(distance/1000.0) + "km"; 
        }
        return s;
    }

    /**
     * True when the owner of the user's own group is the logged-in member; getOwnGroup must not
     * return null.
     */
    public static boolean hasOwnGroup() {
        return Data.getUserData().getOwnGroup().getUserId()
                .equals(Data.getUserData().getMemberId());
    }

    /**
     * Synchronized so concurrent logouts don't interleave. It clears the token, swaps the global
     * user for an empty UserBasicInfo, drops cookies, clears the filter and user stores, and then
     * broadcasts so receivers of that action can react.
     */
    public static synchronized void logout(Context context) {
        AccessTokenKeeper.clear(context);
        Data.setUserData(new UserBasicInfo());
        HttpUtils.clearCookies();
        FilterDataPreference.clear(context);
        UserDataKeeper.clear(context);
        context.sendBroadcast(new Intent("com.draratia.android.roommate.push"));
    }

    /**
     * True when any of the user's rent entries has type 5; an empty list gives false.
     */
    public static boolean hasRent() {
        boolean flag = false;
        for (RentDetailData bean : Data.getUserData().getRentList()) {
            if (bean.getRentType() == 5) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Same scan for type 6. hasLocation and getIndexOfLocationList call it before they read the
     * qiuzu location list.
     */
    public static boolean hasHunt() {
        boolean flag = false;
        for (RentDetailData bean : Data.getUserData().getRentList()) {
            if (bean.getRentType() == 6) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns the last non-empty dash segment: "A-B-C" gives "C" and "A--" gives "A". Null, or a
     * string made only of dashes, gives "".
     */
    public static String getShortLocation(String location) {
        if (location != null) {
            String[] list = location.split("-");
            for (int i = list.length - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(list[i])) {
                    return list[i];
                }
            }
            return "";
        }
        return "";
    }

    /**
     * Matches by name, ignoring case, not by coordinates, and looks only when hasHunt is true.
     */
    public static boolean hasLocation(LocationData location) {
        if (hasHunt()) {
            for (LocationData loc : Data.getUserData().getQiuzu().getLocationList()) {
                if (loc.getName().equalsIgnoreCase(location.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get pixels from DIP by system
     */
    public static int getPixByDip(float dip) {
        // setToDefaults takes density from the device default rather than from a given window. The
        // cast truncates, e.g. density 1.5 and 3 dip give 4.
        DisplayMetrics dm = new DisplayMetrics();
        dm.setToDefaults();
        return (int) (dm.density * dip);
    }

    /*
     * hide the input method from the window
     * the windowToken we get from a view of the window
     */
    public static void hideInputKeyBoard(Context context, View view) {
        // Uses the token of the window the view is attached to; a null view or a missing manager
        // makes this a no-op.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * Same null guard as hideInputKeyBoard, so a null view or a missing manager does nothing.
     */
    public static void showInputKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Logs at error level under the tag "Roommate", only when the debug flag is set; null or empty
     * messages are dropped.
     */
    public static void log(String msg) {
        if (RoommateSettings.ISDEBUG && msg != null && msg.length() != 0) {
            Log.e("Roommate", msg);
        }
    }

    /**
     * Gravity is set only when the shared toast is first created; later calls keep that gravity
     * and change only the text. The toast is always created with LENGTH_SHORT, so the duration
     * argument is not applied.
     */
    public static void showToast(Context context, int strId, int gravity, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
            mToast.setGravity(gravity, 0, 0);
        } else {
            mToast.setText(strId);
        }
        mToast.show();
    }

    /**
     * Reuses the shared toast in the same way as the four-argument overload, so the offsets take
     * effect only on the first call.
     */
    public static void showToast(Context context, int resId, int gravity, int xOffset, int yOffset,
            int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            mToast.setGravity(gravity, xOffset, yOffset);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    /**
     * Dismisses any earlier dialog first so only one stays on screen. The new dialog can't be
     * cancelled by the user, so callers must call cancelProgress when their work ends.
     */
    public static void showProgress(Context context, String msg) {
        if (sProgress != null) {
            sProgress.dismiss();
        }
        sProgress = new ProgressDialog(context);
        sProgress.setCancelable(false);
        sProgress.setMessage(msg);
        sProgress.show();
    }

    /**
     * The field still refers to the dismissed dialog afterwards; the next showProgress replaces
     * it.
     */
    public static void cancelProgress() {
        if (sProgress != null) {
            sProgress.dismiss();
        }
    }

    /**
     * Affects only the shared toast; toasts from the String overload are separate instances and
     * keep showing.
     */
    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }

    }

    /**
     * Bottom-gravity variant of the shared toast.
     */
    public static void showToast(Context context, int resId, int duration) {
        showToast(context, resId, Gravity.BOTTOM, duration);
    }

    /**
     * Centered variant with offsets, passed on to the six-argument overload.
     */
    public static void showToast(Context context, int resId, int xOffset, int yOffset, int duration) {
        showToast(context, resId, Gravity.CENTER, xOffset, yOffset, duration);
    }

    /**
     * Centered variant; the 1500 passed as duration does not change the LENGTH_SHORT display time.
     */
    public static void showToast(Context context, int resId) {
        showToast(context, resId, Gravity.CENTER, 1500);
    }

    /**
     * Builds a fresh toast from the application context on every call. It uses neither the context
     * argument nor the shared toast.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(RoomMate.getAppContext().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * check whether string input is empty
     * @param value string input
     * @return true if is empty otherwise false
     */
    public static boolean isEmpty(String value) {
        // Whitespace-only input counts as empty, e.g. "  " gives true.
        if (value == null || value.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static Drawable bitmap2Drawable(Bitmap bm) {
        return new BitmapDrawable(bm);
    }

    public static Bitmap drawable2Bitmap(Drawable dble) {
        // dble must be a BitmapDrawable; any other Drawable type makes the cast throw
        // ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) dble;
        Bitmap btp = bd.getBitmap();
        return btp;
    }

    public static boolean isMobileValid(String mobiles) {
        boolean flag = false;
        // Null or empty input returns false before the pattern is tried.
        if (!StringUtils.isEmpty(mobiles)) {
               // Accepts exactly 11 digits that begin with 13x, 18x, or 15x where x is not 4. The
               // class [^4,\D] also excludes a comma and any non-digit.
               Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$");
               Matcher m = p.matcher(mobiles);
               flag = m.matches();
        }
        return flag;
    }

    public static String getImageUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x160c.jpg", url);
        }
        return url;
    }
    public static String getRecordUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith(Environment.getExternalStorageDirectory().getPath())){
            if(!url.startsWith("http://")){
                url = String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "download/%s.mp3", url);
            }
        }
        return url;
    }

    public static String getRectangleImageUrl(String url) {
    	// Same rule as getImageUrl, but with a 160x120 size.
    	if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
    		url = String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x120.jpg", url);
    	}
    	return url;
    }

    public static boolean isEmailOK(String email) {
        boolean flag = false;
        if (!StringUtils.isEmpty(email)) {
            // The local part allows letters, digits, underscore, dash and dot. The domain is
            // either a bracketed dotted-number prefix or dot-terminated labels, and it ends in 2
            // to 4 letters or 1 to 3 digits with an optional closing bracket.
            Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
            Matcher m = p.matcher(email);
            flag = m.matches();
        }
        return flag;

    }

    public static boolean isQQValid(String qqnumber) {
        boolean flag = false;

        // Checks only that the length is 5 to 11 and the first character isn't '0'; the characters
        // are not required to be digits.
        if(!StringUtils.isEmpty(qqnumber) && (qqnumber.length() >= 5 && qqnumber.length() <= 11) && !qqnumber.startsWith("0")){
            flag = true;
        }

        return flag;
    }
    
    /**
     * Writes the whole list with Java serialization, so every element must be Serializable.
     * Returns null if writing fails. bytesToObject reverses it.
     */
    public static <T> byte[] objectToBytes(List<T> objs) {
        byte[] bytes = null;
        ByteArrayOutputStream out = null;
        ObjectOutputStream sOut = null;
        try {
            out = new ByteArrayOutputStream();
            sOut = new ObjectOutputStream(out);
            sOut.writeObject(objs);
            sOut.flush();
            bytes = out.toByteArray();
        } catch (IOException e) {
        } finally {
            try {
                sOut.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }

        return bytes;
    }
    
    /**
     * Reverses objectToBytes. Any failure, including null input or a class that can't be resolved,
     * gives null. The cast is unchecked, so a wrong element type shows up only when the elements
     * are used.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> bytesToObject(byte[] bytes) {
        List<T> re = null;
        ByteArrayInputStream in = null;
        ObjectInputStream sIn = null;
        try {
            in = new ByteArrayInputStream(bytes);
            sIn = new ObjectInputStream(in);
            re = (List<T>) sIn.readObject();
        } catch (Exception e) {
        } finally {
            try {
                if (sIn != null) {
                    sIn.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return re;
    }
    
    public static String checkUicon(String uicon) {
        String icon = uicon;
        // Same conversion as getImageUrl, except that emptiness is tested with
        // StringUtils.isEmpty.
        if (!StringUtils.isEmpty(uicon) && !uicon.startsWith("http://") && !uicon.startsWith("https://")) {
            icon = String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x160c.jpg", uicon);
        }

        return icon;

    }

    /**
     * Current local time as year-month-day hour:minute without zero padding, so minute 5 shows as
     * ":5".
     */
    public static String getFillDate() {
    	 Calendar c = Calendar.getInstance();
    	 String year = String.valueOf(c.get(Calendar.YEAR));
    	 String month = String.valueOf(c.get(Calendar.MONTH) + 1);
    	 String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
    	 String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
    	 String mins = String.valueOf(c.get(Calendar.MINUTE));
    	 StringBuffer sbBuffer = new StringBuffer();
    	 sbBuffer.append(year + "-" + month + "-" + day + " " + hour
    	 + ":" + mins);
    	 return sbBuffer.toString();
    }
    
    /**
     * Zero-padded, with seconds; a new formatter is built on each call, so no formatter is shared
     * between threads.
     */
    public static String getFillDateWithYear() {
   	 SimpleDateFormat dateformat1
   	   =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   	 String sysTime = dateformat1.format(new Date());
   	 return sysTime;
   }

    /**
     * Month.day hour:minute with no year and no padding.
     */
    public static String getDate() {
    	 Calendar c = Calendar.getInstance();
    	 String month = String.valueOf(c.get(Calendar.MONTH) + 1);
    	 String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
    	 String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
    	 String mins = String.valueOf(c.get(Calendar.MINUTE));
    	 StringBuffer sbBuffer = new StringBuffer();
    	 sbBuffer.append(month + "." + day + " " + hour
    	 + ":" + mins);
    	 return sbBuffer.toString();
    }

    /**
     * Counts whole 24-hour periods since local midnight of updateDate, which is parsed as
     * yyyy-MM-dd, and prefixes the update label; 0 gives the "today" text. If parsing fails,
     * beginL stays 0 and the count runs from the epoch.
     */
    public static String TimeDiff(String updateDate){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long currentTimeMillis = System.currentTimeMillis();
        long beginL = 0;
        try {
            beginL = format.parse(String.valueOf(updateDate)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Integer division, so 30 hours after that midnight gives 1 and 23 hours gives 0.
        Long day = (currentTimeMillis - beginL)/86400000;
        String timeDiff;
        if(day == 0){
        	timeDiff = "今天";
        }else{
        	timeDiff = day + "天前";
        }
        return "更新:" + timeDiff;
    }

    /**
     * Unix seconds, the unit getTime and getMSgTime expect.
     */
    public static long getCurrentPushTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * updateDate is in seconds. Messages less than 24 hours old show HH:mm, and older ones show
     * MM-dd.
     */
    public static String getMSgTime(Long updateDate){
        SimpleDateFormat dayformat, todayformat;
        todayformat = new SimpleDateFormat("yyyy-MM-dd");
        dayformat = new SimpleDateFormat("HH:mm:ss");
        long currentTimeMillis = System.currentTimeMillis();

        // Counts whole 24-hour periods, not calendar days, so a message from yesterday evening
        // that is under 24 hours old still shows its time.
        Long day = (currentTimeMillis -updateDate*1000)/24/3600/1000;
        Date date = new Date(updateDate * 1000);
        String timeDiff;
        if(day != 0){
            // substring(5, 10) of yyyy-MM-dd drops the year and dash, leaving MM-dd.
            timeDiff = todayformat.format(date).substring(5, 10);
        }else{
            // substring(0, 5) of HH:mm:ss keeps HH:mm.
            timeDiff = dayformat.format(date).substring(0, 5);
        }

        return timeDiff;
    }

    public static String getFileLineMethod() {
        // Frame 0 is this method and frame 1 is its caller, so the tag names the call site.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        StringBuffer toStringBuffer = new StringBuffer("[")
                .append(traceElement.getFileName()).append(" | ")
                .append(traceElement.getLineNumber()).append(" | ")
                .append(traceElement.getMethodName()).append("]");
        return toStringBuffer.toString();
    }
    
    public static void printStackTrace() {
        // Thread.getStackTrace includes getStackTrace and this method among the top frames before
        // the callers.
        StackTraceElement[] st = Thread.currentThread().getStackTrace();  
        for(StackTraceElement element : st){   
            Log.d("StackTrace:",element.toString());
        }  
    }
    
    /**
     * get current code file name
     * @return current code file name
     */
    public static String _FILE_() {
        // Index 1 is the caller's frame, as in getFileLineMethod; _FUNC_ and _LINE_ read the same
        // frame.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        return traceElement.getFileName();
    }
    
    /**
     * get current code method name
     * @return current code method name
     */
    public static String _FUNC_() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        return traceElement.getMethodName();
    }

    /**
     * get current code line num
     * @return current line
     */
    public static int _LINE_() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        return traceElement.getLineNumber();
    }
    
    /**
     * get current time (with ms)
     * @return current time
     */
    public static String _TIME_() {
        Date now = new Date();
        // Millisecond precision, e.g. for ordering log lines written within the same second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(now);
    }

    /**
     * Writes each name as city-district--name, leaving an empty segment before the name, and
     * getShortLocation reads back only the last part. A null list gives "", while an empty list
     * gives "[]".
     */
    public static String getLocationsStr(List<LocationData> src) {
        if(src == null) {
            return "";
        }
        JSONArray locArray = new JSONArray();
    
        StringBuffer name;
        for(LocationData data : src) {
    
            JSONObject loc = new JSONObject();
            // If a put throws, the partly filled object is still added to the array.
            try {
                name = new StringBuffer();
                name.append(data.getCity()).append("-")
                    .append(data.getDistrict()).append("-")
                    .append("-").append(data.getName());
                loc.put("name", name.toString());
                loc.put("baidu_latitude", data.getLatitude());
                loc.put("baidu_longitude", data.getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            locArray.put(loc);
        }    
        return locArray.toString();    
    }
    
    /**
     * Reads JSON text stored under "data" in the message's Bundle. Returns null when that text is
     * empty, the key is absent or JSON null, or parsing fails. Non-string values come back in
     * their string form.
     */
    public static String parseJsonField(String key, Message msg) {
        String src = msg.getData().getString("data");
    
        String value = null;
        try {
            if (!TextUtils.isEmpty(src)) {
                JSONObject jsonObject = new JSONObject(src);
                if (!jsonObject.isNull(key)) {
                    value = jsonObject.getString(key);
                }
    
            }
        } catch (JSONException e) {
            value = null;
        }
        return value;
    }

    public static boolean isRentalValid(String rental){
        boolean flag = false;
        // "[0-9]*" also matches the empty string, so "" passes. Up to 5 digits are accepted, e.g.
        // "12345", while "123456" is rejected; rental must not be null.
        Pattern pattern = Pattern.compile("[0-9]*"); 
        Matcher isNum = pattern.matcher(rental);
        if(isNum.matches() && rental.length() <= 5){
            flag = true;
        }
        return flag;
    }

    /**
     * Relies on RoomMate.newContext being set. When telephony gives no id, it falls back to the
     * Wi-Fi MAC address followed by ANDROID_ID.
     */
    public static String getDeviceId() {
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) RoomMate.newContext.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            WifiManager wifiManager = (WifiManager) RoomMate.newContext.getSystemService(Context.WIFI_SERVICE);  
            String macAddress = wifiManager.getConnectionInfo().getMacAddress();
            String androidid = Settings.Secure.getString(RoomMate.newContext.getContentResolver(), Settings.Secure.ANDROID_ID);  
            deviceId = macAddress + androidid;
        }
        return deviceId;
    }

    public static String getChannel() {
        String channalString = "";
        try {
            // Reads the channel string from the application's manifest meta-data; Bundle.getString
            // gives null when the key is absent.
            ApplicationInfo appInfo = RoomMate.newContext.getPackageManager().getApplicationInfo(RoomMate.newContext.getPackageName(), PackageManager.GET_META_DATA);
               channalString = appInfo.metaData.getString("UMENG_CHANNEL");
           } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
           }
        return channalString;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getVersionName() {
        return RoomMate.getVersionName(RoomMate.newContext);
    }
    
    /**
     * True only when a GPS provider exists on the device, whether or not it is enabled.
     */
    public static boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null) {
            return false;
        }
        final List<String> providers = mgr.getAllProviders();
        if (providers == null) {
            return false;
        }
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Maps null to "" so callers can append or compare without a null check.
     */
    public static String getBlankString(String string) {
        return string==null?"":string;
    }
		
	/**
	 * Returns a new ARGB_8888 bitmap of the same size, with the source clipped to rounded corners
	 * of radius roundPx and transparent outside them.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    paint.setAntiAlias(true);
	    // Starts from fully transparent pixels so the corners stay see-through.
	    canvas.drawARGB(0, 0, 0, 0);
	    // This colour only marks the mask; with SRC_IN, none of it shows in the result.
	    paint.setColor(0xff424242);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	    // SRC_IN keeps the source pixels only where the rounded mask was drawn, which cuts the
	    // corners off.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    return output;
	}
	
	/**
	 * Upserts by user_id: if a row exists, all matching rows are updated, otherwise values are
	 * inserted, so they must carry user_id for later lookups. Any exception is swallowed, and the
	 * cursor is always closed.
	 */
	public static void saveUserInfo(Context context, String id, ContentValues values) {
	    final ContentResolver resolver = context.getContentResolver();
        final String where = "user_id=?";
        final String [] whereArgs = new String []{ id }; 
        Cursor cursor = resolver.query(UserInfoTable.CONTENT_URI, null, where, whereArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                resolver.update(UserInfoTable.CONTENT_URI, values, where, whereArgs);
            } else {
                resolver.insert(UserInfoTable.CONTENT_URI, values);
            }
        } catch(Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
	
	/**
	 * Returns a cursor on the first matching row, or null when none is found. The caller owns the
	 * cursor and must close it.
	 */
	public static Cursor loadUserInfo(Context context, String id) {
        final ContentResolver resolver = context.getContentResolver();
        final String where = "user_id=?";
        final String [] whereArgs = new String []{ id }; 
        Cursor cursor = resolver.query(UserInfoTable.CONTENT_URI, null, where, whereArgs, null);
        if (cursor == null || !cursor.moveToFirst()) {
            cursor = null;
        }
        return cursor;
	}
	
	/**
	 * Checks for a row through the app context. Any query failure reads as false, and the cursor
	 * is always closed.
	 */
	public static boolean canLoadUserInfo(String id) {
	    final ContentResolver resolver = RoomMate.newContext.getContentResolver();
        final String where = "user_id=?";
        final String [] whereArgs = new String []{ id }; 
        final Cursor cursor = resolver.query(UserInfoTable.CONTENT_URI, null, where, whereArgs, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return true;
                }
            }
            return false;
        } catch(Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        } 
	}
	
	/**
	 * Maps rentType 4 to 7 to a path segment under the rent table URI; any other type does
	 * nothing. An existing row is updated through the item URI, otherwise values are inserted into
	 * the table URI, and errors are only printed.
	 */
	public static void saveRentInfo(Context context, int rentType, String id, ContentValues values) {
	    final ContentResolver resolver = context.getContentResolver();
        final Uri uri;
        String tmp = null;
         switch(rentType) {
             case 4:
                 tmp = "/zhuaqu/"+ id;
                 break;
             case 5:                 
                 tmp = "/chuzu/"+ id;
                 break;
             case 6: 
                 tmp = "/qiuzu/"+ id;
                 break;
             case 7: 
                 tmp = "/xiaozu/"+ id;
                 break;
         }
         if(tmp != null) {
             uri = Uri.parse(RentInfoTable.CONTENT_URI+tmp);
             Cursor cursor = resolver.query(uri, null, null, null, null);
             try {
                 if (cursor != null && cursor.moveToFirst()) {
                     
                     resolver.update(uri, values, null, null);
                 } else {
                     resolver.insert(RentInfoTable.CONTENT_URI, values);
                 }
             } catch(Exception e) {
                 e.printStackTrace();
             } finally {
                 if (cursor != null) {
                     cursor.close();
                 }
             } 
         }
	}

	/**
	 * Uses the same type mapping as saveRentInfo. Returns a cursor at the first row, or null for
	 * an unknown type or no row; the caller must close it.
	 */
	public static Cursor loadRentInfo(Context context, int rentType, String id) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri;
        final Cursor cursor;
        String tmp = null;
        switch(rentType) {
            case 4:
                tmp = "/zhuaqu/" + id;
                break;
            case 5:
                tmp = "/chuzu/" + id;
                break;
            case 6:
                tmp = "/qiuzu/" + id;
                break;
            case 7:
                tmp = "/xiaozu/" + id;
                break;
        }
        if (tmp != null) {
            uri = Uri.parse(RentInfoTable.CONTENT_URI + tmp);
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor;
            }
        }
        return null;
    }
	
	/**
	 * Existence check with the same mapping; unknown types and query failures give false.
	 */
	public static boolean canLoadRentInfo(int rentType, String id) {
        final ContentResolver resolver = RoomMate.newContext.getContentResolver();
        final Uri uri;
        String tmp = null;
        switch(rentType) {
            case 4:
                tmp = "/zhuaqu/" + id;
                break;
            case 5:
                tmp = "/chuzu/" + id;
                break;
            case 6:
                tmp = "/qiuzu/" + id;
                break;
            case 7:
                tmp = "/xiaozu/" + id;
                break;
        }
        if (tmp != null) {
            uri = Uri.parse(RentInfoTable.CONTENT_URI + tmp);
            final Cursor cursor = resolver.query(uri, null, null, null, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        return true;
                    }
                }
                return false;
            } catch(Exception e) {
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            } 
        }
        return false;
    }

	/**
	 * Masks the last four characters, e.g. "abcdefgh" gives "abcd****"; strings of four characters
	 * or fewer are returned unmasked. orig must not be null.
	 */
	public static String hideContacts(String orig) {
		String result = orig;
		if (result.length() > 4) {
			result = result.substring(0, result.length() - 4) + "****";
		}
		return result;
	}

    /**
     * Position of the first case-insensitive name match in the qiuzu location list, or -1 when
     * there is none or hasHunt is false. The list is fetched from Data again on each pass.
     */
    public static int getIndexOfLocationList(LocationData location) {
        if (hasHunt()) {
            for (int i =0; i < Data.getUserData().getQiuzu().getLocationList().size(); i++) {
                LocationData loc = Data.getUserData().getQiuzu().getLocationList().get(i);
                if (loc.getName().equalsIgnoreCase(location.getName())) {
                    return i ;
                }
            }
        }
        return -1;
    }
    
    /**
     * Codes 0 to 3 map to birth-cohort labels; -1 and any other code give "".
     */
    public static String formatAge(int age) {
    	String ageStr="";
    	
    	switch(age) {
	    	case -1:
	    		ageStr="";
	    		break;
	    	case 0:
	    		ageStr="80前";
	    		break;
	    	case 1:
	    		ageStr="80后";
	    		break;
	    	case 2:
	    		ageStr="85后";
	    		break;
	    	case 3:
	    		ageStr="90后";
	    		break;
    	}
    	
    	return ageStr;
    }
    
    /**
     * Codes 0 to 11 map to the zodiac signs in order, starting from Aries; -1 and any other value
     * give "".
     */
    public static String formatXingzuo(int constellation) {
    	String xingzuoStr="";
    	
    	switch (constellation) {
		case -1:
			xingzuoStr="";
			break;
		case 0:
			xingzuoStr="白羊座";
			break;
		case 1:
			xingzuoStr="金牛座";
			break;
		case 2:
			xingzuoStr="双子座";
			break;
		case 3:
			xingzuoStr="巨蟹座";
			break;
		case 4:
			xingzuoStr="狮子座";
			break;
		case 5:
			xingzuoStr="处女座";
			break;
		case 6:
			xingzuoStr="天秤座";
			break;
		case 7:
			xingzuoStr="天蝎座";
			break;
		case 8:
			xingzuoStr="射手座";
			break;
		case 9:
			xingzuoStr="摩羯座";
			break;
		case 10:
			xingzuoStr="水瓶座";
			break;
		case 11:
			xingzuoStr="双鱼座";
			break;
    	}
    	
    	return xingzuoStr;
    }
    
    /**
     * 1 maps to male and 2 to female; every other value gives "".
     */
    public static String formatSex(int gender) {
    	String sexStr="";
    	
    	if (gender==-1) {
    		sexStr="";
    	} else if(gender==1) {
    		sexStr="男生";
    	} else if(gender==2) {
    		sexStr="女生";
    	}
    	
    	return sexStr;
    }

    /**
     * Codes 0 to 3 map to room labels: master bedroom, second bedroom, partitioned room and bed
     * space; other codes give "".
     */
    public static String formatRoomType(int roomType) {
        String roomTypeString = "";
        switch (roomType) {
        case 0:
            roomTypeString = "主卧";
            break;
        case 1:
            roomTypeString = "次卧";
            break;
        case 2:
            roomTypeString = "隔断";
            break;
        case 3:
            roomTypeString = "床位";
            break;
        default:
            break;
        }
        return roomTypeString;
    }
    
    /**
     * 0 means seeking a rental, 1 letting, 2 both; other codes give "".
     */
    public static String formatUserType(int wantType) {
    	String userType = "";
    	
    	switch (wantType) {
		case 0:
			userType="正在求租";
			break;
		case 1:
			userType="正在出租";
			break;
		case 2:
			userType="正在出租&求租";
			break;
		default:
			break;
		}
    	
    	return userType;
    }

    /**
     * Serializes the strings as a JSON array text; a null list gives "" and an empty one gives
     * "[]".
     */
    public static String getLogStr(List<String> src) {
        if (src == null) {
            return "";
        }
    
        JSONArray locArray = new JSONArray();
        for(String string : src) {
            locArray.put(string);;
        }
    
        return locArray.toString();
    }
    
    /**
     * Fixed log path, RoomMate/log.txt under the external storage root; writeFile creates that
     * directory.
     */
    public static String getLogFileName() {
        String filename= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"RoomMate"+File.separator+"log.txt"; 
        return filename;
    }
    
    /**
     * Splits into chunks of 20 in order. For 45 items, num = 3, and new chunks open at i = 20 and
     * i = 40, giving sizes 20, 20 and 5. Empty input still returns one empty chunk, because the
     * first chunk is added before the loop.
     */
    public static ArrayList<ArrayList<String>> splitList(ArrayList<String> src) {
		ArrayList<ArrayList<String>> newList = new ArrayList<ArrayList<String>>();
		int num = (int)Math.ceil(src.size()/20.0);
		log("num:"+num);
		int n = 1;
		ArrayList<String> tmpList = new ArrayList<String>();
		newList.add(tmpList);
		for(int i=0;i<src.size();i++) {
			// n < num stops a chunk from opening beyond the count computed up front.
			if(i>n*20-1&&n<num) {
				n++;
				tmpList = new ArrayList<String>();
				newList.add(tmpList);
			}
			tmpList.add(src.get(i));
			
		}
    	return newList;
    }
    
    /**
     * Reads every line into the list and also prints each one to standard output. A missing file
     * gives an empty list.
     */
    public static ArrayList<String> readLog(String fileName) {
    	ArrayList<String> list = new ArrayList<String>();
    	
    	// 读取一个文件全部内容 
    	BufferedReader reader;

		try {
			reader = new BufferedReader(new FileReader(fileName)); 
			String line = null; 
	    	try {
				while((line = reader.readLine())!=null){
					list.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{ 
			    try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
	    	
	    	for(Iterator i = list.iterator();i.hasNext();) {
	    		System.out.println(i.next());
	    	}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

    	return list;
    }
    
    /**
     * Write the string content to the file, unless the file has reached 2 MB.
     *
     * @param content
     *            the string content that needs to be write into the file.
     * @param append
     *            if <code>true</code>, then the content will be written to
     *            the end of the file rather than replacing it.
     */
    public static void writeFile(String fileName, String content, boolean append) {
		// Writes only when external storage is mounted; otherwise the call does nothing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// Creates the RoomMate directory whatever fileName is; mkdir makes only that one
				// level.
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"RoomMate");
				if((!dir.isDirectory())){
					dir.mkdir();
	            }
				File f = new File(fileName);
				if(!f.isFile()){
					f.createNewFile();
				}
	    		long length = f.length();
	    		// Writes only while the file is under 2 MB (2,097,152 bytes). The size is checked
	    		// before writing, so the last write can take it past that mark, after which
	    		// nothing more is added.
	    		if(length<1024*1024*2) {
	    			log("length:"+length);
        			FileWriter fwri = new FileWriter(fileName, append);
        			// Each entry gets its own line.
        			fwri.write(content+"\n");
        			fwri.close();
        		}
	            
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Logs only the message, not the stack trace; a Throwable whose message is null logs nothing.
     */
    public static void collectFailureMsg(Throwable error) {
    		String errorMsg = error.getMessage();
    		if(errorMsg!=null) {
    			writeFile(getLogFileName(), errorMsg, true);
    		}
    }
    
    /**
     * Appends the given text to the same log file; null is ignored.
     */
    public static void collectFailureMsgString(String errorMsg) {
		if(errorMsg!=null) {
			writeFile(getLogFileName(), errorMsg, true);
		}
}
}
