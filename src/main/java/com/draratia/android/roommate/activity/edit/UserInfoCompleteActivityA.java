/*
 * Collects a user's nickname, gender, mobile, QQ and avatar, and submits them in two chained
 * requests. Every step reads and writes the shared profile object from Data.getUserData(). Avatar
 * bytes are saved locally under randomKey, uploaded by that key, and then renamed to match the key
 * the server returns. All network results, and the avatar download done off the main thread, come
 * back as messages to mHandler. mHandler then updates the views, starts the next request or leaves
 * the screen.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.BitmapUtils;
import com.draratia.android.common.util.DigestUtils;
import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.roommate.DIConstServer;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.LoginBaseActivity;
import com.draratia.android.roommate.activity.MainSlideActivity;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.ActivityStackControlUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDaoImpl;
import com.draratia.android.roommate.utils.ImageUtils;
import com.draratia.android.roommate.utils.TaCropImage;
import com.draratia.android.roommate.utils.UserDataKeeper;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for nickname, gender, mobile, QQ and avatar. Next uploads the image first
 * (MSG_UPLOAD_IMG_SUCCESSED/MSG_UPLOAD_IMG_FAILED), then the profile, and only the
 * MSG_UPLOAD_INFO_SUCCESSED case moves on to the next screen.
 */
public class UserInfoCompleteActivityA extends LoginBaseActivity implements View.OnClickListener{
	private EditText mNickName;
	private Spinner mGenderSpinner;
	private EditText mMobile;
	private EditText mQQ;
	private String[] mGenderSrc;
	private ProgressDialog mDialog;
	/**
	 * Gets the camera or gallery result through onActivityResult and hands back cropped bytes
	 * through getOutputData.
	 */
	private TaCropImage cropImage ;
	
	public static final int MSG_USERINFO_COMPLETE = 1;
	public static final int MSG_USERINFO_FAILED = 2;
	/**
	 * mobile, nick and qq are filled by isFieldLegal and later read by uploadInfo, so uploadInfo
	 * depends on a successful validation having run first.
	 */
	private String mobile;
    private String nick;
    private String qq;
	public static final int SNS_AVATAR_LOADED = 3;
	boolean isUserIconOk=false;
	private ImageView mUserIcon;
	private Bitmap mSnsAvatar = null; // SNS头像
	
