/*
 * Shows one question-and-answer exchange with another user, passed in as a serialized
 * ViewListData, and lets the user pick and send an answer when none exists yet. init binds the
 * views and builds an image downloader with a bundled default bitmap, then fillData picks one of
 * three layouts from the record's type and answer id, looking up question and answer text through
 * PCDZAddressManager. In the unanswered layout, list taps go to the adapter, and the answer button
 * calls startRequest, which sends the adapter's chosen answer id. mHandler then closes the screen
 * on success or shows a warning.
 */
package com.draratia.android.roommate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.adapter.WendaAdapter;
import com.draratia.android.roommate.data.ViewListData;
import com.draratia.android.roommate.db.PCDZAddressManager;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.ArrayList;

public class WendaDetailActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener{
    
    private TextView mHint;
    private TextView mArrow;
    private TextView mBtn;
    private ImageView mAvatar;
    
    private TextView mName;
    private TextView mDescription;
    
    private View mUserLayout;
    private ListView mList;
    private WendaAdapter adapter;
    
    private LinearLayout mAnswerLayout;
    private TextView mQuest;
    private TextView mAnswer;
    
    private ViewListData mData;
    private PCDZAddressManager manager;
    
    private ImageDownloader mImageDownloader;

    /**
     * Receives the result of HttpRequest.sendAnswer on the main thread; only codes 5 and 6 are
     * acted on, and any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // answer sent
            case 5:
                // RESULT_OK is set before finish so the calling screen receives it, and the slide
                // animation has to follow finish to replace the default exit transition.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // answer rejected
            case 6:  
                CommonUtil.showToast(WendaDetailActivity.this, R.string.answer_warn);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenda_detail);
        init();
    }
    
    private void init() {
        Intent i = getIntent();
        manager = PCDZAddressManager.getPCDZAddressManager();
        // The decoded bitmap is given to the downloader as its default image, and the CORRECT mode
        // set just below applies to every later download.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaut_cell_pic);
        mImageDownloader = new ImageDownloader(bmp);
        ImageDownloader.Mode mode = ImageDownloader.Mode.CORRECT;
        mImageDownloader.setMode(mode);
        
        // The record must be present under the "data" extra, because fillData dereferences it
        // without a null check.
        mData = (ViewListData) i.getSerializableExtra("data");
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mName = (TextView) findViewById(R.id.name);
        mDescription = (TextView) findViewById(R.id.description);
        
        mHint = (TextView) findViewById(R.id.hint);
        mArrow = (TextView) findViewById(R.id.arrow);
        mArrow.setTypeface(Data.getCustomedTypeface()); 

        mBtn = (TextView) findViewById(R.id.answer_btn);
        mBtn.setOnClickListener(this);
        
        mUserLayout = (View) findViewById(R.id.user_layout);
        mUserLayout.setOnClickListener(this);
        
        mList = (ListView) findViewById(R.id.list);
      
        mAnswerLayout = (LinearLayout) findViewById(R.id.q2a_layout);
        mQuest = (TextView) findViewById(R.id.question);
        mAnswer = (TextView) findViewById(R.id.answer);
        
        // Runs last because fillData writes into every view found above.
        fillData(mData);
    }
    
    public void fillData(ViewListData data) {
        mName.setText(data.getNickName());
        mDescription.setText(composeTarget(data));
        
        // An empty or null avatar path uses the bundled image directly instead of starting a
        // download.
        if (TextUtils.isEmpty(data.getAvatar())) {
            mAvatar.setImageResource(R.drawable.defaut_cell_pic);
        }else{
            mImageDownloader.download(CommonUtil.getImageUrl(data.getAvatar()), mAvatar);
        }
        
        // Type 1 means the other user answered this user's question; any other type is split by
        // whether answerId is zero.
        if (data.getType() == 1) {
            //Ta 回答了我的提问
            mList.setVisibility(View.INVISIBLE);
            mAnswerLayout.setVisibility(View.VISIBLE);
            mHint.setText("回答了我的提问：");
            
            mQuest.setText(manager.getQuestById(data.getQuestId()));
            mAnswer.setText(manager.getAnswerById(mData.getAnswerId()));
        }else{
            // A non-zero answer id marks a question of theirs that this user already answered, so
            // the same read-only question and answer block is shown.
            if (data.getAnswerId() != 0) {
              //我回答过的
                mList.setVisibility(View.INVISIBLE);
                mAnswerLayout.setVisibility(View.VISIBLE);
                mHint.setText("我回答过Ta的问题：");
                
                mQuest.setText(manager.getQuestById(data.getQuestId()));
                mAnswer.setText(manager.getAnswerById(mData.getAnswerId()));
            }else{
                //未回答的
                mBtn.setVisibility(View.VISIBLE);
                mHint.setText("请问：" + manager.getQuestById(data.getQuestId()));
                PCDZAddressManager manager = PCDZAddressManager.getPCDZAddressManager();
                ArrayList<Integer> ids = new ArrayList<Integer>();
                ArrayList<String> descriptions = new ArrayList<String>();
                // ids and descriptions are filled in place as parallel lists, so index i of each
                // describes the same candidate answer, and the adapter is built from both.
                manager.getAnswerByQuestId(data.getQuestId(), ids,
                        descriptions);
                
                mList.setOnItemClickListener(this);
                mList.setVisibility(View.VISIBLE);
                mAnswerLayout.setVisibility(View.GONE);
                adapter = new WendaAdapter(this, ids, descriptions);
                mList.setAdapter(adapter);
                
                // Runs after setAdapter so that getCount reflects the loaded answers.
                resetListViewHeight(mList);
            }
        }
    }
    
    /**
     * Sizes the list to show every row without scrolling, assuming each row is as tall as one
     * sample row; for example a 48px row plus a 1px divider with 4 answers gives 49 * 4 = 196px.
     */
    private void resetListViewHeight(ListView view){
        View v = LayoutInflater.from(this).inflate(R.layout.wenda_list_item,
                null); 
        TextView tv = (TextView) v.findViewById(R.id.checkbox);
        tv.setTypeface(Data.getCustomedTypeface());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,  RelativeLayout.LayoutParams.FILL_PARENT);
        v.setLayoutParams(params);
        // UNSPECIFIED in both directions lets the sample row report its natural height, and the 0
        // sizes set no limit.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = v.getMeasuredHeight() + view.getDividerHeight();
               
