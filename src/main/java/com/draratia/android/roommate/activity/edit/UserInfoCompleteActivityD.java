/*
 * Lets the user pick up to seven photos by camera or gallery, shrinks each into the gallery
 * adapter, then uploads them one at a time and posts the returned server keys for the rent record
 * passed in the launching intent. Pressing next points list at the adapter's key list, and
 * upLoadImage sends its head. Each success reply records the file key, removes the head and starts
 * the next upload, and an empty list triggers uploadPicKeys. The server's answer to that post
 * comes back through the same handler, which writes the keys into mRentDetailData and clears the
 * activity stack. The progress dialog, list and mImageKeys are shared state across these handler
 * callbacks.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.roommate.DIConstServer;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.common.util.DigestUtils;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.LoginBaseActivity;
import com.draratia.android.roommate.adapter.MoreImageAdapter;
import com.draratia.android.roommate.data.MoreImageData;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.sns.SnsShareUtil;
import com.draratia.android.roommate.utils.ActivityStackControlUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDaoImpl;
import com.draratia.android.roommate.utils.ImageUtils;
import com.draratia.android.roommate.utils.TaCropImage;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoCompleteActivityD extends LoginBaseActivity implements View.OnClickListener {

    public static final int MSG_CONFIRM_COMPLETE = 1;
    public static final int MSG_CONFIRM_FAILED = 2;
    public static final int MSG_UPLOAD_COMPLETE = 3;
    public static final int MSG_UPLOAD_FAILED = 4;

    private MoreImageAdapter pic_adapter;
    private TextView mBackView;
    private TextView mCameraView;
    private Gallery pic_gallery;

    /**
     * Created in initview; it starts the camera or gallery pick and later supplies the cropped
     * bytes in onActivityResult.
     */
    TaCropImage cropImage;
    /**
     * This is the same object as the adapter's key list, not a copy, so removing its head also
     * removes that key from the adapter; index 0 is the image whose upload is in flight.
     */
    List<String> list;
    private ProgressDialog mDialog;
    /**
     * Read from the intent extra "data" and needed by uploadPicKeys and storePicKeys, which
     * dereference it; its picture list is rebuilt after a successful post.
     */
    private  RentDetailData mRentDetailData;
    /**
     * Drives the upload chain: each MSG_UPLOAD_IMG_SUCCESSED starts the next upload, and the
     * MSG_UPLOAD_INFO_SUCCESSED/MSG_UPLOAD_INFO_FAILED replies end the chain.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // one image uploaded
                case DIConstServer.MSG_UPLOAD_IMG_SUCCESSED:
                    if (list.isEmpty() && mDialog != null) {
                        mDialog.cancel();
                    }
                    if (list != null && !list.isEmpty()) {
                        // The reply payload under "data" is JSON text carrying file_key, which
                        // addUserImage parses.
                        String imagekey =  msg.getData().getString("data");
                        // addUserImage must run before addNextIfExist because it reads list.get(0)
                        // to rename the cached local file; once the head is removed, index 0 is
                        // already the next image.
                        addUserImage(imagekey);
                        addNextIfExist();
                        addMob("success");
                    }
                    break;
                // image upload failed
                case DIConstServer.MSG_UPLOAD_IMG_FAILED:
                    addMob("upload_fail");
                    // Nothing calls upLoadImage after a failure, so the chain stops with the
                    // failed key still at the head of list; pressing next again resumes from that
                    // image.
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    CommonUtil.showToast(UserInfoCompleteActivityD.this, R.string.upload_failed);
                    break;
                // photo keys stored on the server
                case DIConstServer.MSG_UPLOAD_INFO_SUCCESSED:
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    // The keys are stored into the rent record before the stack is cleared.
                    storePicKeys();
                    ActivityStackControlUtil.clearCurrentStack();
                    break;
                // storing photo keys failed
                case DIConstServer.MSG_UPLOAD_INFO_FAILED:
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    CommonUtil.showToast(UserInfoCompleteActivityD.this, R.string.upload_failed);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_d);
        UMENG_LABEL = "Pic_Add_v2_1";
        // The extra must hold a RentDetailData.
        mRentDetailData = (RentDetailData) getIntent().getSerializableExtra("data");
        addMob("enter");
        initview();
        setLister();
    }

    private void initview() {
        pic_gallery = (Gallery) findViewById(R.id.user_info_d_gallery);
        pic_adapter = new MoreImageAdapter(this);
        pic_gallery.setAdapter(pic_adapter);
        mBackView = (TextView) findViewById(R.id.user_info_d_back);
        mBackView.setTypeface(Data.getCustomedTypeface());
        mCameraView = (TextView) findViewById(R.id.user_info_d_camera);
        mCameraView.setTypeface(Data.getCustomedTypeface());
        mCameraView.setText("C");
        cropImage = new TaCropImage((Activity) mContext);
    }

    private void setLister() {
        mBackView.setOnClickListener(this);
        mCameraView.setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // With no photos the stack is cleared here, and onNext then finds the list empty
                // and goes straight to uploadPicKeys.
                list = pic_adapter.getCurrentList();
                if (list==null||list.isEmpty()){
                    ActivityStackControlUtil.clearCurrentStack();
                }
                onNext();
                break;
            case R.id.user_info_d_back:
                finish();
                break;
            case R.id.user_info_d_camera:
                addMob("add_image");
                // The limit is seven photos: with seven keys the toast appears, and with six the
                // picker dialog opens.
                if (pic_adapter.getCurrentList() != null && pic_adapter.getCurrentList().size() >= 7) {
                    CommonUtil.showToast(mContext, R.string.pics_limit);
                } else {
                    createDialogWithSetUserIcon();
                }
                break;
            default:
                break;
        }
    }

	private void onNext() {
		list = pic_adapter.getCurrentList();
        upLoadImage();
	}

    /**
     * Uploads only the head of list, and a MSG_UPLOAD_IMG_SUCCESSED reply continues with the next
     * one. Returns true when an upload was started. When list is empty or null, it sends the
     * collected keys instead and returns false.
     */
    private boolean upLoadImage() {
        if (list != null && !list.isEmpty()) {
            try {
                // A dialog that is already showing is reused, so every chained upload shares one
                // progress dialog.
                if (mDialog == null || !mDialog.isShowing()) {
                    mDialog=new ProgressDialog(this);
                    mDialog.setMessage(getString(R.string.uploading));
                    mDialog.show();
                }
                // The request goes to the server base plus "upload" with the local key at the head
                // of list; the HttpHandler maps the outcome to the success or failure message
                // code.
                HttpUtils.uploadImage(RoommateSettings.DEBUG_LEVEL_SERVER + "upload",
                            list.get(0), new HttpHandler(mHandler, DIConstServer.MSG_UPLOAD_IMG_SUCCESSED,
                                    DIConstServer.MSG_UPLOAD_IMG_FAILED, 3));
            } catch (FileNotFoundException e) {
                // A missing local file is reported as a failed upload, so the handler ends the
                // chain and tells the user.
                mHandler.sendEmptyMessage(DIConstServer.MSG_UPLOAD_IMG_FAILED);
            }
            return true;
        }else{
            uploadPicKeys();
            return false;
        }

    }

    private void addNextIfExist() {
        // Dropping the head also shrinks the adapter's key list, since both names refer to one
        // list.
        list.remove(0);
        upLoadImage();
    }

    /**
     * Type 1 to 4 picks the share target and any other value does nothing; the text is the share
     * message followed by the download URL.
     */
    private void onSend(int type, String title) {

        final String mMsgStr = this.getString(R.string.share_message);
        final String mUri = Data.getUserData().getDownloadUrl();
        String message = mMsgStr + mUri;

        switch (type) {
            case 1:
                SnsShareUtil.sendMessage2Weibo(message, this);
                break;
            case 2:
                SnsShareUtil.sendMessage2Qzone(message, this, mUri);
                break;
            case 3:
                SnsShareUtil.sendMessage2RenRen(message, this);
                break;
            case 4:
                SnsShareUtil.sendMessage2TencentWeibo(message, this);
                break;
            default:
                break;
        }
    }

    /**
     * Item 0 starts the camera and item 1 the local gallery; either result returns through
     * onActivityResult.
     */
    private void createDialogWithSetUserIcon() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        cropImage.getImageFromCamera(); // 照相机获取头像
                        break;
                    case 1:
                        cropImage.getImageFromLocal(); // 本地照片获取头像
                        break;
                    default:
                        break;
                }
            }
        };
        String[] choices = new String[] {
                mContext.getString(R.string.d_select_pict),
                mContext.getString(R.string.d_select_picsd) };
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("请选择")
                .setItems(choices, clickListener).create();
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            cropImage.onActivityResult(requestCode, resultCode, data);
            if (cropImage.isCropResult()) {
                byte[] output = cropImage.getOutputData();
                if (output != null) {
                    updateUserIcon(output);
                }
            }
        } catch (Exception e) {
            byte[] output = cropImage.getOutputData();
            if (output != null) {
                updateUserIcon(output);
            }
        }
    }


    /**
     * Holds the most recently scaled bitmap, which the adapter item also displays.
     */
    Bitmap bm = null;

    /**
     * Scales the bytes, makes a local key from the MD5 hex of the current time in milliseconds,
     * and appends the image and key to the adapter. It then selects the new last item and saves
     * the original bytes in the "user" image store under that key.
     */
    private void updateUserIcon(byte[] data) {
        final int width = 190;
        final int height = 190;

        bm = ImageUtils.optimizeBitmap(data,
                UIUtils.px2dip(UserInfoCompleteActivityD.this, width),
                UIUtils.px2dip(UserInfoCompleteActivityD.this, height));
        final String localKey=DigestUtils.md5Hex(String.valueOf(System.currentTimeMillis()));
        MoreImageData data1=new MoreImageData(localKey, bm);

        pic_adapter.addMoreImage(data1,localKey);
        pic_gallery.setSelection(pic_adapter.getCount() - 1);
        ImageDaoImpl.getImageDao().saveImage(data, "user", localKey);
    }

    /**
     * Server file keys in upload order; uploadPicKeys sends them and storePicKeys turns each into
     * a PictureData.
     */
    private List<String> mImageKeys = new ArrayList<String>();

    private void addUserImage(String imagekey) {
        try {
            // If parsing fails, the key is only logged as missing, and the caller still moves on
            // to the next image.
            JSONObject jsonObject = new JSONObject(imagekey);
            if (jsonObject != null) {
                String filekey = jsonObject.getString("file_key");
                mImageKeys.add(filekey);
                setUserIconkey(list.get(0), filekey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void storePicKeys() {
        // Replaces the whole picture list, so it ends up matching mImageKeys; key k1 gets the URL
        // of the server base plus "display/k1/160x160c.jpg".
        mRentDetailData.getPicList().clear();
        for(String key : mImageKeys) {
            PictureData d = new PictureData();
            d.setUrl(String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x160c.jpg", key));
            d.setKey(key);
            mRentDetailData.getPicList().add(d);
        }
        Data.getUserData().saveRent(mRentDetailData);
    }

    /**
     * Photos go as a JSON array string of keys. With no keys nothing is sent, so no
     * MSG_UPLOAD_INFO_SUCCESSED or MSG_UPLOAD_INFO_FAILED reply follows.
     */
    private void uploadPicKeys() {
        if (!mImageKeys.isEmpty()) {
            final RequestParams params = new RequestParams();
            params.put("memberid", String.valueOf(Data.getUserData().getMemberId()));
            params.put("rent_type", String.valueOf(mRentDetailData.getRentType()));
            params.put("rent_id", String.valueOf(mRentDetailData.getRentId()));
            // The keys are sent as JSON text, for example ["k1","k2"].
            params.put("photos", new JSONArray(mImageKeys).toString());
            HttpRequest.upLoadPhotos(mHandler, params);
        }
    }

    /**
     * Passes the MD5 hex of the network key and the local key to updateImageNameWithSD, so the
     * cached file saved in updateUserIcon is tied to the server key.
     */
    private void setUserIconkey(String localKey, String netKey) {
        PictureData pic = new PictureData();
        pic.setKey(netKey);
        String filekeyUrl = String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/600x600.jpg", netKey);
        pic.setUrl(filekeyUrl);
        ImageUtils.updateImageNameWithSD(DigestUtils.md5Hex(netKey), localKey);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back key releases are consumed here and all other keys go to the default handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                       return true;
                }
        }
        return super.onKeyUp(keyCode, event);
    }
}
