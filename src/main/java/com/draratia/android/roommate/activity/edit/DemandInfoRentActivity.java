/*
 * Edits one RentDetailData record through a form, then sends it to the server or deletes it. The
 * record holds a price, one location, a description, a room type, a public or hidden status and an
 * optional voice note. Opened with a serialized "data" extra, the screen works in edit mode and is
 * filled from that record; opened without one, it starts a new record. Saving validates the fields
 * and copies them into the record. If a new voice sample exists, the audio is uploaded first, and
 * its media key goes into the info request. Each server result comes back as a message to
 * mHandler, which closes the progress dialog, updates the locally stored rents and finishes the
 * screen.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.city.SelectDistrictActivity;
import com.draratia.android.roommate.activity.detail.MessageDetailActivity;
import com.draratia.android.roommate.activity.search.SearchActivity;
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

/**
 * Implements the recorder's state callback so the wake lock follows the recorder state. Extends
 * EditPictrueActivity, which supplies the shared record field, the gallery, onSave, isInfoModified
 * and addMob.
 */
public class DemandInfoRentActivity extends EditPictrueActivity implements View.OnClickListener,
        RecordHelper.OnStateChangedListener {

    private Button mOkBtn;
    private RelativeLayout mCommuChoose;
    private LinearLayout mRoomType;

    private EditText mRentalField;
    private EditText mDeclaration;
    private View mMessageLo;

    private Button mRecorderBtn;
    private Button mDelRecord;
    private RelativeLayout mPlayer;
    private VUMeter mVUMeter;
  

    /**
     * Created in initview as a screen-dim lock. onStateChanged acquires it and releases it.
     */
    private PowerManager.WakeLock mWakeLock;
    private RecordHelper mRecorder;
    /**
     * True from a press on the record button until stopRecord. While it is true, the scroll view's
     * touch listener swallows touches, and any touch outside the button ends the recording.
     */
    private boolean mIsRecording;
    /**
     * Either the server recording key from the loaded record or the local sample path after a new
     * recording. The player plays whichever it holds.
     */
    private String mRecordingUrl;

    private TextView mCommuView;
    private Spinner mRoomTypeSpinner;

    /**
     * Set only when the intent carries a record. It switches the bottom button from save to delete
     * and picks the upload path with the rent id.
     */
    private boolean mIsEdit;
    private TextView mMessage;

    /**
     * Message codes from the upload requests, handled in mHandler together with the two private
     * audio codes below.
     */
    public static final int MSG_SHAREINFO_COMPLETE = 1;
    public static final int MSG_SHAREINFO_FAILED = 2;
    private static final int MSG_UPLOAD_AUDIO_SUCCESS = 3;
    private static final int MSG_UPLOAD_AUDIO_FAILED = 4;

    /**
     * Upper limit on the description's length. The text watcher cuts longer input down to this
     * many characters.
     */
    private static final int DECLARE_LENGTH = 500;
    private TextView mSave;
    private TextView mBackView;

    private CustomScrollView mBody;
    private ProgressDialog mDialog;
    /**
     * Guards upload against a second tap. The same handler messages that cancel the dialog set it
     * back to false.
     */
    private boolean isUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rent_b);

        // The views must be bound before initUserInfo writes the loaded values into them.
        initview();
        initUserInfo();
        // Runs after initUserInfo because it reads the record's status to set the checkbox, and
        // the record is only created there.
        setLister();
        super.initGallery(mRentDetailData);
    }

    private void initUserInfo() {

        // A record passed under "data" means edit mode. Without one, a fresh RentDetailData is
        // created and mIsEdit stays false.
        Serializable object = getIntent().getSerializableExtra("data");
        if (object != null) {
            mRentDetailData = (RentDetailData) object;
            mIsEdit = true;
            rentId = mRentDetailData.getRentId();
            rentType = mRentDetailData.getRentType();
            findViewById(R.id.gallery_lo).setVisibility(View.VISIBLE);
            mRentalField.setText(String.valueOf(mRentDetailData.getPrice()));
            // The form shows only the first location, which matches addLocation keeping at most
            // one entry.
            if (!mRentDetailData.getLocationList().isEmpty()) {
                LocationData lo = mRentDetailData.getLocationList().get(0);
                mCommuView.setText(lo.getName());
            }
            mDeclaration.setText(mRentDetailData.getDescription());
            mOkBtn.setText(R.string.del_rent_info);
            mRecordingUrl = mRentDetailData.getRecording();
            // An existing recording shows the player with the stored length. A stored length below
            // 1 shows the too-short toast and keeps the record button instead.
            if (!StringUtils.isEmpty(mRecordingUrl)) {
                showPlayBtn((int) mRentDetailData.getRecordingTime());
            }
           
            // The room type value is used directly as the spinner position, so it must stay within
            // the size of the room_type array.
            mRoomTypeSpinner.setSelection(mRentDetailData.getRoomType());
            mMessage.setText(String.format(getString(R.string.demand_message), mRentDetailData.getMsgCount()));
            mMessageLo.setVisibility(View.VISIBLE);
            // Adds 30 dp of bottom padding, converted to pixels, in edit mode while the message
            // row is shown.
            mBody.setPadding(0, 0, 0, UIUtils.dip2Pxs(this, 30));
        } else {
            mRentDetailData = new RentDetailData();
        }
        // The rent type is forced to 5 in both modes, which overwrites the value read from a
        // loaded record. The rentType field above keeps the loaded value.
        mRentDetailData.setRentType(5);
        
        // Sets the inherited label to one of two strings by mode, before the first addMob call
        // just below.
        if (mIsEdit) {
            UMENG_LABEL = "Demand_Edit_v2_1";
        } else {
            UMENG_LABEL = "Demand_Add_v2_1";
        }

        addMob("enter");
    }

    /**
     * Hit test using raw touch coordinates and strict bounds. With the button at (100, 200) and a
     * size of 300 by 80, x must lie strictly between 100 and 400 and y strictly between 200 and
     * 280, so a touch exactly on an edge counts as outside.
     */
    private boolean isInRecordBtn(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        int location[] = new int[2];
        mRecorderBtn.getLocationInWindow(location);
        int height = mRecorderBtn.getHeight();
        int width = mRecorderBtn.getWidth();
        if (x > location[0] && x < location[0] + width && y > location[1] && y < location[1] + height) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared by stopRecord and initUserInfo. A length of at least 1 swaps the record button for
     * the delete button and the player. Otherwise only the too-short toast is shown, and the
     * buttons are left as they are.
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

    private void initview() {
        mMessage = (TextView) this.findViewById(R.id.message);
        mMessageLo = findViewById(R.id.message_layout);

        // The wake lock and the recorder are created once here. The activity listens to the
        // recorder so that onStateChanged can drive the lock.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");
        mRecorder = new RecordHelper();
        mRecorder.setOnStateChangedListener(this);

        mRecorderBtn = (Button) findViewById(R.id.recorder);
        mDelRecord = (Button) findViewById(R.id.del_btn);
        mVUMeter = (VUMeter) findViewById(R.id.uvMeter);
        mPlayer = (RelativeLayout) findViewById(R.id.player);
        mPlayer.setOnClickListener(this);
        // A single typeface from Data is applied to every icon-style text view below, plus the
        // delete button.
        Typeface tf = Data.getCustomedTypeface();
        mDelRecord.setTypeface(tf);

        mBackView = (TextView) findViewById(R.id.back);
        mBackView.setTypeface(tf);
        mSave = (TextView) findViewById(R.id.save);
        mSave.setOnClickListener(this);
        TextView nearbyTextView = (TextView) findViewById(R.id.icon_nearby);
        nearbyTextView.setTypeface(tf);
        nearbyTextView.setOnClickListener(this);
        TextView district = (TextView) findViewById(R.id.icon_district);
        district.setTypeface(tf);
        district.setOnClickListener(this);

        TextView rentalIcon = (TextView) findViewById(R.id.user_info_c_rental_icon);
        rentalIcon.setTypeface(tf);
        TextView declareIcon = (TextView) findViewById(R.id.user_info_c_declaration_icon);
        declareIcon.setTypeface(tf);
        TextView commu = (TextView) findViewById(R.id.commu_icon);
        commu.setTypeface(tf);
        TextView roomTypeArrow = (TextView) findViewById(R.id.room_type_arrow);
        roomTypeArrow.setTypeface(tf);
        TextView roomType = (TextView) findViewById(R.id.room_type_icon);
        roomType.setTypeface(tf);

        TextView msg = (TextView) findViewById(R.id.message_icon);
        msg.setTypeface(tf);
        mRentalField = (EditText) findViewById(R.id.user_info_c_rental);
        mDeclaration = (EditText) findViewById(R.id.user_info_c_declaration);
        mCommuChoose = (RelativeLayout) findViewById(R.id.commu_lo);
        mRoomType = (LinearLayout) findViewById(R.id.room_type_lo);
        mCommuView = (TextView) findViewById(R.id.commu_field);
        mRoomTypeSpinner = (Spinner) findViewById(R.id.room_type_field);

        // The spinner entries come from the room_type array resource, so a room type value is the
        // index into that array.
        String[] spinnerSrc = getResources().getStringArray(R.array.room_type);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, spinnerSrc);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRoomTypeSpinner.setAdapter(spinnerAdapter);

        mOkBtn = (Button) findViewById(R.id.user_info_c_next);
        mBody = (CustomScrollView) findViewById(R.id.body);
        // While recording, this listener returns true and so consumes the scroll view's touches,
        // which stops scrolling. A touch that lands outside the record button ends the recording.
        mBody.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsRecording && !isInRecordBtn(event)) {
                    stopRecord();
                }
                return mIsRecording;
            }
        });

    }

    /**
     * Starts capturing in AMR narrowband format with the ".amr" extension, and hooks the level
     * meter to the live recorder.
     */
    private void startRecord() {
        addMob("add_record");
        mIsRecording = true;
        mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", this);
        mVUMeter.setRecorder(mRecorder);
        mVUMeter.setVisibility(View.VISIBLE);

    }

    /**
     * Stops the sample and takes its path and length. showPlayBtn then decides from that length
     * whether the player appears.
     */
    private void stopRecord() {
        mIsRecording = false;
        mRecorder.stop();
        mVUMeter.removeRecorder();
        mVUMeter.setVisibility(View.GONE);
        // After a new recording, mRecordingUrl holds a local path, not a server key. The server
        // key is only set in the record after the audio upload succeeds.
        mRecordingUrl = mRecorder.getSamplePath();
        mRentDetailData.setRecordingTime(mRecorder.getSampleLength());
        showPlayBtn(mRecorder.getSampleLength());
    }

    private void setLister() {
        // Press-and-hold recording: a down event starts it and an up event stops it. Returning
        // false leaves the event for the button's own handling.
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
        mOkBtn.setOnClickListener(this);
        CheckBox status = (CheckBox) findViewById(R.id.switch_publish_or_not);
        // Status 0 shows the checkbox checked and any other value unchecked. The listener is
        // attached afterwards, so this initial setting does not log an event or change the record.
        if (mRentDetailData.getStatus() == 0) {
            status.setChecked(true);
        } else {
            status.setChecked(false);
        }
        status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addMob("change_to_public");
                } else {
                    addMob("change_no_public");
                }
                // Checked maps to status 0 and unchecked to status 1. uploadInfo sends this value
                // as "status".
                mRentDetailData.setStatus(isChecked ? 0 : 1);

            }
        });
        mDelRecord.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mCommuChoose.setOnClickListener(this);
        mRoomType.setOnClickListener(this);
        findViewById(R.id.user_info_c_next).setOnClickListener(this);
        mRoomTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected position as the room type, the inverse of the setSelection
                // call in initUserInfo.
                mRentDetailData.setRoomType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mDeclaration.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: pasting text that brings the length to 503 deletes characters 500 to
                // 503. The setText call fires this watcher again, but the length is then 500, so
                // it does not trim a second time.
                if (s.length() > DECLARE_LENGTH) {
                    s.delete(DECLARE_LENGTH, s.length());
                    mDeclaration.setText(s);
                    // Moves the cursor to the end, because setText would otherwise leave it at the
                    // start of the trimmed text.
                    mDeclaration.setSelection(s.length());
                    CommonUtil.showToast(DemandInfoRentActivity.this, R.string.declare_tips);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In add mode back always asks whether to save. In edit mode it asks only when the fields
        // are valid and changed. Invalid fields show their toast from isFieldLegal and the screen
        // closes without saving.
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
        // The player's selected state is set by handler on playback messages 100 and 101, so it
        // tells whether audio is playing at the moment of the tap.
        case R.id.player:
            if (!mPlayer.isSelected()) {
                MediaPlayerManager.play(this, mPlayer, mRecordingUrl, handler);
            } else {
                MediaPlayerManager.stop();
            }
            break;

        // Resets the recording: hides the player, shows the record button again, deletes the
        // recorder's sample, and clears the stored key and length.
        case R.id.del_btn:
            mPlayer.setVisibility(View.GONE);
            mDelRecord.setVisibility(View.GONE);
            mRecorderBtn.setVisibility(View.VISIBLE);
            mRecorder.delete();
            mRentDetailData.setRecordingTime(0);
            mRentDetailData.setRecording("");
            break;
        // The same button deletes in edit mode and saves in add mode. Its label was changed to the
        // delete text in initUserInfo.
        case R.id.user_info_c_next:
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
        case R.id.commu_lo:
            onCommuChoose();
            break;
        // Uses the device's current city, name and coordinates from Data as the single location.
        // The location search screen is not opened.
        case R.id.icon_nearby:
            LocationData data = new LocationData();
            data.setCity(Data.getCity());
            data.setName(Data.getLocationName());
            data.setLatitude(Data.getLatitude());
            data.setLongitude(Data.getLongitude());
            addLocation(data);
            break;
        case R.id.icon_district:
            Intent intent = new Intent(DemandInfoRentActivity.this, SelectDistrictActivity.class);
            startActivityForResult(intent,DISTRICT_CHOOSE);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            break;
        }
    }

    /**
     * Opens the message screen for this rent. The returned count arrives in onActivityResult under
     * LEAVE_MESSAGE.
     */
    private void toMessage() {
        Intent msg_intent = new Intent();
        msg_intent.setClass(this, MessageDetailActivity.class);
        msg_intent.putExtra("rent_id", String.valueOf(mRentDetailData.getRentId()));
        msg_intent.putExtra("rent_type", mRentDetailData.getRentType());
        // LEAVE_MESSAGE serves both as the "flag" extra and as the request code.
        msg_intent.putExtra("flag", LEAVE_MESSAGE);
        startActivityForResult(msg_intent, LEAVE_MESSAGE);
    }

    private void onCommuChoose() {
        addMob("modify_place");
        startActivityForResult(new Intent(DemandInfoRentActivity.this, SearchActivity.class), COMMUNITY_CHOOSE);
    }

    /**
     * Request codes for the child screens. The community and district results are handled the same
     * way.
     */
    private static final int COMMUNITY_CHOOSE = 0x101;
    private static final int DISTRICT_CHOOSE = 0x102;
    private static final int LEAVE_MESSAGE = 0x103;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results with no intent, leave the form unchanged.
        if (data != null && resultCode == Activity.RESULT_OK) {
            LocationData lo = null;
            switch (requestCode) {
            case COMMUNITY_CHOOSE:
            case DISTRICT_CHOOSE:
                // Both pickers must return a serializable LocationData under "data".
                lo = (LocationData) data.getExtras().getSerializable("data");
                addLocation(lo);
                break;
            case LEAVE_MESSAGE:
                // The count is stored as the string returned under "data" and formatted into the
                // demand_message text.
                mRentDetailData.setMsgCount(data.getStringExtra("data"));
                mMessage.setText(String.format(getString(R.string.demand_message), mRentDetailData.getMsgCount()));
                break;
            }

        }

    }

    /**
     * Replaces the whole location list with this single entry and shows its name. isFieldLegal
     * needs the list to be non-empty.
     */
    private void addLocation(LocationData lo) {
        mCommuView.setText(lo.getName());
        mRentDetailData.getLocationList().clear();
        mRentDetailData.getLocationList().add(lo);
    }

    /**
     * Filled from the form by isFieldLegal and saveInfo. uploadInfo reads declare, so saveInfo
     * must run before it.
     */
    private String rental;
    private String declare;

    /**
     * Checks in order: the rental is present, then CommonUtil.isRentalValid accepts it, then a
     * location exists. Only the first failing check shows its toast.
     */
    private boolean isFieldLegal() {
        // validate the rental currently entered, not the last saved one
        rental = mRentalField.getText().toString().trim();
        boolean isLegal = false;
        if (StringUtils.isEmpty(rental)) {
            CommonUtil.showToast(this, R.string.warn_rent_money_null);
        } else if (!CommonUtil.isRentalValid(rental)) {
            CommonUtil.showToast(this, R.string.rent_money);
        } else if (mRentDetailData.getLocationList().isEmpty()) {
            CommonUtil.showToast(this, R.string.edit_locs_info);
        } else {
            isLegal = true;
        }
        return isLegal;
    }

    /**
     * Does nothing unless the fields are valid. saveInfo copies the form into the record before
     * the comparison, so isInfoModified sees the edited values. In edit mode an unchanged record
     * just closes the screen.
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

    /**
     * Parses the price as a long and only when non-empty. The description is always taken, even
     * when blank.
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
     * isUploading blocks a second tap while a request is in flight. It is cleared by the
     * share-info complete and failed messages and by the audio upload failed message.
     */
    private void upload() {
        // A second tap while a request is running only shows the uploading toast.
        if (!isUploading) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.uploading));
            mDialog.show();
            // A new sample of length 1 or more is uploaded first, and uploadInfo then runs from
            // MSG_UPLOAD_AUDIO_SUCCESS. Otherwise the info is sent with whatever recording key the
            // record already holds.
            if (mRecorder.getSampleLength() >= 1) {
                mRentDetailData.setRecordingTime(mRecorder.getSampleLength());
                uploadAudio();
            } else {
                uploadInfo();
            }
            // The flag is set after the request starts. A failure message posted from inside
            // uploadAudio is only handled after this method returns, on the main thread, so it
            // still sees true and clears it.
            isUploading = true;
        } else {
            CommonUtil.showToast(this, R.string.uploading_toast);

        }
    }

    /**
     * Sends the local sample to the uploadmedia endpoint. The outcome comes back to mHandler as
     * MSG_UPLOAD_AUDIO_SUCCESS or MSG_UPLOAD_AUDIO_FAILED. A missing file posts the failure code
     * directly.
     */
    private void uploadAudio() {
        try {
            HttpUtils.uploadAudio(RoommateSettings.DEBUG_LEVEL_SERVER + "uploadmedia", mRecorder.getSamplePath(), new HttpHandler(mHandler,
                    MSG_UPLOAD_AUDIO_SUCCESS, MSG_UPLOAD_AUDIO_FAILED, MSG_UPLOAD_AUDIO_SUCCESS));
        } catch (FileNotFoundException e) {
            mHandler.sendEmptyMessage(MSG_UPLOAD_AUDIO_FAILED);
        }
    }

    /**
     * Runs on the thread that created the activity. It returns false for every code.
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
                // For a new record, the server's rent_id is stored, the record is saved locally
                // and the completion screen gets a copy. An edited record is only saved again.
                // Both paths then finish.
                if (!mIsEdit) {
                    String res = CommonUtil.parseJsonField("rent_id", msg);
                    mRentDetailData.setRentId(res);
                    Data.getUserData().saveRent(mRentDetailData);
                    Intent i = new Intent(DemandInfoRentActivity.this, UserInfoCompleteActivityD.class);
                    i.putExtra("data", mRentDetailData);
                    startActivity(i);
                } else {
                    Data.getUserData().saveRent(mRentDetailData);
                }
                finish();
                break;
            case MSG_SHAREINFO_FAILED:
                isUploading = false;
                // A failure carries either a Throwable in obj or a response string under "data".
                // Each is passed to its own CommonUtil collector.
                if (msg.obj != null) {
                    Throwable httpResponseException = (Throwable) msg.obj;
                    CommonUtil.collectFailureMsg(httpResponseException);
                } else {
                    String src = msg.getData().getString("data") ;
                    CommonUtil.collectFailureMsgString(src);
                }
                addMob("upload_fail");
                if (mDialog != null) {
                    mDialog.cancel();
                }
                CommonUtil.showToast(DemandInfoRentActivity.this, R.string.upload_failed);

                break;
            // Chains the two requests: the returned media_name becomes the recording key sent by
            // uploadInfo. The dialog and isUploading stay as they are until the info result
            // arrives.
            case MSG_UPLOAD_AUDIO_SUCCESS:
                mRentDetailData.setRecording(CommonUtil.parseJsonField("media_name", msg));
                uploadInfo();
                break;
            case MSG_UPLOAD_AUDIO_FAILED:
                isUploading = false;
                if (mDialog != null) {
                    mDialog.cancel();
                }
                CommonUtil.showToast(DemandInfoRentActivity.this, R.string.upload_failed);
                break;
                
            // demand deleted on the server
            case 4105:
                if (mDialog != null) {
                    mDialog.cancel();
                }
                Data.getUserData().deleteRent(mRentDetailData);
                finish();
                break;
            // deleting the demand failed
            case 4106:
                if (mDialog != null) {
                    mDialog.cancel();
                }
                CommonUtil.showToast(DemandInfoRentActivity.this, R.string.upload_failed);
                break;
            }
            return false;
        }
    });

    /**
     * All values come from the record except the city and user id, which are read from Data at
     * send time. The locations are flattened to one string by CommonUtil.getLocationsStr.
     */
    private void uploadInfo() {
        RequestParams params = new RequestParams();
        params.put("city", Data.getCity());
        params.put("user", String.valueOf(Data.getUserData().getMemberId()));
        // Writes the description back from declare, so the record and the request carry the same
        // text.
        mRentDetailData.setDescription(declare);
        params.put("declaration", declare);
        params.put("price", String.valueOf(mRentDetailData.getPrice()));
        params.put("recording_key", mRentDetailData.getRecording());
        params.put("recording_len", String.valueOf(mRentDetailData.getRecordingTime()));
        params.put("share_rent_type", String.valueOf(mRentDetailData.getRoomType()));
        params.put("locations", CommonUtil.getLocationsStr(mRentDetailData.getLocationList()));
        params.put("status", String.valueOf(mRentDetailData.getStatus()));
        HttpRequest.updateChuzuInfo(getUploadPath(), mHandler, params);
    }

    /**
     * Adding a record posts to "chuzu/" and editing posts to "chuzu/<rentId>/". For example, rent
     * id "42" gives the server base followed by "chuzu/42/".
     */
    private String getUploadPath() {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "chuzu/";
        if (mIsEdit) {
            path += mRentDetailData.getRentId() + "/";
        }
        return path;
    }

    @Override
    public void onStateChanged(int state) {
        // keep the screen on while recording or playing
        if (state == 2 || state == 1) {
            mWakeLock.acquire();
        } else {
            // Release is guarded because other states arrive when the lock may not be held.
            if (mWakeLock.isHeld())
                mWakeLock.release();
        }
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Fills the player row with the idle label and the length followed by two apostrophes, so 7
     * seconds shows as 7''.
     */
    private void initVoiceDeclaration(int duration, RelativeLayout layout) {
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

    /**
     * Deletion asks for confirmation first. The request reports back to mHandler under codes 4105
     * and 4106, and it does not touch isUploading.
     */
    private void onDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.warning_del_info);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addMob("delete_demand");
                mDialog = new ProgressDialog(DemandInfoRentActivity.this);
                mDialog.setMessage(getString(R.string.uploading));
                mDialog.show();
                HttpRequest.delDemandInfo(mHandler, "chuzu/", mRentDetailData.getRentId());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Save runs onNext, which stays on the screen if validation fails. Don't save finishes without
     * sending anything.
     */
    public void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.waring_demandinfo_back).setTitle(R.string.tip);
        builder.setPositiveButton(R.string.saveinfo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addMob("savebutton_clicks");
                onNext();
            }
        });
        builder.setNegativeButton(R.string.nosaveinfo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Playback callback handler. obj must be the player layout passed to MediaPlayerManager.play,
     * because its label and selected state are updated here.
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
            // playback stopped
            case 101:
                mTextView.setText(getString(R.string.click_palying));
                mLayout.setSelected(false);
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends a broadcast with the "action_huodong" action every time this activity is
        // destroyed, whether or not anything was saved.
        Intent intent = new Intent("action_huodong");
        sendBroadcast(intent);
    }

}
