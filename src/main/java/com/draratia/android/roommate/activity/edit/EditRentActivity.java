/*
 * Lets the user create a new listing or edit an existing one for rent types 5, 6 and 7 (type 7
 * being a group), and send it to the server. A listing holds locations, a price, declaration text,
 * a room type or group name, photos, a voice recording and contact details. init reads the intent
 * extras and binds the views, and initView then fills them for create or edit mode. done validates
 * through canUploadRentInfo, which calls saveTmpInfo to copy the form text into fields. Uploads
 * chain through mHandler: audio first if there is a fresh recording, then uploadInfo, then cached
 * user data is updated and uploadPicture hands the photos to a background service.
 * isRentInfoModified and isPictureModified compare the form against mRentData as it was loaded.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.activity.GroupMembersListActivity;
import com.draratia.android.roommate.data.CityKeeper;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.service.UploadImageService;
import com.draratia.android.roommate.sns.SnsShareUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDaoImpl;
import com.draratia.android.roommate.utils.ImageDownloader;
import com.draratia.android.roommate.utils.MediaPlayerManager;
import com.draratia.android.roommate.utils.RecordHelper;
import com.draratia.android.roommate.utils.TaCropImage;
import com.draratia.android.roommate.views.VUMeter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles touches itself so the record button starts recording on press and stops on release.
 * Clicks from every bound view are sent to onClick below.
 */
public class EditRentActivity extends BaseActivity implements View.OnTouchListener {
    private TextView mTitle;
    private TextView mBack;
    private TextView mDone;

    private TextView mLocationHint;
    private TextView mLocationText;
    private View mLocationLayout;
    private TextView mLocationArrow;

    private TextView mDeclarationHint;
    private TextView mDeclarationText;

    private TextView mNameText;
    private View mNameLayout;

    private TextView mPriceHint;
    private TextView mPriceText;

    private TextView mRoomArrow;
    private TextView mRoomText;
    private View mRoomLayout;

    private TextView mPhotoIcon;
    private LinearLayout mPhotoContainer;

    private TextView mMemberArrow;
    private TextView mMemberText;
    private View mMemberLayout;

    private View mContactLayout;

    private TextView mDeleteBtn;

    private View mRecordBtn;

    private TextView mPlayIcon;
    private TextView mRecordIcon;
    private TextView mRecordText;
    private View mPlayBtn;
    private TextView mPlayTime;

    private TextView mShareRadio;
    private View mShareLayout;

    private VUMeter mVoiceView;

    private Typeface tf;
    /**
     * Locations chosen for the listing. They come from the "locations" intent extra and are
     * replaced by results from the location editor. fillLocation, uploadInfo and canUploadRentInfo
     * call size() on this list, so it has to be non-null.
     */
    private ArrayList<LocationData> mLocationData;

    private CityKeeper mCityKeeper;

    /**
     * The listing as passed in, or a new empty one in create mode. It is the baseline for the
     * modification checks, and it is overwritten and saved after each successful upload.
     */
    private RentDetailData mRentData;
    private TaCropImage cropImage;

    private String declaration;
    /**
     * Server name of the uploaded recording; empty means there is none. It is set from the
     * "media_name" reply field after an audio upload and cleared by the delete button.
     */
    private String recordingKey = "";
    /**
     * Length from RecordHelper.getSampleLength. Both initView and stopRecord treat 1 or less as no
     * usable recording.
     */
    private long   recordingLen = 0;

    /**
     * -1 means no room type has been chosen, and canUploadRentInfo rejects type 5 listings in that
     * state. The room dialog sets it to an index into R.array.room_type.
     */
    private int roomType = -1;
    /**
     * Photo keys in display order: existing keys from mRentData plus random keys from cropping.
     * isPictureModified compares this list position by position with mRentData's pictures, and
     * UploadImageService receives it.
     */
    private ArrayList<String> picList = new ArrayList<String>();
    private ImageDownloader   mImageDownloader;
    /**
     * Taken from the "rent_type" extra, defaulting to -1. It selects the title, the visible rows,
     * the server path, the share text and the validation rules.
     */
    private int mRentType;
    /**
     * Taken from the "type" extra, defaulting to TYPE_DEFAULT. Only TYPE_WITH_LOC changes
     * behaviour: in create mode it prefills the price and locations.
     */
    private int mType;

    /**
     * -1 marks an empty price field; any other value was parsed from the field by saveTmpInfo.
     */
    private long price;
    private String mobile;
    private String qq;
    private String groupName;

    private RecordHelper mRecorder;
    /**
     * Path of a recording made on this screen and not yet uploaded. When it is non-empty, done
     * uploads audio first and back asks before leaving.
     */
    private String recordingLocal;
    
    private EditText mMobile;
    private EditText mQQ;
    
