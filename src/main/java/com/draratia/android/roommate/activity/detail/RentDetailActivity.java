/*
 * Shows the detail screen for one listing, identified by an id and a numeric type taken from the
 * launching intent. The screen is filled first from stored data, when CommonUtil allows it, and
 * then again from server responses. startRequest sends one to four GET requests depending on the
 * type. Each response arrives on mHandler as a Message: its what code picks the parser and the
 * fill method, and its arg1 drives the progress counter. The fill methods write into the shared
 * mRentData, mWendaData and view fields. onClick routes taps to login, collecting, joining or
 * leaving a group, invitations, messages and other screens, and the CustomPopup callbacks handle
 * the popup shown after a collect or a group join succeeds.
 */
package com.draratia.android.roommate.activity.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.BaseTitleActivity;
import com.draratia.android.roommate.activity.GroupMembersListActivity;
import com.draratia.android.roommate.activity.LoginActivity;
import com.draratia.android.roommate.activity.UserDetailActivity;
import com.draratia.android.roommate.activity.edit.ChooseRentTypeActivity;
import com.draratia.android.roommate.activity.edit.EditLocationActivity;
import com.draratia.android.roommate.adapter.MessageDetailListAdapter;
import com.draratia.android.roommate.data.MessageParser;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.data.WendaData;
import com.draratia.android.roommate.db.PCDZAddressManager;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;
import com.draratia.android.roommate.utils.MediaPlayerManager;
import com.draratia.android.roommate.views.CustomPopup;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CustomPopup.onClickListener so that the popups built in the handler's collect and
 * join branches report their bottom and header taps to onBottomClick and onHeaderClick.
 */
public class RentDetailActivity extends BaseTitleActivity implements CustomPopup.onClickListener{
    /**
     * Consecutive values 0, 1 and 2. showNeedDemandDialog uses them to choose popUpHuntView,
     * popUpRentView or popUpChooseView when the user confirms.
     */
    private static final int DIALOG_TYPE_QIUZU = 0;
    private static final int DIALOG_TYPE_CHUZU = DIALOG_TYPE_QIUZU + 1;
    private static final int DIALOG_TYPE_CHOOSE = DIALOG_TYPE_CHUZU + 1;

    private RelativeLayout mLocationLayout;
    private TextView mLocationText;

    private ImageDownloader mImageDownloader;
    private MessageParser mParser;

    private RentDetailData mRentData;
    private WendaData mWendaData;


    private TextView mWeiboText;
    private View mWendaButtonLayout;

    private TextView mLocationHint;
    private View mPublishedLayout;
    private TextView mPublishedText;

    private TextView mGroupText;
    private TextView mMemberCount;
    private LinearLayout mGroupContainer;
    private LinearLayout mGroupMemLayout;
    /**
     * Each flag is set false when a collect, cancel or join request is sent and set true again by
     * the matching handler result (12, 13, 16 or 17 for collecting, 18 or 19 for joining). Taps
     * made while a request is pending are therefore ignored.
     */
    private boolean canClickFavorite = true;
    private boolean canClickGroupIn = true;

    private TextView mFavorite;
    private CustomPopup mPopup;
    /**
     * Comes from stored data in fillTitle or from the "collect_id" of a successful collect
     * response, and is what cancelCollect is sent. If that response fails to parse, the previous
     * value is kept.
     */
    private String mCollectId;

    /**
     * Read from the intent extra "message" with a default of 0. Only 3, 4, 5, 6 and 7 match a case
     * in startRequest, so any other value sends no detail request at all.
     */
    private int mRentType;
    private String mRentId;
    /**
     * Starts as the intent's "user_id" (default 0) and is replaced by the parsed user id when the
     * detail response has a non-empty one. go2UserDetailActivity does nothing while it is 0.
     */
    private long mUserId;

    /**
     * Decides whether a favorite tap cancels or adds a collect. It is kept in step with the letter
     * ("H" or "J") that mFavorite shows in the icon typeface.
     */
    private boolean isCollected;

    private View mWendaLayout;
    private LinearLayout mWendaContainer;
    private View mMsgLayout;
    private TextView mMsgText;

    private TextView mPrice;

    /**
     * Both flags are refreshed on every onResume from CommonUtil. When both are false, invitations
     * and group joins show showNeedDemandDialog instead of sending anything.
     */
    private boolean hasHunt = false;
    private boolean hasRent = false;

    private LinearLayout mMsgContainer;
    private TextView mDescription;
    private TextView mMoreIcon;
    private RelativeLayout mMoreLayout;
    private RelativeLayout mPhotoLayout;
    private LinearLayout mPhotoContainer;
    private View mRoomInfoLayout;
    private View mHeader;

    private TextView mArrowIcon;
    /**
     * Set when the screen resumes while logged out, so that the first resume after a login sends
     * the requests again, once.
     */
    private boolean isNeedFresh = false;
    private View mDescriptionLayout;
    /**
     * The default picture decoded in init. It serves as ImageDownloader's placeholder and as the
     * initial avatar image. fillGroupBasicInfo may replace this field with a rounded copy.
     */
    private Bitmap bmp;
    /**
     * Chosen by fillDetailInfo from getFromWhich and used as the page title when the
     * social-profile button opens the web view. It stays null when no case matched.
     */
    private String mWebViewTitle;

    private View mWeiboLayout;

    private LinearLayout mUserInfoContainer;

    private RelativeLayout mRecordLayout;
    /**
     * Set only when initVoiceDeclaration gets a non-empty URL and a positive duration. The play
     * tap passes it to MediaPlayerManager.
     */
    private String mRecordingUrl;

    /**
     * Set only in onCreate, when the stored listing's user id equals the logged-in member id. It
     * stops saveUserInfo for the user's own type 5 and 6 listings.
     */
    private boolean isMe = false;

    /**
     * The event label that addMob reports under. startRequest switches it to the group label for
     * type 7 before sending its "enter" event.
     */
    private String UMENG_LABEL_DETAIL = "Demand_Detail_v2_1";
    /**
     * Set by startRequest to the number of requests it sends (3 for type 6, 4 for type 7, 1 for
     * types 3, 4 and 5). Each message with arg1 6 counts it down, and progress hides when it
     * reaches 0.
     */
    private int mCounter;


