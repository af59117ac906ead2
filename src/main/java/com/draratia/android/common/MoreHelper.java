/*
 * Checks whether a newer app version exists and, if so, offers to open its download address.
 * updateCheck2 sends the config request through HttpRequest.getSetting, and the answer comes back
 * as a message to mHandler on the main thread. A success message is passed to onConfig, which
 * parses the JSON and compares versions with compareVersion. It then shows a toast or a confirm
 * dialog. The mAuto flag set in the constructor hides every toast, so an automatic check stays
 * silent unless a newer version is found.
 */
package com.draratia.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.draratia.android.roommate.DIConstServer;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新。后台 config/ 的回答里 app_version 是最新版本号, download_url 是下载地址;
 * 比当前版本新时提示去下载。自动检查 (auto 为 true) 时没有新版本或失败都不提示。
 */
public class MoreHelper {

    // HttpRequest.getSetting 的成功/失败消息
    private static final int MSG_CONFIG_SUCCESS = 3;
    private static final int MSG_CONFIG_FAILED = 4;

    private final MoreContext mMoreContext;
    private final boolean mAuto;

    /**
     * Bound to the main looper, so onConfig, the toasts and the dialog always run on the UI
     * thread, whatever thread HttpRequest finishes on. The config body is read from the message
     * data under the key "data".
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONFIG_SUCCESS) {
                onConfig(msg.getData().getString("data"));
            } else if (msg.what == MSG_CONFIG_FAILED && !mAuto) {
                CommonUtil.showToast(mMoreContext.getContext(), R.string.update_check_failed);
            }
        }
    };

    public MoreHelper(MoreContext moreContext, boolean auto) {
        mMoreContext = moreContext;
        mAuto = auto;
    }

    /**
     * Returns at once. The outcome arrives later through mHandler, so the MoreContext must still
     * be usable when the answer comes.
     */
    public void updateCheck2() {
        HttpRequest.getSetting(mHandler);
    }

    /**
     * A parse error leaves version and url empty. The check below then treats it as "already
     * newest" rather than as a failure.
     */
    private void onConfig(String content) {
        String version = "";
        String url = "";
        try {
            JSONObject json = new JSONObject(content);
            version = json.optString(DIConstServer.APP_VERSION);
            url = json.optString(DIConstServer.DOWNLOAD_URL);
        } catch (JSONException e) {
        }
        String current = RoomMate.getVersionName(mMoreContext.getContext());
        // Example: server "2.10" and current "2.9" compare as 10 > 9, which gives 1, so the dialog
        // is shown. An empty download_url always counts as no update, even when the version is
        // higher.
        if (TextUtils.isEmpty(url) || compareVersion(version, current) <= 0) {
            if (!mAuto) {
                CommonUtil.showToast(mMoreContext.getContext(), R.string.update_newest);
            }
            return;
        }
        final Activity activity = mMoreContext.getActivity();
        // Skips the dialog when the screen is already closing, because the answer can arrive after
        // the user has left.
        if (activity.isFinishing()) {
            return;
        }
        final String downloadUrl = url;
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.update_found, version))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** 按点分的数字逐段比较版本号, 如 "2.10" 比 "2.9" 新 */
    private static int compareVersion(String a, String b) {
        // split takes a regex, so the dot is escaped. An empty string splits to one empty segment,
        // which toInt turns into 0.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing segment counts as 0, so "1.0" and "1" compare equal, and "1.0.1" is newer
            // than "1.0".
            int na = i < pa.length ? toInt(pa[i]) : 0;
            int nb = i < pb.length ? toInt(pb[i]) : 0;
            if (na != nb) {
                return na > nb ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            // A segment that is not a plain number, such as "2-beta", becomes 0. This makes
            // "1.2-beta" equal to "1.0".
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
