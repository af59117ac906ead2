/*
 * Lets the user create a new rental demand record or edit an existing one, with a price, a text
 * declaration, chosen locations, a public/private switch and an optional hold-to-record voice
 * note. Edit mode is chosen by whether the launching intent carries a "data" record; in edit mode
 * the bottom button deletes instead of saving. A save runs isFieldLegal, then saveInfo, then
 * upload, which either uploads the audio first and continues to uploadInfo from mHandler, or calls
 * uploadInfo directly. All network results come back as messages to mHandler, which clears the
 * shared isUploading flag and progress dialog and then finishes or shows a toast. The form values
 * live in the shared mRentDetailData record, which every step reads and writes.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.detail.MessageDetailActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.MediaPlayerManager;
import com.draratia.android.roommate.utils.RecordHelper;
import com.draratia.android.roommate.views.CustomScrollView;
import com.draratia.android.roommate.views.VUMeter;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements the recorder's state listener so that recording state changes can hold or release the
 * screen wake lock.
 */
public class DemandInfoFindActivity extends EditPictrueActivity implements
		RecordHelper.OnStateChangedListener {

	private TextView mMessage;
	private RecordHelper mRecorder;
	/**
	 * Request code for the location picker; onActivityResult replaces the whole location list when
	 * it returns.
	 */
	private static final int FIND_COMMUS = 257;
	/** 提示声明语句长度 **/
	private static final int DECLARE_LENGTH = 500;
	private ProgressDialog mDialog;
	/**
	 * Trimmed text read from the form by isFieldLegal and saveInfo; declare is later sent by
	 * uploadInfo, so saveInfo must run before any upload.
	 */
	private String rental;
	private String declare;
	/** 查看留言请求码 **/
	public static final int LEAVE_MESSAGE = 258;
	/**
	 * Set after an upload starts and cleared by the complete and failure messages, so a second
	 * save tap only shows a toast while one is in flight.
	 */
	private boolean isUploading = false;
	/**
	 * Dim-screen wake lock that keeps the screen on while the recorder reports state 1 or 2.
	 */
	private PowerManager.WakeLock mWakeLock;
	private EditText mDeclaration;
	private EditText mRentalField;
	private Button mRecorderBtn;
	private Button mDelRecord;
	private VUMeter mVUMeter;
	private Button mOkBtn;
	private RelativeLayout mPlayer;
	private TextView mSave;
	private TextView mBackView;
	private TextView mAddLocation;
	private View mMessageLo;
	private CustomScrollView mBody;
	/**
	 * Source the player plays: the loaded record's recording in edit mode, or the recorder's
	 * sample path after a new recording.
	 */
	private String mRecordingUrl;
	/**
	 * True between startRecord and stopRecord; the body's touch listener consumes touches while it
	 * is set.
	 */
	private boolean mIsRecording;
	/**
	 * True only when the intent supplied an existing record.
	 */
	private boolean mIsEdit;

	/**
	 * Message codes handled by mHandler; the audio codes 3 and 4 are given to the HttpHandler used
	 * for the audio upload.
	 */
	public static final int MSG_SHAREINFO_COMPLETE = 1;
	public static final int MSG_SHAREINFO_FAILED = 2;
	private static final int MSG_UPLOAD_AUDIO_SUCCESS = 3;
	private static final int MSG_UPLOAD_AUDIO_FAILED = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initview must run first because initUserInfo writes into its views, and setLister reads
		// the status that initUserInfo loads.
		setContentView(R.layout.activity_user_info_c);
		initview();

		initUserInfo();
		setLister();
		super.initGallery(mRentDetailData);
	}

	private void initview() {
		mMessage = (TextView) findViewById(R.id.message);
		mMessageLo = findViewById(R.id.message_layout);
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");
		mRecorder = new RecordHelper();
		mRecorder.setOnStateChangedListener(this);
		mRecorderBtn = (Button) findViewById(R.id.recorder);
		mDelRecord = (Button) findViewById(R.id.del_btn);
		mVUMeter = (VUMeter) findViewById(R.id.uvMeter);
		mPlayer = (RelativeLayout) findViewById(R.id.player);
		mPlayer.setOnClickListener(this);
		Typeface tf = Data.getCustomedTypeface();
		mDelRecord.setTypeface(tf);
		mBackView = (TextView) findViewById(R.id.back);
		mBackView.setTypeface(tf);
		mSave = (TextView) findViewById(R.id.save);
		mSave.setOnClickListener(this);
		TextView arrow = (TextView) findViewById(R.id.edit_arrow);
		arrow.setTypeface(tf);
		TextView rentalIcon = (TextView) findViewById(R.id.user_info_c_rental_icon);
		rentalIcon.setTypeface(tf);
		TextView declareIcon = (TextView) findViewById(R.id.user_info_c_declaration_icon);
		declareIcon.setTypeface(tf);
		TextView locIcon = (TextView) findViewById(R.id.location_icon);
		locIcon.setTypeface(tf);
		TextView msg = (TextView) findViewById(R.id.message_icon);
		msg.setTypeface(tf);
		mRentalField = (EditText) findViewById(R.id.user_info_c_rental);
		mDeclaration = (EditText) findViewById(R.id.user_info_c_declaration);
		mAddLocation = (TextView) findViewById(R.id.add_location);
		mOkBtn = (Button) findViewById(R.id.user_info_c_next);
		mBody = (CustomScrollView) findViewById(R.id.body);
		// While recording, a touch anywhere outside the record button stops the recording, and
		// returning mIsRecording consumes the event so the body does not scroll mid-recording.
		mBody.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mIsRecording && !isInRecordBtn(event)) {
					stopRecord();
				}
				return mIsRecording;
			}
		});
	}

	private void initUserInfo() {

		// A "data" extra means edit mode; "flag" equal to 1 hides the bottom button, any other
		// value relabels it as delete.
		Serializable object = getIntent().getSerializableExtra("data");
		int flag = getIntent().getIntExtra("flag", 0);
		if (object != null) {
			mRentDetailData = (RentDetailData) object;
			mIsEdit = true;
			rentId = mRentDetailData.getRentId();
			rentType = mRentDetailData.getRentType();
			findViewById(R.id.gallery_lo).setVisibility(View.VISIBLE);
			mRentalField.setText(String.valueOf(mRentDetailData.getPrice()));
			setLocationTxt();
			mDeclaration.setText(mRentDetailData.getDescription());

			if (flag == 1) {
				mOkBtn.setVisibility(View.INVISIBLE);
			} else {
				mOkBtn.setText(R.string.del_rent_info);
			}
			mRecordingUrl = mRentDetailData.getRecording();
			// The play button is shown only when the loaded record already has a recording; its
			// stored time is cast to int for display.
			if (!StringUtils.isEmpty(mRecordingUrl)) {
				showPlayBtn((int) mRentDetailData.getRecordingTime());
			}
			mMessage.setText(String.format(getString(R.string.demand_message),
					mRentDetailData.getMsgCount()));
			mMessageLo.setVisibility(View.VISIBLE);
			// Adds 30dp of bottom padding once the message bar is visible.
			mBody.setPadding(0, 0, 0,
					UIUtils.dip2Pxs(DemandInfoFindActivity.this, 30));

		} else {
			mRentDetailData = new RentDetailData();
		}
		// The type is forced to 6 in both modes, after rentType was already copied from the loaded
		// record.
		mRentDetailData.setRentType(6);
		if (mIsEdit) {
			UMENG_LABEL = "Demand_Edit_v2_1";
		} else {

			UMENG_LABEL = "Demand_Add_v2_1";
		}
		// A "location" extra is appended to the list in either mode; the "price" extra is applied
		// only together with a location and only when nonzero.
		Intent i = getIntent();
		int price = i.getIntExtra("price", 0);
		LocationData locData = (LocationData) i.getSerializableExtra("location");
		if (locData != null) {
			mRentDetailData.getLocationList().add(locData);
			mAddLocation.setText(locData.getAddress());
			if (price != 0) {
				mRentalField.setText(String.valueOf(price));
			}
		}
		addMob("enter");
	}

	/**
	 * Compares the raw touch point with the button's window position, using strict bounds.
	 * Example: a button at (100, 200) sized 50x40 contains (120, 220) but not (100, 220) or (150,
	 * 220).
	 */
	private boolean isInRecordBtn(MotionEvent ev) {
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		int[] location = new int[2];
		mRecorderBtn.getLocationInWindow(location);
		int height = mRecorderBtn.getHeight();
		int width = mRecorderBtn.getWidth();
		return (x > location[0] && x < (location[0] + width)
				&& y > location[1] && y < (location[1] + height));
	}

	/**
	 * Records AMR narrowband into an ".amr" file and hooks the VU meter to the recorder so it
	 * shows the live level.
	 */
	private void startRecord() {
		addMob("add_record");
		mIsRecording = true;
		mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr",
				this);
		mVUMeter.setRecorder(mRecorder);
		mVUMeter.setVisibility(View.VISIBLE);
	}

	/**
	 * Detaches and hides the meter, then takes the sample path for playback. The sample length
	 * stored as the recording value is replaced by the server's media name if the audio upload
	 * succeeds.
	 */
	private void stopRecord() {
		mIsRecording = false;
		mRecorder.stop();
		mVUMeter.removeRecorder();
		mVUMeter.setVisibility(View.GONE);
		mRecordingUrl = mRecorder.getSamplePath();
		// 录音时间
		mRentDetailData.setRecording("" + mRecorder.getSampleLength());
		showPlayBtn(mRecorder.getSampleLength());
	}

	private void setLister() {
		// Press starts and release stops recording; returning false leaves the event to normal
		// handling.
		mRecorderBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
					stopRecord();
					break;
				}
				return false;
			}
		});

		mMessageLo.setOnClickListener(this);

		CheckBox status = (CheckBox) findViewById(R.id.switch_publish_or_not);
		// Status 0 shows as checked; any other value shows unchecked. The listener maps back:
		// checked gives 0, unchecked gives 1.
		if (mRentDetailData.getStatus() == 0) {
			status.setChecked(true);
		} else {
			status.setChecked(false);
		}
		status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					addMob("change_to_public");
				} else {
					addMob("change_no_public");
				}
				mRentDetailData.setStatus(isChecked ? 0 : 1);
			}
		});
		mAddLocation.setOnClickListener(this);
		mDelRecord.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mDeclaration.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Truncates the declaration to 500 characters and moves the cursor to the end.
				// Example: pasting to 520 characters deletes the last 20. Any re-entry from these
				// edits sees exactly 500 and does nothing.
				if (s.length() > DECLARE_LENGTH) {
					s.delete(DECLARE_LENGTH, s.length());
					mDeclaration.setText(s);
					mDeclaration.setSelection(s.length());
					CommonUtil
							.showToast(DemandInfoFindActivity.this,
									R.string.declare_tips);
				}
			}
		});
	}

	/**
	 * Durations under 1 only show a "too short" toast and keep the record button. Otherwise the
	 * record button is swapped for the delete button and the player.
	 */
	private void showPlayBtn(int audioLen) {
		if (audioLen < 1) {
			CommonUtil.showToast(this, R.string.recording_short);
		} else {
			mRecorderBtn.setVisibility(View.GONE);
			mDelRecord.setVisibility(View.VISIBLE);
			initVoiceDeclaration(audioLen, mPlayer);
			mPlayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化语音声明
	 */
	private void initVoiceDeclaration(int duration, RelativeLayout layout) {
		// Shows the duration with two apostrophes appended, so 5 displays as "5''"; exceptions are
		// printed and ignored.
		TextView mPlayText = (TextView) layout.findViewById(R.id.play_text);
		TextView mPlayIcon = (TextView) layout.findViewById(R.id.play_icon);
		mPlayIcon.setTypeface(Data.getCustomedTypeface());
		TextView mPlayTime = (TextView) layout.findViewById(R.id.play_time);

		try {
			mPlayText.setText(getString(R.string.click_palying));
			mPlayTime.setText(duration + "''");
			layout.setVisibility(View.VISIBLE);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// A new record always asks before leaving. In edit mode it asks only if the fields pass
		// validation and the info was modified; a failed check shows its toast and the screen
		// still finishes.
		if (!mIsEdit || (isFieldLegal() && isInfoModified())) {
			showBackDialog();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (!mIsEdit || (isFieldLegal() && isInfoModified())) {
				showBackDialog();
			} else {
				finish();
			}
			break;
		case R.id.save:
			addMob("savebutton_clicks");
			onNext();
			break;
		case R.id.add_location:
			addMob("modify_place");
			Intent findCommus = new Intent(DemandInfoFindActivity.this,
					EditFindCommusActivity.class);
			// Sends the current location list to the picker under "data"; the reply arrives under
			// FIND_COMMUS.
			findCommus.putExtra("data", mRentDetailData.getLocationList());
			startActivityForResult(findCommus, FIND_COMMUS);
			break;
		case R.id.player:
			// The handler messages 100 and 101 set and clear the player's selected state, so
			// selected means playing and a click toggles between play and stop.
			if (!mPlayer.isSelected()) {
				MediaPlayerManager.play(this, mPlayer, mRecordingUrl, handler);
			} else {
				MediaPlayerManager.stop();
			}
			break;
		case R.id.del_btn:
			// Clears the recording time to 0 and the recording key to empty, which are the values
			// uploadInfo then sends.
			mPlayer.setVisibility(View.GONE);
			mDelRecord.setVisibility(View.GONE);
			mRecorderBtn.setVisibility(View.VISIBLE);
			mRecorder.delete();
			mRentDetailData.setRecordingTime(0);
			mRentDetailData.setRecording("");
			break;
		case R.id.user_info_c_next:
			// 删除
			if (mIsEdit) {
				onDelete();
			} else {
				addMob("savebutton_clicks");
				onNext();
			}
			break;
		case R.id.message_layout:
			toMessage();
			break;
		default:
			break;
		}
	}

	private void toMessage() {
		Intent msg_intent = new Intent();
		msg_intent.setClass(DemandInfoFindActivity.this,
				MessageDetailActivity.class);
		// The rent id is sent as a string; the reply under LEAVE_MESSAGE updates the message
		// count.
		msg_intent.putExtra("rent_id",
				String.valueOf(mRentDetailData.getRentId()));
		msg_intent.putExtra("rent_type",
				mRentDetailData.getRentType());
		startActivityForResult(msg_intent, LEAVE_MESSAGE);
	}

	/**
	 * Checks run in order: empty rental, rental rejected by isRentalValid, empty location list.
	 * The first failure shows its toast and returns false, and rental is left holding the trimmed
	 * text.
	 */
	private boolean isFieldLegal() {
		boolean rst = false;
		rental = mRentalField.getText().toString().trim();
		if (StringUtils.isEmpty(rental)) {
			CommonUtil.showToast(this, R.string.warn_rent_money_null);
		} else if (!CommonUtil.isRentalValid(rental)) {
			CommonUtil.showToast(this, R.string.rent_money);
		} else if (mRentDetailData.getLocationList().isEmpty()) {
			CommonUtil.showToast(this, R.string.edit_locs_info);
		} else {
			rst = true;
		}
		return rst;
	}

	/**
	 * Saving an unmodified edit finishes without any network call, after super.onSave() has run. A
	 * new record always uploads.
	 */
	private void onNext() {
		if (isFieldLegal()) {
			saveInfo();
			if (mIsEdit) {
				super.onSave();
				if (isInfoModified()) {
					upload();
				} else {
					finish();
				}
			} else {
				upload();
			}

		}
	}

	private void upload() {
		if (!isUploading) {
			mDialog = new ProgressDialog(DemandInfoFindActivity.this);
			mDialog.setMessage(getString(R.string.uploading));
			mDialog.show();
			// Only a recording of length 1 or more goes up first as audio, with the info upload
			// following on success. Otherwise only the info is sent.
			if (mRecorder.getSampleLength() >= 1) {
				// The recorder's sample length is stored as the recording time that uploadInfo
				// sends.
				mRentDetailData.setRecordingTime(mRecorder.getSampleLength());
				uploadAudio();
			} else {
				uploadInfo();
			}

			// mHandler handles messages later on the looper, so setting the flag after the calls
			// still comes before any failure handling clears it.
			isUploading = true;
		} else {
			CommonUtil.showToast(DemandInfoFindActivity.this,
					R.string.uploading_toast);
		}
	}

	private void uploadAudio() {
		try {
			// The audio goes to the server base plus "uploadmedia". A missing file becomes the
			// audio-failed message, so the same dialog and flag cleanup runs.
			HttpUtils.uploadAudio(RoommateSettings.DEBUG_LEVEL_SERVER + "uploadmedia",
					mRecorder.getSamplePath(), new HttpHandler(mHandler,
							MSG_UPLOAD_AUDIO_SUCCESS, MSG_UPLOAD_AUDIO_FAILED,
							MSG_UPLOAD_AUDIO_SUCCESS));
		} catch (FileNotFoundException e) {
			mHandler.sendEmptyMessage(MSG_UPLOAD_AUDIO_FAILED);
		}
	}

	/**
	 * Long.parseLong is reached only after isFieldLegal accepted the rental, and the empty check
	 * skips the price when the text is blank.
	 */
	private void saveInfo() {
		rental = mRentalField.getText().toString().trim();
		declare = mDeclaration.getText().toString().trim();
		if (!TextUtils.isEmpty(rental)) {
			mRentDetailData.setPrice(Long.parseLong(rental));
		}
		mRentDetailData.setDescription(declare);
	}

	/**
	 * The recording_key is the media name set by a successful audio upload, or whatever value the
	 * record already held. Locations are serialized by CommonUtil.getLocationsStr.
	 */
	private void uploadInfo() {
		RequestParams params = new RequestParams();
		params.put("user", String.valueOf(Data.getUserData().getMemberId()));
		params.put("city", Data.getCity());
		params.put("declaration", declare);
		params.put("price", String.valueOf(mRentDetailData.getPrice()));
		params.put("recording_key", mRentDetailData.getRecording());
		params.put("recording_len",
				String.valueOf(mRentDetailData.getRecordingTime()));
		params.put("locations", CommonUtil.getLocationsStr(mRentDetailData
				.getLocationList()));
		// 公开状态
		params.put("status", String.valueOf(mRentDetailData.getStatus()));
		HttpRequest.updateQiuzuInfo(getUploadPath(), mHandler, params);
	}

	/**
	 * Builds the target URL from the mode. For example, a new record posts to the base plus
	 * "qiuzu/", while editing rent id 42 posts to the base plus "qiuzu/42/".
	 */
	private String getUploadPath() {
		String path = RoommateSettings.DEBUG_LEVEL_SERVER + "qiuzu/";
		if (mIsEdit) {
			path += (mRentDetailData.getRentId() + "/");
		}
		return path;
	}

	/**
	 * Runs every upload and delete result on the main thread; returning false lets the Handler
	 * fall through to its own handleMessage.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHAREINFO_COMPLETE:
				isUploading = false;
				addMob("success");
				if (mDialog != null) {
					mDialog.cancel();
				}
				// A new record takes its server-assigned rent_id from the response, is saved
				// locally and opens the completion screen. An edited record is only saved locally,
				// and both cases finish.
				if (!mIsEdit) {
					String res = CommonUtil.parseJsonField(
							"rent_id", msg);
					mRentDetailData.setRentId(res);
					Data.getUserData().saveRent(mRentDetailData);
					Intent i = new Intent(DemandInfoFindActivity.this,
							UserInfoCompleteActivityD.class);
					i.putExtra("data", mRentDetailData);
					startActivity(i);
				} else {
					Data.getUserData().saveRent(mRentDetailData);
				}

				finish();
				break;
			case MSG_SHAREINFO_FAILED:
				isUploading = false;
				// A Throwable in obj is reported; otherwise the bundle's "data" string, if
				// present, is reported.
				if (msg.obj != null) {
					Throwable httpResponseException = (Throwable) msg.obj;
					CommonUtil.collectFailureMsg(httpResponseException);
				} else {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String src = bundle.getString("data");
						CommonUtil.collectFailureMsgString(src);
					}
				}
				addMob("upload_fail");
				if (mDialog != null) {
					mDialog.cancel();
				}
				CommonUtil.showToast(DemandInfoFindActivity.this,
						R.string.upload_failed);
				break;
			case MSG_UPLOAD_AUDIO_SUCCESS:
				// Stores the server's media name as the recording key and continues with the info
				// upload, leaving isUploading set and the dialog open.
				mRentDetailData.setRecording(CommonUtil.parseJsonField(
						"media_name", msg));
				uploadInfo();
				break;
			case MSG_UPLOAD_AUDIO_FAILED:
				isUploading = false;
				if (mDialog != null) {
					mDialog.cancel();
				}
				CommonUtil.showToast(DemandInfoFindActivity.this,
						R.string.upload_failed);
				break;
			// deleting the demand info succeeded
			case 4105:
				// The record is removed from the local user data only after the server confirms
				// the delete.
				if (mDialog != null) {
					mDialog.cancel();
				}

				Data.getUserData().deleteRent(mRentDetailData);
				finish();
				break;
			// deleting the demand info failed
			case 4106:
				if (mDialog != null) {
					mDialog.cancel();
				}
				// The record stays as it is and the screen stays open.
				CommonUtil.showToast(DemandInfoFindActivity.this,
						R.string.upload_failed);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onStateChanged(int state) {
		// States 1 and 2 acquire the wake lock; any other state releases it, but only if it is
		// held.
		if (state == 2 || state == 1) {
			mWakeLock.acquire();
		} else {
			if (mWakeLock.isHeld())
				mWakeLock.release();
		}
	}

	@Override
	public void onError(int error) {

	}

	/**
	 * Location names are joined with a leading space each, and the count fills the template. For
	 * example, two names "A" and "B" give the template formatted with 2, followed by " A B".
	 */
	private void setLocationTxt() {
		int size = mRentDetailData.getLocationList().size();
		if (size > 0) {
			String locationStr = "";
			for (LocationData loc : mRentDetailData.getLocationList()) {
				locationStr += (" " + loc.getName());
			}
			mAddLocation.setText(String.format(
					getString(R.string.edit_find_commu), size) + locationStr);
		} else {
			// An empty list shows the plain "add location" prompt instead of a count.
			mAddLocation.setText(R.string.add_location);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored unless they are RESULT_OK and carry data.
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case FIND_COMMUS:
				@SuppressWarnings("unchecked")
				ArrayList<LocationData> list = (ArrayList<LocationData>) data
						.getSerializableExtra("data");
				if (list != null) {
					// The picker's list replaces the whole location list rather than being merged
					// with it.
					mRentDetailData.setLocationList(list);
					setLocationTxt();
				}
				break;
			case LEAVE_MESSAGE:
				// The count arrives as a string and the case falls through to default, which does
				// nothing.
				mRentDetailData.setMsgCount(data.getStringExtra("data"));
				mMessage.setText(String.format(
						getString(R.string.demand_message),
						mRentDetailData.getMsgCount()));
			default:
				break;
			}
		}
	}

	/**
	 * 删除房源
	 */
	private void onDelete() {
		// Asks for confirmation first. Confirming shows the progress dialog and sends the delete
		// for this rent id under "qiuzu/", with the results arriving at mHandler; cancel only
		// dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.warning_del_info);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addMob("delete_demand");
						mDialog = new ProgressDialog(DemandInfoFindActivity.this);
						mDialog.setMessage(getString(R.string.uploading));
						mDialog.show();
						HttpRequest.delDemandInfo(mHandler,
								"qiuzu/",
								mRentDetailData.getRentId());
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * msg.obj is the player layout given to MediaPlayerManager.play; its play_text and selected
	 * state follow playback.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			RelativeLayout mLayout = (RelativeLayout) msg.obj;
			TextView mTextView = (TextView) mLayout.findViewById(R.id.play_text);
			switch (msg.what) {
			// playback started
			case 100:
				mTextView.setText(getString(R.string.click_ispalying));
				mLayout.setSelected(true);
				break;
			// playback ended or stopped
			case 101:
				mTextView.setText(getString(R.string.click_palying));
				mLayout.setSelected(false);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * "Save" runs the normal save path, which may stop at validation and keep the screen open;
	 * "don't save" finishes at once.
	 */
	public void showBackDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.waring_demandinfo_back).setTitle(
				R.string.tip);
		builder.setPositiveButton(R.string.saveinfo,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						addMob("savebutton_clicks");
						onNext();
					}
				});
		builder.setNegativeButton(R.string.nosaveinfo,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the "action_huodong" broadcast every time the screen is destroyed, whether or not
		// anything was saved.
		sendBroadcast(new Intent("action_huodong"));

	}

}
