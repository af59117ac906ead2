/*
 * Lets the user fill in or edit a profile (avatar, nickname, sex and, in edit mode, age,
 * constellation, mobile, QQ and a mobile visibility level) and sends it to the server. initUser
 * loads the values from Data.getUserData(). Clicks, pickers and text views then change them, and
 * saveTmp copies the text views back into the string fields before isValid and isDirty judge them.
 * When a new cropped picture exists, saving runs in two stages: upLoadImage first, then uploadInfo
 * from the handler once the server returns the image key. Server replies arrive as messages on
 * mHandler, which on success writes the values into the shared user data and the database and
 * closes the screen. The "is_edit" intent extra switches between the edit flow and the non-edit
 * flow, which sends fewer fields and logs out on back.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.DIConstServer;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.LoginBaseActivity;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.data.UserDetailData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.ActivityStackControlUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;
import com.draratia.android.roommate.utils.ImageUtils;
import com.draratia.android.roommate.utils.TaCropImage;

import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserActivity extends LoginBaseActivity{
	
	/**
	 * Handles camera or gallery picking and cropping; after a crop, onActivityResult reads its
	 * image URI and random key from it.
	 */
	private TaCropImage cropImage;
	/**
	 * randomKey is the cropper's key for the latest picture. It identifies the file upLoadImage
	 * sends and is later passed with the server's file_key to ImageUtils.updateImageNameWithSD.
	 * name, mobile and qq mirror the text views and are refreshed by saveTmp.
	 */
	private String randomKey, avatar, name, mobile, qq;
	/**
	 * sex becomes 1 or 2 after a click, and -1 is rejected by isValid. age and xingzuo are wheel
	 * indices minus one. protect is 0 or 3 as set by the protect dialog.
	 */
	private int sex, age, xingzuo, protect;
	private ImageView mAvatar;
	/**
	 * Holds the cropped picture. Non-null means the image is uploaded before the fields, and it
	 * counts as an unsaved change in back().
	 */
	private Bitmap mBitmap;
	private ImageDownloader mImageDownloader;
	private TextView mNickName, mMaleIcon, mFemaleIcon, mAge, ageArrow, mXingzuo, xingzuoArrow, mMobile, mQQ, mProtect, protectArrow, mBack, mDone;
	private LinearLayout mMale, mFemale;
	private View mProtectLayout, mAgeLayout, mXingzuoLayout;
	/**
	 * Read from the "is_edit" extra and false when absent; it selects the validation rules, the
	 * request built by uploadInfo, the analytics events and what back() does.
	 */
	private boolean isEdit;
	private Typeface tf;
	
	/**
	 * Receives the results posted through HttpHandler and HttpRequest, so each stage of a save
	 * continues here: the image upload result first, then the field upload result.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIConstServer.MSG_UPLOAD_IMG_SUCCESSED:
				CommonUtil.cancelProgress();
				if(isEdit) {
					MobClickCombiner.onEvent(EditUserActivity.this, "Personal_center_2_5", "Modify_info_success");
				}
				// The reply body is JSON whose file_key becomes the new avatar value, so isDirty
				// now sees a change and uploadInfo sends the key. A JSON error ends the chain here
				// with the progress already dismissed.
				String data = msg.getData().getString("data");
				try {
					JSONObject jo = new JSONObject(data);
					avatar = jo.getString("file_key");
					ImageUtils.updateImageNameWithSD(avatar, randomKey);
					// Validation and the change check run again before the second request; if the
					// fields match the stored user, the screen just closes.
					if(isValid()) {
						if(isDirty()) {
							uploadInfo();
						} else {
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case DIConstServer.MSG_UPLOAD_IMG_FAILED:
				CommonUtil.cancelProgress();
				if(isEdit) {
					MobClickCombiner.onEvent(EditUserActivity.this, "Personal_center_2_5", "Modify_info_failed");
				}
				CommonUtil.showToast(EditUserActivity.this, R.string.upload_user_photo_failed);
				break;
			case DIConstServer.MSG_UPLOAD_INFO_SUCCESSED:
				// Copies the uploaded values into the in-memory user object and persists it, so
				// later readers of Data.getUserData() see the new profile.
				UserBasicInfo basicinfo = Data.getUserData();
				UserDetailData user = basicinfo.getUser();
				user.setAvatar(avatar);
				user.setName(name);
				user.setSex(sex);
				user.setAge(age);
				user.setXingzuo(xingzuo);
				user.setPhone(mobile);
				user.setQq(qq);
				basicinfo.setMobileStatus(protect);
				UserBasicInfo.saveToDB(basicinfo);
				
				CommonUtil.cancelProgress();
				finish();
				// In the non-edit flow a successful save also sends the freshwebview broadcast and
				// clears the activity stack through ActivityStackControlUtil.
				if(!isEdit) {
					MobClickCombiner.onEvent(EditUserActivity.this, "Login_2_5", "Info_save_success");
					MobClickCombiner.onEvent(EditUserActivity.this, "Login_2_5", "Regist_success");
					CommonUtil.showToast(EditUserActivity.this, R.string.welcome_new);
					sendBroadcast(new Intent("com.draratia.android.roommate.freshwebview"));
					ActivityStackControlUtil.clearCurrentStack();
				} else {
					MobClickCombiner.onEvent(EditUserActivity.this, "Personal_center_2_5", "Modify_info_success");
				}
				break;
			case DIConstServer.MSG_UPLOAD_INFO_FAILED:
				if(isEdit) {
					MobClickCombiner.onEvent(EditUserActivity.this, "Personal_center_2_5", "Modify_info_failed");
				}
				// ret stays -1 when the body is empty, not JSON or has no "ret". Only ret 1005
				// gets the user_info_warning2 toast; every other value gets the generic failure
				// toast.
				int ret = -1;
				String result = msg.getData().getString("data");
				if(!TextUtils.isEmpty(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						if(!jo.isNull("ret")) {
							ret = jo.getInt("ret");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(1005 == ret) {
					CommonUtil.showToast(EditUserActivity.this, R.string.user_info_warning2);
				} else {
					CommonUtil.showToast(EditUserActivity.this, R.string.upload_user_info_failed);
				}
				CommonUtil.cancelProgress();
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user);
		init();
		initUser();
	}

	private void init() {
		isEdit = getIntent().getBooleanExtra("is_edit", false);
		tf = Data.getCustomedTypeface();
		if(!isEdit) {
			MobClickCombiner.onEvent(this, "Login_2_5", "Info_add_enter");
		}
		cropImage = new TaCropImage(this);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.defaut_cell_pic);
		mImageDownloader = new ImageDownloader(bmp);
		mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		mAvatar = (ImageView) findViewById(R.id.avatar);
		mNickName = (TextView) findViewById(R.id.nickname);
		mMale = (LinearLayout) findViewById(R.id.male_layout);
		mFemale = (LinearLayout) findViewById(R.id.female_layout);
		mMaleIcon = (TextView) findViewById(R.id.male_icon);
		mFemaleIcon = (TextView) findViewById(R.id.female_icon);
		mFemaleIcon.setTypeface(tf);
		mMaleIcon.setTypeface(tf);
		mAge = (TextView) findViewById(R.id.age);
		ageArrow = (TextView) findViewById(R.id.age_arrow);
		ageArrow.setTypeface(tf);
		mXingzuo = (TextView) findViewById(R.id.xingzuo);
		xingzuoArrow = (TextView) findViewById(R.id.xingzuo_arrow);
		xingzuoArrow.setTypeface(tf);
		mMobile = (TextView) findViewById(R.id.mobile);
		mQQ = (TextView) findViewById(R.id.qq);
		mProtect = (TextView) findViewById(R.id.protect);
		protectArrow = (TextView) findViewById(R.id.protect_arrow);
		protectArrow.setTypeface(tf);
		mBack = (TextView) findViewById(R.id.back);
		mBack.setTypeface(tf);
		mDone = (TextView) findViewById(R.id.done);
		
		mProtectLayout = findViewById(R.id.protect_layout);
		mAgeLayout = findViewById(R.id.age_layout);
		mXingzuoLayout = findViewById(R.id.xingzuo_layout);
		
		mAvatar.setOnClickListener(this);
		mMale.setOnClickListener(this);
		mFemale.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mDone.setOnClickListener(this);
		mXingzuoLayout.setOnClickListener(this);
		mAgeLayout.setOnClickListener(this);
		mProtectLayout.setOnClickListener(this);
	}
	
	private void initUser() {
		UserBasicInfo basicinfo = Data.getUserData();
		UserDetailData user = basicinfo.getUser();
		avatar = user.getAvatar();
		name = user.getName();
		sex = user.getSex();
		age = user.getAge();
		xingzuo = user.getXingzuo();
		mobile = user.getPhone();
		qq = user.getQq();
		protect = basicinfo.getMobileStatus();
		// An empty avatar key shows the default picture; otherwise the key is turned into a URL by
		// CommonUtil.getImageUrl and loaded into mAvatar by mImageDownloader.
		if(!TextUtils.isEmpty(avatar)) {
			mImageDownloader.download(CommonUtil.getImageUrl(user.getAvatar()), mAvatar);
		} else {
			mAvatar.setImageResource(R.drawable.defaut_cell_pic);
		}
		mNickName.setText(name);
		freshSex();
		
		// The extra fields are made visible and filled only in edit mode. A mobile status other
		// than 0 or 3 leaves mProtect's text as the layout set it.
		if(isEdit) {
			findViewById(R.id.hide_layout).setVisibility(View.VISIBLE);
			mAge.setText(CommonUtil.formatAge(age));
			mXingzuo.setText(CommonUtil.formatXingzuo(xingzuo));
			mMobile.setText(mobile);
			mQQ.setText(qq);
			if(basicinfo.getMobileStatus() == 0) {
				mProtect.setText(R.string.mobile_show);
			} else if(basicinfo.getMobileStatus() == 3) {
				mProtect.setText(R.string.mobile_hide);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			back();
			break;
		case R.id.done:
			// The non-edit flow skips the change check, so a valid form is always sent, image
			// first if a picture was cropped.
			if(!isEdit) {
				MobClickCombiner.onEvent(EditUserActivity.this, "Login_2_5", "Info_save_clicks");
				if(isValid()) {
					if(mBitmap != null) {
						upLoadImage();
					} else {
						uploadInfo();
					}
				}
			} else {
				done();
			}
			break;
		case R.id.avatar:
			createDialogWithSetUserIcon();
			break;
		case R.id.male_layout:
			sex = 1;
			freshSex();
			break;
		case R.id.female_layout:
			sex = 2;
			freshSex();
			break;
		case R.id.age_layout:
			showWheelPicker(getResources().getStringArray(R.array.age), mAge);
			break;
		case R.id.xingzuo_layout:
			showWheelPicker(getResources().getStringArray(R.array.constellation), mXingzuo);
			break;
		case R.id.protect_layout:
			// Choosing item 0 stores protect 0, and any other item stores 3; cancelling the dialog
			// leaves protect unchanged.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String[] items = {getString(R.string.mobile_show), getString(R.string.mobile_hide)};
			builder.setCancelable(true);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0) {
						mProtect.setText(R.string.mobile_show);
						protect = 0;
					} else {
						MobClickCombiner.onEvent(EditUserActivity.this, "Personal_center_2_5", "Phone_no_public");
						mProtect.setText(R.string.mobile_hide);
						protect = 3;
					}
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Leaving the non-edit flow logs the user out. In edit mode, unchanged fields with no new
	 * picture close at once; otherwise a dialog offers to save through done() or discard through
	 * finish().
	 */
	private void back() {
		if(!isEdit) {
			CommonUtil.logout(RoomMate.newContext);
			finish();
		} else if(!isDirty() && mBitmap == null) {
			finish();
		} else {
			showDialog();
		}
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.user_modify_warn);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditUserActivity.this.done();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}
	
	private void done() {
		if(isValid()) {
			// With a new picture the image goes first, and the field upload follows from the
			// MSG_UPLOAD_IMG_SUCCESSED case.
			if(mBitmap != null) {
				upLoadImage();
			} else if(isDirty()) {
				uploadInfo();
			} else {
				finish();
			}
		}
	}

	/**
	 * Every result goes to the cropper first, and the picture is taken over only when the cropper
	 * reports a finished crop.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		cropImage.onActivityResult(requestCode, resultCode, data);
		if(cropImage.isCropResult()) {
			updateUserIcon(cropImage.getImageUri(), cropImage.getRandomKey());
		}
	}
	
	/**
	 * Item 0 starts the camera and item 1 the local gallery; both come back through
	 * onActivityResult.
	 */
	private void createDialogWithSetUserIcon() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					cropImage.getImageFromCamera();
					break;
				case 1:
					cropImage.getImageFromLocal();
					break;
				default:
					break;
				}
			}
		};

		String[] choices = { mContext
				.getString(R.string.d_select_pict), mContext
				.getString(R.string.d_select_picsd)};
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("请选择")
				.setItems(choices, clickListener).create();
		dialog.show();
	}
	
	private void upLoadImage() {
		try {
			CommonUtil.showProgress(this, getString(R.string.uploading_user_photo));
			// The file is selected by randomKey, so updateUserIcon must have run first. The result
			// arrives on mHandler as MSG_UPLOAD_IMG_SUCCESSED or MSG_UPLOAD_IMG_FAILED.
			HttpUtils.uploadImage(RoommateSettings.DEBUG_LEVEL_SERVER + "upload/", randomKey, new HttpHandler(mHandler, DIConstServer.MSG_UPLOAD_IMG_SUCCESSED, DIConstServer.MSG_UPLOAD_IMG_FAILED, 3));
		} catch (FileNotFoundException e) {
			CommonUtil.cancelProgress();
			if(isValid()) {
				if(isDirty()) {
					uploadInfo();
				} else {
					finish();
				}
			}
			e.printStackTrace();
		}
	}
	
	private void updateUserIcon(Uri uri, String key) {
		// A null URI or an empty path keeps the previous picture and key.
		if (uri == null || TextUtils.isEmpty(uri.getPath())) {
			CommonUtil.showToast(this, R.string.add_pic_error);
			return;
		}
		// The bitmap and randomKey are replaced together, so the key always belongs to the picture
		// shown in mAvatar.
		ImageUtils.destoryBimap(mBitmap);
		mBitmap = BitmapFactory.decodeFile(uri.getPath());
		mAvatar.setImageBitmap(mBitmap);
		randomKey = key;
	}
	
	/**
	 * Reads the text fields first, then compares each edited value with the stored user; for
	 * example, changing only protect from 0 to 3 makes it true. A new picture does not count here,
	 * so callers check mBitmap separately.
	 */
	private boolean isDirty() {
		saveTmp();
		UserBasicInfo basicinfo = Data.getUserData();
		UserDetailData user = basicinfo.getUser();
		return !avatar.equals(user.getAvatar())
			|| !name.equals(user.getName())
			|| !mobile.equals(user.getPhone())
			|| !qq.equals(user.getQq())
			|| sex != user.getSex()
			|| age != user.getAge()
			|| xingzuo != user.getXingzuo()
			|| protect != basicinfo.getMobileStatus();
	}
	
	/**
	 * Only the three text views are copied here, because sex, age, xingzuo and protect are stored
	 * directly by the click and picker handlers.
	 */
	private void saveTmp() {
		name = mNickName.getText().toString();
		qq = mQQ.getText().toString();
		mobile = mMobile.getText().toString();
	}
	
	/**
	 * Checks run in order and stop at the first failure with its own toast: picture, nickname and
	 * sex, then in edit mode at least one of QQ or mobile and the format of each non-empty one.
	 * Either an existing avatar key or a new bitmap passes the picture check.
	 */
	private boolean isValid() {
		saveTmp();
		if(TextUtils.isEmpty(avatar) && mBitmap == null) {
			CommonUtil.showToast(this, R.string.user_infoicon_warning);
			return false;
		}
		if(TextUtils.isEmpty(name)) {
			CommonUtil.showToast(this, R.string.warning_nickname);
			return false;
		}
		if(sex == -1) {
			CommonUtil.showToast(this, R.string.warning_sex);
			return false;
		}
		if(isEdit) {
			if(TextUtils.isEmpty(qq) && TextUtils.isEmpty(mobile)) {
				CommonUtil.showToast(this, R.string.user_qq_or_mobile_warning);
				return false;
			}
			if(!TextUtils.isEmpty(qq) && !validateQq(qq)) {
				CommonUtil.showToast(this, R.string.user_qq_warning);
				return false;
			}
			if(!TextUtils.isEmpty(mobile) && !validateMobile(mobile)) {
				CommonUtil.showToast(this, R.string.user_mobile_warning);
				return false;
			}
		}
		
		
		return true;
	}
	
	/**
	 * 验证QQ号的正确性（正则）。
	 * @param qq 待验证的QQ号
	 * @return true：合法 false：非法
	 */
	private boolean validateQq(String qq) {
		// A valid QQ number is a nonzero digit followed by 4 to 10 digits, so 5 to 11 characters:
		// "12345" matches, while "01234" and "1234" do not.
		Pattern pattern = Pattern.compile("^[1-9]\\d{4,10}$");// 匹配的模式
		Matcher matcher = pattern.matcher(qq);
		return matcher.matches();
	}
	
	private boolean validateMobile(String mobile) {
		// Accepts exactly 11 digits starting with 1; a 10-digit or 12-digit string fails.
		Pattern pattern = Pattern.compile("^1\\d{10}$");// 匹配的模式
		Matcher matcher = pattern.matcher(mobile);
		return matcher.matches();
	}
	
	/**
	 * The non-edit flow sends only avatar, nickname and gender through uploadUserRequired. Edit
	 * mode also sends age, constellation and private_level through uploadUserBasic, and adds
	 * mobile and qq only when they are non-empty. Both requests reply to mHandler.
	 */
	private void uploadInfo() {
		CommonUtil.showProgress(this, getString(R.string.uploading_user_info));
		RequestParams params = new RequestParams();
		params.put("avatar", avatar);
		params.put("nickname", name);
		params.put("gender", String.valueOf(sex));
		if(isEdit) {
			params.put("age", String.valueOf(age));
			params.put("constellation", String.valueOf(xingzuo));
			if(!TextUtils.isEmpty(mobile)) {
				params.put("mobile", mobile);
			}
			if(!TextUtils.isEmpty(qq)) {
				params.put("qq", qq);
			}
			params.put("private_level", String.valueOf(protect));
			HttpRequest.uploadUserBasic(mHandler, params);
		} else {
			HttpRequest.uploadUserRequired(mHandler, params);
		}
	}
	
	/**
	 * Marks the chosen sex with the true icon string and color. Any value other than 1 or 2, such
	 * as -1, shows both icons as unselected.
	 */
	private void freshSex() {
		if(sex == 1) {
			mMaleIcon.setText(R.string.icon_btn_true);
			mMaleIcon.setTextColor(getResources().getColor(R.color.popup_btn_true));
			mFemaleIcon.setText(R.string.icon_btn_false);
			mFemaleIcon.setTextColor(getResources().getColor(R.color.popup_btn_false));
		} else if(sex == 2) {
			mMaleIcon.setText(R.string.icon_btn_false);
			mMaleIcon.setTextColor(getResources().getColor(R.color.popup_btn_false));
			mFemaleIcon.setText(R.string.icon_btn_true);
			mFemaleIcon.setTextColor(getResources().getColor(R.color.popup_btn_true));
		} else {
			mFemaleIcon.setText(R.string.icon_btn_false);
			mFemaleIcon.setTextColor(getResources().getColor(R.color.popup_btn_false));
			mMaleIcon.setText(R.string.icon_btn_false);
			mMaleIcon.setTextColor(getResources().getColor(R.color.popup_btn_false));
		}
	}
	
	private void showWheelPicker(final String[] src, final TextView view) {
		View wheelLo = LayoutInflater.from(this).inflate(R.layout.wheel_lo,null);

		final WheelView wheel = (WheelView) wheelLo.findViewById(R.id.wheel);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, src);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		wheel.setViewAdapter(adapter);
		// The wheel opens on the middle entry, for example index 6 for 12 entries.
		wheel.setCurrentItem(src.length/2);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(wheelLo)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The field stores the index minus one, so confirming index 0
								// stores -1 and index 3 stores 2. The text is set for any view,
								// but only the age and xingzuo views update a field.
								view.setText(src[wheel.getCurrentItem()]);
								if(view.getId() == R.id.age) {
									age = wheel.getCurrentItem()-1;
								} else if(view.getId() == R.id.xingzuo){
									xingzuo = wheel.getCurrentItem()-1;
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel), null)
				.create();
		builder.show();
	}

}
