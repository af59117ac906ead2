/*
 * Creates a new roommate group or edits an existing one, and deletes groups in edit mode. It
 * collects a name, a price, a description, locations from a picker screen and an optional voice
 * clip recorded while the record button is held. onCreate wires the views, loads any group passed
 * in the intent and sets listeners. Saving checks the fields, copies them into mRentDetailData,
 * and uploads the audio first when a new clip exists. The group info is then sent to the create or
 * edit endpoint. Server results come back as messages on mHandler, which closes the progress
 * dialog, updates the locally stored group and finishes the screen.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.DIConstServer;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;
import com.draratia.android.roommate.utils.MediaPlayerManager;
import com.draratia.android.roommate.utils.RecordHelper;
import com.draratia.android.roommate.views.CustomScrollView;
import com.draratia.android.roommate.views.ResizeLayout;
import com.draratia.android.roommate.views.VUMeter;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditGroupActivity extends EditPictrueActivity implements View.OnClickListener,
        RecordHelper.OnStateChangedListener, ResizeLayout.OnResizeListener, View.OnTouchListener {

    /**
     * Request code for the location picker; onActivityResult matches it to take the returned
     * location list.
     */
    private static final int FIND_COMMUS = 0x101;
    /**
     * Request code whose result only updates the message count stored on mRentDetailData.
     */
    public static final int LEAVE_MESSAGE = 0x102;

    /**
     * Maximum number of characters kept in the description; the TextWatcher cuts anything beyond
     * it.
     */
    private static final int DECLARE_LENGTH = 500;

    private EditText mNameField;
    private EditText mRentalField;
    private EditText mDeclaration;
    private Button mRecorderBtn;
    private Button mDelRecord;
    private RelativeLayout mPlayer;
    private TextView mSave;
    private TextView mAddLocation;
    private ProgressDialog mDialog;
    private Button mOkBtn;
    private RecordHelper mRecorder;
    private VUMeter mVUMeter;
    private PowerManager.WakeLock mWakeLock;
    /**
     * True from startRecord until stopRecord. The scroll body's touch listener reads it to decide
     * whether to stop recording and whether to consume the touch.
     */
    private boolean mIsRecording;
    /**
     * Holds either the server value loaded for an existing group or the local sample path after a
     * new recording; the player plays whichever is current.
     */
    private String mRecordingUrl; // 录音地址
    private ImageDownloader mImageDownloader;
    private TextView mBackView;
    private View mTips;
    private TextView mTipsText;
    private ResizeLayout mResizeLayout;
    private CustomScrollView mBody;

    /**
     * Set only when the intent carries a "data" extra. It switches the title, the bottom button's
     * role, the upload path and the back-press logic.
     */
    private boolean mIsEdit;

    /**
     * name, rental and declare are refreshed by isFieldLegal and saveInfo; uploadInfo reads
     * declare from here, not from mRentDetailData.
     */
    private String name;
    private String rental;
    private String declare;

    /**
     * Result codes are handled here. MSG_UPLOAD_AUDIO_SUCCESS chains into uploadInfo(), so the
     * progress dialog stays open until the info request answers with MSG_UPLOAD_INFO_SUCCESSED or
     * MSG_UPLOAD_INFO_FAILED. Returning false lets the Handler still run its own handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DIConstServer.MSG_UPLOAD_INFO_SUCCESSED: // 上传成功
                    addMob("success");
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    if (!mIsEdit) {
                        // For a new group, the server-assigned id and the current member id are
                        // stored before the local save. rentId and rentType then hold the new id
                        // when onSave() runs.
                        String groupId = CommonUtil.parseJsonField("group_id", msg);
                        mRentDetailData.setUserId(Data.getUserData().getMemberId());
                        mRentDetailData.setRentId(groupId);
                        Data.getUserData().saveGroup(mRentDetailData);
                        rentId = mRentDetailData.getRentId();
                        rentType = 7;
                        onSave();
                    } else {
                        // In edit mode the group already has its id, so only the local copy is
                        // refreshed with the edited data.
                        Data.getUserData().saveGroup(mRentDetailData);
                    }
                    finish();
                    break;
                case DIConstServer.MSG_UPLOAD_INFO_FAILED: // 上传失败
                    // A transport error arrives as a Throwable in obj; otherwise the server's
                    // response text is read from the "data" bundle entry.
                    if (null != msg.obj) {
                        Throwable error = (Throwable) msg.obj;
                        CommonUtil.collectFailureMsg(error);
                    } else {
                        String json = msg.getData().getString("data");
                        CommonUtil.collectFailureMsgString(json);
                    }
                    addMob("upload_fail");
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    break;
                case DIConstServer.MSG_UPLOAD_AUDIO_SUCCESS: // 录音上传成功
                    // The media name parsed from the audio response becomes the recording key,
                    // which uploadInfo sends as recording_key.
                    mRentDetailData.setRecording(CommonUtil.parseJsonField("media_name", msg));
                    uploadInfo();
                    break;
                case DIConstServer.MSG_UPLOAD_AUDIO_FAILED: // 录音上传失败
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    CommonUtil.showToast(EditGroupActivity.this, R.string.upload_failed);
                    break;
                case 4105: // 删除成功
                    // The local copy is removed only after the server confirms the delete.
                    // RESULT_OK lets the caller know the group is gone.
                    Data.getUserData().deleteGroup(mRentDetailData);
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 4106: // 删除失败
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    CommonUtil.showToast(EditGroupActivity.this, R.string.upload_failed);
                    break;
                case 1003: // 显示提示
                    mTips.setVisibility(View.VISIBLE);
                    break;
                case 1004: // 隐藏提示
                    mTips.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void initview() {

        // Shows the gallery section this screen shares with its picture-editing parent.
        findViewById(R.id.gallery_lo).setVisibility(View.VISIBLE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is created here but only acquired or released in onStateChanged as the
        // recorder changes state.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");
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
        mTips = findViewById(R.id.tips);
        mTipsText = (TextView) findViewById(R.id.tips_text);
        mResizeLayout = (ResizeLayout) findViewById(R.id.resize_layout);
        mResizeLayout.setOnResizeListener(this);

        TextView arrow = (TextView) findViewById(R.id.edit_arrow);
        arrow.setTypeface(tf);
        TextView arrow2 = (TextView) findViewById(R.id.arrow);
        arrow2.setTypeface(tf);
        TextView rentalIcon = (TextView) findViewById(R.id.user_info_c_rental_icon);
        rentalIcon.setTypeface(tf);
        TextView declareIcon = (TextView) findViewById(R.id.user_info_c_declaration_icon);
        declareIcon.setTypeface(tf);
        TextView locIcon = (TextView) findViewById(R.id.location_icon);
        locIcon.setTypeface(tf);

        TextView group = (TextView) findViewById(R.id.icon_group);
        group.setTypeface(tf);

        mNameField = (EditText) findViewById(R.id.name_field);
        mRentalField = (EditText) findViewById(R.id.budget_field);
        // Name, budget and description fields get this activity as touch listener so onTouch can
        // switch the tip text per field.
        mRentalField.setOnTouchListener(this);
        mDeclaration = (EditText) findViewById(R.id.declaration_field);
        mAddLocation = (TextView) findViewById(R.id.add_location);

        mNameField.setHint(R.string.edit_group_name);
        mNameField.setOnTouchListener(this);
        mRentalField.setHint(R.string.edit_group_price);
        mDeclaration.setHint(R.string.edit_group_description);
        mDeclaration.setOnTouchListener(this);
        mAddLocation.setHint(R.string.edit_group_location);
        mOkBtn = (Button) findViewById(R.id.user_info_c_next);
        mBody = (CustomScrollView) findViewById(R.id.body);

        mBody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While recording, a touch anywhere outside the record button stops recording. The
                // return value consumes the touch only while recording continues, so scrolling is
                // blocked during a recording and works again once it has stopped.
                if (mIsRecording && !isInRecordBtn(event)) {
                    stopRecord();
                }
                return mIsRecording;
            }
        });
    }

    private void initUserInfo() {
        // A serialized group in the "data" extra means edit mode; without it an empty
        // RentDetailData is created for a new group.
        Serializable object = getIntent().getSerializableExtra("data");
        if (null != object) {
            mRentDetailData = (RentDetailData) object;
            mIsEdit = true;
            rentId = mRentDetailData.getRentId();
            // Groups always use rent type 7, set here for the inherited save logic and again on
            // the data object further down.
            rentType = 7;
            ((TextView) findViewById(R.id.title)).setText(R.string.group_edit);

            mNameField.setText(mRentDetailData.getNickname());
            mRentalField.setText(String.valueOf(mRentDetailData.getPrice()));

            setLocationTxt();

            mDeclaration.setText(mRentDetailData.getDescription());
            // In edit mode the bottom button is relabelled and onClick routes it to onDelete
            // instead of saving.
            mOkBtn.setText(R.string.group_cancle);

            mRecordingUrl = mRentDetailData.getRecording();
            if (!StringUtils.isEmpty(mRecordingUrl)) {
                // The stored recording time is cast to int. A value below 1 makes showPlayBtn show
                // the too-short toast instead of the player.
                showPlayBtn((int) mRentDetailData.getRecordingTime());
            }

            mBody.setPadding(0, 0, 0, UIUtils.dip2Pxs(this, 30));

            initMembers(mRentDetailData);
        } else {
            mRentDetailData = new RentDetailData();
        }

        // 一系列统计

        if (mIsEdit) {
            // The statistics label is chosen before addMob("enter") so the enter event is filed
            // under the right mode.
            UMENG_LABEL = "Demand_Edit_v2_1";
        } else {
            UMENG_LABEL = "Demand_Add_v2_1";
        }
        mRentDetailData.setRentType(7);
        addMob("enter");

    }

    private void initMembers(RentDetailData groupInfo) {
        // Shows member avatars for an existing group. With an empty list the method returns early
        // and the avatar row stays hidden.
        List<PictureData> pictureDatas = groupInfo.getMemberPicList();
        // 头像不为空
        if (!pictureDatas.isEmpty()) {
            findViewById(R.id.member_avatars).setVisibility(View.VISIBLE);
        } else {
            return;
        }

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaut_cell_pic);
        mImageDownloader = new ImageDownloader(bmp);
        ImageDownloader.Mode mode = ImageDownloader.Mode.CORRECT;
        mImageDownloader.setMode(mode);

        LinearLayout imageContainer = (LinearLayout) findViewById(R.id.group_member_container);
        TextView groupCount = (TextView) findViewById(R.id.group_count);
        // The count uses the full list size, so entries with an empty key are counted even though
        // no avatar is added for them.
        groupCount.setText(getString(R.string.group_count, pictureDatas.size()));

        // One 40dp square LayoutParams with a 6dp right margin is shared by every avatar view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                CommonUtil.getPixByDip(40), CommonUtil.getPixByDip(40));

        layoutParams.setMargins(0, 0, CommonUtil.getPixByDip(6), 0);

        for (int i = 0; i < pictureDatas.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            // Entries without an image key are skipped before download, so their ImageView is
            // never added to the container.
            if (TextUtils.isEmpty(pictureDatas.get(i).getKey())) {
                continue;
            }
            mImageDownloader.download(CommonUtil.getImageUrl(pictureDatas.get(i).getKey()),
                    imageView);
            imageContainer.addView(imageView);
        }

    }

    /**
     * 触摸点是否在录音按钮内
     */
    private boolean isInRecordBtn(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        int position[] = new int[2];
        mRecorderBtn.getLocationInWindow(position);
        int height = mRecorderBtn.getHeight();
        int width = mRecorderBtn.getWidth();

        // Inclusion is strict: for a button at (100, 200) sized 80x40, point (150, 220) is inside,
        // while x = 100 or x = 180 counts as outside.
        return x > position[0] && x < (position[0] + width) && y > position[1]
                && (y < position[1] + height);
    }

    private void startRecord() {
        addMob("add_record");

        mIsRecording = true;
        // Records AMR narrow-band audio into a file with the ".amr" extension. The VU meter is
        // bound to the recorder so it can show levels while recording.
        mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", this);
        mVUMeter.setRecorder(mRecorder);
        mVUMeter.setVisibility(View.VISIBLE);
    }

    private void stopRecord() {
        // The flag is cleared first so the scroll-body listener stops intercepting touches.
        mIsRecording = false;
        mRecorder.stop();
        mVUMeter.removeRecorder();
        mVUMeter.setVisibility(View.GONE);

        // The sample path and length are taken right after stop. The player then points at the
        // fresh local file, and the length is stored for upload.
        mRecordingUrl = mRecorder.getSamplePath();
        mRentDetailData.setRecordingTime(mRecorder.getSampleLength());

        showPlayBtn(mRecorder.getSampleLength());
    }

    private void setLister() {
        // Holding the button records: ACTION_DOWN starts and ACTION_UP stops. Returning false
        // leaves the touch to the button's own handling.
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
        mAddLocation.setOnClickListener(this);
        mDelRecord.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);

        mDeclaration.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, a paste leaving 520 characters deletes the last 20 and moves the
                // cursor to the end. The setText call runs this watcher again, but the length is
                // then 500, so nothing more is cut.
                if (s.length() > DECLARE_LENGTH) {
                    s.delete(DECLARE_LENGTH, s.length());
                    mDeclaration.setText(s);
                    mDeclaration.setSelection(s.length());
                    CommonUtil.showToast(EditGroupActivity.this, R.string.declare_tips);
                }
            }
        });
    }

    /**
     * 显示播放按钮
     */
    private void showPlayBtn(int audioLen) {
        // A length of 0, such as from a tap shorter than a second, only shows a toast. The record
        // button stays visible and nothing is stored as playable.
        if (audioLen < 1) {
            CommonUtil.showToast(this, R.string.recording_short);
        } else { // 显示播放或删除按钮

            // The record button is swapped for the delete button and the player, so only one clip
            // exists at a time until it is deleted.
            mRecorderBtn.setVisibility(View.GONE);
            mDelRecord.setVisibility(View.VISIBLE);
            initVoiceDeclaration(audioLen, mPlayer);
            mPlayer.setVisibility(View.VISIBLE);
        }
    }

    private void initVoiceDeclaration(int duration, RelativeLayout layout) {
        TextView mPlayText = (TextView) layout.findViewById(R.id.play_text);
        TextView mPlayIcon = (TextView) layout.findViewById(R.id.play_icon);
        mPlayIcon.setTypeface(Data.getCustomedTypeface());
        TextView mPlayTime = (TextView) layout.findViewById(R.id.play_time);
        try {
            mPlayText.setText(getString(R.string.click_palying));
            // The duration is shown with two apostrophes as the seconds mark, e.g. 12 becomes
            // "12''".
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

        // In edit mode the screen closes directly when validation fails or nothing changed;
        // isFieldLegal still shows its toast in the first case. A new group always asks before
        // leaving.
        if (mIsEdit) {
            if (!isFieldLegal() || !isInfoModified()) {
                finish();
            } else {
                showBackDialog();
            }
        } else {
            showBackDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Same decision as onBackPressed, with the soft keyboard hidden first.
                CommonUtil.hideInputKeyBoard(this, v);
                if (mIsEdit) {
                    if (isFieldLegal() && isInfoModified()) {
                        showBackDialog();
                    } else {
                        finish();
                    }
                } else {
                    showBackDialog();
                }
                break;
            case R.id.save:
                addMob("savebutton_clicks");
                onNext();
                break;
            case R.id.add_location:
                addMob("modify_place");
                Intent findCommus = new Intent(EditGroupActivity.this, EditFindCommusActivity.class);
                // The current locations go to the picker, and the edited list returns through
                // onActivityResult under FIND_COMMUS.
                findCommus.putExtra("data", mRentDetailData.getLocationList());
                EditGroupActivity.this.startActivityForResult(findCommus, FIND_COMMUS);
                break;
            case R.id.player:
                // The player's selected state is set by the handler field when playback starts and
                // cleared when it stops, so this click toggles between play and stop.
                if (!mPlayer.isSelected()) {
                    MediaPlayerManager.play(this, mPlayer, mRecordingUrl, handler);
                } else {
                    MediaPlayerManager.stop();
                }
                break;
            case R.id.del_btn:
                mPlayer.setVisibility(View.GONE);
                mDelRecord.setVisibility(View.GONE);
                mRecorderBtn.setVisibility(View.VISIBLE);
                // Clearing the stored time and key means a later uploadInfo sends an empty
                // recording key and length 0.
                mRecorder.delete();
                mRentDetailData.setRecordingTime(0);
                mRentDetailData.setRecording("");
                break;
            case R.id.user_info_c_next:
                // In edit mode this button was relabelled in initUserInfo and deletes the group;
                // for a new group it saves like the save button.
                if (mIsEdit) {
                    onDelete();
                } else {
                    addMob("savebutton_clicks");
                    onNext();
                }
                break;

        }
    }

    private boolean isFieldLegal() {

        boolean isLegal = false;

        // Besides validating, this caches the trimmed name and price in the fields. Checks run in
        // order and stop at the first failure: empty name, empty price, invalid price, no
        // location.
        name = mNameField.getText().toString().trim();
        rental = mRentalField.getText().toString().trim();

        if (StringUtils.isEmpty(name)) {
            CommonUtil.showToast(this, R.string.warn_group_name_null);
        } else if (StringUtils.isEmpty(rental)) {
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

    private void onNext() {

        // Validation must pass first; saveInfo parses the price with Long.parseLong and relies on
        // it having passed isRentalValid.
        if (!isFieldLegal())
            return;

        // Copies the form into mRentDetailData before any upload, and sets declare, which
        // uploadInfo reads.
        saveInfo();

        if (mIsEdit) {
            // In edit mode the inherited save always runs. The network upload happens only when
            // isInfoModified reports a change; otherwise the screen just closes.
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

    private void upload() {
        // The dialog stays open across the audio and info requests and is cancelled in mHandler on
        // the final success or failure.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.uploading));
        mDialog.show();
        // A recorder sample of length 1 or more is uploaded first. Its success message
        // MSG_UPLOAD_AUDIO_SUCCESS then triggers uploadInfo(). Otherwise the info is sent at once.
        if (mRecorder.getSampleLength() >= 1) {
            // The time from the fresh recording replaces any earlier value before the audio is
            // sent.
            mRentDetailData.setRecordingTime(mRecorder.getSampleLength());
            uploadAudio();
        } else {
            uploadInfo();
        }
    }

    private void uploadAudio() {

        try {
            // Uploads the local sample to the media endpoint. Results come back to mHandler as
            // MSG_UPLOAD_AUDIO_SUCCESS or MSG_UPLOAD_AUDIO_FAILED.
            HttpUtils.uploadAudio(RoommateSettings.DEBUG_LEVEL_SERVER + "uploadmedia", mRecorder.getSamplePath(),
                    new HttpHandler(mHandler, DIConstServer.MSG_UPLOAD_AUDIO_SUCCESS,
                            DIConstServer.MSG_UPLOAD_AUDIO_FAILED, 3));
        } catch (FileNotFoundException e) {
            // A missing sample file goes down the same failure path, so the dialog is closed and
            // the failure toast shown.
            mHandler.sendEmptyMessage(DIConstServer.MSG_UPLOAD_AUDIO_FAILED);
        }
    }

    private void saveInfo() {
        name = mNameField.getText().toString().trim();
        rental = mRentalField.getText().toString().trim();
        declare = mDeclaration.getText().toString().trim();

        mRentDetailData.setNickname(name);

        // An empty price leaves the previous price in place rather than parsing it.
        if (!TextUtils.isEmpty(rental)) {
            mRentDetailData.setPrice(Long.parseLong(rental));
        }
        mRentDetailData.setDescription(declare);
    }

    private void uploadInfo() {
        RequestParams params = new RequestParams();
        params.put("user", String.valueOf(Data.getUserData().getMemberId()));
        params.put("city", Data.getCity());
        // The phone parameter is always sent as an empty string.
        params.put("phone", "");
        params.put("group_name", mRentDetailData.getNickname());
        params.put("price", String.valueOf(mRentDetailData.getPrice()));
        params.put("declaration", declare);
        // When no new clip was uploaded, this is the key already on the data object: the loaded
        // one in edit mode, or empty after deletion.
        params.put("recording_key", mRentDetailData.getRecording());
        params.put("recording_len", String.valueOf(mRentDetailData.getRecordingTime()));
        params.put("locations", CommonUtil.getLocationsStr(mRentDetailData.getLocationList()));

        // Results arrive on mHandler as MSG_UPLOAD_INFO_SUCCESSED or MSG_UPLOAD_INFO_FAILED.
        HttpRequest.updateGroup(mHandler, params, getUploadPath());
    }

    private String getUploadPath() {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "group/create/";
        // New groups post to group/create/, and edits include the id; for a rent id "42" the path
        // ends in "group/edit/42/".
        if (mIsEdit) {
            path = RoommateSettings.DEBUG_LEVEL_SERVER
                    + String.format("group/edit/%s/", mRentDetailData.getRentId());
        }
        return path;
    }

    // 录音器处于状态 1 或 2 时保持屏幕唤醒
    @Override
    public void onStateChanged(int state) {
        if (state == 2 || state == 1) {
            mWakeLock.acquire();
        } else {
            // The lock is released only when held, since releasing a wake lock that is not held
            // throws a RuntimeException.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    @Override
    public void onError(int error) {
    }

    private void setLocationTxt() {
        // With two locations named "A" and "B", the text is the formatted count string followed by
        // " A B"; with none, the add-location prompt is shown.
        int locationCount = mRentDetailData.getLocationList().size();
        if (locationCount > 0) {
            String locationStr = "";
            for (LocationData loc : mRentDetailData.getLocationList()) {
                locationStr += (" " + loc.getName());
            }

            mAddLocation.setText(String.format(getString(R.string.edit_find_commu),
                    locationCount) + locationStr);
        } else {
            mAddLocation.setText(R.string.add_location);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results without data are ignored, so the previous locations and
        // message count stay unchanged.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FIND_COMMUS:
                    @SuppressWarnings("unchecked")
                    ArrayList<LocationData> list = (ArrayList<LocationData>) data
                            .getSerializableExtra("data");
                    // A null list from the picker leaves the current locations in place.
                    if (list != null) {
                        mRentDetailData.setLocationList(list);
                        setLocationTxt();
                    }
                    break;
                case LEAVE_MESSAGE:
                    mRentDetailData.setMsgCount(data.getStringExtra("data"));
                    break;
            }
        }
    }

    private void onDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.warning_del_group);
        // Only the positive button sends the delete request; its outcome arrives on mHandler as
        // 4105 or 4106. The negative button has no listener and just dismisses.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addMob("delete_demand");
                mDialog = new ProgressDialog(EditGroupActivity.this);
                mDialog.setMessage(getString(R.string.uploading));
                mDialog.show();
                HttpRequest.delGroup(mHandler, mRentDetailData.getRentId());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    public void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.waring_demandinfo_back).setTitle(R.string.tip);
        // Saving goes through onNext, so a failed validation leaves the screen open with a toast,
        // while "don't save" closes at once without upload.
        builder.setPositiveButton(R.string.saveinfo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addMob("savebutton_clicks");
                onNext();
            }
        });
        builder.setNegativeButton(R.string.nosaveinfo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.create().show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN switches the tip. Name and description show their tip only while the
        // keyboard is up, and the budget field hides it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.name_field:
                    mTipsText.setText(R.string.group_tips_name);
                    if (mResizeLayout.isKeyBoardShow())
                        mTips.setVisibility(View.VISIBLE);
                    break;
                case R.id.budget_field:
                    mTips.setVisibility(View.GONE);
                    break;
                case R.id.declaration_field:
                    mTipsText.setText(R.string.group_tips_declaration);
                    if (mResizeLayout.isKeyBoardShow())
                        mTips.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Returning false keeps the EditText's own touch handling, so it still takes focus and
        // places the cursor.
        return false;
    }

    @Override
    public void onKeyBoardShow() {
        // No tip is shown when the keyboard opens for the price field. The show and hide are
        // posted to mHandler, so they apply on a later pass of the message loop.
        if (!mRentalField.isFocused()) {
            mHandler.sendEmptyMessage(1003);
        }
    }

    @Override
    public void onKeyBoardHide() {
        mHandler.sendEmptyMessage(1004);
    }

    /**
     * Receives playback messages whose obj must be the player RelativeLayout: 100 shows the
     * playing text and selects the layout, 101 restores the idle text and clears the selection.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RelativeLayout mLayout = (RelativeLayout) msg.obj;
            TextView mTextView = (TextView) mLayout.findViewById(R.id.play_text);
            switch (msg.what) {
                case 100:
                    mTextView.setText(getString(R.string.click_ispalying));
                    mLayout.setSelected(true);
                    break;
                case 101:
                    mTextView.setText(getString(R.string.click_palying));
                    mLayout.setSelected(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initview finds the views that initUserInfo fills, setLister attaches
        // listeners to those views, and initGallery needs the mRentDetailData chosen in
        // initUserInfo.
        setContentView(R.layout.activity_edit_group);
        initview();
        initUserInfo();
        setLister();

        initGallery(mRentDetailData);
    }
}
