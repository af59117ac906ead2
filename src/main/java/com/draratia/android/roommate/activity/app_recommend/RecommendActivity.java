/*
 * Fetches a list of recommended apps and shows each one as a tappable row that launches or
 * downloads the app. init sends one GET request, only when the network is available, and shows a
 * progress dialog. RecommendHandler decodes the reply and calls onBannerReceived, which copies the
 * banners into entryList and rebuilds the rows through refreshList. ListAdapter draws each row and
 * also sets up the shared image downloader, and onDestroy marks mTaskInfo as cancelled.
 */
package com.draratia.android.roommate.activity.app_recommend;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.ManifestData;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.common.util.TaskInfo;
import com.draratia.android.common.util.ToolUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.adapter.AbsAdapter;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推荐页
 */
public class RecommendActivity extends LoadingActivity implements RecommendListener{
    static final String TAG = "BaseRecommendActivity";

    /**
     * 最大图片占用内存，10M
     */
    public static final int MAX_IMAGE_SIZE = 10 * 1024 * 1024;

    private TaskInfo mTaskInfo;// 用于任务取消检测
    private ImageDownloader mImageDownloader;
    private ProgressDialog mDialog;
    private LinearLayout mListContainer;

    /**
     * Shared by refreshList, the row click handlers and ListAdapter, which reads it directly by
     * position.
     */
    protected List<Banner> entryList = new ArrayList<Banner>();
    protected HashMap<String, Integer> tagNumberMap = new HashMap<String, Integer>();
    private ListAdapter mListAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableMobClick(true);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend_activity);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTaskInfo.setCanceled();
    }

    protected void init() {
        Typeface tf=Data.getCustomedTypeface();
        TextView back=(TextView) findViewById(R.id.back);
        back.setTypeface(tf);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        mTaskInfo = new TaskInfo();
        // The adapter is built over entryList itself, so what it draws is whatever that list holds
        // when a row is requested.
        mListAdapter = new ListAdapter(this, entryList);
        mListContainer=(LinearLayout) findViewById(R.id.list_container);
        // With no network neither the request nor the dialog is started, so the container stays
        // empty.
        if (NetworkUtils.isNetworkAvailable(RecommendActivity.this)) {
            RecommendHandler handler = new RecommendHandler(this);
            String channel = ManifestData.getString(this, "UMENG_CHANNEL");
            String url = RoommateSettings.DEBUG_LEVEL_SERVER + "service/1/app_components";
            RequestParams params = new RequestParams();
            params.put("app_name", "rent");      
            params.put("platform", "android");                  
            params.put("channel", channel);
            // RecommendHandler treats a message with what equal to 1 as a failure and decodes any
            // other message as the reply.
            HttpUtils.get(url, params, new HttpHandler(handler,
                    2, 1, 5));
            mDialog=new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.pleasewaiting));
            mDialog.show();
        }
    }

    /**
     * Logs an event named after the banner, then passes its package name and download url to
     * ToolUtils.runApplication.
     */
    void onBannerClicked(Banner banner) {
        MobClickCombiner.onEvent(this, "recommend", "app_recommend_" + banner.name);
        String downloadUrl = banner.downloadUrl;
        ToolUtils.runApplication(this, banner.packageName, downloadUrl);
    }
    

    @Override
    public void onBannerReceived(boolean successful, String jsonStr, List<Banner> data) {
      // A null list means the request or decoding failed, so only the dialog is closed and the
      // existing rows stay as they are.
      if (data==null) {
          mDialog.cancel();
      }else{
          entryList.clear();
          entryList.addAll(data);
          refreshList();
      }
    }
    
    /**
     * Rebuilds every row from entryList in a plain LinearLayout; each row is inflated anew because
     * getView receives no convertView, and the dialog is closed once all rows are added.
     */
    void refreshList() {
        mListContainer.removeAllViews();
        for (int i = 0; i < entryList.size(); ++i) {
            CommonUtil.log(CommonUtil._FUNC_());
            // Copied into a final local so each click listener keeps its own row index.
            final int fi = i;
            View view = mListAdapter.getView(i, null, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClicked(entryList.get(fi));
                }
            });
            mListContainer.addView(view);
        }
        mListContainer.invalidate();
        mDialog.cancel();
    }


    /**
     * Keeps a row's child views in the row's tag so a reused row can skip findViewById.
     */
    private class ListViewHolder {

        public ImageView image;
        public TextView title;
        public TextView desc;
    }

    class ListAdapter extends AbsAdapter<Banner> {
        private final Context mContext;

        public ListAdapter(Context context, List<Banner> dataSet) {
            super(context,dataSet);
            mContext = context;
            // Also assigns the activity's mImageDownloader, so the adapter has to be built before
            // any row image is downloaded.
            Bitmap bitmap = BitmapFactory.decodeResource(RoomMate.newContext.getResources(),
                    R.drawable.defaut_cell_pic);
            mImageDownloader = new ImageDownloader(bitmap);
            mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            View view;

            // A null convertView inflates a new row and stores a holder; otherwise the holder
            // stored earlier is reused.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_for_recommend_list, null);
                holder = new ListViewHolder();

                holder.image = (ImageView) view.findViewById(R.id.imageview);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.desc = (TextView) view.findViewById(R.id.desc);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ListViewHolder) view.getTag();
            }

            Banner entry = entryList.get(position);
            // Descriptions longer than 16 characters are cut to 16 with "..." appended, so a
            // 20-character text shows its first 16 plus "...", while a text of exactly 16 is shown
            // whole.
            final int length = 16;

			String desc = entry.description.length() > length ? entry.description
					.substring(0, length) + "..." : entry.description;

            holder.title.setText(entry.verboseName);
            holder.desc.setText(desc);

            // A positive resourceId uses a bundled drawable, while the default -1 left by decode
            // always falls through to downloading imageUrl.
            if (entry.resourceId > 0) {
                holder.image.setImageResource(entry.resourceId);
            } else {
                String url = entry.imageUrl;
                mImageDownloader.download(url, holder.image);
            }

            return view;
        }
    }

}
