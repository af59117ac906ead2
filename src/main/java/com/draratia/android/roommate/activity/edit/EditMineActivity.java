/*
 * Shows the signed-in user's own profile page, built from the shared `Data.getUserData()` state.
 * `init` binds views once, and `onResume` rebuilds the profile header, the list of rent entries
 * and the list of groups each time the screen returns. Taps on views registered with
 * `setOnClickListener(this)` go through one `onClick` switch on the view id. That switch opens the
 * edit screens, starts the publish flow through `EditLocationActivity` or shows a share dialog. A
 * broadcast receiver, live from `onCreate` to `onDestroy`, turns recommended-user JSON into a
 * `CustomPopup`. The popup's bottom button posts a group invite to the server.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.activity.MainSlideActivity;
import com.draratia.android.roommate.activity.RentActionActivity;
import com.draratia.android.roommate.activity.ShareActivity;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.RecommendUserData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.data.ShareData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.sns.SnsShareUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDaoImpl;
import com.draratia.android.roommate.utils.ImageDownloader;
import com.draratia.android.roommate.views.CustomPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for both its own views and the popup. Every view given
 * `setOnClickListener(this)` lands in the single `onClick(View)`, which dispatches on the view id.
 */
public class EditMineActivity extends BaseActivity implements CustomPopup.onClickListener {

	/**
	 * Created in `init` with the default cell bitmap as placeholder. It loads only group-row
	 * avatars; the user's own avatar goes through `ImageDaoImpl` instead.
	 */
	private ImageDownloader mImageDownloader;

	private LayoutInflater mInflater;
	private TextView mShareArrow, mUserArrow, mBack;
	private LinearLayout mRentContainer, mGroupContainer;
	private View mUserLayout, mQiuzuBtn, mChuzuBtn, mShareLayout, mXiaozuBtn;
	private TextView mQiuzuBtnIcon, mMoblieIcon, mQQIcon;
	private TextView mName, mDescribe;
	private ImageView mAvatar;
	/**
	 * Custom typeface from `Data`, applied to the arrow, back and icon TextViews.
	 */
	private Typeface tf;
	/**
	 * Assigned only when a broadcast delivers a non-empty user list. `onHeaderClick` and
	 * `onBottomClick` read it.
	 */
	private CustomPopup mPopup;

