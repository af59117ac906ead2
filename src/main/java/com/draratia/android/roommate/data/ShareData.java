/*
 * Builds the list of share targets for a detail page, each holding a title from the detail_share
 * string array and the same URL. getShareDatas always adds titles[0] first and titles[5] last, and
 * in between it adds at most one entry chosen by the logged-in user's login type. So the result
 * has two or three entries.
 */
package com.draratia.android.roommate.data;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareData implements Serializable{
    private static final long serialVersionUID = 1L;

    private String title;

    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The resource array must have at least six entries, or indexing throws. Example: login type 2
     * yields titles 0, 3 and 5. Login types other than 1 to 4 yield only titles 0 and 5.
     */
    public static List<ShareData> getShareDatas(String url) {
        List<ShareData> shareDatas = new ArrayList<ShareData>();
        String[] titles = RoomMate.newContext.getResources().getStringArray(R.array.detail_share);
        ShareData data = new ShareData();
        data.setTitle(titles[0]);
        data.setUrl(url);
        shareDatas.add(data);

        // one extra entry depending on the account type the user is logged in with
        switch (Data.getUserData().getLogType()) {
            case 1:
                // A new object is needed for each entry; reusing data would make several list
                // slots point to one bean.
                data = new ShareData();
                data.setTitle(titles[1]);
                data.setUrl(url);
                shareDatas.add(data);
                break;
            case 2:
                data = new ShareData();
                data.setTitle(titles[3]);
                data.setUrl(url);
                shareDatas.add(data);
                break;
            case 3:
                data = new ShareData();
                data.setTitle(titles[4]);
                data.setUrl(url);
                shareDatas.add(data);
                break;
            case 4:
                data = new ShareData();
                data.setTitle(titles[2]);
                data.setUrl(url);
                shareDatas.add(data);
                break;
            default:
                break;
        }

        data = new ShareData();
        data.setTitle(titles[5]);
        data.setUrl(url);
        shareDatas.add(data);

        return shareDatas;
    }
}
