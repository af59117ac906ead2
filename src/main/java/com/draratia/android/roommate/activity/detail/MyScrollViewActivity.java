/*
 * Shows a title and a horizontally scrolling strip of full-screen pictures passed in the launching
 * Intent, starting at the picture index given as a string extra. onCreate adds one placeholder
 * ImageView per PictureData to a MyScrollView and starts getData for each picture whose key is not
 * empty. getData looks the picture up in a local cache directory, downloads it on a miss, and
 * reports back through a Handler created for that one ImageView. After onCreate returns, a posted
 * runnable scrolls to the starting page.
 */
package com.draratia.android.roommate.activity.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratia.android.common.util.StringUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.utils.DownLoadUtil;
import com.draratia.android.roommate.utils.ImageDaoImpl;
import com.draratia.android.roommate.views.MyScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyScrollViewActivity
 * 
 * @Description: 全屏图片浏览
 * 
 */
public class MyScrollViewActivity extends BaseActivity {

    /******************************** local field ************************************/
    private TextView mBack;

    private TextView mTitle;

    private TextView mIndicator;

    private LinearLayout body;

    private MyScrollView scrollView;

    /**
     * Number of pictures in the "data" extra; it is passed to MyScrollView and bounds the loop
     * that builds one ImageView per picture.
     */
    private int total;// 图片总个数

    /**
     * Set on the UI thread to the most recently delivered bitmap; each image handler overwrites
     * it, so it holds whichever download finished last.
     */
    protected Bitmap file;

    /**
     * Message codes sent from getData's worker thread to the per-image Handler.
     */
    protected static final int DOWNLOAD_SUCCESS = 10;// 下载完成标识

    protected static final int DOWNLOAD_ERROR = 11;// 下载完成失败标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_gallery);
        mBack = (TextView)findViewById(R.id.item_detail_back);
        Typeface tf = Data.getCustomedTypeface();
        mBack.setTypeface(tf);
        mTitle = (TextView)findViewById(R.id.detail_gallery_title);
        mIndicator = (TextView)findViewById(R.id.detail_gallery_indicator);
        body = (LinearLayout)findViewById(R.id.body_layout);

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        mTitle.setText(title);

        List<PictureData> data = (ArrayList<PictureData>)intent
                .getSerializableExtra("data");

        total = data.size();

        // The start index arrives as a string, so a missing or non-numeric "flag" extra makes
        // parseInt throw and onCreate fail.
        int focus = Integer.parseInt(intent.getStringExtra("flag"));

        final String dir = intent.getStringExtra("cache_dir");
        scrollView = new MyScrollView(MyScrollViewActivity.this, focus,
                mIndicator, total);
        for (int i = 0; i < total; i++) {
            // Each picture starts with the gallery_bg placeholder, which is replaced when its
            // download message arrives.
            final ImageView image = new ImageView(MyScrollViewActivity.this);
            image.setImageResource(R.drawable.gallery_bg);
            final PictureData picture = data.get(i);
            // One Handler per image, created on the UI thread, so handleMessage runs there and
            // fills the captured image even when downloads finish out of order.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DOWNLOAD_SUCCESS:// 填充图片
                            file = (Bitmap)msg.obj;
                            image.setImageBitmap(file);
                            break;
                        case DOWNLOAD_ERROR:
                            Toast.makeText(getApplicationContext(), "下载图片失败", 0)
                                    .show();
                            break;
                    }

                }
            };
            if (data != null) {

                String uIconurl = picture.getKey();

                if (!StringUtils.isEmpty(uIconurl)) {
                    // 加载图片
                    if (!uIconurl.startsWith("http://") && !uIconurl.startsWith("https://")) {
                        uIconurl = String.format(
                                RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/800x800.jpg",
                                uIconurl);
                    }
                    getData(dir, picture, uIconurl, handler);
                }
            }
            // The image is added even when its key is empty, so page positions keep matching the
            // indices in data.
            scrollView.addView(image);
        }
        // The scroll is posted rather than run directly, so it happens after onCreate returns; for
        // focus 2 on a 1080-pixel-wide screen it scrolls to x = 2160.
        Handler mHandler = new Handler();
        Runnable mScrollView = new Runnable() {

            @Override
            public void run() {
                scrollView.scrollTo(focus * RoomMate.getScreenWidth(), 0);
            }
        };
        mHandler.post(mScrollView);
        body.addView(scrollView);

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 下载图片，先查找缓存，失败再从网络获取
     * 
     */
    private void getData(final String dir, final PictureData picture,
            final String uIconurl, final Handler handler) {

        // A new thread per picture keeps cache reads and network I/O off the UI thread; only the
        // Handler message leads to view changes.
        new Thread() {
            @Override
            public void run() {
                super.run();

                // The cache is searched with the raw picture key, not the expanded URL, and
                // DownLoadUtil receives the same dir and key.
                Bitmap file = ImageDaoImpl.getImageDao().getImage(dir,
                        picture.getKey());

                if (file == null) {// 查找缓存失败
                    file = DownLoadUtil.getFile(uIconurl, dir,
                            picture.getKey());
                }

                // When both the cache and the download return null, DOWNLOAD_ERROR is sent, which
                // shows a toast and leaves the placeholder in place.
                if (file != null) {
                    Message msg = Message.obtain();
                    msg.what = DOWNLOAD_SUCCESS;
                    msg.obj = file;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = DOWNLOAD_ERROR;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Empty; the back view uses the listener set in onCreate instead.
     */
    @Override
    public void onClick(View v) {
    }
}