	/**
	 * The broadcast must carry a "data" string extra holding JSON that
	 * `RecommendUserData.parseJson` can read.
	 */
	public static final String ACTION_POPUP = "action_popup";
	/**
	 * Passed to the `HttpHandler` of the invite request. Its `handleMessage` has no body, so the
	 * request's reply does not change this screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
    /**接收推荐用户并弹出邀请窗口*/
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String res = intent.getStringExtra("data");
			ArrayList<RecommendUserData> list = RecommendUserData.parseJson(res);
			// An empty list shows nothing and leaves any earlier popup in `mPopup` as it was.
			if(list.size()>0){
				// Each qualifying broadcast builds a new popup with fresh texts and this activity
				// as listener.
				mPopup = new CustomPopup(EditMineActivity.this, 2, list);
				mPopup.setBottomText(R.string.group_create_bottom);
				mPopup.setHeaderText(R.string.group_create_header);
				mPopup.setHintText(R.string.group_create_hint);
				mPopup.setTitleText(R.string.group_create_title);
				mPopup.setOnClickListener(EditMineActivity.this);
				// Anchored to the window's decor view with zero offsets.
				mPopup.show(getWindow().getDecorView(), 0, 0);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mine);
		MobClickCombiner.onEvent(this, "Personal_center_2_5", "Enter");
		// The receiver is registered here and released in `onDestroy`. It therefore stays active
		// while the activity is stopped in the background, not only while it is resumed.
		register();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must pair with `register()`, because unregistering a receiver that is not registered
		// throws `IllegalArgumentException`.
		unRegister();
	}
	
	private void register(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_POPUP);
		// Only senders holding `MainSlideActivity.PERMISSION_BROADCAST` can reach this receiver.
		// The null scheduler means `onReceive` runs on the main thread.
		registerReceiver(mReceiver, filter, MainSlideActivity.PERMISSION_BROADCAST, null);
	}
	
	private void unRegister(){
		unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume lets changes made in the edit and publish screens appear on
		// return, since `init` binds views only once.
		initUser();
		initRent();
		// `initGroup` calls `size()` on this list, so the group list must not be null.
		initGroup(Data.getUserData().getUser().getGroupList());
	}

	private void init() {
		// Decoded once and handed to `ImageDownloader` as the placeholder image.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.defaut_cell_pic);
		mImageDownloader = new ImageDownloader(bmp);
		mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		mInflater = LayoutInflater.from(this);
		tf = Data.getCustomedTypeface();
		mAvatar = (ImageView) findViewById(R.id.avatar);
		mName = (TextView) findViewById(R.id.name);
		mDescribe = (TextView) findViewById(R.id.describe);
		mMoblieIcon = (TextView) findViewById(R.id.moblie_icon);
		mQQIcon = (TextView) findViewById(R.id.qq_icon);
		mQiuzuBtn = findViewById(R.id.publish_hunt);
		mChuzuBtn = findViewById(R.id.publish_rent);
		mXiaozuBtn = findViewById(R.id.publish_xiaozu);
		mQiuzuBtnIcon = (TextView) findViewById(R.id.publish_hunt_icon);
		mQiuzuBtnIcon.setTypeface(tf);
		mRentContainer = (LinearLayout) findViewById(R.id.rent_container);
		mShareLayout = findViewById(R.id.share_layout);
		mBack = (TextView) findViewById(R.id.back);
		mUserLayout = findViewById(R.id.user_layout);
		mShareArrow = (TextView) findViewById(R.id.share_arrow);
		mUserArrow = (TextView) findViewById(R.id.user_arrow);
		mGroupContainer = (LinearLayout) findViewById(R.id.group_container);

		mShareArrow.setTypeface(tf);
		mUserArrow.setTypeface(tf);
		mBack.setTypeface(tf);
		mMoblieIcon.setTypeface(tf);
		mQQIcon.setTypeface(tf);
		mUserLayout.setOnClickListener(this);
		mQiuzuBtn.setOnClickListener(this);
		mChuzuBtn.setOnClickListener(this);
		mXiaozuBtn.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	private void initUser() {
		// The avatar is fetched only when its path is non-empty; otherwise the ImageView keeps its
		// layout image.
		if (!TextUtils.isEmpty(Data.getUserData().getUser().getAvatar())) {
			String url = CommonUtil.getImageUrl(Data.getUserData().getUser()
					.getAvatar());
			// 60dp is converted to pixels and used for both width and height. The cache key is
			// "user" plus the member id.
			int w = UIUtils.dip2Pxs(this, 60);
			ImageDaoImpl.getImageDao().getRoundImageFromURL(
					"user" + Data.getUserData().getMemberId(), url, mAvatar, 5,
					w, w, R.drawable.defaut_cell_pic);
		}
		mName.setText(Data.getUserData().getUser().getName());
		// Joins the formatted age, xingzuo and sex with no separator, so any spacing must come
		// from the `CommonUtil` formatters.
		String describe = CommonUtil.formatAge(Data.getUserData().getUser()
				.getAge())
				+ CommonUtil.formatXingzuo(Data.getUserData().getUser()
						.getXingzuo())
				+ CommonUtil.formatSex(Data.getUserData().getUser().getSex());
		mDescribe.setText(describe);

		// The phone and QQ icons are switched to visible only when the matching field has text.
		if (!TextUtils.isEmpty(Data.getUserData().getUser().getPhone())) {
			mMoblieIcon.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(Data.getUserData().getUser().getQq())) {
			mQQIcon.setVisibility(View.VISIBLE);
		}

	}

	private void initRent() {
		// The empty placeholder appears only when there are no rent entries and no own group.
		// Either one alone is enough to build the list.
		if (Data.getUserData().getRentList().size() <= 0
				&& !CommonUtil.hasOwnGroup()) {
			mRentContainer.setVisibility(View.GONE);
			findViewById(R.id.rent_empty).setVisibility(View.VISIBLE);
		} else {
			// Clearing first keeps repeated `onResume` calls from stacking duplicate rows. The
			// split line is re-added as the first child each time.
			mRentContainer.removeAllViews();
			mRentContainer.setVisibility(View.VISIBLE);
			ImageView line = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(params);
			line.setBackgroundResource(R.drawable.split_bg);
			mRentContainer.addView(line);
			findViewById(R.id.rent_empty).setVisibility(View.GONE);
			for (RentDetailData info : Data.getUserData().getRentList()) {
				fillItem(info);
			}
			// The user's own group is appended after all rent entries, through the same row
			// builder.
			if (CommonUtil.hasOwnGroup()) {
				fillItem(Data.getUserData().getOwnGroup());
			}
		}
	}

	/**
	 * Inflates one 64dp-high row, fills it according to the entry's rent type and appends it to
	 * `mRentContainer`. The description width is capped at half the screen.
	 */
	private void fillItem(final RentDetailData info) {
		View item = mInflater.inflate(R.layout.edit_mine_rent_item, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.getPixByDip(64));
		item.setLayoutParams(params);
		TextView icon = (TextView) item.findViewById(R.id.icon);
		final TextView describe = (TextView) item.findViewById(R.id.describe);
		describe.setMaxWidth(RoomMate.getScreenWidth() / 2);
		TextView price = (TextView) item.findViewById(R.id.price);
		TextView arrow = (TextView) item.findViewById(R.id.arrow);
		TextView type = (TextView) item.findViewById(R.id.rent_type);
		arrow.setTypeface(Data.getCustomedTypeface());
		// `location` stays null when the entry has no locations, and that null is what
		// `getShortLocation` receives.
		String location = null;
		if (info.getLocationList().size() > 0) {
			location = info.getLocationList().get(0).getName();
		}
		// Types 5, 6 and 7 match the codes `onClick` passes to `getIntent` for the rent, hunt and
		// xiaozu buttons. Any other type leaves the row's icon, text and price as the layout
		// defines them.
		if (info.getRentType() == 5) {// 出租
			String des = getString(R.string.rent)
					+ CommonUtil.getShortLocation(location)
					+ CommonUtil.formatRoomType(info.getRoomType());
			icon.setBackgroundResource(R.drawable.icon_chu);
			describe.setText(des);
			price.setText(getString(R.string.filter_price, info.getPrice()));
		} else if (info.getRentType() == 6) {// 求租
			String des = getString(R.string.find)
					+ CommonUtil.getShortLocation(location) + "等处";
			icon.setBackgroundResource(R.drawable.icon_qiu);
			describe.setText(des);
			price.setText(getString(R.string.filter_price, info.getPrice()));
		} else if (info.getRentType() == 7) {// 小组
			icon.setBackgroundResource(R.drawable.icon_group);
			describe.setText(info.getNickname() + "小组");
			price.setText(getString(R.string.xiaozu_person,
					info.getPersonCount()));
		}
		// A status of 1 reveals the `rent_type` label. Other statuses leave the layout's own
		// visibility.
		if (info.getStatus() == 1) {
			type.setVisibility(View.VISIBLE);
		}
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(EditMineActivity.this,
						RentActionActivity.class);
				// The title sent to `RentActionActivity` is the description text built above, read
				// when the row is clicked.
				i.putExtra("title", describe.getText()
						.toString());
				i.putExtra("data", info);
				startActivity(i);
			}
		});
		mRentContainer.addView(item);
	}

	/**
	 * Each group row is tagged with its `RentDetailData` and given the shared id `R.id.item`, so
	 * the `onClick` switch can tell group rows apart and read the entry back.
	 */
	private void initGroup(List<RentDetailData> data) {
		if (data.size() > 0) {
			mGroupContainer.setVisibility(View.VISIBLE);
			findViewById(R.id.xiaozu_empty).setVisibility(View.GONE);

			mGroupContainer.removeAllViews();
			ImageView line = new ImageView(this);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(p);
			line.setBackgroundResource(R.drawable.split_bg);
			mGroupContainer.addView(line);
			for (RentDetailData bean : data) {
				View v = mInflater.inflate(R.layout.item_group_type_mine, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						CommonUtil.getPixByDip(64));
				v.setLayoutParams(params);
				v.setTag(bean);
				v.setId(R.id.item);
				// All group rows share the same id, so the bean itself comes from the tag, not
				// from the id.
				v.setOnClickListener(this);
				ImageView avatar = (ImageView) v
						.findViewById(R.id.thumb_icon_message);
				TextView name = (TextView) v.findViewById(R.id.text_refname);
				name.setMaxWidth(RoomMate.getScreenWidth() / 3);
				TextView locs = (TextView) v
						.findViewById(R.id.text_targetname);
				locs.setMaxWidth(RoomMate.getScreenWidth() / 2);
				TextView leader = (TextView) v
						.findViewById(R.id.text_messagetime);
				TextView price = (TextView) v.findViewById(R.id.price);
				TextView arrow = (TextView) v.findViewById(R.id.arrow);
				arrow.setTypeface(Data.getCustomedTypeface());
				if(!TextUtils.isEmpty(bean.getAvatar())){
					mImageDownloader.download(CommonUtil.getImageUrl(bean.getAvatar()), avatar);
				}
				// The leader label shows only on groups whose owner id equals the current member
				// id. `getUserId()` must be non-null for this `equals` call.
				if (bean.getUserId().equals(Data.getUserData().getMemberId()))
					leader.setVisibility(View.VISIBLE);
				else
					leader.setVisibility(View.INVISIBLE);
				name.setText(bean.getNickname());
				price.setText(String.format(mContext
						.getString(R.string.filter_price), bean.getPrice()));

				// Location names are joined with a trailing space: names "A" and "B" give "A B ".
				String locations = "";
				for (LocationData loc : bean.getLocationList()) {
					locations += loc.getName() + " ";
				}
				locs.setText(locations);
				mGroupContainer.addView(v);
			}
		} else {
			mGroupContainer.setVisibility(View.GONE);
			findViewById(R.id.xiaozu_empty).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Uses the same slide-out animation as `onBackPressed`.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.user_layout:
			MobClickCombiner.onEvent(this, "Personal_center_2_5", "enter_detail_info");
			Intent i = new Intent(EditMineActivity.this, EditUserActivity.class);
			i.putExtra("is_edit", true);
			startActivity(i);
			break;
		case R.id.publish_hunt:
			// A new hunt can be published only while `CommonUtil.hasHunt()` is false.
			if(CommonUtil.hasHunt()){
				CommonUtil.showToast(EditMineActivity.this, R.string.publish_hunt_error);
			}else{
				startActivity(getIntent(6));
			}
			break;
		case R.id.publish_rent:
			// Rent publishing is allowed while the chuzu list has fewer than two items. For
			// example, a size of 1 opens the publish screen and a size of 2 shows the error toast.
			if(Data.getUserData().getChuzu().isEmpty() || Data.getUserData().getChuzu().size() < 2){
				startActivity(getIntent(5));
			}else{
				CommonUtil.showToast(EditMineActivity.this, R.string.publish_rent_error);
			}
			break;
		case R.id.publish_xiaozu:
			if(CommonUtil.hasOwnGroup()){
				CommonUtil.showToast(EditMineActivity.this, R.string.publish_xiaozu_error);
			}else{
				startActivity(getIntent(7));
			}
			break;
		case R.id.share_layout:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final ArrayList<String> list = new ArrayList<String>();
            // The share URL is read once and captured by the dialog listener for every option.
            final String mShareUrl = Data.getUserData().getUser().getShareUrl();
            List<ShareData> shareList = ShareData.getShareDatas(mShareUrl);
            for(ShareData data:shareList){
            	list.add(data.getTitle());
            }
            String[] array = new String[list.size()];
            list.toArray(array);
            // Passing -1 preselects no item. The first position sends to Weixin, the last copies a
            // link, and any position in between opens `ShareActivity`.
            builder.setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                	MobClickCombiner.onEvent(EditMineActivity.this, "Personal_center_2_5", "Share");
                	if(position == 0){//微信分享
                		SnsShareUtil.sendMessage2Weixin(mContext, getString(R.string.share_myhome_message), mShareUrl);
                	}else if(position == (list.size() - 1)){//复制链接
                		// The share list is rebuilt from the URL and indexed by the clicked
                		// position. This depends on it having the same order as the titles shown
                		// in the dialog.
                		ShareData share = ShareData.getShareDatas(mShareUrl).get(position);
                    	ClipboardManager cmb = (ClipboardManager)getSystemService(
                                Context.CLIPBOARD_SERVICE);
                    	cmb.setText(share.getUrl());
                    	CommonUtil.showToast(mContext, R.string.link_have_copied);
                	}else{//其他分享方式
                		Intent i = new Intent();
    		        	i.setClass(mContext, ShareActivity.class);
    					i.putExtra("title", getString(R.string.share));
    					// `ShareActivity` receives the login type so it can pick the account to
    					// share from, along with the message and the URL.
    					i.putExtra("account_type", Data.getUserData().getLogType());
    					i.putExtra("data", getString(R.string.share_myhome_message));
    					i.putExtra("data_1", mShareUrl);
    					startActivity(i);
                	}
                    dialog.dismiss();
                    }
            }).show();
			break;
		case R.id.item:
			MobClickCombiner.onEvent(this, "Personal_center_2_5", "Group_scan");
			// Only group rows built in `initGroup` carry `R.id.item`, so the tag here is always a
			// `RentDetailData`.
			RentDetailData rent = (RentDetailData)v.getTag();
			Intent intent = new Intent();
			intent.setClass(this, RentDetailActivity.class);
			intent.putExtra("data",
					rent.getRentId());
			// Opens the group detail with the same type code 7 that group rows use, plus the owner
			// id as a Long.
			intent.putExtra("message",
					7);
			intent.putExtra("user_id",
					Long.valueOf(rent.getUserId()));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Overloads `Activity.getIntent()` with an int parameter. It builds the start of the publish
	 * flow, carrying the chosen rent type in "rent_type".
	 */
	private Intent getIntent(int rentType){
		Intent i = new Intent(EditMineActivity.this, EditLocationActivity.class);
		i.putExtra("rent_type", rentType);
		return i;
	}
	
	/**
	 * Finishes without calling super, so the back key gets the same slide animation as the back
	 * button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onHeaderClick(View v) {
		// Closes the popup without sending anything.
		mPopup.dismiss();
	}

	@Override
	public void onBottomClick(View v) {
		// With no selection the popup stays open and only a hint toast is shown. Otherwise an
		// invite for the user's own group is posted with type "3", the sender id, the selected ids
		// and the formatted message.
		if (mPopup.getSelectedIds() != null) {
			MobClickCombiner.onEvent(EditMineActivity.this, "Group_Detail_v2_1", "invite_group_member");
			RequestParams params = new RequestParams();
			params.put("type", "3");
			params.put("rent_id", ""
					+ Data.getUserData().getOwnGroup().getRentId());
			params.put("from_user", "" + Data.getUserData().getMemberId());
			params.put("to_users", mPopup.getSelectedIds());
			String content = getString(R.string.invite_group_msg, Data.getUserData().getUser().getName(),	Data.getUserData().getOwnGroup().getNickname());
			params.put("content", content);
			// The request is fire-and-forget: the popup closes and the success toast shows right
			// away, before any server reply arrives.
			HttpUtils.post(RoommateSettings.DEBUG_LEVEL_SERVER
					+ "multi_invite/", params, new HttpHandler(mHandler,
					0, 0, 2));
			mPopup.dismiss();
			CommonUtil.showToast(EditMineActivity.this, R.string.group_invite_toast);
		}else{
			CommonUtil.showToast(EditMineActivity.this, R.string.group_create_toast);
		}
	}
}
