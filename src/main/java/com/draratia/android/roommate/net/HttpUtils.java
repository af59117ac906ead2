/*
 * Wraps one shared loopj AsyncHttpClient for the app's uploads and its GET, POST and DELETE calls,
 * handing each response to the caller's handler. getClient builds the client lazily on first use.
 * It attaches a persistent cookie store seeded with five identity cookies (channel, device,
 * platform, version and guid), which setCustomCookies scopes to the app domain for a year, and it
 * turns off retries. The upload, get and post methods first pass checkNetwork, so with no
 * connection nothing is sent and the handler gets no callback. clearCookies keeps the _guid value
 * in shared preferences, wipes the store and rebuilds the client, so the guid survives the reset.
 */
package com.draratia.android.roommate.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDaoImpl;
import com.draratia.android.roommate.utils.StableKeeper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.cookie.BasicClientCookie;

public class HttpUtils {

    /**
     * Null until getClient first runs, and briefly null again inside clearCookies; every request
     * made by this class goes through this one instance.
     */
    public static AsyncHttpClient sClient;
    /**
     * One year in milliseconds, 31,536,000,000; the 365L keeps the product in long, since it
     * exceeds the int range of 2,147,483,647.
     */
    public final static long oneYear = 365L * 24 * 60 * 60 * 1000;