        int totalHeight = itemHeight * view.getCount();

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = totalHeight;
        view.setLayoutParams(lp);
    }
    
    /**
     * Builds the profile line from gender, age and constellation, putting a leading space before
     * age or constellation only when that part is non-empty; gender 2 with no age and
     * constellation text X gives the female label followed by " X", and gender values other than 1
     * or 2 give no label.
     */
    private String composeTarget(ViewListData bean) {
        String sex = "";
        if (bean.getGender() == 1) {
            sex = "男生"; 
        }else if(bean.getGender() == 2) { 
            sex = "女生";
        }
        
        String age = CommonUtil.formatAge(bean.getAge());
        if (!TextUtils.isEmpty(age)) {
            age = " " + age;
        }
        
        String xingzuo = CommonUtil.formatXingzuo(bean.getConstellation());
        if (!TextUtils.isEmpty(xingzuo)) {
            xingzuo = " " + xingzuo;
        }
                
        return sex + age + xingzuo;
    }
    
    /**
     * super.onClick runs first so the base class still sees every click before the two views bound
     * in init are handled here.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
           case R.id.user_layout: 
               
               Intent intent = new Intent();
               intent.setClass(this, UserDetailActivity.class);
               // The user id is passed as a string, not a number, under the "data" key.
               intent.putExtra("data", String.valueOf(mData.getUserId()));
               startActivity(intent);
               break;
           case R.id.answer_btn:
               startRequest();
               
               break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Leaves without setting a result, using the same slide animation as a successful send.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    /**
     * Reads the answer chosen through onItemClick; an id of zero means nothing is chosen, so a
     * toast is shown and no request is sent.
     */
    @Override
    protected void startRequest() {
        int id = adapter.getAnswerId();
        
        if (id != 0) {
            HttpRequest.sendAnswer(mHandler, String.valueOf(mData.getQuestId()),
                    String.valueOf(id));
        }else {
            CommonUtil.showToast(this, R.string.answer_toast);
        }
    }

    /**
     * Only tells the adapter which row was tapped, and startRequest reads the selection back from
     * the adapter when the answer button is pressed.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        adapter.notifyDataChange(position);
        
    }
}
