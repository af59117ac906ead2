/*
 * Shows the detail of one invitation item, passed as a serialized ViewListData in the "data"
 * extra. onCreate reads that item first because the title, init and setDatas all branch on its
 * type. Type 3 hides the contact block and shows a join button. Other types set up the email, QQ
 * and phone rows, and types other than 0 and 3 also show a rental summary. onClick opens the
 * sender's UserDetailActivity or the linked RentDetailActivity, copies the QQ number, calls or
 * mails, or sends a join request whose outcome mHandler reports in a toast.
 */
package com.draratia.android.roommate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.data.ViewListData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 找人找室时来自邀请的listitem item详情展示
 * 包括找人透传和找室透传
 */
public class InviteTogetherActivity extends BaseActivity
{
	/**
	 * Codes that HttpHandler posts to mHandler for the join request.
	 */
	public static final int GROUP_IN_SUCCESS = 18;
	public static final int GROUP_IN_FAILED = 19;
	private ViewListData mData;
	private ImageView mAvatar;
	private TextView mName;
	private TextView mSexAgeXingzuo;
	private TextView mContentTextView;
	private RelativeLayout mChuzuLayout;
	/**
	 * Built with the default cell picture, so the avatar view has an image while a download runs.
	 */
	private ImageDownloader mImageDownloader;
	/**
	 * Read from the "user_id" extra (0 if absent) and only passed on to RentDetailActivity.
	 */
	private long mUserId;// 标识被查看者的ID
	private LinearLayout mEmailLayout;
	private LinearLayout mQQLayout;
	private LinearLayout mPhoneLayout;
	private LinearLayout mGroupLayout;
	