	/**
	 * Built with no Looper argument during field setup, so it uses the creating thread's Looper;
	 * that lets the background avatar thread post SNS_AVATAR_LOADED and have the ImageView touched
	 * on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_USERINFO_COMPLETE: {
				UserBasicInfo info = Data.getUserData();
				//昵称
				mNickName.setText(info.getUser().getName());
				//性别
				if (info.getUser().getSex() == 1) {
					mGenderSpinner.setSelection(0, true);
				} else {
					mGenderSpinner.setSelection(1, true);
				}
				
				if (info != null && !StringUtils.isEmpty(info.getUser().getAvatar())) {
					// The download runs on a worker thread; only the resulting bitmap is handed
					// back through SNS_AVATAR_LOADED.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String url = info.getUser().getAvatar();
							byte[] data;
							try {
								data = NetworkUtils.downLoadImage(url);
								mSnsAvatar = BitmapUtils.decodeOriginBitmap(data);
								if (mSnsAvatar != null) {
									mHandler.sendEmptyMessage(SNS_AVATAR_LOADED);
									// A timestamp hash becomes the local storage key, which
									// upLoadImage later uses to find the bytes to send.
									randomKey = DigestUtils.md5Hex(String.valueOf(System.currentTimeMillis()));
									ImageDaoImpl.getImageDao().saveImage(data, "user", randomKey);
									
									isUserIconOk = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}).start();
				}
				} break;

			case SNS_AVATAR_LOADED:
                mUserIcon.setImageBitmap(mSnsAvatar);
				break;

			case DIConstServer.MSG_UPLOAD_INFO_SUCCESSED:{
				if(mDialog!=null){
					mDialog.cancel();
				}
				Data.getUserData().getUser().setName(mNickName.getText().toString());
				Data.getUserData().getUser().setQq(mQQ.getText().toString());
				Data.getUserData().getUser().setPhone(mMobile.getText().toString());
				// Reports the stored referral code together with device identifiers; its
				// HttpHandler uses result code 0, which no case in this switch handles.
				RequestParams params = new RequestParams();
				params.put("from_code", UserDataKeeper.getSharedPre(UserInfoCompleteActivityA.this,"huodong_cod","-1"));
				params.put("device_type", "1");
				params.put("user", ""+Data.getUserData().getMemberId());
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				WifiManager wifi= (WifiManager) getSystemService(Context.WIFI_SERVICE);
				String imei = telephonyManager.getDeviceId();//IMEI
		        params.put("device_id", imei); 
				params.put("sim", telephonyManager.getSimSerialNumber()); 
				params.put("mac", wifi.getConnectionInfo().getMacAddress()); 
				params.put("dev_name", android.os.Build.MODEL+android.os.Build.MANUFACTURER); 
				HttpUtils.post(RoommateSettings.DEBUG_LEVEL_SERVER+"activity/code_confirm/", params, new HttpHandler(mHandler,0,0,2));
				
				// Resets the stored code to the same default the read above uses, so a later pass
				// reads "-1".
				UserDataKeeper.setSharedPre(UserInfoCompleteActivityA.this,"huodong_cod","-1");
				toNextActivity();
				}
				break;
			case DIConstServer.MSG_UPLOAD_INFO_FAILED:{
				if(mDialog!=null){
					mDialog.cancel();
				}
				int strId = R.string.upload_failed;
				Bundle uid_bundle  = msg.getData();
				// The failure body is parsed for a "ret" code: 1006 and 1005 pick specific
				// warnings, other codes are logged and counted, and a body without "ret" keeps the
				// generic upload_failed text.
				String uid = uid_bundle.getString("data");
				try {
					if (!StringUtils.isEmpty(uid)) {
						JSONObject jsonObject = new JSONObject(uid);
						if (jsonObject.has("ret")) {
							int ret = jsonObject.getInt("ret");
							if (ret==1006) {
								strId = R.string.user_info_warning1;
							}else if(ret==1005){
								strId = R.string.user_info_warning2;
							}else{
								if (msg.obj != null) {
									Throwable throwable = (Throwable)msg.obj;
									CommonUtil.collectFailureMsg(throwable);
								}else {
									Bundle bundle  = msg.getData();
									String src = bundle.getString("data");
									CommonUtil.collectFailureMsgString(src);
								}
								addMob("upload_fail");
							}
						}
					}else if(msg.obj != null){
							Throwable throwable = (Throwable)msg.obj;
							CommonUtil.collectFailureMsg(throwable);
							addMob("other_upload_fail");
					}
				} catch (JSONException e) {
				}

				CommonUtil.showToast(UserInfoCompleteActivityA.this, strId);
				}
				break;
			case DIConstServer.MSG_UPLOAD_IMG_SUCCESSED:
								
				Bundle uploadimage_bundle  = msg.getData();
				String  imagekey=uploadimage_bundle.getString("data");
				// Stores the server's file key as the avatar before uploadInfo reads it into the
				// request.
				setUserIconkey(imagekey);
				uploadInfo();
				break;
			case DIConstServer.MSG_UPLOAD_IMG_FAILED:
				CommonUtil.showToast(UserInfoCompleteActivityA.this, "上传图片失败，请重试");
				break;
		}
			return false;
		}
	});

	
    /**
     * Expects a JSON string with a "file_key" member; any parse or lookup exception is swallowed,
     * leaving the avatar and the local file name unchanged.
     */
    private void setUserIconkey(String imagekey){
    	try {
	    	JSONObject jsonObject = new JSONObject(imagekey);
	    	if(jsonObject!=null){
	    		String key=jsonObject.getString("file_key");
	        	Data.getUserData().getUser().setAvatar(key);
	        	// Ties the locally saved image (stored under randomKey) to the MD5 of the server
	        	// key, so the cached copy can be found by that key.
	        	ImageUtils.updateImageNameWithSD(DigestUtils.md5Hex(key), randomKey);
	    	}
    	} catch (Exception e) {
		}
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_a);
		UMENG_LABEL="Info_Add_v2_1";
		addMob("enter");
		initview();
		setLister();	
		
