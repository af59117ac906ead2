/*
 * Shows another user's profile: basic contact and social-account info, their hunt and rent
 * listings, the groups they belong to, their photos and answered questions, and lets the viewer
 * favorite them or send invitations. onCreate reads the user id from the intent, first paints any
 * cached copy through the fill methods, then startRequest fires three independent GETs whose
 * replies reach mHandler. The handler parses each reply into the shared mUserData or mWendaData,
 * redraws only that section, and writes it back to the cache. onClick routes taps on rows, buttons
 * and dialogs to other screens or to further requests whose results also come back through
 * mHandler.
 */
package com.draratia.android.roommate.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.detail.MyScrollViewActivity;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.activity.detail.SendInvitationsActivity;
import com.draratia.android.roommate.activity.edit.ChooseRentTypeActivity;
import com.draratia.android.roommate.activity.edit.EditLocationActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.data.RoomDetailData;
import com.draratia.android.roommate.data.UserDetailData;
import com.draratia.android.roommate.data.WendaData;
import com.draratia.android.roommate.db.PCDZAddressManager;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情页面
 * */
public class UserDetailActivity extends BaseTitleActivity {
	/**
	 * Invitation kinds: sent as the "huntOrRent" extra to SendInvitationsActivity or as the "type"
	 * request parameter; FILL_BOTH and FILL_HUNT never leave this class and only pick which edit
	 * screen to open.
	 */
	private static final int HUNT_TO_HUNT = 0;
	private static final int HUNT_TO_RENT = 1;
	private static final int RENT_TO_HUNT = 2;
	private static final int HUNT_TO_GROUP = 3;
	private static final int BOTH = 4;
	private static final int FILL_BOTH = 5;
	private static final int FILL_HUNT = 6;
	/**
	 * Whether the signed-in user has a hunt listing, a rent listing or an own group; re-read on
	 * every onResume so the invite logic sees listings created on the edit screens opened from
	 * here.
	 */
	private boolean hasHunt = false, hasRent = false, hasGroup = false;
	/**
	 * True when the profile shown belongs to the signed-in user; it must be set before the cached
	 * fill in onCreate because fillUserInfo reads it.
	 */
	private boolean isMe = false;
	/**
	 * Shares the default cell bitmap decoded in init as the placeholder for the avatar, photo
	 * thumbnails and group avatars.
	 */
	private ImageDownloader mImageDownloader;

	private RelativeLayout mUserAvatarLayout, mPhotoLayout, mPhoneLayout,
			mQQlayout, mWeiboLayout;

	/**
	 * Id of the profile owner, taken from the intent extra "data"; it is compared as a string with
	 * the member id and parsed as a long when opening rent details, so it must be non-null and
	 * numeric.
	 */
	private String mUserId;

	/**
	 * Filled once from the cache and again by each network reply; every fill method reads from
	 * this one instance.
	 */
	private UserDetailData mUserData;

	private WendaData mWendaData;

	private ImageView mAvatar;

	private TextView mArrowIcon, mSex, mFavoriteIcon, mPhone, mQQ, mName,
			mWeiboIcon, mWeiboText, mWendaButton;

	private LinearLayout mWendaContainer, mDemandContainer, mPhotoContainer,
			mUserInfoLayout, mWendaLayout, mWendaButtonLayout;

	private LayoutInflater mInflater;

	private ProgressDialog mProgress;

	/**
	 * Blocks a second favorite request while one is pending; cleared by each of the four collect
	 * result messages.
	 */
	private boolean canClickFavorite = true;

	/**
	 * Server id of the favorite record, needed to cancel it; comes from the profile data or from
	 * the add-collect reply.
	 */
	private String mCollectId;

	/**
	 * Title for the web view opened from the social-account row; chosen in fillUserInfo by the
	 * account source.
	 */
	private String mWebViewTitle;

	/**
	 * Current favorite state; decides whether a tap on the favorite icon adds or cancels.
	 */
	private boolean isCollected;
	