    /**
     * Built while the activity object is constructed, so it is bound to that thread's looper, and
     * every branch below may touch views. The callback returns true, which marks each message as
     * consumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
		    // arg1 is checked before the what switch, and both run for the same message. With arg1
		    // 7 the header bar is shown and progress hidden at once. With arg1 6 progress hides
		    // only on the last pending request: for type 7, mCounter goes 4→3→2→1→0 and the fourth
		    // such message hides it.
		    if(msg.arg1 == 7){
                mHeader.setVisibility(View.VISIBLE);
                hideProgress();
            } else if(msg.arg1 == 6){
                if(--mCounter == 0){
                    hideProgress();
                }
            }
			switch(msg.what){
                case 10:
                    String rentMsg = msg.getData().getString("data");
                    // Parses into the existing mRentData, so stored fields the response leaves out
                    // are kept. mUserId is only replaced when the parsed user id is non-empty.
                    RentDetailData.parseRentDetail(rentMsg, mRentData);
                    if(!TextUtils.isEmpty(mRentData.getUserId())){
                        mUserId = Long.valueOf(mRentData.getUserId());
                    }
                    // Types 3, 4 and 5 get no separate location request in startRequest, so their
                    // location list is parsed from this same detail body instead.
                    if(mRentType == 4
                        || mRentType == 3
                        || mRentType == 5){
                                try {
                                    JSONObject jo = new JSONObject(rentMsg);
                                    RentDetailData.parseLocations(jo, mRentData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                    }
                    // fillData redraws the detail and header from the fresh data, fillBottom picks
                    // the bottom bar, and saveRentInfo stores the result under the id and the type
                    // as a string.
                    fillData(mRentData);
                    fillBottom(mRentData);
                    RentDetailData.saveRentInfo(mRentData, mRentId, String.valueOf(mRentType));
                    // User info is saved only for types 5 and 6, and only when the listing is not
                    // the logged-in user's own (isMe).
                    if((mRentType == 5
                        || mRentType == 6)
                        && !isMe){
                        RentDetailData.saveUserInfo(mRentData);
                    }
                    break;
                case 11:
                    String failed = msg.getData().getString("data");
                    // Failure body: only a JSON object with a non-null "ret" of 1101, 1501 or 1301
                    // reacts. It gets a non-cancelable dialog whose single button finishes this
                    // screen. Other codes, an empty body or unparsable JSON are ignored, and the
                    // screen keeps what it shows.
                    if(!TextUtils.isEmpty(failed)){
                        try {
                            JSONObject jo = new JSONObject(failed);
                            if(!jo.isNull("ret")){
                                int ret = jo.getInt("ret");
                                switch (ret) {
                                    case 1101:
                                    case 1501:
                                    case 1301:
                                        AlertDialog.Builder b = new AlertDialog.Builder(RentDetailActivity.this);
                                        b.setMessage(R.string.rent_delete).setCancelable(false);
                                        b.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                            
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                RentDetailActivity.this.finish();
                                            }
                                        }).show();
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 12:
                    String content = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Even when this parse fails, the steps below still mark the listing as
                        // collected and re-enable the favorite button.
                        mCollectId = jsonObject.getString("collect_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    canClickFavorite = true;
                    isCollected = true;
                    mFavorite.setText("H");
                    // Type 7 only gets a toast. Other types get a CustomPopup of type 1, whose
                    // bottom tap is handled by the share branch of onBottomClick. Its message text
                    // is the type 6 variant or the other one.
                    if(mRentType != 7){
                        mPopup = new CustomPopup(RentDetailActivity.this, 1);
                        mPopup.setBottomText(R.string.collect_bottom);
                        mPopup.setHeaderText(R.string.collect_header);
                        mPopup.setHintText(R.string.collect_hint);
                        if(mRentType == 6){
                            mPopup.setMessage(R.string.collect_msg_qiuzu);
                        }else{
                            mPopup.setMessage(R.string.collect_msg_chuzu);
                        }
                        mPopup.setTitleText(R.string.collect_title);
                        mPopup.setOnClickListener(RentDetailActivity.this);
                        mPopup.show(mContent, 0, 0);
                    }else{
                        CommonUtil.showToast(RentDetailActivity.this, R.string.add_collect_success);
                    }
                    break;
                case 13:
                    canClickFavorite = true;
                    CommonUtil.showToast(RentDetailActivity.this, R.string.add_collect_faild);
                    break;
                case 16:
                    canClickFavorite = true;
                    CommonUtil.showToast(RentDetailActivity.this, R.string.cancel_collect_success);
                    // Cancel succeeded: the collected flag is cleared and the favorite letter goes
                    // back to "J", so the next tap sends addCollect again.
                    isCollected = false;
                    mFavorite.setText("J");
                    break;
                case 17:
                    canClickFavorite = true;
                    CommonUtil.showToast(RentDetailActivity.this, R.string.cancel_collect_faild);
                    break;
                case 18:
                        // Join succeeded: the group is saved to the user's data, the member
                        // avatars are parsed from the response, and membership is set. The bottom
                        // bar switches to layout 38 with the message count. The report popup is
                        // rebuilt with the three-argument form used elsewhere for members, and
                        // then the type 0 greeting popup is shown.
                        Data.getUserData().saveGroup(mRentData);
                        canClickGroupIn = true;
                        String result = msg.getData().getString("data");
                        try {
                            JSONObject json = new JSONObject(result);
                            RentDetailData.parseGroupMembers(json, mRentData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        fillGroupPic(mRentData);
                        mRentData.setMember(true);
                        showSingleBottom(38, RentDetailActivity.this, getString(R.string.demand_message, mRentData.getMsgCount()));
                        initReportPopup(mHandler, mRentData.getUserId(), RentDetailActivity.this);

                        mPopup = new CustomPopup(RentDetailActivity.this, 0);
                        mPopup.setBottomText(R.string.group_in_bottom);
                        mPopup.setHeaderText(R.string.group_in_header);
                        mPopup.setHintText(R.string.group_in_hint);
                        
                        // hasHunt wins over hasRent. When neither is true the popup is shown
                        // without a message. The location name is the first one in the user's
                        // list, with a fixed suffix appended when there is more than one. Both
                        // branches read get(0) and so expect at least one stored location, and for
                        // hasRent at least one stored entry.
                        if(hasHunt){
                            String age = CommonUtil.formatAge(Data.getUserData().getUser().getAge());
                            String sex;
                            if(Data.getUserData().getUser().getSex() == 1){
                                sex = "汉子";
                            }else{
                                sex = "妹纸";
                            }
                            String location;
                            if(Data.getUserData().getQiuzu().getLocationList().size() > 1){
                                location = Data.getUserData().getQiuzu().getLocationList().get(0).getName() + "等地";
                            }else{
                                location = Data.getUserData().getQiuzu().getLocationList().get(0).getName();
                            }
                            String price = "" + Data.getUserData().getQiuzu().getPrice();
                            mPopup.setMessage(getString(R.string.group_in_msg_qiuzu, age + sex, location, price));
                        }else if(hasRent){
                            String location = Data.getUserData().getChuzu().get(0).getLocationList().get(0).getName();
                            String type = CommonUtil.formatRoomType(Data.getUserData().getChuzu().get(0).getRoomType());
                            String price = "" + Data.getUserData().getChuzu().get(0).getPrice();
                            mPopup.setMessage(getString(R.string.group_in_msg_chuzu, location, type, price));
                        }
                        mPopup.setTitleText(R.string.group_in_title);
                        mPopup.setOnClickListener(RentDetailActivity.this);
                        mPopup.show(mContent, 0, 0);
                        break;
                case 19:
                        canClickGroupIn = true;
                        CommonUtil.showToast(RentDetailActivity.this, R.string.xiaozu_in_failed);
                        break;
                case 21:
                    CommonUtil.showToast(RentDetailActivity.this, R.string.xiaozu_out_failed);
                    break;
                case 20:
                        // Quit succeeded: the reverse of case 18. The group is deleted from user
                        // data, members are reparsed, membership is cleared, bottom bar 37 is
                        // shown, and the report popup uses the two-argument form used for
                        // non-members.
                        Data.getUserData().deleteGroup(mRentData);
                        CommonUtil.showToast(RentDetailActivity.this, R.string.xiaozu_out_success);
                        String result2 = msg.getData().getString("data");
                        try {
                            JSONObject json = new JSONObject(result2);
                            RentDetailData.parseGroupMembers(json, mRentData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mRentData.setMember(false);
                        fillGroupPic(mRentData);
                        showSingleBottom(37, RentDetailActivity.this, null);
                        initReportPopup(mHandler, mRentData.getUserId());
                        break;
                case 33:
                	CommonUtil.showToast(RentDetailActivity.this, R.string.send_quest_success);
                	break;
                // Message list for type 7: parsed into the shared mParser and drawn by
                // fillMessage, which does nothing when the list is empty.
                case 1:
                    String msgMessage = msg.getData().getString("data");
                    MessageParser.parseJson(msgMessage, mParser);
                    fillMessage(mParser);
                    break;
                // Member avatars: after drawing, they are stored under the id and type so that a
                // later onCreate can show them before the network answers.
                case 27:
                        String msgMessage2 = msg.getData().getString("data");
                        try {
                            JSONObject json = new JSONObject(msgMessage2);
                            RentDetailData.parseGroupMembers(json, mRentData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        fillGroupPic(mRentData);
                        RentDetailData.saveGroupPics(mRentData, mRentId, String.valueOf(mRentType));
                        break;
                // fillLocation sits inside the try, so a malformed body leaves the location row as
                // it was.
                case 25:
                        String msgMessage3 = msg.getData().getString("data");
                        try {
                            JSONObject json = new JSONObject(msgMessage3);
                            RentDetailData.parseLocations(json, mRentData);
                            fillLocation(mRentData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                // Q&A is saved under mUserId as it is when this message arrives. For type 6 that
                // is still the intent value if this response comes before the detail response has
                // set the user id.
                case 31:
                    String wenda = msg.getData().getString("data");
                    WendaData.parseJson(wenda, mWendaData);
                    fillWenda(mWendaData);
                    RentDetailData.saveWenda(mWendaData, String.valueOf(mUserId));
                    break;
                // msg.obj is the layout that onClick passed to MediaPlayerManager.play. Its
                // selected state records whether playback is on, and onClick reads that to choose
                // between play and stop.
                case 100:
                    // voice declaration started playing
                    RelativeLayout mLayout = (RelativeLayout) msg.obj;
                    TextView mTextView = (TextView) mLayout.findViewById(R.id.play_text);
                    mTextView.setText(getString(R.string.click_ispalying));
                    mLayout.setSelected(true);
                    break;
                case 101:
                    // voice declaration stopped
                    RelativeLayout mLayout2 = (RelativeLayout) msg.obj;
                    TextView mTextView2 = (TextView) mLayout2.findViewById(R.id.play_text);
                    mTextView2.setText(getString(R.string.click_palying));
                    mLayout2.setSelected(false);
                    break;
            }
			return true;
		}
	});

	/**
	 * init must run first because it reads the intent, creates mRentData and mWendaData, and finds
	 * every view the fill methods use. Stored data, when allowed, is drawn at once, and
	 * startRequest always runs afterwards, even when that data was shown.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rent_detail_layout);
        init();
        if(CommonUtil.canLoadRentInfo(mRentType, mRentId)){
            RentDetailData.loadData(mRentType, mRentId, mRentData, mWendaData);
            // isMe is decided only here, from stored data. When the stored path is skipped it
            // stays false.
            if(mRentData.getUserId().equals(Data.getUserData().getMemberId())){
                isMe = true;
            }
            fillTitle(mRentData);
            fillData(mRentData);
            fillGroupPic(mRentData);
            fillLocation(mRentData);
            fillWenda(mWendaData);
        }
        startRequest();
    }
	
	/**
	 * The demand flags are recomputed on each resume, so a listing created on a screen opened from
	 * here counts once the user comes back.
	 */
	@Override
	protected void onResume(){
	    super.onResume();
	    hasHunt = CommonUtil.hasHunt();
        hasRent = CommonUtil.hasRent();
	    // A logged-out resume only arms isNeedFresh. The next resume with a login sends the
	    // requests and disarms it, so a plain resume does not re-request.
	    if(!LoginBase.isLogin()){
	        isNeedFresh = true;
	    }else if(LoginBase.isLogin() && isNeedFresh){
	        startRequest();
	        isNeedFresh = false;
	    }
	}
	