    private static AsyncHttpClient getClient() {
        if (sClient == null) {
            sClient = new AsyncHttpClient();
            PersistentCookieStore mCookieStore = new PersistentCookieStore(
                    RoomMate.getAppContext().getContext());

            BasicClientCookie channalCookie = new BasicClientCookie(
                    "_channel", CommonUtil.getChannel());
            BasicClientCookie deviceCookie = new BasicClientCookie("_device",
                    CommonUtil.getDeviceId());
            BasicClientCookie platformCookie = new BasicClientCookie(
                    "_platform", CommonUtil.getPlatform());
            BasicClientCookie versionCookie = new BasicClientCookie("_version",
                    CommonUtil.getVersionName());
            // The guid is read from shared preferences, where clearCookies saves it, and falls
            // back to the empty string before one has been stored.
            BasicClientCookie guid = new BasicClientCookie(
                    "_guid",
                    StableKeeper.getSharedPre(RoomMate.newContext, "_guid", ""));

            // Domain, path and expiry are set before the cookies go into the store, so each cookie
            // is sent to every path on the app domain and persists for a year.
            setCustomCookies(channalCookie);
            setCustomCookies(deviceCookie);
            setCustomCookies(platformCookie);
            setCustomCookies(versionCookie);
            setCustomCookies(guid);

            mCookieStore.addCookie(channalCookie);
            mCookieStore.addCookie(deviceCookie);
            mCookieStore.addCookie(platformCookie);
            mCookieStore.addCookie(versionCookie);
            mCookieStore.addCookie(guid);

            // PersistentCookieStore keeps cookies in shared preferences, so they outlive the
            // process until clearCookies clears them.
            sClient.setCookieStore(mCookieStore);

            DefaultHttpClient client = (DefaultHttpClient) sClient
                    .getHttpClient();
            // Lets a redirect chain revisit a URL it has already followed instead of failing with
            // a circular-redirect error. The retry handler set below also has
            // requestSentRetryEnabled false, so a request that was already sent is never resent.
            client.getParams().setParameter(
                    "http.protocol.allow-circular-redirects", true);
            // 设置httpclient的重试机制，0次，不重试
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0,
                    false));
        }

        return sClient;
    }

    /**
     * @描述 此函数下的所有属性都有默认值，一旦有改动的需求可以对下面函数进行相应修改
     */
    private static void setCustomCookies(BasicClientCookie basicClientCookie) {
        basicClientCookie.setDomain(RoomMate.domainString);
        basicClientCookie.setPath("/");/* 格式：/PATH */
        // The expiry is computed fresh for each cookie, so each one is valid for one year from the
        // moment the client is built.
        basicClientCookie.setExpiryDate(getExpireDate());/* 未过期 */
    }

    public static void uploadImage(String url, String pictype,
            HttpHandler mResponseHandler) throws FileNotFoundException {
        // When checkNetwork fails, nothing is posted and the handler receives no callback; the
        // user sees only the toast.
        if (checkNetwork()) {
            RequestParams params = new RequestParams();
            String intentPath = ImageDaoImpl.getImageDao().getImagePath(
                    "user");
            // The image is read from the "user" image directory as <pictype>.dat, so pictype
            // "avatar" gives .../avatar.dat; put throws FileNotFoundException if that file is
            // missing.
            File file = new File(intentPath, pictype + ".dat");
            params.put("file", file);
            getClient().post(url, params, mResponseHandler);
        }
    }

    public static void newUploadImage(String url, String imageid,
            UploadImageHttpHandler mResponseHandler) throws FileNotFoundException {
        if (checkNetwork()) {
            RequestParams params = new RequestParams();
            String intentPath = ImageDaoImpl.getImageDao().getImagePath(
                    "user");
            // This works like uploadImage, but the file is named by image id and the response goes
            // to an UploadImageHttpHandler, which tags the result with a rent id and type.
            File file = new File(intentPath, imageid + ".dat");
            params.put("file", file);
            getClient().post(url, params, mResponseHandler);
        }
    }

    public static void uploadAudio(String url, String recordPath,
            HttpHandler mResponseHandler) throws FileNotFoundException {
        if (checkNetwork()) {
            RequestParams params = new RequestParams();
            // recordPath is a full path, unlike the image uploads, which resolve a file name
            // inside the user image directory.
            File file = new File(recordPath);
            params.put("file", file);
            getClient().post(url, params, mResponseHandler);
        }
    }

    public static void get(String url, RequestParams params,
            HttpHandler mResponseHandler) {
        if (checkNetwork()) {
            // Logs the URL with the params' string form for debugging; the client builds the query
            // string that is actually sent.
            CommonUtil.log(url + "?" + params);
            getClient().get(url, params, mResponseHandler);
        }
    }

    public static void getWithContext(Context context, String url,
            RequestParams params, HttpHandler mResponseHandler) {
        if (checkNetwork()) {
            // Passing the context tags the request, so cancelRequset with the same context can
            // stop it; get and post send their requests without a context.
            getClient().get(context, url, params, mResponseHandler);
            CommonUtil.log(url + "?" + params);
        }
    }

    public static void cancelRequset(Context mContext) {
        // The true argument lets requests that are already running be interrupted, not only those
        // still queued.
        getClient().cancelRequests(mContext, true);
    }

    public static void post(String url, RequestParams params,
            HttpHandler mResponseHandler) {
        if (checkNetwork()) {
            CommonUtil.log(url + "?" + params);
            getClient().post(url, params, mResponseHandler);
        }
    }

    public static void clearCookies() {

        PersistentCookieStore pStore = new PersistentCookieStore(
                RoomMate.newContext);
        List<Cookie> cList = pStore.getCookies();
        // The guid cookie is copied to shared preferences before the clear, so the rebuilt client
        // can seed its _guid cookie with the same value.
        for (Cookie _cookie : cList) {
            if (_cookie.getName().equals("_guid")) {
                StableKeeper.setSharedPre(RoomMate.newContext, "_guid",
                        _cookie.getValue());
            }
        }

        pStore.clear();
        // Dropping the client and calling getClient at once rebuilds it, putting fresh identity
        // cookies into the now empty store.
        sClient = null;
        getClient();
    }

    public static void delete(String url, HttpHandler mResponseHandler) {
        CommonUtil.log(url);
        // Unlike the other request methods, delete sends without calling checkNetwork.
        getClient().delete(url, mResponseHandler);
    }

    private static boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(RoomMate.newContext)) {
            // The toast appears only while the app is in the foreground; background calls fail
            // silently.
            if (CommonUtil.isAppForeground(RoomMate.newContext)) {
                CommonUtil.showToast(RoomMate.newContext,
                        R.string.net_status_no_connection);
            }
            return false;
        }
        return true;
    }

    /**
     * 
     * @描述 获得cookie过期日期
     */
    private final static Date getExpireDate() {
        // For example, if the current time is T ms, the cookie expires at T + 31,536,000,000 ms.
        return new Date(System.currentTimeMillis() + oneYear);
    }
}
