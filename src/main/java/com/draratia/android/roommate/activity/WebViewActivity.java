/*
 * Shows a web page whose URL and title come from the launching Intent inside a WebView, with back,
 * forward and refresh controls and an empty view for the loading and error states. Script in the
 * page can reach a bridge object named "android" to close the screen, open login, or share content
 * described by a JSON string; the share work is posted to the main-thread Handler before it
 * touches the UI. In activity mode the URL gets a timestamp-and-digest query parameter, and the
 * app's stored HTTP cookies are copied into the WebView before the first load. A broadcast on
 * ACTION_FRESH_WEBVIEW either reports a finished share to the server or re-syncs cookies and
 * reloads. The receiver is registered in onCreate and unregistered in onDestroy, which also clears
 * session cookies.
 */
package com.draratia.android.roommate.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.sns.SnsShareUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.CustomEmptyView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * Implements the finish and empty-view listener interfaces so that title-bar finish and taps on
 * the error view come back to onFinish and onClickEmpty here.
 */
public class WebViewActivity extends BaseTitleActivity implements BaseTitleActivity.onFinishListener,
        CustomEmptyView.onClickEmptyListener {

    /**
     * Read from the IS_ACTIVITY extra. When true, the title bar is hidden, no share popup is set
     * up, and the URL is signed and cookies synced before loading.
     */
    private boolean isActivity;

    /**
     * Toolbar text views drawn with the base-class typeface. Their color shows whether the WebView
     * history allows going back or forward.
     */
    private TextView mBack;

    private TextView mForward;

    private TextView mFresh;

    private ProgressBar mProgress;

    private WebView mWebView;

    private WebSettings mWebSettings;

    /**
     * Action mReceiver
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // The boolean "data" extra picks the branch. True means a share finished, so the member id
        // is posted to the server and the result comes back through mHandler. False or missing
        // re-syncs cookies and reloads at once.
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isShare = intent.getBooleanExtra("data", false);
            if (isShare) {
                RequestParams params = new RequestParams();
                params.put("user", Data.getUserData().getMemberId());
                // HttpHandler is given mHandler and both message codes. Only the success code
                // leads to a cookie sync and reload, so the page reflects the recorded share.
                HttpUtils.post(RoommateSettings.DEBUG_LEVEL_SERVER + "luckydraw/shared/", params, new HttpHandler(mHandler, REQUEST_SHARE_SUC,
                        REQUEST_SHARE_FAILED, 1));
                MobClickCombiner.onEvent(WebViewActivity.this, "Menu_v2_1", "Activity_share_success");
            } else {
                synCookies(WebViewActivity.this);
                mWebView.reload();
            }
        }
    };

    /**
     * Handler
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only success is acted on. REQUEST_SHARE_FAILED falls to default, which leaves the
            // page as it is.
            switch (msg.what) {
                case REQUEST_SHARE_SUC:
                    synCookies(WebViewActivity.this);
                    mWebView.reload();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registered together with MainSlideActivity.PERMISSION_BROADCAST, so only senders holding
     * that permission reach mReceiver.
     */
    public final static String ACTION_FRESH_WEBVIEW = "com.draratia.android.roommate.freshwebview";

    public final static int REQUEST_SHARE_SUC = 100;

    public final static int REQUEST_SHARE_FAILED = 101;

    /**
     * Values of the "type" field in the JSON given to popupShare. Only TYPE_ALL adds the copy-link
     * choice; TYPE_WITHOUT_LINK, any other number or a missing type leave it out.
     */
    public final static int TYPE_ALL = 0;
    public final static int TYPE_WITHOUT_LINK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unRegister in onDestroy. init looks up views, so setContentView must run
        // before it.
        register();
        setContentView(R.layout.webview_activity_layout, false);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
        // Copies made by synCookies are set as bare name=value pairs with no expiry, so they are
        // session cookies, and removeSessionCookie drops them when the screen closes.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
    }

    /**
     * register receiver
     */
    private void register() {
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ACTION_FRESH_WEBVIEW);
        // A null scheduler Handler makes onReceive run on the main thread, so it can reload the
        // WebView directly.
        registerReceiver(mReceiver, filter1, MainSlideActivity.PERMISSION_BROADCAST, null);
    }

    /**
     * unregister recevier
     */
    private void unRegister() {
        unregisterReceiver(mReceiver);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // "data" carries the page URL and "message" the title shown when not in activity mode.
        String url = getIntent().getStringExtra("data");
        String title = getIntent().getStringExtra("message");
        isActivity = getIntent().getBooleanExtra("IS_ACTIVITY", false);
        mProgress = (ProgressBar) findViewById(R.id.web_progress);
        isShowPopup = false;
        if (isActivity) {
            hideTitle();
        } else {
            initSharePopup(url);
            showShare();
            setTitle(title);
        }
        mWebView = (WebView) findViewById(R.id.webview);

        // Methods on this object are called from page script through the "android" name. Those
        // calls arrive off the main thread, which is why both share methods post a Runnable to
        // mHandler before building UI.
        Object object = new Object() {
            // close webviewcontroller
            public void closeActivity() {
                WebViewActivity.this.finish();
            }

            public void popupLogin() {
                startActivity(new Intent(WebViewActivity.this, LoginActivity.class));
            }

            // Parses content, img_url, share_url and img_url_rec. A null or absent key leaves its
            // variable null. Invalid JSON only prints the exception, so the share still runs with
            // all four null.
            public void shareToSNS(String json) {
                final String json2 = json;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 不带标题的分享
                        String content = null;
                        String img = null;
                        String url = null;
                        String imgQQ = null;
                        try {
                            JSONObject jo = new JSONObject(json2);
                            if (!jo.isNull("content")) {
                                content = jo.getString("content");
                            }

                            if (!jo.isNull("img_url")) {
                                img = jo.getString("img_url");
                            }

                            if (!jo.isNull("share_url")) {
                                url = jo.getString("share_url");
                            }
                            if (!jo.isNull("img_url_rec")) {
                                imgQQ = jo.getString("img_url_rec");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // share through the account type the user is logged in with
                        switch (Data.getUserData().getLogType()) {
                            case 1:
                                SnsShareUtil.sendSinaWithPic(content + url, WebViewActivity.this, img);
                                break;
                            case 2:
                                SnsShareUtil.sendQQWithPic(content, WebViewActivity.this, url, imgQQ);
                                break;
                            case 3:
                                SnsShareUtil.sendMessage2RenRen(content + url, WebViewActivity.this);
                                break;
                            case 4:
                                SnsShareUtil.sendTencentWithPic(content + url, WebViewActivity.this, img);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            public void popupShare(String json) {
                final String json2 = json;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The order of entries matters, because onClick below maps the chosen
                        // index to an action. Indexes 0 and 1 are the two fixed targets, an
                        // account-specific entry follows only for log types 1 to 4, and the link
                        // entry comes last.
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(getString(R.string.share_to_weixin));
                        list.add(getString(R.string.share_to_pengyouquan));
                        switch (Data.getUserData().getLogType()) {
                            case 1:
                                list.add(getString(R.string.share_to_sina));
                                break;
                            case 2:
                                list.add(getString(R.string.share_to_qq));
                                break;
                            case 3:
                                list.add(getString(R.string.share_to_renren));
                                break;
                            case 4:
                                list.add(getString(R.string.share_to_tencent));
                                break;
                            default:
                                break;
                        }
                        // -1 is neither TYPE_ALL nor TYPE_WITHOUT_LINK, so a missing or unparsable
                        // type hides the copy-link entry.
                        int type = -1;
                        try {
                            JSONObject jo = new JSONObject(json2);
                            if (!jo.isNull("type")) {
                                type = jo.getInt("type");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (type == TYPE_ALL) {
                            list.add(getString(R.string.share_to_link));
                        }

                        AlertDialog.Builder builer = new AlertDialog.Builder(WebViewActivity.this);
                        String array[] = new String[list.size()];
                        list.toArray(array);
                        // A checked index of -1 means no entry starts selected. The JSON is parsed
                        // again inside each tap, separately from the type lookup above.
                        builer.setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String content = null;
                                String img = null;
                                String url = null;
                                String title = null;
                                String imgQQ = null;
                                try {
                                    JSONObject jo = new JSONObject(json2);
                                    if (!jo.isNull("content")) {
                                        content = jo.getString("content");
                                    }
                                    if (!jo.isNull("img_url")) {
                                        img = jo.getString("img_url");
                                    }
                                    if (!jo.isNull("share_url")) {
                                        url = jo.getString("share_url");
                                    }
                                    if (!jo.isNull("title")) {
                                        title = jo.getString("title");
                                    }
                                    if (!jo.isNull("img_url_rec")) {
                                        imgQQ = jo.getString("img_url_rec");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Index 0 sends content, url and title. Index 1 sends title and
                                // url. Index 2 opens ShareActivity with the account type, the
                                // text, the url and a picture. Index 3 copies content followed by
                                // url to the clipboard.
                                switch (which) {
                                    case 0:
                                        SnsShareUtil.sendWeixinWithTitle(WebViewActivity.this, content, url, title);
                                        break;
                                    case 1:
                                        SnsShareUtil.sendMessage2Pengyouquan(WebViewActivity.this, title, url);
                                        break;
                                    case 2:
                                        Intent i = new Intent();
                                        i.setClass(mContext, ShareActivity.class);
                                        i.putExtra("title", getString(R.string.share));
                                        i.putExtra("account_type", Data.getUserData().getLogType());
                                        i.putExtra("data", content);
                                        i.putExtra("data_1", url);
                                        i.putExtra("with_pic", true);
                                        // Log type 2 gets the img_url_rec picture; every other
                                        // type gets img_url.
                                        if (Data.getUserData().getLogType() == 2) {
                                            i.putExtra("picture_url", imgQQ);
                                        } else {
                                            i.putExtra("picture_url", img);
                                        }

                                        startActivity(i);
                                        break;
                                    case 3:
                                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        cmb.setText(content + url);
                                        CommonUtil.showToast(mContext, R.string.link_have_copied);
                                        break;
                                    default:
                                        break;
                                }
                                // Dismissed after every choice, including an index that matches no
                                // case.
                                dialog.dismiss();
                            }
                        });
                        builer.show();
                        // Logged when the menu is shown, not when a share completes.
                        MobClickCombiner.onEvent(WebViewActivity.this, "Menu_v2_1", "Activity_share");
                    }
                });
            }

        };

        // 给WebView添加一个可以供JavaScript调用的ojbect
        mWebView.addJavascriptInterface(object, "android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean tag = false;
                if (url.startsWith("sms:")) {
                    String[] tmpList = url.split(":");
                    if (tmpList.length > 1) {
                        if (!TextUtils.isEmpty(tmpList[1])) {
                            sendMessage(tmpList[1]);
                        }
                    }
                    tag = true;
                } else if (url.startsWith("tel:")) {
                    String[] tmpList = url.split(":");
                    if (tmpList.length > 1) {
                        if (!TextUtils.isEmpty(tmpList[1])) {
                            callPhone(tmpList[1]);
                        }
                    }
                    tag = true;
                }
                return tag;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                // After each page, the arrows are recolored from the history: R.color.six when
                // that direction is possible, title_icon_txt_color when not. The progress bar is
                // swapped back for the refresh button, and the loading or error view is cleared.
                mWebView.requestFocus();
                if (mWebView.canGoBack()) {
                    mBack.setTextColor(getResources().getColor(R.color.six));
                } else {
                    mBack.setTextColor(getResources().getColor(R.color.title_icon_txt_color));
                }

                if (mWebView.canGoForward()) {
                    mForward.setTextColor(getResources().getColor(R.color.six));
                } else {
                    mForward.setTextColor(getResources().getColor(R.color.title_icon_txt_color));
                }
                mProgress.setVisibility(View.GONE);
                mFresh.setVisibility(View.VISIBLE);
                hideEmpty();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error view offers a retry text with this activity as its listener, so a tap
                // reaches onClickEmpty, which reloads the page.
                showEmpty(R.string.web_failed, -1, R.string.web_click_fresh, WebViewActivity.this);
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient());
        // Kept in a field after JavaScript, form-data and password saving are turned on and the
        // agent string is replaced.
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setSavePassword(true);
        mWebSettings.setUserAgentString("android-async-http/1.4.1 (http://loopj.com/android-async-http)");

        // These views are looked up after the WebViewClient is set, but the page load only starts
        // at loadUrl below, so onPageFinished always finds them assigned.
        mBack = (TextView) findViewById(R.id.web_back);
        mForward = (TextView) findViewById(R.id.web_forward);
        mFresh = (TextView) findViewById(R.id.web_fresh);
        mBack.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mFresh.setOnClickListener(this);
        setFinishListener(this);
        mBack.setTypeface(tf);
        mForward.setTypeface(tf);
        mFresh.setTypeface(tf);
        // Nothing has loaded yet at this point, so a new WebView has no history and both arrows
        // get title_icon_txt_color.
        if (mWebView.canGoBack()) {
            mBack.setTextColor(getResources().getColor(R.color.six));
        } else {
            mBack.setTextColor(getResources().getColor(R.color.title_icon_txt_color));
        }
        if (mWebView.canGoForward()) {
            mForward.setTextColor(getResources().getColor(R.color.six));
        } else {
            mForward.setTextColor(getResources().getColor(R.color.title_icon_txt_color));
        }
        if (isActivity) {
            MobClickCombiner.onEvent(WebViewActivity.this, "Menu_v2_1", "Activity");
            // Seconds since the epoch. For example, a timestamp of 1000 gives tmp "1000;" followed
            // by the digest string, which is then Base64-encoded with flag 0 (Base64.DEFAULT) into
            // the "_" query value.
            long timestamp = System.currentTimeMillis() / 1000L;
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // The digest is taken over the URL before the query parameter is appended.
            String digest = md.digest(url.getBytes()).toString();
            String tmp = timestamp + ";" + digest;
            String s = Base64.encodeToString(tmp.getBytes(), 0);
            url += "?_=" + s;
            // Cookies are copied before loadUrl, so the first request already carries the stored
            // session.
            synCookies(this);
        }
        // The loading view is shown right after loadUrl and is cleared by onPageFinished or
        // replaced by onReceivedError. With no connection nothing loads and only the no-connection
        // view is shown.
        if (NetworkUtils.isNetworkAvailable(this) || NetworkUtils.isWifi(this)) {
            mWebView.loadUrl(url);
            showEmpty(R.string.web_loading, -1, -1, null);
        } else {
            showEmpty(R.string.web_no_connect, -1, -1, null);
        }
    }

    /**
     * Copies every cookie from the HTTP library's persistent store into the WebView cookie manager
     * under RoommateSettings.HOST. Only name and value are carried over, so stored domain, path
     * and expiry are lost. The context argument is used only for createInstance; the store is
     * built from this activity.
     */
    public void synCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        PersistentCookieStore pcs = new PersistentCookieStore(this);
        List<Cookie> cookies = pcs.getCookies();
        for (Cookie cookie : cookies) {
            String value = cookie.getName() + "=" + cookie.getValue();
            cookieManager.setCookie(RoommateSettings.HOST, value);
        }
        // Pushes the new cookies to the WebView cookie storage before the caller reloads.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own title-bar clicks first; the switch covers only the three
        // web buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.web_back:
                // With no history, a tap does nothing; the color set in onPageFinished already
                // shows the button as unavailable.
                if (mWebView.canGoBack())
                    mWebView.goBack();

                break;
            case R.id.web_forward:
                if (mWebView.canGoForward())
                    mWebView.goForward();
                break;
            case R.id.web_fresh:
                // Refresh stays hidden and the progress bar shown until onPageFinished swaps them
                // back.
                mFresh.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                mWebView.reload();
                break;

            default:
                break;

        }
    }

    /**
     * Left empty because the WebView does all loading itself, with no separate request.
     */
    @Override
    protected void startRequest() {
    }

    @Override
    public void onBackPressed() {
        // The back key closes the screen with the base-class transition instead of walking the web
        // history; history navigation goes only through mBack.
        super.onFinishRight2LeftWithoutStartNewActivity();
    }

    @Override
    public void onFinish() {
        // Title-bar finish takes the same path as the back key.
        super.onFinishRight2LeftWithoutStartNewActivity();
    }

    @Override
    public void onClickEmpty(View v) {
        // After a reload succeeds, onPageFinished hides the error view again.
        mWebView.reload();
    }
}