	/**
	 * With a network, the error header is hidden and progress is shown. Without one, the header
	 * stays visible, the requests below are still sent, and any arg1 7 reply hides progress again.
	 * The header's retry button also comes here, so each retry resets mCounter and sends the
	 * "enter" event again.
	 */
	@Override
	protected void startRequest() {
	    if(NetworkUtils.isNetworkAvailable(this)){
    		mHeader.setVisibility(View.GONE);
            showProgress();
	    }else{
	        mHeader.setVisibility(View.VISIBLE);
	    }
		// Each type sends its detail GET, whose handler codes 10 and 11 match the handler's detail
		// and failure branches. Type 6 adds locations and Q&A. Type 7 adds locations, member
		// avatars and the message list, and switches the event label. Types 3 and 4 share the
		// crawl endpoint.
		switch (mRentType) {
		case 6:
		    HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "qiuzu/" + mRentId + "/", null, new HttpHandler(mHandler, 10, 11, 4));
		    startLocationsRequest();
		    startWendaRequest(mRentId, mRentType);
		    mCounter = 3;
		    break;
	    case 3:    	
	    case 4:
	        mCounter = 1;
	        HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "crawl_chuzu/" + mRentId + "/", null, new HttpHandler(mHandler, 10, 11, 4));
	        break;
		case 5:
		    mCounter = 1;
		    HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "chuzu/" + mRentId + "/", null, new HttpHandler(mHandler, 10, 11, 4));
		    break;
		case 7:
		    mCounter = 4;
		    HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "group/view/" + mRentId + "/", null, new HttpHandler(mHandler, 10, 11, 4));
		    startLocationsRequest();
		    startGroupPicsRequest();
		    HttpRequest.requestMessageListData(mHandler, mRentId, "0", -1, "2");
            UMENG_LABEL_DETAIL = "Group_Detail_v2_1";
		    break;
		default:
		    break;
		}
		addMob("enter");
	}

    /**
     * Logs the current label and reports the event with the given action under it. The label that
     * applies is therefore whatever startRequest last set.
     */
    private void addMob(String lable) {
        CommonUtil.log("UMENG_LABEL:\t\t" + UMENG_LABEL_DETAIL);
        MobClickCombiner.onEvent(this, UMENG_LABEL_DETAIL, lable);
    }

    /**
     * Sends the id and the type as a string, and the reply arrives as handler code 31, or 32,
     * which no branch handles.
     */
    private void startWendaRequest(String rentId, int rentTyp) {
	    RequestParams params = new RequestParams();
	    params.put("rent_id", rentId);
	    params.put("rent_type", String.valueOf(rentTyp));
	    HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "q2a/list/", params, new HttpHandler(mHandler, 31, 32, 4));
	}

	private void startGroupPicsRequest() {
        HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "group/member_avatars/"
                + mRentId + "/", null, new HttpHandler(mHandler, 27, 28, 4));
    }
	
	/**
	 * Only called for types 6 and 7. Type 7 uses the group location list, and any other type uses
	 * the qiuzu list. Both reply as code 25.
	 */
	private void startLocationsRequest(){
	    if(mRentType == 7){
	        HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "group/loc/list/" + mRentId + "/", null, new HttpHandler(mHandler, 25, 26, 4));
	    }else{
	        HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "qiuzu/loc/list/" + mRentId + "/", null, new HttpHandler(mHandler, 25, 26, 4));
	    }
	}

	private void popupLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads the intent extras "user_id", "data" (the listing id) and "message" (the type). It sets
	 * up the image downloader and the data objects, then binds views and click listeners.
	 * mRentData gets its id and type before any load or parse fills it.
	 */
	private void init() {
		showTitleAll();
		
		Intent intent = getIntent();

		mUserId = intent.getLongExtra("user_id", 0);
		mRentId = intent.getStringExtra("data");
		mRentType = intent.getIntExtra("message", 0);
		
		bmp = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.defaut_cell_pic);
		mImageDownloader = new ImageDownloader(bmp);
		ImageDownloader.Mode mode = ImageDownloader.Mode.CORRECT;
		mImageDownloader.setMode(mode);
	
		mParser = new MessageParser();
		
		mRentData = new RentDetailData();
        mRentData.setRentId(mRentId);
        mRentData.setRentType(mRentType);
        mWendaData = new WendaData();
        
        mMsgContainer = (LinearLayout) findViewById(R.id.rent_detail_msg_container);
        mDescriptionLayout = findViewById(R.id.description_layout);
		mLocationLayout = (RelativeLayout) findViewById(R.id.rent_position_layout);
		mMoreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		
		mMoreIcon = (TextView) findViewById(R.id.more_icon);
		mMoreIcon.setTypeface(tf);
		mFavorite = (TextView) findViewById(R.id.favorite_icon);
		
		mRoomInfoLayout = findViewById(R.id.rent_room_layout);
		mWendaContainer = (LinearLayout) findViewById(R.id.wenda_container);
		mPublishedLayout = findViewById(R.id.published_btn_layout);
		mPublishedText = (TextView) findViewById(R.id.published_btn_text);
		mMsgLayout = findViewById(R.id.msg_btn_layout);
		mMsgText = (TextView) findViewById(R.id.msg_btn_text);
		mWendaButtonLayout = findViewById(R.id.wenda_btn_layout);
		mWendaLayout = findViewById(R.id.wenda_layout);
		mWeiboLayout = findViewById(R.id.weibo_btn_layout);
        mWeiboText = (TextView) findViewById(R.id.weibo_btn_text);
		mPrice = (TextView) findViewById(R.id.money);
		mDescription = (TextView) findViewById(R.id.room_detail);
		mLocationHint = (TextView) findViewById(R.id.location_hint);
		mLocationText = (TextView) findViewById(R.id.location_text);
		mGroupText = (TextView) findViewById(R.id.group_member_text);
		mRecordLayout = (RelativeLayout) findViewById(R.id.play_layout);
		mPhotoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);
		mUserInfoContainer = (LinearLayout) findViewById(R.id.user_info_container);
		
		mGroupMemLayout = (LinearLayout) findViewById(R.id.group_member_layout);
		mGroupContainer = (LinearLayout) findViewById(R.id.group_member_container);
	
		// The header is turned into an error bar whose button (modify_hunt) calls startRequest
		// again through onClick.
		mHeader = findViewById(R.id.header);
		mHeader.setBackgroundResource(R.color.error_header_color);
		mHeader.setPadding(CommonUtil.getPixByDip(5), 0, CommonUtil.getPixByDip(5), 0);
        TextView hint = (TextView) findViewById(R.id.condition_text);
        hint.setText(R.string.error_header_text);
        TextView button = (TextView) findViewById(R.id.modify_hunt);
        button.setText(R.string.error_header_button);
        button.setOnClickListener(this);
        button.setPadding(CommonUtil.getPixByDip(15), 0, CommonUtil.getPixByDip(15), 0);
		
		mPhotoLayout.setOnClickListener(this);
		mDescription.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);
		mWendaButtonLayout.setOnClickListener(this);
		mWeiboLayout.setOnClickListener(this);
		mMsgLayout.setOnClickListener(this);
		// arrow0 .. arrow6 are looked up by name to apply the icon typeface
		for(int i = 0; i < 7; i++){
		    try {
                Field field = R.id.class.getField("arrow" + i);
                int id = field.getInt(new R.id());
                mArrowIcon = (TextView) findViewById(id);
                mArrowIcon.setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
		}
		
		mFavorite.setTypeface(tf);
    }
	
	/**
	 * Copies the collect state and id from the data into the fields and the favorite letter. It
	 * picks the report-popup overload by membership, resets the inherited isShowPopup flag, and
	 * builds the share popup from the data's share URL.
	 */
	private void fillTitle(RentDetailData data){
	    isCollected = data.isCollected();
        mCollectId = data.getCollectId();
        if(isCollected){
            mFavorite.setText("H");
        }else{
            mFavorite.setText("J");
        }
        if(mRentData.isMember()){
            initReportPopup(mHandler, data.getUserId(), this);
        }else{
            initReportPopup(mHandler, data.getUserId());
        }
        isShowPopup = false;

        initSharePopup(data.getShareUrl());
	}
	
	/**
	 * Type 7 shows bottom bar 38 with the message count only for a logged-in member, and 37
	 * otherwise. Other types choose by contact data: 40 when both phone and QQ are present, 41 for
	 * phone only, and 42 otherwise, including QQ without a phone.
	 */
	private void fillBottom(RentDetailData data){
	    if(mRentType == 7){
	        if(LoginBase.isLogin()){
                if(mRentData.isMember()){
                    showSingleBottom(38, this, getString(R.string.demand_message, mRentData.getMsgCount()));
                }else{
                    showSingleBottom(37, this, null);
                }
            } else {
                showSingleBottom(37, this, null);
            }
	    }else{//根据是否有phone做判断
	        int type;
	        if(!TextUtils.isEmpty(data.getPhone()) && !TextUtils.isEmpty(data.getQq())){
	            type = 40;
	        }else if(!TextUtils.isEmpty(data.getPhone())){
	            type = 41;
	        }else{
	            type = 42;
	        }
	        showRentBottom(type, this);
	    }
	}
	
	/**
	 * Draws the detail body. The pronoun string is "him" for sex 1 and "her" for any other value.
	 * The social-profile button is shown for source 1, 3 or 4, and for source 2 only when an SNS
	 * URL exists.
	 */
	private void fillDetailInfo(RentDetailData data){
	    String ta;
	    if(data.getSex() == 1){
	        ta = getString(R.string.him);
	    }else {
            ta = getString(R.string.her);
        }
        switch ((int)data.getFromWhich()) {
        case 1:
            mWebViewTitle = getString(R.string.sina_title);
            mWeiboText.setText(getString(R.string.ta_sina_weibo, ta));
            mWendaLayout.setVisibility(View.VISIBLE);
            mWeiboLayout.setVisibility(View.VISIBLE);
            break;
        case 2:
            if(!TextUtils.isEmpty(data.getSnsUrl())){
                mWebViewTitle = getString(R.string.qq_title);
                mWeiboText.setText(getString(R.string.ta_qq_space, ta));
                mWendaLayout.setVisibility(View.VISIBLE);
                mWeiboLayout.setVisibility(View.VISIBLE);
            }
            break;
        case 3:
            mWebViewTitle = getString(R.string.renren_title);
            mWeiboText.setText(getString(R.string.ta_renren, ta));
            mWendaLayout.setVisibility(View.VISIBLE);
            mWeiboLayout.setVisibility(View.VISIBLE);
            break;
        case 4:
            mWebViewTitle = getString(R.string.tencent_title);
            mWeiboText.setText(getString(R.string.ta_tencent_weibo, ta));
            mWendaLayout.setVisibility(View.VISIBLE);
            mWeiboLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
	    
        mRoomInfoLayout.setVisibility(View.VISIBLE);
		// Type 7 only sets the location hint. Type 6 also shows the message button. Types 3, 4 and
		// 5 show the message button, the published-count line when the rent count is non-zero
		// (parsed with Integer.valueOf), and the rent hint, then draw the location row.
		if(mRentType == 7){
		    mLocationHint.setText(R.string.huntString);
		}else if(mRentType == 6){
		    mMsgLayout.setVisibility(View.VISIBLE);
            mMsgText.setText(getString(R.string.msg_btn_text, ta, data.getMsgCount()));
            mLocationHint.setText(R.string.huntString);
		}else if(mRentType == 5 || mRentType == 3 || mRentType == 4){
		    mMsgLayout.setVisibility(View.VISIBLE);
		    mMsgText.setText(getString(R.string.msg_btn_text, ta, data.getMsgCount()));
		    if(Integer.valueOf(data.getRentCount()) != 0){
		        mPublishedLayout.setVisibility(View.VISIBLE);
		        mPublishedText.setText(R.string.published_btn_tex1);
		        mPublishedText.append(Html.fromHtml("<font color=red>" + data.getRentCount() + "套</font>"));
		        mPublishedText.append(getString(R.string.published_btn_text2));
		    }
		    
		    mLocationHint.setText(R.string.rentString);
	        fillLocation(data);
		}
		
        // A price of 0 shows the fixed to-be-decided string instead of an amount.
        if(data.getPrice() != 0){
            mPrice.setText(" " + getString(R.string.rent_price, String.valueOf(data.getPrice())));
        }else{
            mPrice.setText(" " + getString(R.string.daiding));
        }
        findViewById(R.id.price_line).setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(data.getDescription())){
			mDescription.setText(data.getDescription());
			mDescriptionLayout.setVisibility(View.VISIBLE);
			// Posted with a 10 ms delay so the TextView has been laid out; before layout
			// getLineCount reports 0. More than 8 lines reveals the "more" row, which onClick uses
			// to lift the line limit.
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mDescription.getLineCount() > 8){
                        mMoreLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, 10);
		} else {
		    mDescription.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
		} 
		initVoiceDeclaration(data.getRecording(), (int)data.getRecordingTime(), mRecordLayout);
		// Cleared first so that refills do not stack. At most 3 thumbnails are shown: 5 pictures
		// give 3, and 2 give 2. A picture with an empty key still adds a blank 60 dp image.
		mPhotoContainer.removeAllViews();
		int i = 3;
		if(mRentData.getPicList().size() > 0){
		    mPhotoLayout.setVisibility(View.VISIBLE);
		    if(mRentData.getPicList().size() <= 3)
		    {
		        i = mRentData.getPicList().size();
		    }
		    for(int index = 0; index < i; index ++ ){
		        ImageView image = new ImageView(this);
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.getPixByDip(60), CommonUtil.getPixByDip(60));
		        params.setMargins(0, CommonUtil.getPixByDip(10), CommonUtil.getPixByDip(10), CommonUtil.getPixByDip(10));
		        image.setLayoutParams(params);
		        if(!TextUtils.isEmpty(mRentData.getPicList().get(index).getKey()))
                {
                    mImageDownloader.download(CommonUtil.getImageUrl(mRentData.getPicList().get(index).getKey()), image);
                }
		        mPhotoContainer.addView(image);
		    }
		}
	}
	
	/**
	 * inflate with a root attaches the layout to mUserInfoContainer and returns that container, so
	 * the lookups below search it. removeAllViews keeps repeated calls from stacking copies.
	 */
	private void fillRentBasicInfo(RentDetailData data){//发布者信息
	    mUserInfoContainer.removeAllViews();
	    View mRentUserInfo = LayoutInflater.from(this).inflate(R.layout.rent_person_info, mUserInfoContainer);
        
	    TextView mRentIcon = (TextView) mRentUserInfo.findViewById(R.id.rent_icon);
        TextView mTime = (TextView) mRentUserInfo.findViewById(R.id.login_time);
        TextView mTimeIcon = (TextView) mRentUserInfo.findViewById(R.id.login_time_icon);
        ImageView mAvatar = (ImageView) mRentUserInfo.findViewById(R.id.avtar);
        TextView mName = (TextView) mRentUserInfo.findViewById(R.id.nickname);
        TextView mSex = (TextView) mRentUserInfo.findViewById(R.id.sex);
        TextView mAge = (TextView) mRentUserInfo.findViewById(R.id.age);
        TextView mXingZuo = (TextView) mRentUserInfo.findViewById(R.id.xingzuo);
        
        mName.setText(data.getNickname());
        
        mRentIcon.setTypeface(tf);
        mTimeIcon.setTypeface(tf);
        
        if(!TextUtils.isEmpty(data.getTime())){
            mTime.setText(data.getTime());
            mTime.setVisibility(View.VISIBLE);
            mTimeIcon.setVisibility(View.VISIBLE);
        }
        mAvatar.setOnClickListener(this);
        mAvatar.setImageBitmap(bmp);
        mAvatar.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(data.getAvatar()))
        {
            mImageDownloader.download(CommonUtil.getImageUrl(data.getAvatar()), mAvatar);
        }
        
        // Type 6 gets the rent-in badge and any other type the rent-out badge. Types 3 and 4 show
        // the source domain in the sex slot in place of sex, age and xingzuo. Each of those only
        // appears when its formatted text is non-empty.
        if(mRentType == 6){
            mRentIcon.setText(R.string.rent_in);
            mRentIcon.setBackgroundResource(R.drawable.qiuzu_bg);
        } else {
            mRentIcon.setText(R.string.rent_out);
            mRentIcon.setBackgroundResource(R.drawable.chuzu_bg);
        }
        if(mRentType == 4
                || mRentType == 3){
                String domainName = data.getDomainName();
                if(!TextUtils.isEmpty(domainName))
                {
                    mSex.setText(getString(R.string.rent_from, domainName));
                    mSex.setVisibility(View.VISIBLE);
                }
        } else {
                String sex = CommonUtil.formatSex(data.getSex());
                if (!TextUtils.isEmpty(sex)) {
                    mSex.setText(sex);
                    mSex.setVisibility(View.VISIBLE);
                }
                String age = CommonUtil.formatAge(data.getAge());
                if (!TextUtils.isEmpty(age)) {
                    mAge.setText(age);
                    mAge.setVisibility(View.VISIBLE);
                }
                String xingzuo = CommonUtil.formatXingzuo(data.getXingzuo());
                if (!TextUtils.isEmpty(xingzuo)) {
                    mXingZuo.setText(xingzuo);
                    mXingZuo.setVisibility(View.VISIBLE);
                }
        }
	}
	
	/**
	 * Group header. mMemberCount is kept as a field so that fillGroupPic can update the count
	 * later; it stays null until this has run once.
	 */
	private void fillGroupBasicInfo(RentDetailData data) {
	    mUserInfoContainer.removeAllViews();
	    View mGroupInfo = LayoutInflater.from(this).inflate(R.layout.group_person_info, mUserInfoContainer);
        
        TextView mRentIcon = (TextView) mGroupInfo.findViewById(R.id.rent_icon);
        TextView mTime = (TextView) mGroupInfo.findViewById(R.id.login_time);
        TextView mTimeIcon = (TextView) mGroupInfo.findViewById(R.id.login_time_icon);
        ImageView mAvatar = (ImageView) mGroupInfo.findViewById(R.id.avtar);
        TextView mName = (TextView) mGroupInfo.findViewById(R.id.nickname);
        mMemberCount = (TextView) mGroupInfo.findViewById(R.id.person_count);
        mMemberCount.setText(getString(R.string.xiaozu_person, data.getPersonCount()));
        
        // Nicknames longer than 12 characters drop to 14 sp, since unit 2 is
        // TypedValue.COMPLEX_UNIT_SP.
        if(data.getNickname().length() > 12){
            mName.setTextSize(2, 14);
        }
        mName.setText(data.getNickname());
        
        mRentIcon.setTypeface(tf);
        mTimeIcon.setTypeface(tf);
        
        if(!TextUtils.isEmpty(data.getTime())){
            mTime.setText(data.getTime());
            mTime.setVisibility(View.VISIBLE);
            mTimeIcon.setVisibility(View.VISIBLE);
        }

        mAvatar.setImageBitmap(bmp);
        mAvatar.setVisibility(View.VISIBLE);
        // With no avatar, the default picture is rounded with a 56 dp radius and stored back into
        // bmp, so later uses get the rounded copy. Otherwise the downloader's getImage result for
        // the avatar URL is rounded with 50.
        if(CommonUtil.isEmpty(data.getAvatar())) 
        {
            bmp = CommonUtil.getRoundedCornerBitmap(bmp, CommonUtil.getPixByDip(56));
            mAvatar.setImageBitmap(bmp);
        } else {
            Bitmap bm = mImageDownloader.getImage(CommonUtil.getImageUrl(data.getAvatar()));
            bm = CommonUtil.getRoundedCornerBitmap(bm, 50);
            mAvatar.setImageBitmap(bm);
        }
        
        mRentIcon.setText(R.string.xiaozu);
        mRentIcon.setBackgroundResource(R.drawable.xiaozu_bg);
	}
	
	/**
	 * Called both for stored data in onCreate and for the fresh parse in case 10. The body is
	 * drawn first, then the type-specific header (group for type 7, person otherwise), then the
	 * title controls.
	 */
	private void fillData(RentDetailData data) {
	    fillDetailInfo(data);
	    if(mRentType == 7){
	        fillGroupBasicInfo(data);
	    }else{
	        fillRentBasicInfo(data);
	    }
	    fillTitle(data);
	}
	
	/**
	 * Types 3, 4 and 5 append a room text: a fixed text for type 3 and the formatted room type for
	 * the others. A list of 3 places shows the first name and 3 through location_string, and a
	 * single place shows its name. Only a non-empty list makes the row open the map; otherwise the
	 * plain location string is shown without a tap target.
	 */
	private void fillLocation(RentDetailData data){
	    if(mRentType == 5 || mRentType == 3 || mRentType == 4){
	    	String room;
	        if(mRentType == 3)
	        {
	            room = "整套";
	        } else {
	            room = CommonUtil.formatRoomType(data.getRoomType());
	        }
            if(!data.getLocationList().isEmpty()){
                String name = data.getLocationList().get(0).getName();
                int size = data.getLocationList().size();
                if(size > 1){
                    mLocationText.setText(" "+ getString(R.string.location_string, name, size) + " " + room);
                }else if(size == 1){
                    mLocationText.setText(" "+ name + " "+ room);
                }
                mLocationLayout.setOnClickListener(this);
            } else if (!TextUtils.isEmpty(data.getLocation()))
            {
                mLocationText.setText(" "+ data.getLocation() + " "+ room);
            }
            findViewById(R.id.location_line).setVisibility(View.VISIBLE);
	    }else{
	        if(!data.getLocationList().isEmpty()){
                String name = data.getLocationList().get(0).getName();
                int size = data.getLocationList().size();
                if(size > 1){
                    mLocationText.setText(" "+ getString(R.string.location_string, name, size));
                }else if(size == 1){
                    mLocationText.setText(" "+ name);
                }
                mLocationLayout.setOnClickListener(this);
            } else if (!TextUtils.isEmpty(data.getLocation()))
            {
                mLocationText.setText(" "+ data.getLocation());
            }
            findViewById(R.id.location_line).setVisibility(View.VISIBLE);
	    }

	}
	
	/**
	 * Nothing is drawn while both Q&A lists are empty. With no answered items, a single
	 * placeholder row and the ask button appear. Otherwise each answered key and value is turned
	 * into question and answer text by PCDZAddressManager, and the ask button appears only while
	 * unanswered questions remain.
	 */
	private void fillWenda(WendaData data){
	    if(data.getAnswered().size() != 0 || data.getNoAnswer().size() != 0)
        {
            mWendaLayout.setVisibility(View.VISIBLE);
            mWendaContainer.removeAllViews();
            if(data.getAnswered().size() == 0){
                mWendaButtonLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.wenda_line).setVisibility(View.VISIBLE);
                
                RelativeLayout item = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wenda_item, null);

                RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.getPixByDip(45));
                item.setLayoutParams(params);
                TextView mHint = (TextView) item.findViewById(R.id.hint);
                mHint.setText(R.string.wenda_empty_v2_6);
                mHint.setTextColor(getResources().getColor(R.color.three));
                mWendaContainer.addView(item);
            }else{
                PCDZAddressManager manager = PCDZAddressManager.getPCDZAddressManager();
                for(int i = 0; i < data.getAnswered().size(); i++){
                    RelativeLayout item = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wenda_item, null);
                    
                    RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.getPixByDip(45));
                    item.setLayoutParams(params);
                    TextView mHint = (TextView) item.findViewById(R.id.hint);
                    TextView mContent = (TextView) item.findViewById(R.id.content);
                    mHint.setText(manager.getQuestHintById(data.getAnswered().keyAt(i)));
                    mContent.setText(manager.getAnswerById(data.getAnswered().valueAt(i)));
                    mWendaContainer.addView(item);
                }
                if(data.getNoAnswer().size() != 0){
                    mWendaButtonLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.wenda_line).setVisibility(View.VISIBLE);
                }
            }
            
        }
	}
	
	/**
	 * Runs only for a non-empty avatar list, so an empty reply leaves the old avatars. Both count
	 * texts are updated, and mMemberCount only after fillGroupBasicInfo has set it. Entries with
	 * an empty key add no view.
	 */
	private void fillGroupPic(RentDetailData data){
        if(data.getMemberPicList() != null && data.getMemberPicList().size() > 0){
            mGroupMemLayout.setVisibility(View.VISIBLE);
            mGroupContainer.removeAllViews();
            mGroupText.setText(getString(R.string.group_count, data.getPersonCount()));
            if(mMemberCount != null){
                mMemberCount.setText(getString(R.string.xiaozu_person, data.getPersonCount()));
            }
            ArrayList<PictureData> list = data.getMemberPicList();
            // One LayoutParams object is shared by every avatar view, giving 40 dp squares with a
            // 5 dp right gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.getPixByDip(40), CommonUtil.getPixByDip(40));
            params.setMargins(0, 0, CommonUtil.getPixByDip(5), 0);
            for(int i = 0; i < list.size(); i++){
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(params);
                if(!TextUtils.isEmpty(list.get(i).getKey())){
                    mImageDownloader.download(CommonUtil.getImageUrl(list.get(i).getKey()), imageView);
                    mGroupContainer.addView(imageView);
                }
            }
            findViewById(R.id.group_pic_layout).setOnClickListener(this);
        }  
    }
	
	/**
	 * Opens the message screen with the listing id and type. Callers decide whether the user may
	 * see it.
	 */
	private void go2MessageDetail(){
	    if(mRentData != null){
            Intent msg_intent = new Intent();
            msg_intent.setClass(RentDetailActivity.this, MessageDetailActivity.class);
            msg_intent.putExtra("rent_id", mRentId);{
            msg_intent.putExtra("rent_type", mRentType);
            startActivity(msg_intent);
            }
        }
	}
	
	/**
	 * Reports the enter event when shown and the yes event on confirm, then opens the editor for
	 * dialogType. Cancel does nothing. The dialog cannot be dismissed by back or an outside touch.
	 */
	private void showNeedDemandDialog(final int dialogType, int positiveId, int negativeId, int messageId){
        MobClickCombiner.onEvent(this, "Demand_add_2_5", "Need_demand_enter");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MobClickCombiner.onEvent(RentDetailActivity.this, "Demand_add_2_5", "Need_demand_yes");
                switch (dialogType) {
                case DIALOG_TYPE_QIUZU:
                    popUpHuntView();
                    break;
                case DIALOG_TYPE_CHUZU:
                    popUpRentView();
                    break;
                case DIALOG_TYPE_CHOOSE:
                    popUpChooseView();
                    break;
                }
            }
        });
        builder.setNegativeButton(negativeId,null);
        builder.setCancelable(false);
        builder.show();
	}
	
    /**
     * Each send method sends an invitation only when the user has some demand. Values 1 (here), 0
     * and 2 go under "huntOrRent". Without a demand, a prompt opens an editor instead.
     */
    private void sendHunt2Rent(){
        if(hasHunt || hasRent)
        {
            addMob("request_ruzhu");
            go2SendInvitations("huntOrRent", 1);
        } else {
            showNeedDemandDialog(DIALOG_TYPE_QIUZU, R.string.OK, R.string.cancel, R.string.huntTip);
        }
    }
    
    private void sendHunt2Hunt(){
        if(hasHunt || hasRent){
            addMob("invite_hezu");
            go2SendInvitations("huntOrRent", 0);
        } else {
            showNeedDemandDialog(DIALOG_TYPE_QIUZU, R.string.OK, R.string.cancel, R.string.huntTip);
        }
	}
    
    /**
     * Unlike the other two send methods, this prompt opens the rent editor (DIALOG_TYPE_CHUZU)
     * with its own tip text.
     */
    private void sendRent2Hunt(){
        if(hasHunt || hasRent)
        {
            addMob("invite_him_rent");
            go2SendInvitations("huntOrRent", 2);
        } else {
            showNeedDemandDialog(DIALOG_TYPE_CHUZU, R.string.OK, R.string.cancel, R.string.rentTip);
        }
    }

	/**
	 * Passes the chosen mode under keyString, plus the sender id, the receiver mUserId as a string
	 * and the listing's avatar, locations, room type, price and id. The slide animation is set
	 * right after startActivity.
	 */
	private void go2SendInvitations(String keyString, int value) {
		Intent intent = new Intent();

		intent.putExtra(keyString, value);

		intent.putExtra("avatar", mRentData.getAvatar());
		intent.putExtra("from_user", Data.getUserData().getMemberId());
		intent.putExtra("to_user", String.valueOf(mUserId));
		intent.putExtra("locations", mRentData.getLocationList());
		intent.putExtra("room_type", mRentData.getRoomType());
		intent.putExtra("price", mRentData.getPrice());
		intent.putExtra("rent_id", mRentId);

		intent.setClass(this, SendInvitationsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
	}

	/**
	 * Does nothing while mUserId is 0, that is, before a user id has come from the intent or the
	 * detail parse.
	 */
	private void go2UserDetailActivity() {
		if (mUserId != 0) {
			Intent intent = new Intent();
			intent.setClass(this, UserDetailActivity.class);
			intent.putExtra("data", String.valueOf(mUserId));
			startActivity(intent);
		}
	}
		
	/**
	 * Opens the gallery only when pictures exist, passing the whole list, not just the 3
	 * thumbnails shown.
	 */
	private void go2photos() {
		if (mRentData.getPicList().size() > 0) {
			Intent i = new Intent();
			i.setClass(this, MyScrollViewActivity.class);
			i.putExtra("flag", "0");
			i.putExtra("title", getString(R.string.gallery));
			i.putExtra("data", mRentData.getPicList());
			i.putExtra("cache_dir", "detail");
			startActivity(i);
		}
	}
	
	/**
	 * Hides the row when the URL is empty or the duration is 0 or less. Otherwise it makes the
	 * description block visible even when there is no text, stores the URL for the play tap, and
	 * shows the duration with a trailing quote: 12 gives 12".
	 */
	protected void initVoiceDeclaration(String url, int duration, RelativeLayout layout) {
        TextView mPlayText = (TextView) layout.findViewById(R.id.play_text);
        TextView mPlayIcon = (TextView) layout.findViewById(R.id.play_icon);
        mPlayIcon.setTypeface(Data.getCustomedTypeface());
        TextView mPlayTime = (TextView) layout.findViewById(R.id.play_time);
        try {
        	if(TextUtils.isEmpty(url) || duration <= 0){
        		layout.setVisibility(View.GONE);
        	}else{
	            mDescriptionLayout.setVisibility(View.VISIBLE);
	            mRecordingUrl = url;
	            mPlayText.setText(getString(R.string.click_palying));
                mPlayTime.setText(duration + "\"");
                
                layout.setVisibility(View.VISIBLE);
                layout.setOnClickListener(this);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Lists the members of the group whose id is mRentId.
	 */
	private void go2GroupMemberList(){
	    Intent i = new Intent(this, GroupMembersListActivity.class);
        i.putExtra("data", mRentId);
        startActivity(i);
	}
	
	@Override
	public void onClick(View v) {
		// The base class gets every click first; the switch below then handles this screen's own
		// views.
		super.onClick(v);
		switch (v.getId()) {
	    case R.id.play_layout:
            try {
                // The layout's selected flag, set by handler cases 100 and 101, decides between
                // starting playback and stopping it.
                if(!mRecordLayout.isSelected()){
                    MediaPlayerManager.play(this, mRecordLayout, mRecordingUrl, mHandler);
                }else{
                    MediaPlayerManager.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            break;
        case R.id.qq_layout:
            if(LoginBase.isLogin()){
                addMob("qq_contact");
                // 得到剪贴板管理器  
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
                // Copies the QQ number through the text ClipboardManager, which works on old API
                // levels as well.
                cmb.setText(mRentData.getQq());
                CommonUtil.showToast(RentDetailActivity.this, R.string.QQ_toast);
            }else{
                popupLogin();
            }
            break;
        case R.id.photo_layout:
            addMob("scan_album");
            if(!LoginBase.isLogin()){
                popupLogin();
            }else{
                go2photos();
            }
            break;
        case R.id.modify_hunt:
            startRequest();
            break;
		case R.id.favorite_icon:
		    if(!LoginBase.isLogin()){
                popupLogin();
            }else{
		        addMob("favorite");
		        // Type mapping for addCollect: 6→1, 5→2, 7→3, and both 3 and 4→4. Any other type
		        // sends -1. The button is locked until the handler gets the result.
		        if(canClickFavorite){
		            if(isCollected){
		                HttpRequest.cancelCollect(mHandler,mCollectId);
    		        }else{
    		            int type = -1;
                        switch (mRentType) {
                        case 6:
                            type = 1;
                            break;

                        case 5:
                            type = 2;
                            break;

                        case 7:
                            type = 3;
                            break;

                        case 4:
                            type = 4;
                            break;

                        case 3:
                        	type = 4;
                        	break;
                        }
    		            HttpRequest.addCollect(mHandler, type, String.valueOf(Data.getUserData().getMemberId()), String.valueOf(mUserId), mRentId);
    		        }
    			    canClickFavorite = false;
		        }
            }
			break;
		case R.id.invite_layout:
            addMob("invite");
            if (!LoginBase.isLogin()) {
                popupLogin();
            } else {
                // Types 3 and 4 have no user to invite, so after confirming, a text message is
                // started to the listing's phone.
                if(mRentType == 3 || mRentType == 4){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.zhuaqu_dialog).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendMessage(mRentData.getPhone(), getString(R.string.message_content_chuzu));
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    if(!Data.getUserData().getMemberId().equals(mUserId)){
                        final String hezuString = getString(R.string.invite_rent);
                        final String chuzuString = getString(R.string.chuzu_button_text);
                        final String qiuzuString = getString(R.string.qiuzu_button_text);
                        final ArrayList<String> choiceList = new ArrayList<String>();
                        // Options are added from the listing's flags. One option acts at once,
                        // several open a single-choice dialog, and none opens the rent-in editor.
                        if(mRentData.isHezu()){
                            choiceList.add(hezuString);
                        }
                        if(mRentData.isChuzu()){
                            choiceList.add(chuzuString);
                        }
                        if(mRentData.isQiuzu()){
                            choiceList.add(qiuzuString);
                        }
                        
                        if(choiceList.size() == 1){
                            if(choiceList.get(0).equalsIgnoreCase(hezuString)){
                                sendHunt2Hunt();
                            }else if(choiceList.get(0).equalsIgnoreCase(chuzuString)){
                                sendRent2Hunt();
                            }else if(choiceList.get(0).equalsIgnoreCase(qiuzuString)){
                                sendHunt2Rent();
                            }
                        }else if(choiceList.size() > 1){
                            AlertDialog.Builder inviteBuilder = new AlertDialog.Builder(this);
                            inviteBuilder.setSingleChoiceItems(choiceList.toArray(new String[choiceList.size()]), -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(choiceList.get(which).equalsIgnoreCase(hezuString)){
                                        sendHunt2Hunt();
                                    }else if(choiceList.get(which).equalsIgnoreCase(chuzuString)){
                                        sendRent2Hunt();
                                    }else if(choiceList.get(which).equalsIgnoreCase(qiuzuString)){
                                        sendHunt2Rent();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            inviteBuilder.setCancelable(true).show();
                        }else{
                            popUpHuntView();
                        }
                    }
                }
            }
            break;
		case R.id.message_layout:
        case R.id.msg_btn_layout:
        case R.id.message_container:
            if(!LoginBase.isLogin()){
                popupLogin();
            }else{
                // Types 3 and 4 get the same confirm-then-text flow as invitations. Type 7 opens
                // messages only for members. Non-members are offered a join, which first requires
                // a demand and skips the request while a join is pending.
                if(mRentType == 3 || mRentType == 4){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.zhuaqu_dialog).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendMessage(mRentData.getPhone(), getString(R.string.message_content_chuzu));
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }else{
                    if(mRentType != 7){
                        addMob("scan_comment");
                        go2MessageDetail();
                    }else{
                        addMob("scan_comment");
                        if(mRentData.isMember()){
                            go2MessageDetail();
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(R.string.group_message_toast)
                            .setPositiveButton(R.string.xiaozu_in, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(!hasHunt && !hasRent){
                                        showNeedDemandDialog(DIALOG_TYPE_CHOOSE, R.string.group_join, R.string.cancel, R.string.group_no_demands);
                                    }else if (canClickGroupIn) {
                                        canClickGroupIn = false;
                                        addMob("join");
                                        HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "group/join/" + mRentId + "/", null, new HttpHandler(mHandler, 18, 19, 4));
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.show();
                        }
                    }
                }
            }
            break;
		case R.id.more_layout:
			// Lifting the line limit and hiding the row expand the description. The same is done
			// for a tap on the text itself.
			mDescription.setMaxLines(Integer.MAX_VALUE);
			mMoreLayout.setVisibility(View.GONE);
			break;
		case R.id.avtar:
		    addMob("enter_person_detail");
		    if (!LoginBase.isLogin()) {
                popupLogin();
            } else {
                if(mRentType == 3 || mRentType == 4){
                    CommonUtil.showToast(RentDetailActivity.this, R.string.zhuaqu_toast);
                }else{
                    go2UserDetailActivity();
                }
            }
			break;
		case R.id.phone_layout:
            if(LoginBase.isLogin()){
                callPhone(mRentData.getPhone());
            }else{
                popupLogin();
            }
            break;
		case R.id.message:
            if(LoginBase.isLogin()){
                if(mRentType == 6){
                    sendMessage(mRentData.getPhone(), getString(R.string.message_content_qiuzu));
                } else {
                    sendMessage(mRentData.getPhone(), getString(R.string.message_content_chuzu));
                }
            }else{
                popupLogin();
            }
            break;
		case R.id.item_layout:
            addMob("exit");
            // Quits the group (replies 20 or 21) and closes the report popup at once, without
            // waiting for the reply.
            HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "group/quit/" + mRentId + "/", null, new HttpHandler(mHandler, 20, 21, 4));
            mReportPopup.dismiss();
            break;
		case R.id.wenda_btn_layout:
            if (LoginBase.isLogin()) {
                
                PCDZAddressManager manager = PCDZAddressManager.getPCDZAddressManager();
                // Lists the unanswered questions as text. ids follows the ticked items, and the
                // request is sent only when at least one is ticked when OK is pressed.
                final String[] array = new String[mWendaData.getNoAnswer().size()];
                final ArrayList<Integer> ids = new ArrayList<Integer>();
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                for (int i = 0; i < mWendaData.getNoAnswer().size(); i++) {
                    array[i] = manager.getQuestById(mWendaData.getNoAnswer().get(i));
                }
                b.setMultiChoiceItems(array, null,new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which,boolean isChecked) {
                        if (isChecked) {
                            ids.add(mWendaData.getNoAnswer().get(which));
                        } else {
                            ids.remove(mWendaData.getNoAnswer().get(which));
                        }
                    }
                });
                b.setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                addMob("qa");
                                if (ids.size() != 0)
                                    HttpRequest.sendQuest(mHandler, ""
                                            + Data.getUserData().getMemberId(),
                                            String.valueOf(mUserId), ids);
                            }
                        });

                b.show();
            } else {
                popupLogin();
            }
            break;
		case R.id.weibo_btn_layout:
		    addMob("scan_sns");
		    loadWebView(mRentData.getSnsUrl(), mWebViewTitle);
		    break;
		case R.id.group_pic_layout:
		    if(!LoginBase.isLogin()){
                popupLogin();
            }else{
                addMob("scan_member");
                go2GroupMemberList();
            }
			break;
		case R.id.rent_position_layout:
		    addMob("scan_place");
		    // Opens the map with the whole location list, starting at index 0, and passes the
		    // avatar URL and the listing type.
		    Intent i = new Intent();

            i.setClass(RentDetailActivity.this, DetailMapActivity.class);
            i.putExtra("data", mRentData.getLocationList());
            i.putExtra("icon" ,CommonUtil.getImageUrl(mRentData.getAvatar()));
            i.putExtra("index", 0);
            i.putExtra("want", mRentType);
            startActivity(i);
		    break;
		case R.id.room_detail:
			mDescription.setMaxLines(Integer.MAX_VALUE);
			mMoreLayout.setVisibility(View.GONE);
			break;
		case R.id.xiaozu_in_layout:
		    if (!LoginBase.isLogin()) {
                popupLogin();
            } else {
                // A member goes straight to messages. A user with no demand gets the choose-type
                // prompt. Otherwise a join is sent unless one is already pending.
                if(mRentData.isMember()){
                    go2MessageDetail();
                }else if(!hasHunt && !hasRent){
                    showNeedDemandDialog(DIALOG_TYPE_CHOOSE, R.string.group_join, R.string.cancel, R.string.group_no_demands);
                }else if (canClickGroupIn) {
                    canClickGroupIn = false;
                    addMob("join");
                    HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "group/join/" + mRentId + "/", null, new HttpHandler(mHandler, 18, 19, 4));
                }
            }
		    break;
		default:
			break;

		}
	}
	
	/**
	 * Opens the location editor with rent_type 6. popUpRentView below does the same with 5, and
	 * popUpChooseView opens the type chooser instead, each with the push-up animation.
	 */
	private void popUpHuntView() {
        Intent intent = new Intent(this, EditLocationActivity.class);

        intent.putExtra("rent_type", 6);

        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    private void popUpRentView() {
        Intent intent = new Intent(this, EditLocationActivity.class);
        intent.putExtra("rent_type", 5);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }
    
    private void popUpChooseView()
    {
        Intent intent = new Intent(this, ChooseRentTypeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }
	
	/**
	 * Does nothing for an empty list, so old rows stay. Otherwise the block is rebuilt: rows come
	 * from the list adapter with their inner buttons made non-clickable, so taps reach the
	 * container's own listener. A separator follows every row, including the last.
	 */
	private void fillMessage(MessageParser parser){
        if (parser.getMessageList().size() > 0) {
            mMsgContainer.removeAllViews();
            RelativeLayout message = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.rent_detail_message_cell, null);
            message.setOnClickListener(this);
            TextView count = (TextView) message.findViewById(R.id.message_count);
            count.setText(getString(R.string.demand_message,""+parser.getMsgCount()));
            LinearLayout container = (LinearLayout) message.findViewById(R.id.message_container);
            container.setOnClickListener(this);
            MessageDetailListAdapter mAdapter = new MessageDetailListAdapter(this, parser.getMessageList());
            for (int i = 0; i < parser.getMessageList().size(); i++) {
                RelativeLayout v = (RelativeLayout) mAdapter.getView(i, null, container);
                v.setBackgroundResource(R.color.transparent);
                v.findViewById(R.id.messageRecordBtn).setClickable(false);
                v.findViewById(R.id.share_layout).setClickable(false);
                v.findViewById(R.id.share_layout).setBackgroundResource(R.drawable.message_share_bg);
                v.findViewById(R.id.thumb_icon_message).setClickable(false);
                v.setPadding(CommonUtil.getPixByDip(15), CommonUtil.getPixByDip(10), CommonUtil.getPixByDip(15), CommonUtil.getPixByDip(10));
                container.addView(v);
                ImageView split = new ImageView(this);
                split.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                split.setBackgroundResource(R.drawable.split_bg);
                container.addView(split);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            message.setLayoutParams(params);
            mMsgContainer.addView(message);
        }

    }

	/**
	 * Type 0 (the join popup) opens the message screen with the popup's text as the draft. Type 1
	 * (the collect popup) shares to the selected groups, or shows a toast when none are selected.
	 * Its replies use codes 35 and 36, which no handler branch handles.
	 */
	@Override
	public void onBottomClick(View v) {
	    if(mPopup.getType() == 0){
	        MobClickCombiner.onEvent(this, "Group_Detail_v2_1", "say_hello");
	        Intent msg_intent = new Intent();
	        msg_intent.setClass(RentDetailActivity.this, MessageDetailActivity.class);
	        msg_intent.putExtra("rent_id", mRentId);
	        msg_intent.putExtra("rent_type", mRentType);
	        msg_intent.putExtra("data", mPopup.getMessage());
	        startActivity(msg_intent);
            mPopup.dismiss();
	    }else if(mPopup.getType() == 1){
	        MobClickCombiner.onEvent(this, "Group_Detail_v2_1", "share_to_group");
	        if(mPopup.getSelectedIds() == null){
                CommonUtil.showToast(RentDetailActivity.this, R.string.collect_toast);
            }else{
                RequestParams params = new RequestParams();
                params.put("user", "" + Data.getUserData().getMemberId());
                params.put("groups", mPopup.getSelectedIds());
                params.put("rent_type", "" + mRentType);
                params.put("rent_id", mRentId);
                params.put("share_msg", mPopup.getMessage());
                HttpUtils.post(RoommateSettings.DEBUG_LEVEL_SERVER + "share_to_groups/", params, new HttpHandler(mHandler, 35, 36, 2));
                mPopup.dismiss();
            }
	    }
	}

	/**
	 * A header tap only closes the popup, whichever type it is.
	 */
	@Override
	public void onHeaderClick(View v) {
		mPopup.dismiss();
	}
}