	/**
	 * These are looked up in init only for types other than 3. For type 3 they and the contact
	 * layouts stay null, and setDatas touches them only in its non-3 branch.
	 */
	private TextView mEmailBtn;
	private TextView mQQBtn;
	private TextView mPhoneBtn;

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case GROUP_IN_SUCCESS:
				CommonUtil.showToast(InviteTogetherActivity.this, R.string.xiaozu_in_success);
				break;
			case GROUP_IN_FAILED:
				// The failure reply body arrives under "data" and is logged before its ret field
				// is checked.
				String r=msg.getData().getString("data");
				CommonUtil.log(r);
				try {
					// A ret of 1502 gets its own toast; any other ret gets the generic failure
					// toast.
					if(new JSONObject(r).getInt("ret")==1502){
						CommonUtil.showToast(InviteTogetherActivity.this, R.string.xiaozu_in_already);
					}else{
						CommonUtil.showToast(InviteTogetherActivity.this, R.string.xiaozu_in_failed);
					}
				} catch (JSONException e) {
					// A body that is not JSON shows no toast, only the stack trace.
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_togethor_layout);
		mUserId = getIntent().getLongExtra("user_id", 0);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaut_cell_pic);
		mImageDownloader = new ImageDownloader(bmp);
		mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		
		// Must be read before the title choice and init, which both depend on its type.
		mData = (ViewListData) this.getIntent().getSerializableExtra("data");
		
		// Types 1 and 3 get their own titles; every other type, including 0, uses the rent
		// invitation title.
		if(mData.getType()==1)
			super.setBackBtn(R.id.back_btn, this, getString(R.string.hunt_invitationTitleString));
		else if(mData.getType()==3)
			super.setBackBtn(R.id.back_btn, this, getString(R.string.group_invitationTitleString));
		else
			super.setBackBtn(R.id.back_btn, this, getString(R.string.rent_invitationTitleString));
		init();
		// Runs after init because it fills the views that init looks up.
		setDatas();
	}

	private void setDatas()
	{
		// An empty avatar path shows the default picture directly instead of starting a download.
		if (!TextUtils.isEmpty(mData.getAvatar()))
		{
			mImageDownloader.download(CommonUtil.getImageUrl(mData.getAvatar()),
					mAvatar);
		} else
		{
			mAvatar.setImageResource(R.drawable.defaut_cell_pic);
		}
		mName.setText(mData.getRefName());

		List<String> list = new ArrayList<String>();
		list.add(CommonUtil.formatSex(mData.getGender()));
		list.add(CommonUtil.formatAge(mData.getAge()));
		list.add(CommonUtil.formatXingzuo(mData.getConstellation()));

		// Each part is followed by one space, so the joined line ends with a trailing space.
		String info = "";
		for (String string : list)
		{
			info += string + " ";
		}
		if (info.length() != 0)
		{
			mSexAgeXingzuo.setText(info);
		}

		mContentTextView.setText(mData.getContent());
		// Type 3 shows the group name and short location in the info block; its contact rows were
		// already hidden in init.
		if(mData.getType()==3){

			mChuzuLayout.setVisibility(android.view.View.VISIBLE);

			Typeface tf = Data.getCustomedTypeface();
			TextView arrowTextView = (TextView) mChuzuLayout.findViewById(R.id.chuzu_edit_arrow);
			arrowTextView.setTypeface(tf);

			TextView chuzuTextView = (TextView) mChuzuLayout.findViewById(R.id.chuzu_room_info);

			chuzuTextView.setText(String.format("小租信息：%s%s",CommonUtil.getBlankString(mData.getGroupName()), CommonUtil.getShortLocation(mData.getLocation())));
		}else{
			// Type 0 leaves the rental block at its layout default and shows only the contact
			// rows.
			if(mData.getType()!=0) {
				mChuzuLayout.setVisibility(android.view.View.VISIBLE);

				Typeface tf = Data.getCustomedTypeface();
				TextView arrowTextView = (TextView) mChuzuLayout.findViewById(R.id.chuzu_edit_arrow);
				arrowTextView.setTypeface(tf);

				TextView chuzuTextView = (TextView) mChuzuLayout.findViewById(R.id.chuzu_room_info);
				String roomType = CommonUtil.formatRoomType(mData.getRoomType());

				// Joins the short location and room type, then adds two tabs and the price with
				// the 元 unit.
				chuzuTextView.setText(String.format("出租信息：出租%s\t\t%d元", CommonUtil.getShortLocation(mData.getLocation()) + roomType, mData.getPrice()));
			}
			// An empty contact string hides its whole row, so only the channels that were provided
			// can be tapped.
			if(mData.getEmail().length()!=0){
				mEmailBtn.setText(String.format(getString(R.string.send_email), mData.getEmail()));
			}else{
				mEmailLayout.setVisibility(android.view.View.GONE);
			}
			if(mData.getQq().length()!=0){
				mQQBtn.setText(String.format(getString(R.string.add_qq), mData.getQq()));
			}else{
				mQQLayout.setVisibility(android.view.View.GONE);
			}
			if(mData.getPhone().length()!=0){
				mPhoneBtn.setText(String.format(getString(R.string.phone), mData.getPhone()));
			}else{
				mPhoneLayout.setVisibility(android.view.View.GONE);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void init()
	{
		Typeface tf = Data.getCustomedTypeface();
		
        ((RelativeLayout) findViewById(R.id.info)).setOnClickListener(this);
        
        mAvatar = (ImageView) this.findViewById(R.id.avatar);
        mName = (TextView) this.findViewById(R.id.name);
        mSexAgeXingzuo = (TextView) this.findViewById(R.id.sex_age_xingzuo);
        TextView arrow = (TextView) findViewById(R.id.arrow);
        arrow.setTypeface(tf);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mChuzuLayout = (RelativeLayout) findViewById(R.id.chuzu_layout);
        // The rental block is clickable for every type. For type 3 it still opens
        // RentDetailActivity with this item's rent id.
        mChuzuLayout.setOnClickListener(this);
        
        if(mData.getType()==3){
        	((LinearLayout) findViewById(R.id.contact_lo)).setVisibility(android.view.View.GONE);
        	mGroupLayout=(LinearLayout)findViewById(R.id.add2group_lo);
        	mGroupLayout.setVisibility(android.view.View.VISIBLE);
        	mGroupLayout.setOnClickListener(this);
        }else{
			mEmailBtn = (TextView) findViewById(R.id.emailBtn);
			mQQBtn = (TextView) findViewById(R.id.qqBtn);
			mPhoneBtn = (TextView) findViewById(R.id.phoneBtn);

			mEmailBtn.setOnClickListener(this);
			mQQBtn.setOnClickListener(this);
			mPhoneBtn.setOnClickListener(this);

			mQQLayout = (LinearLayout) findViewById(R.id.qq_layout);
			mEmailLayout = (LinearLayout) findViewById(R.id.email_layout);
			mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        }
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_btn:
			super.onFinishRight2LeftWithoutStartNewActivity();
			break;

		case R.id.info:
			Intent intent = new Intent();
			intent.setClass(this, UserDetailActivity.class);
			intent.putExtra("data", String.valueOf(mData.getUserId()));
			startActivity(intent);
			break;

		case R.id.chuzu_layout:
			Intent intent2 = new Intent();
			intent2.setClass(this, RentDetailActivity.class);
			intent2.putExtra("data", mData.getRentId());
			intent2.putExtra("message", mData.getRentType());
			intent2.putExtra("user_id", mUserId);
			startActivity(intent2);
			break;
		case R.id.qqBtn:
			// Uses the android.text ClipboardManager, whose setText puts the plain QQ number on
			// the clipboard before the toast.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			cmb.setText(mData.getQq());
			CommonUtil.showToast(this, getString(R.string.select_d));
			break;
		case R.id.phoneBtn:
			callPhone(mData.getPhone());
			break;
		case R.id.emailBtn:
			sendMail(new String[]{mData.getEmail()});
			break;
		case R.id.add2group_lo:
			// The join path carries the item's rent id, and the reply reaches mHandler as
			// GROUP_IN_SUCCESS or GROUP_IN_FAILED.
			HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER+"group/join/"+mData.getRentId()+"/", null, new HttpHandler(mHandler,GROUP_IN_SUCCESS, GROUP_IN_FAILED, 2));
			break;
		}
	}
}
