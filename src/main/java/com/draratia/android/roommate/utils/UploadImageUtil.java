package com.draratia.android.roommate.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.draratia.android.roommate.DIConstServer;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.myinterface.ImageUploadNotification;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.net.UploadImageHttpHandler;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the entries of pictures one at a time. An entry ending in ".temppic" is a local file not
 * yet uploaded. After it uploads, it is replaced at the same index by the server's file_key, so
 * the order is kept. Once no temp entries remain, the full key list is sent.
 */
public class UploadImageUtil {

	public long rentId;

	public int rentType;

	// 全部图片；
	private ArrayList<PictureData> arrayList = new ArrayList<PictureData>();
    /**
     * tempIndex is the entry now uploading. currentIndex is where the last scan stopped.
     */
    int tempIndex = 0;
    int currentIndex =0;
	public  static final int UPLOAD_IMG_COMPLETE=6;
	public  static final int UPLOAD_IMG_FAILED=7;
	

    public  ArrayList<String> pictures = new ArrayList<String>();
	ImageUploadNotification callbackImageUploadNotification;

	public UploadImageUtil(ImageUploadNotification callbackImageUploadNotification) {
		super();
		this.callbackImageUploadNotification = callbackImageUploadNotification;
	}

	/**
	 * Built without a Looper, this Handler binds to the thread that constructs the object. That
	 * thread needs a Looper, and all callbacks run on it.
	 */
	private Handler mPictrueUploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			switch (msg.what) {
			// 图片上传；生成key，返回图片数据；
			case UPLOAD_IMG_COMPLETE:
				Bundle uploadimage_bundle=msg.getData();
				renameAndContineUpload(uploadimage_bundle);
				break;

			case DIConstServer.MSG_UPLOAD_INFO_SUCCESSED: // 上传图片成功
			{


				// rentType 7 is handled as a group throughout. Its keys go to the own group here
				// and are sent as group_id in updateUserPicKey().
				if (rentType == 7 && CommonUtil.hasOwnGroup()) {
					Data.getUserData().getOwnGroup().setPicList(arrayList);

				} else {
					// userData 刷新内容；
					for (int i = 0; i < Data.getUserData().getRentList().size(); i++) {
						RentDetailData bean = (RentDetailData) Data.getUserData().getRentList().get(i);
						if (Long.parseLong(bean.getRentId()) == rentId && bean.getRentType() == rentType) {
							bean.setPicList(arrayList);
							Data.getUserData().saveRent(bean);
						}
					}
				}

				// Both MSG_UPLOAD_INFO_SUCCESSED and MSG_UPLOAD_INFO_FAILED end with
				// imageUploadFinished(). Only MSG_UPLOAD_INFO_SUCCESSED updates the local data.
				callbackImageUploadNotification.imageUploadFinished();

			}

				break;
			case DIConstServer.MSG_UPLOAD_INFO_FAILED: // 上传失败
			case UPLOAD_IMG_FAILED:
			{
				callbackImageUploadNotification.imageUploadFinished();
			}
				break;
			default:
				break;
			}
			return false;
		}

	});


	private void renameAndContineUpload(Bundle uploadimage_bundle){
		String temp = pictures.get(tempIndex);
		try{
			// 完成之后，图片改名，
			String data = uploadimage_bundle.getString("data");
			JSONObject jsonObject = new JSONObject(data);
			if(jsonObject!=null) {
				String key = jsonObject.getString("file_key");
				// The local file is renamed to the key and the entry is swapped at the same index,
				// so the list stays aligned with its pictures.
				ImageUtils.updateImageNameWithSD(key,temp);
				pictures.remove(tempIndex);
				pictures.add(tempIndex,key);
			}

			// Example: for [k1, a.temppic, b.temppic], the first scan stops at 1 (1 < 2, so scan
			// again). The second stops at 2 (2 = size-1), so the keys are submitted.
			if(currentIndex<pictures.size()-1){
				upLoadPicsInfo();

			}else {
				updateUserPicKey();
			}

		}catch (Exception e){
			// 失败上传
			callbackImageUploadNotification.imageUploadFinished();
		}

	}
	/**
	 * 图片上传；
	 */
	public void upLoadPicsInfo() {
		// An empty list sends nothing and triggers no callback.
		if(pictures.size()>0){
			boolean canUpload= false;
			for (int i=0;i<pictures.size();i++){
				currentIndex = i;
				if(pictures.get(i).endsWith(".temppic")){
					canUpload = true;
					tempIndex = i;
					try {
						HttpUtils.newUploadImage(RoommateSettings.DEBUG_LEVEL_SERVER + "upload/",pictures.get(i), new UploadImageHttpHandler(mPictrueUploadHandler, UPLOAD_IMG_COMPLETE, UPLOAD_IMG_FAILED, 3,rentType,rentId));
					} catch (FileNotFoundException e) {
						mPictrueUploadHandler.sendEmptyMessage(UPLOAD_IMG_FAILED);
					}
					break;
				}else {
					continue;
				}


			}
			// No temp entries are left, so the keys are submitted directly.
			if(!canUpload){
				updateUserPicKey();
			}

		}
	}

	private void updateUserPicKey() {
		if (arrayList != null) {
			arrayList.clear();
		}

		CommonUtil.log("kkkkkkk"+rentId+rentType);
		for (String s : pictures) {
			PictureData object = new PictureData();
			object.setKey(s);
			object.setUrl(String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/800x800.jpg", s));
			arrayList.add(object);
		}

		// "photos" carries every key in list order as a JSON array, e.g. ["k1","k2"]. Groups send
		// group_id; other types send memberid, rent_type and rent_id.
		if (rentType == 7) {
			RequestParams params = new RequestParams();
			params.put("group_id", String.valueOf(rentId));
			params.put("photos", new JSONArray(pictures).toString());

			HttpRequest.upLoadGroupPhotos(mPictrueUploadHandler, params);
		} else {
			RequestParams params = new RequestParams();
			params.put("memberid", String.valueOf(Data.getUserData().getMemberId()));
			params.put("rent_type", String.valueOf(rentType));
			params.put("rent_id", String.valueOf(rentId));
			params.put("photos", new JSONArray(pictures).toString());

			HttpRequest.upLoadPhotos(mPictrueUploadHandler, params);
		}

	}

}