		initUserInfo();
		// 保存头像数据
		if (LoginBase.loginUtil != null) {
			// requestUserInfo is given mHandler, the handler whose MSG_USERINFO_COMPLETE case
			// fills the nickname, gender and avatar from Data.
			LoginBase.loginUtil.requestUserInfo(mHandler);
		}
	}
	
	
		 

	/**
	 * Pre-fills the text fields from whatever Data already holds; gender and avatar are set later
	 * by the handler.
	 */
	private void initUserInfo() {
		//昵称
		mNickName.setText(Data.getUserData().getUser().getName());
		//QQ
		mQQ.setText(Data.getUserData().getUser().getQq());
		//手机
		mMobile.setText(Data.getUserData().getUser().getPhone());
	}

	/**
	 * 添加点击及触摸时间的Listener
	 */
	private void setLister() {
		mUserIcon.setOnClickListener(this);
		findViewById(R.id.user_info_a_next).setOnClickListener(this);
		
		//性别的点击事件
		mGenderSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					Data.getUserData().getUser().setSex(1);
				} else {
					Data.getUserData().getUser().setSex(2);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initview() {
		Typeface tf = Data.getCustomedTypeface();
		TextView back = (TextView)findViewById(R.id.back);
		back.setTypeface(tf);
		back.setOnClickListener(this);
		
		//头像
		mUserIcon = (ImageView)findViewById(R.id.user_info_icon);
		mUserIcon.setDrawingCacheEnabled(true);
        cropImage = new TaCropImage((Activity)mContext);
		//昵称
		mNickName = (EditText)findViewById(R.id.user_info_nick_name);
		
		//性别
		mGenderSpinner = (Spinner)findViewById(R.id.user_info_sex);
		// The array order matters: position 0 is stored as sex 1 and every other position as sex
		// 2.
		mGenderSrc = getResources().getStringArray(R.array.gender_selector);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mGenderSrc);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGenderSpinner.setAdapter(spinnerAdapter);
		
		// 手机
		mMobile = (EditText)findViewById(R.id.user_info_mobile);	
		mQQ = (EditText)findViewById(R.id.user_info_qq);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			onBack();
			break;
		case R.id.user_info_a_next:
			// Validation fills nick, mobile and qq and writes the valid values into Data before
			// any upload starts.
			if (isFieldLegal()) {
				upLoadImage();
			}
			break;
		case R.id.user_info_icon: 
			createDialogWithSetUserIcon();
			break;
		}
	}

	/**
	 * Sends the avatar, nickname and gender from Data, but mobile and qq from the fields last set
	 * by isFieldLegal.
	 */
	private void uploadInfo() {
		
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.uploading));
		// The dialog is always created so MSG_UPLOAD_INFO_SUCCESSED and MSG_UPLOAD_INFO_FAILED can
		// cancel it, but it is shown only while isActive() holds.
		if (isActive()) {
			mDialog.show();
		}
		RequestParams params = new RequestParams();
		params.put("avatar", Data.getUserData().getUser().getAvatar());
		params.put("nickname", Data.getUserData().getUser().getName());
		params.put("gender", ""+ Data.getUserData().getUser().getSex());
		params.put("mobile", mobile);
		params.put("qq", qq);		
        HttpRequest.uploadUserInfo(mHandler, params);	
	}
	
	/**
	 * 处理返回键
	 */
	private void onBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.waring_info_back);
		builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Leaving discards the edited profile by replacing Data's user data with a fresh
				// UserBasicInfo; the negative button only dismisses the dialog.
				Data.setUserData(new UserBasicInfo());
				finish();
				addMob("to_back");
			}
		});
		builder.setNegativeButton(R.string.continu, null);
		builder.create().show();
	}
	
	/**
	 * 判断电话号码和QQ号是否合法
	 */
	private boolean isQQorMobileLegal() {
		boolean isLegal = false;
		boolean isMobileInfoOk=false;
		boolean isInfoQQOk=false;
		if(CommonUtil.isMobileValid(mobile)){
			Data.getUserData().getUser().setPhone(mobile);
			isMobileInfoOk = true;
		}
		if (CommonUtil.isQQValid(qq)){
			Data.getUserData().getUser().setQq(qq);
			isInfoQQOk = true;
		}
		// Reached when neither value is valid; the first matching branch picks the single warning
		// shown.
		if(!isMobileInfoOk&&!isInfoQQOk){
			// 全无提示
			// 至少要填写QQ号码或者手机号码中的一个；
			if(StringUtils.isEmpty(qq)&&StringUtils.isEmpty(mobile)){
				CommonUtil.showToast(this,R.string.user_warning);
			}else if(StringUtils.isEmpty(mobile)&&!isInfoQQOk){
				// 提示qq
				CommonUtil.showToast(this,R.string.user_qq_warning);
			}else if(StringUtils.isEmpty(qq)&&!isMobileInfoOk){
				// 提示手机
				CommonUtil.showToast(this,R.string.user_mobile_warning);
			}else if(!isMobileInfoOk){
				CommonUtil.showToast(this,R.string.user_mobile_warning);
			}else if(!isInfoQQOk){
				CommonUtil.showToast(this,R.string.user_qq_warning);
			}
		}else {
			// One valid value is enough only if the other field is empty; a filled but invalid
			// partner field still blocks with its own warning.
			if(isMobileInfoOk&&!isInfoQQOk){
				if (!StringUtils.isEmpty(qq)){
					CommonUtil.showToast(this,R.string.user_qq_warning);
				}else{
					isLegal = true;
				}
			}else if(!isMobileInfoOk&&isInfoQQOk){
				if (!StringUtils.isEmpty(mobile)){
					CommonUtil.showToast(this,R.string.user_mobile_warning);
				}else {
					isLegal = true;
				}
			}else {
				isLegal = true;
			}
		}
		
		return isLegal;
	}

	
	/**
	 * 判定是否成功填写了个人信息
	 */
	private boolean isFieldLegal() {
		boolean isLegal = false;
		//判断输入框是否为空
		nick = mNickName.getText().toString().trim();
		mobile = mMobile.getText().toString().trim();
		qq = mQQ.getText().toString().trim();
		
		// A nickname made only of spaces becomes empty after trim and is rejected.
		if (StringUtils.isEmpty(nick)) {
			CommonUtil.showToast(this,R.string.warning_nickname );
			return isLegal;
		} else {
			Data.getUserData().getUser().setName(nick);
		}
		// 校验手机号和QQ号
		if(isQQorMobileLegal()){
			return true;
		}
		
		return isLegal;
	}

	
	/**
	 * 转到下一个 Activity
	 */
	private void toNextActivity() {
		// With ISNEED2CONTINUE set, a non-empty rent list goes to MainSlideActivity and an empty
		// one to ChooseRentTypeActivity. Otherwise only the event is logged. In both cases the
		// current activity stack is cleared afterwards.
		if (Data.ISNEED2CONTINUE) {
			Intent intent = new Intent();
			// 如果有Demand数据，跳转到MainSlide
			if(!Data.getUserData().getRentList().isEmpty()){
				addMob("to_other");
				intent.setClass(this, MainSlideActivity.class);
				
			}else{
				addMob("to_demand_select");
			    intent.setClass(this, ChooseRentTypeActivity.class);
			}
			startActivity(intent);
		} else {
			addMob("to_other");
		}
		ActivityStackControlUtil.clearCurrentStack();
	}
	
	
	/**
	 * 创建对话框选择获取拍照的方式
	 */
	private void createDialogWithSetUserIcon() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item order matches the choices array below: index 0 is the camera and index 1 is
				// local storage.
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
		
		String[] choices = {mContext.getString(R.string.d_select_pict),mContext.getString(R.string.d_select_picsd)};
		AlertDialog dialog = new AlertDialog.Builder(mContext)
			.setTitle("请选择")
			.setItems(choices, clickListener)
			.create();
		dialog.show();
    }
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to cropImage. Only a crop result with non-null output
        // replaces the avatar.
        try {
            cropImage.onActivityResult(requestCode, resultCode, data);
            if(cropImage.isCropResult()){
            byte[] output = cropImage.getOutputData();
            if(output!=null) {                
                updateUserIcon(output);
            }        
        }
        } catch (Exception e) {
            // If handling the result throws, any output cropImage already holds is still used.
            byte[] output = cropImage.getOutputData();
            if(output!=null) {                
                updateUserIcon(output);
            }
        }
    }
    /**
     * Empty until an avatar is chosen or downloaded; it names the locally saved image that
     * upLoadImage sends.
     */
    String randomKey="";
    //存储选择的数据
    private void updateUserIcon(byte [] data){
        // The previous bitmap is released through ImageUtils before the new one is decoded in its
        // place.
        ImageUtils.destoryBimap(mSnsAvatar); 
        mSnsAvatar= BitmapUtils.decodeOriginBitmap(data);
        mUserIcon.setImageBitmap(mSnsAvatar);
       // Each new image gets a fresh key, so an earlier saved image is not overwritten.
       randomKey= DigestUtils.md5Hex(String.valueOf(System.currentTimeMillis()));
        ImageDaoImpl.getImageDao().saveImage(data, "user",randomKey);
        isUserIconOk=true;
   }
    
    private void upLoadImage(){
    	try {
			HttpUtils.uploadImage(RoommateSettings.DEBUG_LEVEL_SERVER + "upload", randomKey,new HttpHandler(mHandler, DIConstServer.MSG_UPLOAD_IMG_SUCCESSED,DIConstServer.MSG_UPLOAD_IMG_FAILED,3));
		} catch (FileNotFoundException e) {
			// If the file for randomKey cannot be opened, the image-success message is posted with
			// no data. setUserIconkey then finds no key, and uploadInfo still sends the profile.
			mHandler.sendEmptyMessage(DIConstServer.MSG_UPLOAD_IMG_SUCCESSED);;
		}
	
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		// Back is handled on key-up by showing the confirm dialog, and returning true consumes the
		// event.
		if(KeyEvent.ACTION_UP == event.getAction() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBack();
		} else {
			 isHandled = super.onKeyUp(keyCode, event);
		}
		
		return isHandled;
	}
}