    /**
     * True when the intent carried an existing listing under "data".
     */
    private boolean isEdit;
    /**
     * True when the logged-in user has neither a phone nor a QQ stored. The contact row is then
     * shown, validated and sent, and its values are copied into the user after a successful
     * upload.
     */
    private boolean isNeedContact;
    
    /**
     * These values equal rent types 6 and 5, which is why both mType and mRentType are compared
     * against them.
     */
    public final static int TYPE_DEFAULT = 6;
    public final static int TYPE_WITH_LOC = 5;
    /**
     * What values mHandler switches on. EDIT_LOCATIONS is also the request code used for the
     * location editor.
     */
    public final static int RENT_UPLOAD_SUC = 0;
    public final static int RENT_UPLOAD_FAILED = 1;
    public final static int RECORD_UPLOAD_SUC = 2;
    public final static int RECORD_UPLOAD_FAILED = 3;
    public final static int EDIT_LOCATIONS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init has to run before initView, because initView reads the fields and views that init
        // sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_rent);

        init();
        initView();
    }

    /**
     * Decides edit mode from whether "data" was present, then binds every view and listener.
     */
    private void init() {
        mCityKeeper = new CityKeeper(this);
        Intent i = getIntent();
        mRentData = (RentDetailData) i.getSerializableExtra("data");

        
        mRentType = i.getIntExtra("rent_type", -1);
        mLocationData = (ArrayList<LocationData>) i.getSerializableExtra("locations");
        mType = i.getIntExtra("type", TYPE_DEFAULT);
        // In edit mode the editable fields are seeded from mRentData, so the modification checks
        // start out equal.
        if (mRentData == null) {
            mRentData = new RentDetailData();
            mRentData.setRentType(mRentType);
            isEdit = false;
        } else {
        	declaration  = mRentData.getDescription();
            price        = mRentData.getPrice();
            recordingKey = mRentData.getRecording();
            recordingLen = mRentData.getRecordingTime();
            groupName    = mRentData.getNickname();
            roomType     = mRentData.getRoomType();
            isEdit = true;
        }
        // The analytics event fires only when creating a type 6 or type 5 listing.
        if (!isEdit) {
            if (mRentType == TYPE_DEFAULT || mRentType == TYPE_WITH_LOC) {
               MobClickCombiner.onEvent(this, "Demand_add_2_5", "Add_demand_enter");
            }
        }

        tf = Data.getCustomedTypeface();
        // Default bitmap the downloader uses for cells before or instead of the remote image.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaut_cell_pic);
        mImageDownloader = new ImageDownloader(bmp);
        mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);

        cropImage = new TaCropImage(this);

        mRecorder = new RecordHelper();

        mBack = (TextView) findViewById(R.id.back);
        mDone = (TextView) findViewById(R.id.done);

        mTitle = (TextView) findViewById(R.id.title);

        mLocationHint = (TextView) findViewById(R.id.location_hint);
        mLocationText = (TextView) findViewById(R.id.location_text);
        mLocationLayout = findViewById(R.id.location_layout);
        mLocationArrow = (TextView) findViewById(R.id.location_arrow);

        mNameText = (TextView) findViewById(R.id.name_text);
        mNameLayout = findViewById(R.id.name_layout);

        mPriceHint = (TextView) findViewById(R.id.price_hint);
        mPriceText = (TextView) findViewById(R.id.price_text);

        mRoomText = (TextView) findViewById(R.id.room_text);
        mRoomLayout = findViewById(R.id.room_layout);
        mRoomLayout.setOnClickListener(this);
        mRoomArrow = (TextView) findViewById(R.id.room_arrow);

        mDeclarationHint = (TextView) findViewById(R.id.declaration_hint);
        mDeclarationText = (TextView) findViewById(R.id.declaration_text);

        mPhotoIcon = (TextView) findViewById(R.id.photo_icon);
        mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);

        mMemberText = (TextView) findViewById(R.id.member_text);
        mMemberLayout = findViewById(R.id.member_layout);
        mMemberLayout.setOnClickListener(this);
        mMemberArrow = (TextView) findViewById(R.id.member_arrow);

        mMobile = (EditText) findViewById(R.id.mobile);
        mQQ = (EditText) findViewById(R.id.qq);
        mContactLayout = findViewById(R.id.contact_layout);

        mShareRadio = (TextView) findViewById(R.id.share_radio);
        mShareRadio.setTypeface(tf);
        mShareRadio.setOnClickListener(this);
        mShareLayout = findViewById(R.id.share_layout);

        mRecordBtn = findViewById(R.id.record_layout);
        mRecordIcon = (TextView) findViewById(R.id.record_icon);
        mRecordText = (TextView) findViewById(R.id.record_text);
        mPlayBtn = findViewById(R.id.play_layout);
        mPlayBtn.setOnClickListener(this);
        mPlayTime = (TextView) findViewById(R.id.play_time);
        mPlayIcon = (TextView) findViewById(R.id.play_icon);
        mPlayIcon.setTypeface(tf);

        mDeleteBtn = (TextView) findViewById(R.id.delete_btn);
        mDeleteBtn.setTypeface(tf);
        mDeleteBtn.setOnClickListener(this);

        mVoiceView = (VUMeter) findViewById(R.id.voice_view);

        mLocationArrow.setTypeface(tf);
        mRoomArrow.setTypeface(tf);
        mMemberArrow.setTypeface(tf);
        mPhotoIcon.setTypeface(tf);
        mRecordIcon.setTypeface(tf);

        mBack.setTypeface(tf);
        mBack.setOnClickListener(this);
        mDone.setOnClickListener(this);

        mPhotoIcon.setOnClickListener(this);

        // The record view gets both listeners. onTouch returns false, so the view still processes
        // the touch itself.
        mRecordBtn.setOnTouchListener(this);
        mRecordBtn.setOnClickListener(this);
    }

    private void initView() {
        // freshRadio toggles the share radio; starting from an unselected view, this leaves
        // sharing on.
        freshRadio();
        switch (mRentType) {
        case 6:
            mTitle.setText(R.string.my_qiuzu);
            break;
        case 5:
            mTitle.setText(R.string.my_chuzu);
            break;
        case 7:
            mTitle.setText(R.string.my_group);
            break;
        }
        // The contact row is needed only when both the phone and the QQ are empty on the cached
        // user.
        if (TextUtils.isEmpty(Data.getUserData().getUser().getPhone()) 
        		&& TextUtils.isEmpty(Data.getUserData().getUser().getQq())) {
        	isNeedContact = true;
        	mContactLayout.setVisibility(View.VISIBLE);
        } else {
        	isNeedContact = false;
        }
        // The share option appears only when creating, because sharing happens only after a new
        // listing is saved.
        if (!isEdit) {
            mShareLayout.setVisibility(View.VISIBLE);
            switch (mRentType) {
            case 5:
                mRoomLayout.setVisibility(View.VISIBLE);
                break;
            case 7:
                mNameLayout.setVisibility(View.VISIBLE);
                break;
            }
            // With TYPE_WITH_LOC the caller supplies the locations and may supply a price. A price
            // extra of 0 is treated as absent and leaves the field empty.
            if (mType == TYPE_WITH_LOC) {
            	int gental = getIntent().getIntExtra("price", 0);
            	if (gental != 0) {
                    mPriceText.setText(String.valueOf(gental));
            	}
                fillLocation(mLocationData);
            }
        } else {
        	initPicture();
        	mPriceText.setText(String.valueOf(mRentData.getPrice()));
        	mDeclarationText.setText(mRentData.getDescription());
            // Same threshold as stopRecord: a length of 5 shows the player labelled 5", while 1 or
            // less keeps the record button.
            if (recordingLen > 1) {
                mRecordBtn.setVisibility(View.GONE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mDeleteBtn.setVisibility(View.VISIBLE);
                mPlayTime.setText(recordingLen + "\"");
            }
            fillLocation(mLocationData);
            switch (mRentType) {
            case 5:
                mRoomLayout.setVisibility(View.VISIBLE);
                mRoomText.setText(CommonUtil.formatRoomType(roomType));
                break;
            case 7:
                mNameLayout.setVisibility(View.VISIBLE);
                mNameText.setText(mRentData.getNickname());
                mMemberLayout.setVisibility(View.VISIBLE);
                mMemberText.setText(getString(R.string.xiaozu_person, mRentData.getPersonCount()));
                break;
            }
        }
    }

    /**
     * Flips the selected state and swaps the icon text and colour to match.
     * mShareRadio.isSelected() is later read to decide whether to share.
     */
    private void freshRadio() {
        if (mShareRadio.isSelected()) {
            mShareRadio.setSelected(false);
            mShareRadio.setText(R.string.icon_btn_false);
            mShareRadio.setTextColor(getResources().getColor(R.color.popup_btn_false));
        } else {
            mShareRadio.setSelected(true);
            mShareRadio.setText(R.string.icon_btn_true);
            mShareRadio.setTextColor(getResources().getColor(R.color.popup_btn_true));
        }
    }

    /**
     * The location row becomes visible and clickable only when the list has entries. For example,
     * three locations with "A" first show location_string formatted with "A" and 3, and a single
     * one shows just its name. An empty list only shows a toast and leaves the row as it was.
     */
    private void fillLocation(ArrayList<LocationData> list) {
        int size = list.size();
        if (size > 0) {
            mLocationLayout.setVisibility(View.VISIBLE);
            mLocationLayout.setOnClickListener(this);
            String name = list.get(0).getName();
            if (size > 1) {
                mLocationText.setText(getString(R.string.location_string, name, size));
            } else {
                mLocationText.setText(name);
            }
        } else {
            CommonUtil.showToast(this, R.string.rent_no_location);
        }
    }

    /**
     * Hands the photo keys, listing id and type to UploadImageService, then closes at once so the
     * photos upload without this screen. The rent id has to parse as a long; in create mode it is
     * set from the server reply before this is called.
     */
    private void uploadPicture() {
        Intent intent = new Intent(this, UploadImageService.class);
        intent.putStringArrayListExtra("image_array_key", picList);
        intent.putExtra("rent_id", Long.parseLong(mRentData.getRentId()));
        intent.putExtra("rent_type", mRentType);
        startService(intent);
        finish();
    }

    /**
     * Posts the local sample to uploadmedia/. The HttpHandler routes success to RECORD_UPLOAD_SUC
     * and both other outcomes to RECORD_UPLOAD_FAILED. If the file is missing, the same failure
     * message is sent directly.
     */
    private void uploadAudio() {
        try {
            HttpUtils.uploadAudio(RoommateSettings.DEBUG_LEVEL_SERVER + "uploadmedia/", mRecorder.getSamplePath(),
                    new HttpHandler(mHandler, RECORD_UPLOAD_SUC, RECORD_UPLOAD_FAILED, RECORD_UPLOAD_FAILED));
            CommonUtil.showProgress(this, getString(R.string.record_uploading));
        } catch (FileNotFoundException e) {
            mHandler.sendEmptyMessage(RECORD_UPLOAD_FAILED);
        }
    }

    /**
     * Reads the fields filled by saveTmpInfo, so it runs only after canUploadRentInfo or
     * isRentInfoModified has refreshed them.
     */
    private void uploadInfo() {
        RequestParams params = new RequestParams();
        if (isNeedContact) {
	        if (!TextUtils.isEmpty(qq)) {
	            params.put("qq", qq);
	        }
	        if (!TextUtils.isEmpty(mobile)) {
	            params.put("mobile", mobile);
	        }
        }
        String city;
        // A city changed through CityKeeper wins. Otherwise the app's stored city is used, and if
        // there is none, CityKeeper's city.
        if (mCityKeeper.isChanged()) {
            city = mCityKeeper.getCity();
        } else if (Data.hasCity()) {
            city = Data.getCity();
        } else {
            city = mCityKeeper.getCity();
        }
        params.put("user", String.valueOf(Data.getUserData().getMemberId()));
        params.put("city", city);
        params.put("declaration", declaration);
        params.put("price", String.valueOf(price));
        params.put("recording_key", recordingKey);
        params.put("recording_len", String.valueOf(recordingLen));

        // 处理多选信息
        if (mLocationData.size() > 0) {
            params.put("locations", CommonUtil.getLocationsStr(mLocationData));
        }

        // Create mode posts to the type's base path, and edit mode appends the rent id: type 6
        // with id 12 gives qiuzu/12/, and type 7 gives group/edit/12/. Types 5 and 7 add
        // share_rent_type or group_name in both modes. Any other type leaves the path empty.
        String path = "";
        if (!isEdit) {
            switch (mRentType) {
            case 6:
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "qiuzu/";
                break;
            case 5:
                params.put("share_rent_type", String.valueOf(roomType));
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "chuzu/";
                break;
            case 7:
                params.put("group_name", groupName);
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "group/create/";
                break;
            }
        } else {
            switch (mRentType) {
            case 6:
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "qiuzu/" + mRentData.getRentId() + "/";
                break;
            case 5:
                params.put("share_rent_type", String.valueOf(roomType));
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "chuzu/" + mRentData.getRentId() + "/";
                break;
            case 7:
                params.put("group_name", groupName);
                path = RoommateSettings.DEBUG_LEVEL_SERVER
                        + String.format("group/edit/%s/", mRentData.getRentId());
                break;
            }
        }
        HttpRequest.updateRentInfo(path, mHandler, params);
        CommonUtil.showProgress(this, getString(R.string.rent_uploading));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // image picking and cropping results handled by TaCropImage
            case 4357:
            case 4358:
            case 4614:
                cropImage.onActivityResult(requestCode, resultCode, data);
                // Every result is forwarded to TaCropImage, but only a finished crop adds a
                // thumbnail.
                if (cropImage.isCropResult()) {
                	addPicture(cropImage.getImageUri(), cropImage.getRandomKey());
                }
                break;
            case EDIT_LOCATIONS:
            	// Replaces the list with the editor's result and redraws the location row.
            	mLocationData = (ArrayList<LocationData>) data.getSerializableExtra("locations");
            	fillLocation(mLocationData);
            	break;
            }
        }
    }

    /**
     * Adds a 40dp thumbnail for each existing photo and appends its key to picList. This way
     * picList starts identical to mRentData's pictures, and isPictureModified stays false until
     * the user changes them.
     */
    private void initPicture() {
    	for (PictureData pic : mRentData.getPicList()) {
    		String key = pic.getKey();
    		ImageView image = new ImageView(this);
    		// Every thumbnail shares R.id.image so onClick routes it to the delete dialog. The tag
    		// set below tells the thumbnails apart.
    		image.setId(R.id.image);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		CommonUtil.getPixByDip(40), CommonUtil.getPixByDip(40));
            params.setMargins(CommonUtil.getPixByDip(10), 0, 0, 0);
    		image.setLayoutParams(params);
    		// Keys containing ".temppic" load through ImageDaoImpl at 80 by 80 with a default cell
    		// picture; all other keys go through the downloader.
    		if (key.contains(".temppic")) {
    			ImageDaoImpl.getImageDao().getImageFromURL("user", CommonUtil.getImageUrl(key), 
    					image, 80, 80, R.drawable.defaut_cell_pic);
    		} else {
                mImageDownloader.download(CommonUtil.getImageUrl(key), image);
    		}
    		image.setOnClickListener(this);
    		image.setTag(key);
            mPhotoContainer.addView(image);
            picList.add(key);
    	}
    }
    
    /**
     * Decodes the cropped file into a new thumbnail tagged with the random key, and appends that
     * key to picList for the later upload. A null uri or an empty path only shows a toast.
     */
    private void addPicture(Uri uri, String randomKey) {
    	if (uri == null || TextUtils.isEmpty(uri.getPath())) {
    		CommonUtil.showToast(this, R.string.add_pic_error);
    	} else {
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
	    	ImageView image = new ImageView(this);
	    	image.setId(R.id.image);
		    
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    		CommonUtil.getPixByDip(40), CommonUtil.getPixByDip(40));
		    params.setMargins(CommonUtil.getPixByDip(10), 0, 0, 0);
		    image.setLayoutParams(params);
		    image.setImageBitmap(bitmap);
		    image.setOnClickListener(this);
		    image.setTag(randomKey);
		    mPhotoContainer.addView(image);
		    picList.add(randomKey);
    	}
    }
    
    private void createDialogWithSetUserIcon() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the camera and item 1 local storage through TaCropImage. The picked
                // image comes back through onActivityResult.
                switch (which) {
                case 0:
                    cropImage.getImageFromCamera();
                    break;
                case 1:
                    cropImage.getImageFromLocal();
                    break;
                }
            }

        };
        String[] choices = { mContext.getString(R.string.d_select_pict), mContext.getString(R.string.d_select_picsd) };
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(choices, clickListener).create();
        dialog.show();
    }

    /**
     * Receives playback updates from MediaPlayerManager and the results of both uploads. Every
     * step after an upload is started from here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // playback state updates sent by MediaPlayerManager
            case 100:
                // msg.obj is the play layout given to MediaPlayerManager.play. Selecting it makes
                // the next tap in onClick stop playback.
                RelativeLayout layout1 = (RelativeLayout) msg.obj;
                TextView text1 = (TextView) layout1.findViewById(R.id.play_text);
                text1.setText(getString(R.string.click_ispalying));
                layout1.setSelected(true);
                break;
            case 101:
                // Clearing the selection makes the next tap start playback again.
                RelativeLayout layout2 = (RelativeLayout) msg.obj;
                TextView text2 = (TextView) layout2.findViewById(R.id.play_text);
                text2.setText(getString(R.string.click_palying));
                layout2.setSelected(false);
                break;
            // The new key is stored in mRentData and the cached user data before the listing
            // itself is sent. In edit mode recordingLocal is still set here, so isRentInfoModified
            // returns true and uploadInfo always follows.
            case RECORD_UPLOAD_SUC:
                CommonUtil.cancelProgress();
                recordingKey = CommonUtil.parseJsonField("media_name", msg);
                mRentData.setRecording(recordingKey);
                if (mRentType == 7) {
                    Data.getUserData().saveGroup(mRentData);
                } else {
                    Data.getUserData().saveRent(mRentData);
                }
                UserBasicInfo.saveToDB(Data.getUserData());
                if (!isEdit) {
                    uploadInfo();
                } else {
                    if (isRentInfoModified()) {
                        uploadInfo();
                    } else if (isPictureModified()) {
                        uploadPicture();
                    } else {
                        finish();
                    }
                }
                break;
            // recordingLocal stays set, so the next done tries the audio upload again.
            case RECORD_UPLOAD_FAILED:
                MobClickCombiner.onEvent(EditRentActivity.this, "Demand_add_2_5", "Upload_fail");
                CommonUtil.cancelProgress();
                CommonUtil.showToast(EditRentActivity.this, R.string.record_upload_failed);
                break;
            case RENT_UPLOAD_FAILED:
                MobClickCombiner.onEvent(EditRentActivity.this, "Demand_add_2_5", "Upload_fail");
            	CommonUtil.cancelProgress();
                CommonUtil.showToast(EditRentActivity.this, R.string.rent_upload_failed);
                break;
            case RENT_UPLOAD_SUC:
                // Copies the submitted values into mRentData so it matches what was sent.
                CommonUtil.cancelProgress();
                mRentData.setUserId(Data.getUserData().getMemberId());
                mRentData.setDescription(declaration);
                mRentData.setPrice(price);
                mRentData.setRecording(recordingKey);
                mRentData.setRecordingTime(recordingLen);
                mRentData.setLocationList(mLocationData);
                if (isNeedContact) {
	                Data.getUserData().getUser().setPhone(mobile);
	                Data.getUserData().getUser().setQq(qq);
                }
                // A newly created group starts with a person count of 1.
                if (mRentType == 7) {
                    if (!isEdit) {
                        mRentData.setPersonCount(1L);
                    }
                    mRentData.setNickname(groupName);
                } else if (mRentType == 5) {
                    mRentData.setRoomType(roomType);
                }
                // Only create mode reads the reply: "group_id" for groups or "rent_id" otherwise,
                // plus "share_url". If parsing throws, the trace is printed and the screen stays
                // open with nothing saved.
                if (!isEdit) {
	                String data = msg.getData().getString("data");
	                try {
	                    JSONObject jsonObject = new JSONObject(data);
	                    String rentId;
	                    if (mRentType == 7) {
	                    	rentId = jsonObject.getString("group_id");
	                    } else {
	                    	rentId = jsonObject.getString("rent_id");
	                    }
	                    mRentData.setRentId(rentId);
	                    mRentData.setShareUrl(jsonObject.getString("share_url"));
	                    if (!isEdit) {
		                    // Sharing happens only when the radio is selected. The text is picked
		                    // by rent type, and the share URL is appended or passed separately.
		                    if (mShareRadio.isSelected()) {
	                            String message = "";
	                            switch (mRentType) {
                                case 6:
                                	message = getString(R.string.qiuzu_share_content);
	                                break;
	                            case 5:
		                        	message = getString(R.string.chuzu_share_content);
	                                break;
	                            case 7:
		                        	message = getString(R.string.xiaozu_share_content);
	                                break;
	                            }
	                            String mUri = mRentData.getShareUrl();
	                            // share through the network the user logged in with
	                            switch (Data.getUserData().getLogType()) {
	                            // Weibo and Tencent Weibo get the link appended to the message
	                            // text, while Qzone takes it as its own argument. Login types 3
	                            // and 4 both use Tencent Weibo.
	                            case 1:
	                                SnsShareUtil.sendMessage2Weibo(message + mUri, EditRentActivity.this);
	                                break;
	                            case 2:
	                                SnsShareUtil.sendMessage2Qzone(message, EditRentActivity.this, mUri);
	                                break;
	                            case 3:
	                                SnsShareUtil.sendMessage2TencentWeibo(message + mUri, EditRentActivity.this);
	                                break;
	                            case 4:
	                                SnsShareUtil.sendMessage2TencentWeibo(message + mUri, EditRentActivity.this);
	                                break;
	                            }
		                    }
	                    }
	                    // Group creation also broadcasts "action_popup" carrying the raw reply.
	                    if (mRentType != 7) {
	                    	Data.getUserData().saveRent(mRentData);
	                    } else {
	                    	Data.getUserData().saveGroup(mRentData);
	                    	Intent i = new Intent("action_popup");
	                    	i.putExtra("data", data);
	                    	sendBroadcast(i);
	                    }
	                    UserBasicInfo.saveToDB(Data.getUserData());
	                    // The result is set before uploadPicture because that call closes the
	                    // screen as well.
	                    setResult(RESULT_OK);
	                    if (isPictureModified()) {
		                    uploadPicture();        	
		                } else {
		                	finish();
		                }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
                } else {
                    // Edit mode saves the updated copy and then sends photos only if they changed.
                    if (mRentType != 7) {
                    	Data.getUserData().saveRent(mRentData);
                    } else {
                    	Data.getUserData().saveGroup(mRentData);
                    }
                	UserBasicInfo.saveToDB(Data.getUserData());
                    if (isPictureModified()) {
	                    uploadPicture();        	
	                } else {
	                	finish();
	                }
                }
                break;
            }
        }
    };

    /**
     * Records narrow-band AMR into a ".amr" sample and attaches the recorder to the meter, which
     * is brought in front of the other views while recording.
     */
    private void startRecord() {
        mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", this);
        mRecordText.setText(R.string.record_pressed);
        mVoiceView.setRecorder(mRecorder);
        mVoiceView.bringToFront();
        mVoiceView.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the sample only when its length exceeds 1. A length of 4 hides the record button and
     * shows 4" on the player; a length of 1 deletes the sample and shows the too-short toast.
     */
    private void stopRecord() {
        mRecorder.stop();
        mRecordText.setText(R.string.record_normal);
        mVoiceView.removeRecorder();
        mVoiceView.setVisibility(View.GONE);
        recordingLocal = mRecorder.getSamplePath();
        recordingLen = mRecorder.getSampleLength();
        if (recordingLen > 1) {
            mRecordBtn.setVisibility(View.GONE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
            mPlayTime.setText(recordingLen + "\"");
        } else {
            mRecorder.delete();
            CommonUtil.showToast(this, R.string.voice_message_short);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Dispatches by view id. Thumbnails all carry R.id.image and are told apart by their tags.
        switch (v.getId()) {
        case R.id.share_radio:
            freshRadio();
            break;
        case R.id.back:
            back();
            break;
        case R.id.done:
		    if (!isEdit) {
		        if (mRentType == TYPE_DEFAULT || mRentType == TYPE_WITH_LOC) {
		           MobClickCombiner.onEvent(this, "Demand_add_2_5", "Add_demand_save");
		        }
		    }
            done();
            break;
        case R.id.location_layout:
            // Passes the current list to the editor, and the edited list comes back under request
            // code EDIT_LOCATIONS.
            i = new Intent(this, EditLocationActivity.class);
            i.putExtra("rent_type", mRentType);
            i.putExtra("locations", mLocationData);
            startActivityForResult(i, EDIT_LOCATIONS);
            break;
        case R.id.room_layout:
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setCancelable(true);
            builder1.setItems(R.array.room_type, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped index becomes roomType and its label is shown. Dismissing the
                    // dialog keeps the previous value.
                    roomType = which;
                    mRoomText.setText(getResources().getStringArray(R.array.room_type)[which]);
                }
            });
            builder1.show();
            break;
        case R.id.photo_icon:
            createDialogWithSetUserIcon();
            break;
        case R.id.member_layout:
            i = new Intent(this, GroupMembersListActivity.class);
            i.putExtra("data", mRentData.getRentId());
            startActivity(i);
            break;
        case R.id.play_layout:
            // A selected play layout means a sample is playing, so the tap stops it. A fresh local
            // sample is preferred over the uploaded key.
            if (mPlayBtn.isSelected()) {
                MediaPlayerManager.stop();
            } else {
                if (!TextUtils.isEmpty(recordingLocal)) {
                    MediaPlayerManager.play(this, mPlayBtn, recordingLocal, mHandler);
                } else {
                    MediaPlayerManager.play(this, mPlayBtn, recordingKey, mHandler);
                }
            }
            break;
        case R.id.delete_btn:
            // Clearing the key as well as the local path makes an edit count as modified when the
            // listing had a recording, and uploadInfo then sends an empty recording_key.
            recordingKey = "";
            recordingLocal = "";
            recordingLen = 0;
            mRecorder.delete();
            mPlayBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
            mRecordBtn.setVisibility(View.VISIBLE);
            break;
        case R.id.image :
        	// Confirming removes this key from picList and the first view tagged with it from the
        	// container.
        	final String key = (String) v.getTag();
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(R.string.delete_photo_warning)
        		   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                   picList.remove(key);
			                   View image = mPhotoContainer.findViewWithTag(key);
			                   mPhotoContainer.removeView(image);
			               }
			           });
        	builder.setNegativeButton(R.string.cancel, null);
        	builder.show();
        	break;
        }
    }

    /**
     * Creating leaves without asking. Editing asks only when there is an unsent recording, changed
     * fields or changed photos. isRentInfoModified also refreshes the fields from the form.
     */
    private void back() {
        if (!isEdit) {
            finish();
        } else {
            if (TextUtils.isEmpty(recordingLocal) && !isRentInfoModified() && !isPictureModified()) {
                finish();
            } else {
                showDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back action follows the same path as the back button.
        back();
    }

    /**
     * OK saves through done, which keeps the screen open if validation fails; Cancel discards the
     * changes and closes.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rent_modify_warn);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                done();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Validation runs first in both modes. A fresh recording is always uploaded first because the
     * listing needs its server key. After that, create mode always sends the info, while edit mode
     * sends the info if fields changed, otherwise the photos if they changed, otherwise it just
     * closes.
     */
    private void done() {
        if (!isEdit) {
            if (canUploadRentInfo()) {
                if (!TextUtils.isEmpty(recordingLocal)) {
                    uploadAudio();
                } else {
                    uploadInfo();
                }
            }
        } else {
            if (canUploadRentInfo()) {
                if (!TextUtils.isEmpty(recordingLocal)) {
                    uploadAudio();
                } else {
                    if (isRentInfoModified()) {
                        uploadInfo();
                    } else if (isPictureModified()) {
                        uploadPicture();
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Copies the form into fields; every check and upload reads these fields, not the views.
     * getText().toString() always yields a string, so declaration and groupName are non-null
     * afterwards.
     */
    private void saveTmpInfo() {
    	if (isNeedContact) {
	        mobile = mMobile.getText().toString();
	        qq = mQQ.getText().toString();
    	}
        declaration = mDeclarationText.getText().toString();
        String money = mPriceText.getText().toString();
        // An empty price field becomes the -1 marker that canUploadRentInfo rejects.
        if (!TextUtils.isEmpty(money)) {
            price = Long.parseLong(mPriceText.getText().toString());
        } else {
            price = -1;
        }
        if (mRentType == 7) {
            groupName = mNameText.getText().toString();
        }
    }

    /**
     * Contact problems return false at the first failure with a single toast. The later checks all
     * run, so each missing item shows its own toast before false is returned.
     */
    private boolean canUploadRentInfo() {
        boolean result = true;
        saveTmpInfo();

        // At least one of QQ or mobile is required, and whichever is filled in must pass its
        // pattern.
        if (isNeedContact) {
	        if (TextUtils.isEmpty(qq) && TextUtils.isEmpty(mobile)) {
	            CommonUtil.showToast(this, R.string.user_qq_or_mobile_warning);
	            return false;
	        }
	
	        // 检验用户输入的qq和手机是否合法
	        if (!TextUtils.isEmpty(qq) && !validateQq(qq)) {
	            CommonUtil.showToast(this, R.string.user_qq_warning);
	            return false;
	        }
	        if (!TextUtils.isEmpty(mobile) && !validateMobile(mobile)) {
	            CommonUtil.showToast(this, R.string.user_mobile_warning);
	            return false;
	        }
        }

        // At least one location is required.
        if (mLocationData.size() == 0) {
            result = false;
            CommonUtil.showToast(this, R.string.location_least);
        }

        // Only the -1 empty marker fails; a price of 0 passes.
        if (price == -1 && price != 0) {
            result = false;
            CommonUtil.showToast(this, R.string.price_empty_warn);
        }

        // Type 5 needs a room type; type 7 needs a group name and at least one photo.
        switch (mRentType) {
        case 5:
            if (roomType == -1) {
                result = false;
                CommonUtil.showToast(this, R.string.room_type_warn);
            }
            break;
        case 7:
            if (TextUtils.isEmpty(groupName)) {
                result = false;
                CommonUtil.showToast(this, R.string.group_name_warn);
            }
            if (picList.size() == 0) {
                result = false;
                CommonUtil.showToast(this, R.string.xiaozu_pic_warn);
            }
            break;
        }
        return result;
    }

    private boolean validateQq(String qq) {
        // Accepts 5 to 11 digits with no leading zero: 10001 passes, while 1234 and 01234 fail.
        Pattern pattern = Pattern.compile("^[1-9]\\d{4,10}$");
        Matcher matcher = pattern.matcher(qq);

        return matcher.matches();
    }

    private boolean validateMobile(String mobile) {
        // Accepts exactly 11 digits starting with 1: a 1 followed by ten digits passes, and a
        // 10-digit number fails.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        Matcher matcher = pattern.matcher(mobile);

        return matcher.matches();
    }

    /**
     * Refreshes the fields through saveTmpInfo, then compares each one with mRentData. Any
     * difference, or a pending local recording, returns true. Photos are checked separately by
     * isPictureModified.
     */
    private boolean isRentInfoModified() {
        saveTmpInfo();
        boolean isModified = false;
        if (!TextUtils.isEmpty(recordingLocal)) {
            isModified = true;
        }
        
        // Location lists are compared by CommonUtil rather than by reference, since mLocationData
        // may be a list returned by the editor.
        if (!CommonUtil.eqaulsLocationList(mLocationData, mRentData.getLocationList())) {
            isModified = true;
        }

        if (price != mRentData.getPrice()) {
            isModified = true;
        }

        if (!TextUtils.equals(recordingKey, mRentData.getRecording())) {
            isModified = true;
        }

        if (!declaration.equals(mRentData.getDescription())) {
            isModified = true;
        }

        // Room type matters only for type 5 and group name only for type 7.
        switch (mRentType) {
        case 5:
            if (roomType != mRentData.getRoomType()) {
                isModified = true;
            }
            break;
        case 7:
            if (!groupName.equals(mRentData.getNickname())) {
                isModified = true;
            }
            break;
        }
        return isModified;
    }

    /**
     * Order matters: the same keys in a different order count as modified, and so does any size
     * change, such as removing one of three photos.
     */
    private boolean isPictureModified() {
    	if (picList.size() == mRentData.getPicList().size()) {
    		for (int i = 0; i < picList.size(); i++) {
    			if (!picList.get(i).equals(mRentData.getPicList().get(i).getKey())) {
        			return true;
    			}
    		}
    		return false;
    	} else {
    		return true;
    	}
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing starts recording, and lifting or a cancelled gesture stops it, so a recording
        // lasts exactly as long as the press.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startRecord();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            stopRecord();
            break;
        }
        return false;
    }
}