	//群成员组团
	private Button mInviteGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init, which looks up every view in it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_layout);
		addMob("enter");
		init();
		// mUserId is only known after init has read the intent.
		if (mUserId.equals(String.valueOf(Data.getUserData().getMemberId())))
			isMe = true;
		// Cached data is drawn first so the page is not empty while the requests run; the network
		// reply later overwrites it.
		if (CommonUtil.canLoadUserInfo(mUserId)) {
			UserDetailData.loadData(mUserId, mUserData, mWendaData);
			fillUserInfo(mUserData);
			fillUserRents(mUserData);
			fillWenda(mWendaData);
		}
		// Requests always go out, cached or not.
		startRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hasHunt = CommonUtil.hasHunt();
		hasRent = CommonUtil.hasRent();
		hasGroup = CommonUtil.hasOwnGroup();
	}

	/**
	 * Created in a field initializer, so it binds to the main thread's looper and all fill methods
	 * run on the UI thread; returning true marks every message as consumed, including codes no
	 * case handles.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			// Success code given with the roommate request in startRequest; the viewer's own
			// profile is not cached.
			case 8:
				result = msg.getData().getString("data");
				UserDetailData.parseUserInfo(result, mUserData);
				fillUserInfo(mUserData);
				if (!isMe)
					UserDetailData.saveUserInfo(mUserData, mUserId);
				break;
			// Success code of the rents request; fillUserRents also rebuilds the group block, so
			// groups are saved here too.
			case 29:
				result = msg.getData().getString("data");
				UserDetailData.parseRentsInfo(result, mUserData);
				fillUserRents(mUserData);
				UserDetailData.saveUserRents(mUserData, mUserId);
				UserDetailData.saveGroups(mUserData);
				break;
			// Success code of the question-list request from startWendaRequest.
			case 31:
				result = msg.getData().getString("data");
				WendaData.parseJson(result, mWendaData);
				fillWenda(mWendaData);
				UserDetailData.saveWenda(mWendaData, mUserId);
				break;
			// If the reply lacks "collect_id", mCollectId keeps its old value while the icon still
			// switches to collected.
			case 12:
				result = msg.getData().getString("data");
				try {
					JSONObject j = new JSONObject(result);
					mCollectId = j.getString("collect_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each collect result re-enables the favorite icon, success or failure.
				canClickFavorite = true;
				CommonUtil.showToast(UserDetailActivity.this,
						R.string.add_collect_success);
				isCollected = true;
				mFavoriteIcon.setText("H");
				break;
			case 13:
				canClickFavorite = true;
				CommonUtil.showToast(UserDetailActivity.this,
						R.string.add_collect_faild);
				break;
			case 16:
				canClickFavorite = true;
				CommonUtil.showToast(UserDetailActivity.this,
						R.string.cancel_collect_success);
				isCollected = false;
				mFavoriteIcon.setText("J");
				break;
			case 17:
				canClickFavorite = true;
				CommonUtil.showToast(UserDetailActivity.this,
						R.string.cancel_collect_faild);
				break;
			case 33:
				CommonUtil.showToast(UserDetailActivity.this,
						R.string.send_quest_success);
				break;
			// Success and failure codes passed to sendInvatation from the group-invite click; both
			// close the progress dialog shown there.
			case 22:
				CommonUtil.showToast(UserDetailActivity.this,
						R.string.inviteSucceed);
				mProgress.dismiss();
				break;
			case 23:
				CommonUtil.showToast(UserDetailActivity.this,
						R.string.inviteFailed);
				mProgress.dismiss();
				break;
			//群信息
			case 4107:
				// Group list reply: "group_list" is parsed into mUserData and a new group block is
				// appended to the demand container.
				result = msg.getData().getString("data");
				JSONObject j;
				try {
					j = new JSONObject(result);
					JSONArray array = j.getJSONArray("group_list");
					UserDetailData.parseGroupList(array, mUserData);
					fillGroup(mUserData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			return true;
		}
	});

	@Override
	protected void startRequest() {
		// Three GETs run independently and may answer in any order; each reply only redraws its
		// own section.
		HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "roommate/"
				+ mUserId + "/", null, new HttpHandler(mHandler,
				8, 9, 1));

		HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "rents/" + mUserId
				+ "/", null, new HttpHandler(mHandler, 29,
				30, 1));
		startWendaRequest(mUserId);
	}

	private void startWendaRequest(String userid) {
		// The user id goes in as the to_user query parameter without encoding.
		HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER
				+ "q2a/list/?to_user=" + userid, null, new HttpHandler(
				mHandler, 31, 32, 1));
	}

	private void addMob(String lable) {
		MobClickCombiner.onEvent(UserDetailActivity.this,
				"Personal_Detail_v2_1", lable);
	}

	private void init() {
		// Kept for inflating rent rows, question rows and group blocks in the fill methods.
		mInflater = LayoutInflater.from(this);

		mUserId = getIntent().getStringExtra("data");
		mProgress = new ProgressDialog(this);

		// Decoded once and used both as the avatar's initial image and as the downloader's
		// placeholder.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.defaut_cell_pic);
		mUserData = new UserDetailData();
		mWendaData = new WendaData();
		mImageDownloader = new ImageDownloader(bmp);
		// The data holders must exist before onCreate may load cached data into them.
		mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);

		mUserAvatarLayout = (RelativeLayout) findViewById(R.id.user_avatar_layout);
		mAvatar = (ImageView) findViewById(R.id.avtar);
		mAvatar.setImageBitmap(bmp);

		mSex = (TextView) findViewById(R.id.sex);
		mFavoriteIcon = (TextView) findViewById(R.id.favorite_icon);

		mPhoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
		mQQlayout = (RelativeLayout) findViewById(R.id.qq_layout);

		mUserInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
		mWendaContainer = (LinearLayout) findViewById(R.id.wenda_container);
		mWendaLayout = (LinearLayout) findViewById(R.id.wenda_layout);
		mWendaButtonLayout = (LinearLayout) findViewById(R.id.wenda_button_layout);
		mWendaButton = (TextView) findViewById(R.id.wenda_button);

		mPhone = (TextView) findViewById(R.id.phone_text);
		mQQ = (TextView) findViewById(R.id.qq_text);

		mName = (TextView) findViewById(R.id.nickname);

		mWeiboIcon = (TextView) findViewById(R.id.weibo_icon);
		mWeiboText = (TextView) findViewById(R.id.weibo_text);
		mWeiboLayout = (RelativeLayout) findViewById(R.id.weibo_layout);

		mDemandContainer = (LinearLayout) findViewById(R.id.demand_container);

		mPhotoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);

		// tf is the icon typeface from the base class; these views show glyph letters rather than
		// text.
		mFavoriteIcon.setTypeface(tf);
		mSex.setTypeface(tf);
		mWeiboIcon.setTypeface(tf);

		// Replaced by "H" or "J" once fillTitle knows the collect state.
		mFavoriteIcon.setText(R.string.icon_like);

		mAvatar.setOnClickListener(this);
		mWeiboLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
		mQQlayout.setOnClickListener(this);
		mWendaButton.setOnClickListener(this);

		// arrow1..arrow4 are looked up by name
		try {
			// Loops i = 1..4, reading R.id.arrow1 through R.id.arrow4 by reflection; the fields
			// are static, so the R.id instance passed to getInt is ignored. If one lookup throws,
			// the remaining arrows keep the default typeface.
			for (int i = 1; i < 5; i++) {
				Field f = R.id.class.getField("arrow" + i);
				int l = f.getInt(new R.id());
				mArrowIcon = (TextView) findViewById(l);
				mArrowIcon.setTypeface(tf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the favorite glyph from the loaded data, then builds the report and share popups and
	 * reveals the title bar buttons; it runs on every user-info fill, cached or fresh.
	 */
	private void fillTitle(UserDetailData data) {
		mCollectId = data.getCollectId();
		isCollected = data.isCollected();
		if (isCollected) {
			mFavoriteIcon.setText("H");
		} else {
			mFavoriteIcon.setText("J");
		}
		initReportPopup(mHandler, mUserId);
		isShowPopup = false;
		initSharePopup(data.getShareUrl());
		showTitleAll();
	}

	private void fillUserInfo(UserDetailData data) {
		// On the viewer's own profile with mobile status 3 the phone is blanked before display, so
		// the phone row stays hidden.
		if (isMe
				&& Data.getUserData().getMobileStatus() == 3) {
			data.setPhone("");
		}

		fillTitle(data);

		// The contact block is shown only if there is a QQ number, a phone or a nonzero
		// social-account source; nothing here hides it again.
		if (!TextUtils.isEmpty(data.getQq()) || !TextUtils.isEmpty(data.getPhone())
				|| data.getFromWhich() != 0L){
			mUserInfoLayout.setVisibility(View.VISIBLE);
		}
		mAvatar.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(data.getAvatar())) {
			mImageDownloader.download(
					CommonUtil.getImageUrl(data.getAvatar()), mAvatar);
		}

		mName.setText(mUserData.getName());

		if (!TextUtils.isEmpty(data.getQq())) {
			mQQ.setText(data.getQq());
			mQQlayout.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(data.getPhone())) {
			mPhone.setText(data.getPhone());
			mPhoneLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.phone_line).setVisibility(View.VISIBLE);
		}

		// Sex 1 and 2 get their badge and header background; -1 gets only the boy header with no
		// badge; any other value leaves both unchanged.
		if (data.getSex() != -1) {
			if (data.getSex() == 1) {
				mSex.setText("B");
				mSex.setBackgroundResource(R.drawable.boy_bg);
				mSex.setVisibility(View.VISIBLE);
				mUserAvatarLayout.setBackgroundResource(R.drawable.user_boy_bg);
			} else if (data.getSex() == 2) {
				mSex.setText("G");
				mSex.setBackgroundResource(R.drawable.girl_bg);
				mSex.setVisibility(View.VISIBLE);
				mUserAvatarLayout
						.setBackgroundResource(R.drawable.user_girl_bg);
			}
		}else{
			mUserAvatarLayout.setBackgroundResource(R.drawable.user_boy_bg);
		}
		// Pronoun for the social-account caption: sex 1 gives one form, every other value,
		// including -1, gives the other.
		String ta;
		if (mUserData.getSex() == 1) {
			ta = "他";
		} else {
			ta = "她";
		}

		// Source 1, 3 and 4 always show the social-account row; source 2 shows it only when a
		// space URL exists, and 0 or other values show nothing.
		switch ((int) data.getFromWhich()) {
		case 1:
			mWebViewTitle = getString(R.string.sina_title);
			mWeiboIcon.setText(R.string.icon_sina);
			mWeiboIcon.setTextColor(getResources().getColor(R.color.weibo_color));
			mWeiboText.setText(getString(R.string.ta_sina_weibo,ta));
			mWeiboLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.weibo_line).setVisibility(View.VISIBLE);
			break;
		case 2:
			if (!TextUtils.isEmpty(data.getSnsUrl())) {
				mWebViewTitle = getString(R.string.qq_title);
				mWeiboIcon.setText(R.string.icon_qq_space);
				mWeiboIcon.setTextColor(getResources().getColor(R.color.qq_color));
				mWeiboText.setText(getString(R.string.ta_qq_space,ta));
				mWeiboLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.weibo_line).setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			mWebViewTitle = getString(R.string.renren_title);
			mWeiboIcon.setText(R.string.icon_renren);
			mWeiboIcon.setTextColor(getResources().getColor(R.color.renren_color));
			mWeiboText.setText(getString(R.string.ta_renren,ta));
			mWeiboLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.weibo_line).setVisibility(View.VISIBLE);
			break;
		case 4:
			mWebViewTitle = getString(R.string.tencent_title);
			mWeiboIcon.setText(R.string.icon_tencent);
			mWeiboIcon.setTextColor(getResources().getColor(R.color.qq_color));
			mWeiboText.setText(getString(R.string.ta_tencent_weibo,ta));
			mWeiboLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.weibo_line).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the demand container from scratch: hunt rows first, then rent rows, then the group
	 * block, then up to three photo thumbnails. Both row kinds use the same cell and tag both the
	 * text area and the button with their RoomDetailData, which onClick reads back.
	 */
	private void fillUserRents(UserDetailData data) {
		mDemandContainer.removeAllViews();
		View mItem;

		TextView mArrow, mLocation, mPrice, mRentTypeHint, mBtnTextView;
		RoomDetailData mData;
		RelativeLayout mItemTextLayout;

		if (data.getQiuzuList() != null && data.getQiuzuList().size() > 0) {
			for (int i = 0; i < data.getQiuzuList().size(); i++) {
				mData = (RoomDetailData) data.getQiuzuList().get(i);
				mItem = mInflater.inflate(R.layout.user_rent_item_cell, null);

				mItemTextLayout = (RelativeLayout) mItem
						.findViewById(R.id.item_text_layout);
				mItemTextLayout.setTag(mData);
				mItemTextLayout.setOnClickListener(this);

				mRentTypeHint = (TextView) mItem.findViewById(R.id.rent_type_hint);
				mPrice = (TextView) mItem.findViewById(R.id.rent_type_text);
				mLocation = (TextView) mItem.findViewById(R.id.position_text);
				mArrow = (TextView) mItem.findViewById(R.id.arrow);

				mBtnTextView = (TextView) mItem.findViewById(R.id.button_text);
				// On one's own profile the invite button is disabled and gets no tag, so onClick
				// never sees it.
				if (!mUserId.equals(String.valueOf(Data.getUserData().getMemberId()))) {
					mBtnTextView.setTag(mData);
					mBtnTextView.setOnClickListener(this);
				} else {
					mBtnTextView.setEnabled(false);
				}
				mBtnTextView.setBackgroundResource(R.drawable.green_selector);
				mBtnTextView.setText(R.string.invite_rent);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, CommonUtil.getPixByDip(10));
				mItem.setLayoutParams(params);

				mArrow.setTypeface(tf);

				mRentTypeHint.setText(R.string.qiuzu_hint);
				// A price of 0 means not yet set and shows the placeholder string instead of a
				// formatted amount.
				if (mData.getPrice() != 0) {
					mPrice.setText(getString(R.string.room_price,
							mData.getPrice()));
				} else {
					mPrice.setText(R.string.zujindaiding);
				}
				mLocation.setText(mData.getLocation());
				mDemandContainer.addView(mItem);
			}
		}

		if (data.getChuzuList() != null && data.getChuzuList().size() > 0) {
			for (int i = 0; i < data.getChuzuList().size(); i++) {
				mData = (RoomDetailData) data.getChuzuList().get(i);
				mItem = mInflater.inflate(R.layout.user_rent_item_cell, null);

				mItemTextLayout = (RelativeLayout) mItem
						.findViewById(R.id.item_text_layout);
				mItemTextLayout.setTag(mData);
				mItemTextLayout.setOnClickListener(this);

				mRentTypeHint = (TextView) mItem.findViewById(R.id.rent_type_hint);
				mPrice = (TextView) mItem.findViewById(R.id.rent_type_text);
				mLocation = (TextView) mItem.findViewById(R.id.position_text);
				mArrow = (TextView) mItem.findViewById(R.id.arrow);

				mBtnTextView = (TextView) mItem.findViewById(R.id.button_text);
				if (!mUserId.equals(String.valueOf(Data.getUserData().getMemberId()))) {
					mBtnTextView.setTag(mData);
					mBtnTextView.setOnClickListener(this);
				} else {
					mBtnTextView.setEnabled(false);
				}
				mBtnTextView.setBackgroundResource(R.drawable.oringe_selector);
				mBtnTextView.setText(R.string.want_rent);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, CommonUtil.getPixByDip(10));
				mItem.setLayoutParams(params);

				mArrow.setTypeface(tf);
				mRentTypeHint.setText(R.string.chuzu_hint);

				if (mData.getPrice() != 0) {
					mPrice.setText(getString(R.string.room_price,
							mData.getPrice()));
				} else {
					mPrice.setText(R.string.zujindaiding);
				}
				mLocation.setText(mData.getLocation());
				mDemandContainer.addView(mItem);
			}
		}
		
		fillGroup(data);//添加所属群

		mPhotoContainer.removeAllViews();

		// Only the first three photos become 55dp thumbnails: with 5 photos the loop runs for i1 =
		// 0, 1, 2. Photos with an empty key stay blank.
		if (data.getPhotoList().size() > 0) {
			mPhotoLayout.setVisibility(View.VISIBLE);
			mPhotoLayout.setOnClickListener(this);
			findViewById(R.id.third_line).setVisibility(View.VISIBLE);
			int i = mUserData.getPhotoList().size() > 3 ? 3 : mUserData
					.getPhotoList().size();
			for (int i1 = 0; i1 < i; i1++) {
				ImageView image = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						CommonUtil.getPixByDip(55), CommonUtil.getPixByDip(55));
				params.setMargins(0, CommonUtil.getPixByDip(7), CommonUtil
						.getPixByDip(10), CommonUtil.getPixByDip(7));
				image.setLayoutParams(params);
				if (!TextUtils.isEmpty(((PictureData) mUserData.getPhotoList().get(i1)).getKey())) {
					mImageDownloader.download(CommonUtil.getImageUrl(((PictureData) mUserData
							.getPhotoList().get(i1)).getKey()), image);
				}
				mPhotoContainer.addView(image);
			}
		}
	}

	/**
	 * Shows the section only if there are answered or unanswered questions. With no answers a
	 * single empty-hint row is shown; otherwise each answered pair is mapped to question and
	 * answer text through PCDZAddressManager.
	 */
	private void fillWenda(WendaData data) {
		if (data.getAnswered().size() != 0 || data.getNoAnswer().size() != 0) {
			mWendaLayout.setVisibility(View.VISIBLE);
			mWendaContainer.removeAllViews();
			if (data.getAnswered().size() == 0) {
				RelativeLayout item = (RelativeLayout) mInflater.inflate(
						R.layout.wenda_item, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						CommonUtil.getPixByDip(40));
				item.setLayoutParams(params);
				TextView mHint = (TextView) item.findViewById(R.id.hint);
				mHint.setText(R.string.wenda_empty);
				mHint.setTextColor(getResources().getColor(R.color.three));
				mWendaContainer.addView(item);
			} else {
				PCDZAddressManager manager = PCDZAddressManager
						.getPCDZAddressManager();
				for (int i = 0; i < data.getAnswered().size(); i++) {
					RelativeLayout item = (RelativeLayout) mInflater.inflate(
							R.layout.wenda_item, null);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							CommonUtil.getPixByDip(40));
					item.setLayoutParams(params);
					TextView mHint = (TextView) item.findViewById(R.id.hint);
					TextView mContent = (TextView) item
							.findViewById(R.id.content);
					mHint.setText(manager.getQuestHintById(data.getAnswered()
							.keyAt(i)));
					mContent.setText(manager.getAnswerById(data.getAnswered()
							.valueAt(i)));
					mWendaContainer.addView(item);
				}
				// The ask button is hidden when every question is already answered; in the
				// no-answers branch it is left as laid out.
				if (data.getNoAnswer().size() == 0) {
					mWendaButtonLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	/*
	 * 填充群信息
	 */
	private void fillGroup(final UserDetailData data) {
		//群信息
		RelativeLayout group  = (RelativeLayout)mInflater.inflate(R.layout.user_detail_group, null);
		// Inflates a new group block on every call and appends it to mDemandContainer; the block
		// always carries the invite button, even when the user has no groups.
		mInviteGroup = (Button)group.findViewById(R.id.btn_add);
		LinearLayout mGroupContainer = (LinearLayout)group.findViewById(R.id.group_container);
		// The invite button is disabled on one's own profile or when mUserData marks this user as
		// a group member; note it reads mUserData, not the argument.
		if (mUserId.equals(String.valueOf(Data.getUserData().getMemberId())) || mUserData.isGroupMember()) {
			mInviteGroup.setEnabled(false);
		}else{
			mInviteGroup.setOnClickListener(this);
		}
		if(data.getGroupList().size()>0){
			mGroupContainer.removeAllViews();
			for(final RentDetailData bean:data.getGroupList()){
				View v = mInflater.inflate(R.layout.item_group_type_mine, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						CommonUtil.getPixByDip(64));
				v.setLayoutParams(params);
				v.setTag(bean);
				// Every group row gets the id R.id.item so onClick's item case can handle it, with
				// its RentDetailData as the tag.
				v.setId(R.id.item);
				v.setOnClickListener(this);
				ImageView avatar  = (ImageView)v.findViewById(R.id.thumb_icon_message);
				TextView  name  = (TextView)v.findViewById(R.id.text_refname);
				name.setMaxWidth(RoomMate.getScreenWidth()/3);
				TextView locs = (TextView)v.findViewById(R.id.text_targetname);
				locs.setMaxWidth(RoomMate.getScreenWidth()/2);
				TextView leader = (TextView)v.findViewById(R.id.text_messagetime);
				TextView price = (TextView)v.findViewById(R.id.price);
				TextView arrow = (TextView)v.findViewById(R.id.arrow);
				arrow.setTypeface(Data.getCustomedTypeface());
				
				if (!TextUtils.isEmpty(bean.getAvatar())) {
					mImageDownloader.download(
							CommonUtil.getImageUrl(bean.getAvatar()), avatar);
				}
				// The leader label is shown when the group's owner is the signed-in user;
				// INVISIBLE keeps the row layout the same width.
				if (bean.getUserId().equals(
						String.valueOf(Data.getUserData().getMemberId()))) {
					leader.setVisibility(View.VISIBLE);
				} else {
					leader.setVisibility(View.INVISIBLE);
				}
				name.setText(bean.getNickname());
				price.setText(String.format(mContext.getString(R.string.filter_price), bean.getPrice()));
				String locations = "";

				// Location names are joined with a trailing space, for example "A B ".
				for (LocationData loc : bean.getLocationList()) {
					locations = locations + loc.getName() + " ";
				}
				locs.setText(locations);
				mGroupContainer.addView(v);
			}
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, CommonUtil.getPixByDip(10));
		group.setLayoutParams(params);
		mDemandContainer.addView(group);
	}

	/**
	 * Opens the gallery with the full photo list; the empty branch only toasts, though the photo
	 * row is made clickable only when photos exist.
	 */
	private void go2photos() {
		if (mUserData.getPhotoList().size() > 0) {
			addMob("scan_album");

			Intent i = new Intent();
			i.setClass(UserDetailActivity.this, MyScrollViewActivity.class);
			i.putExtra("flag", "0");
			i.putExtra("title", getString(R.string.gallery));
			i.putExtra("data", mUserData.getPhotoList());
			i.putExtra("cache_dir", "detail");
			startActivity(i);
		} else {
			CommonUtil.showToast(UserDetailActivity.this, R.string.alert_no_photo);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own title views first; the switch then uses view ids, so
		// every row built in the fill methods relies on its id and tag.
		super.onClick(v);
		Intent i;
		switch (v.getId()) {
		case R.id.qq_layout:
			// Copies the QQ number to the clipboard.
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cmb.setText(mUserData.getQq());
			CommonUtil.showToast(UserDetailActivity.this, R.string.QQ_toast);
			break;
		case R.id.photo_layout:
			go2photos();
			break;
		case R.id.favorite_icon:
			// Clearing canClickFavorite here means later taps do nothing until a collect result
			// message re-enables them.
			if (canClickFavorite) {
				if (isCollected) {
					HttpRequest.cancelCollect(mHandler, mCollectId);
				} else {
					HttpRequest.addCollect(mHandler, 0,
							"" + Data.getUserData().getMemberId(), mUserId);
				}
				canClickFavorite = false;
			}
			break;
		case R.id.phone_layout:
			String string;
			if (mUserData.getSex() == 1) {
				string = getString(R.string.him);
			} else {
				string = getString(R.string.her);
			}
			String phone = getString(R.string.give) + string + getString(R.string.select_b);
			String msg = getString(R.string.give) + string + getString(R.string.select_c);
			AlertDialog.Builder b2 = new AlertDialog.Builder(this);
			// Passing -1 means no item starts selected; index 0 calls and index 1 texts the shown
			// phone number.
			b2.setSingleChoiceItems(new String[] { phone, msg }, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								callPhone(mUserData.getPhone());
							} else if (which == 1) {
								sendMessage(mUserData.getPhone());
							}
						}
					}).setCancelable(true).show();
			break;
		case R.id.btn_add: //群成员组团
			// With an own group, an invitation of type 3 (HUNT_TO_GROUP) for that group's rent id
			// goes straight to the server, and the progress dialog stays until message 22 or 23;
			// the return skips the dialog below.
			if (hasGroup) {
				RequestParams params = new RequestParams();
				params.put("type", String.valueOf(HUNT_TO_GROUP));
				params.put("rent_id", String.valueOf(Data.getUserData()
						.getOwnGroup().getRentId()));
				params.put("from_user",
						String.valueOf(Data.getUserData().getMemberId()));
				params.put("to_user", mUserId);
				params.put(
						"content",
						getString(R.string.invite_group_msg, Data.getUserData()
								.getUser().getName(), Data.getUserData()
								.getOwnGroup().getNickname()));
				HttpRequest
						.sendInvatation(
								mHandler,
								params,
								22,
								23);
				mProgress.setMessage(getString(R.string.invite_group_ing));
				mProgress.show();
				return;
			} // 你暂无群信息，不能邀请他加群/组团
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			// Without a group, a user with neither hunt nor rent is sent to pick a rent type, and
			// anyone else to the location editor with rent_type 7.
			if (!hasHunt && !hasRent) {
				mBuilder.setMessage(R.string.group_dialog2);
			} else {
				mBuilder.setMessage(R.string.group_dialog1);
			}
			mBuilder.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!hasHunt && !hasRent) {
								Intent i = new Intent(UserDetailActivity.this,
										ChooseRentTypeActivity.class);
								startActivity(i);
							} else {
								Intent intent = new Intent(
										UserDetailActivity.this,
										EditLocationActivity.class);
								intent.putExtra("rent_type", 7);
								startActivity(intent);
							}
						}
					});
			mBuilder.setNegativeButton(R.string.cancel, null);
			mBuilder.show();
			break;
		case R.id.wenda_button:
			final PCDZAddressManager manager = PCDZAddressManager
					.getPCDZAddressManager();
			// Lists the texts of the unanswered question ids; ids collects the ids ticked, in tick
			// order, and drops them when unticked.
			String[] array = new String[mWendaData.getNoAnswer().size()];
			final ArrayList<Integer> ids = new ArrayList<Integer>();
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			for (int i2 = 0; i2 < mWendaData.getNoAnswer().size(); i2++) {
				array[i2] = manager.getQuestById(mWendaData.getNoAnswer().get(
						i2));
			}
			b.setMultiChoiceItems(array, null,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							if (isChecked) {
								ids.add(mWendaData.getNoAnswer().get(which));
							} else {
								ids.remove(mWendaData.getNoAnswer().get(which));
							}
						}
					});
			b.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Nothing is sent if no question was ticked.
							if (ids.size() != 0) {
								HttpRequest.sendQuest(mHandler, ""
										+ Data.getUserData().getMemberId(),
										mUserId, ids);
							}
						}
					});
			b.show();
			break;
		case R.id.weibo_layout:

			addMob("scan_sns");

			loadWebView(mUserData.getSnsUrl(), mWebViewTitle);
			break;
		case R.id.item_text_layout:
		 // The rent type string and mUserId are parsed as numbers, so both must be numeric.
		 i = new Intent(this, RentDetailActivity.class);
		 RoomDetailData mBtnTag = (RoomDetailData) (v
		 .getTag());
		 i.putExtra("data", mBtnTag.getRentId());
		 i.putExtra("message", Integer.parseInt(mBtnTag.getRentType()));
		 i.putExtra("user_id", Long.valueOf(mUserId).longValue());
		 startActivity(i);
			break;
		case R.id.button_text:
			final Intent intent2 = new Intent();
			final RoomDetailData mTag = (RoomDetailData) (v.getTag());
			// Choosing the invite kind: for a hunt listing (type 6), a viewer with both hunt and
			// rent gets BOTH, only hunt gets HUNT_TO_HUNT, only rent gets RENT_TO_HUNT, neither
			// gets FILL_BOTH. For any other type, a viewer with a hunt gets HUNT_TO_RENT, else
			// FILL_HUNT. Every combination is covered, so inviteType is never left at -1.
			int rentType = Integer.parseInt(mTag.getRentType());
			int inviteType = -1;
			if (rentType == 6) {
				if (hasRent && hasHunt) {
					inviteType = BOTH;
				} else if (hasHunt) {
					inviteType = HUNT_TO_HUNT;
				} else if (hasRent) {
					inviteType = RENT_TO_HUNT;
				} else if (!hasHunt && !hasRent) {
					inviteType = FILL_BOTH;
				}
			} else {
				if (hasHunt) {
					inviteType = HUNT_TO_RENT;
				} else if (!hasHunt) {
					inviteType = FILL_HUNT;
				}
			}

			// BOTH asks which own listing to invite with; the dialog's choice starts the activity
			// itself, which is why the final start below skips BOTH.
			if (inviteType == BOTH) {
				// selected both
				intent2.setClass(UserDetailActivity.this,
						SendInvitationsActivity.class);
				AlertDialog.Builder inviteBuilder = new AlertDialog.Builder(
						UserDetailActivity.this);
				inviteBuilder.setSingleChoiceItems(R.array.invite_selector, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								addMob("invite_hezu");
								if (which == 0) {
									intent2.putExtra("huntOrRent", HUNT_TO_HUNT);
								} else {
									intent2.putExtra("huntOrRent", RENT_TO_HUNT);
								}
								intent2.putExtra("avatar", mUserData.getAvatar());
								intent2.putExtra("from_user", Data.getUserData()
										.getMemberId());
								intent2.putExtra("to_user",
										mUserData.getUserId());
								intent2.putExtra("rent_id", mTag.getRentId());
								intent2.putExtra("room_type",
										mTag.getRoomType());
								intent2.putExtra("price", Long.valueOf(mTag.getPrice()));

								startActivity(intent2);
							}
						}).setCancelable(true).show();
			} else if (inviteType == FILL_BOTH) {
				// selected none
				intent2.setClass(UserDetailActivity.this,
						ChooseRentTypeActivity.class);
			} else if (inviteType == FILL_HUNT) {
				// no hunt filled in yet
				intent2.setClass(UserDetailActivity.this,
						EditLocationActivity.class);
				// Opens the editor for a new hunt listing, type 6, before any invitation can be
				// sent.
				intent2.putExtra("rent_type", 6);
			} else {
				// selected one
				intent2.setClass(UserDetailActivity.this,
						SendInvitationsActivity.class);
				// For example a rent listing with hasHunt true gives HUNT_TO_RENT (1) and logs
				// "request_ruzhu"; a hunt listing with only hasRent gives RENT_TO_HUNT (2) and
				// logs "invite_hezu".
				if (inviteType == HUNT_TO_RENT) {
					addMob("request_ruzhu");
				} else {
					addMob("invite_hezu");
				}
				intent2.putExtra("huntOrRent", inviteType);
				intent2.putExtra("avatar", mUserData.getAvatar());
				intent2.putExtra("from_user",
						Data.getUserData().getMemberId());
				intent2.putExtra("to_user", mUserData.getUserId());
				intent2.putExtra("rent_id", mTag.getRentId());
				intent2.putExtra("room_type", mTag.getRoomType());
				intent2.putExtra("price", Long.valueOf(mTag.getPrice()));
			}

			// Every kind except BOTH starts intent2 here, including the two fill screens.
			if (inviteType != BOTH) {
				startActivity(intent2);
			}

			break;
		// Opens the tapped group's detail page with message type 7, using the RentDetailData tag
		// set in fillGroup.
		case R.id.item:	//点击进入群主页
			MobClickCombiner.onEvent(this,"Personal_center_2_5", "Group_scan");
			RentDetailData rent = (RentDetailData)(v.getTag());
			Intent intent = new Intent();
			intent.setClass(this, RentDetailActivity.class);
			intent.putExtra("data", rent.getRentId());
			intent.putExtra("message", 7);
			intent.putExtra("user_id", Long.valueOf(rent.getUserId()));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
