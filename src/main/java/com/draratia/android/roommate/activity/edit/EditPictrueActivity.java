/*
 * Edits the picture grid of a rental listing and hands any changes to an upload service. picKeys
 * mirrors the children of the DraggableGridView by position: an "addpic" tile goes in first,
 * followed by keys of stored pictures and of newly cropped ones ending in ".temppic". initGallery
 * must run before anything else: it finds the grid, creates the cropper, adds the tile, loads
 * pictures from mRentDetailData and attaches listeners. Dragging, deleting and adding change grid
 * and keys together. onSave then starts UploadImageService with the key list, rent id and type.
 * isInfoModified separately compares listing fields against the copy held in the user data.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draratia.android.common.util.DigestUtils;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.activity.LoginBaseActivity;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.myinterface.OnRearrangeListener;
import com.draratia.android.roommate.service.UploadImageService;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDaoImpl;
import com.draratia.android.roommate.utils.ImageUtils;
import com.draratia.android.roommate.utils.TaCropImage;
import com.draratia.android.roommate.views.DraggableGridView;

import java.util.ArrayList;

public class EditPictrueActivity extends LoginBaseActivity{

	protected DraggableGridView dgv;
	/**
	 * Each add, remove or move on dgv is matched here, so a clicked grid position indexes the
	 * right key.
	 */
	private ArrayList<String> picKeys=new ArrayList<String>();
    protected RentDetailData mRentDetailData;
    protected String rentId;
    protected int rentType;
    private ArrayList<PictureData> arrayList;
	private TaCropImage cropImage;
	/**
	 * Set directly by reorder and delete; new pictures are detected later in isPicChanged by their
	 * ".temppic" suffix.
	 */
	private boolean picChanged=false;
	Bitmap bm=null;
	
	@Override
	public void onClick(View v) {
		
	}
	protected void initGallery(RentDetailData data){
		dgv = (DraggableGridView)findViewById(R.id.vgv);
		cropImage = new TaCropImage((Activity)mContext);
		addUserImageFrist();
		initData(data);
		setListeners();
	}
	private void initData(RentDetailData data) {
        // Pictures are read from the mRentDetailData field, so it must be set before initGallery;
        // if it is null the grid holds only the add tile.
        if(mRentDetailData != null){
	        arrayList = mRentDetailData.getPicList();
    		if (arrayList != null) {
    			for (int i = 0; i < arrayList.size(); i++) {
    				PictureData pictureData = arrayList.get(i);
    				addUserImage(pictureData);
    			}
    		}
        }
	}
	private void setListeners() {
		dgv.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Moves the key by removing then inserting at newIndex. Example: [addpic, a, b, c]
				// moving 1 to 3 gives [addpic, b, c, a].
				String word = picKeys.remove(oldIndex);
				picChanged=true;
				if(oldIndex < newIndex)
					picKeys.add(newIndex, word);
				else
					picKeys.add(newIndex, word);
			}
		});
		dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				if(picKeys.get(position).equals("addpic")){
				    // The count includes the add tile, so with the tile plus 8 pictures (size 9) a
				    // toast appears instead of the picker.
				    if(picKeys.size()>8){
				        CommonUtil.showToast(EditPictrueActivity.this, R.string.cannotaddpic);
				    }else{
				        createDialogWithSetUserIcon();
				    }
				} else {
					new AlertDialog.Builder(EditPictrueActivity.this)
							.setTitle("确认删除")
							.setMessage("确定删除此图片？")
							.setPositiveButton("是", new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									// View and key are removed at the same position to keep the
									// two lists aligned.
									dgv.removeViewAt(position);
									picKeys.remove(position);
									picChanged=true;
									// With fewer than 4 entries the grid width is reset to fill
									// its parent.
									if(picKeys.size()<4){
										ViewGroup.LayoutParams linearParams = dgv.getLayoutParams();
										linearParams.width =ViewGroup.LayoutParams.FILL_PARENT;
										dgv.setLayoutParams(linearParams);
										}
								}
								
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
							}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The cropper processes the result itself; cropped bytes become a new tile and are
			// then cleared so the same image is not added again.
			this.cropImage.onActivityResult(requestCode, resultCode, data);
			if (this.cropImage.isCropResult()) {
				byte[] result = this.cropImage.getOutputData();
				if (result != null) {
					updateUserIcon(result);
					this.cropImage.clearData();
				}
			}
		} catch (Exception e) {
			// After an exception the output is still read once more; a second failure is ignored.
			try {
				byte[] result = this.cropImage.getOutputData();
				if (result != null) {
					updateUserIcon(result);
					this.cropImage.clearData();
				}

			} catch (Exception ex) {

			}
		}

	}

	/**
	 * isPicChanged runs first so new local pictures count as a change. rentId must parse as a
	 * long, otherwise Long.parseLong throws NumberFormatException.
	 */
	public void onSave() {
		isPicChanged();
		if(picChanged) {
			Intent intent = new Intent(this, UploadImageService.class);
			intent.putStringArrayListExtra("image_array_key", picKeys);
			CommonUtil.log("onSave pictures"+rentId+rentType);
			intent.putExtra("rent_id",Long.parseLong(rentId));
			intent.putExtra("rent_type",rentType);
			startService(intent);
		}
	}

	private void isPicChanged() {
		for(String s:picKeys) {
			if(s.endsWith(".temppic")){
				picChanged = true;
			}
		}
	}

	public void addUserImageFrist(){
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.addphotobg));
		dgv.addView(iv);
		// The grid height is the child size computed for the screen width plus 10 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,dgv.getChildSize(RoomMate.getScreenWidth())+10);
		dgv.setLayoutParams(params);
		picKeys.add("addpic");
	}
	
	public void addUserImage(PictureData pictureData) {
		ImageView iv = new ImageView(this);
		// The picture's key, not its URL, goes into picKeys.
		ImageDaoImpl.getImageDao().getImageFromURL("user", pictureData.getUrl(), iv, 80, 80,R.drawable.defaut_cell_pic);
		dgv.addView(iv);
		CommonUtil.log("pic key:"+pictureData.getKey());
		picKeys.add(pictureData.getKey());
	}
	
	private void createDialogWithSetUserIcon() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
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
		String[] items = new String[] { mContext.getString(R.string.d_select_pict), mContext.getString(R.string.d_select_picsd) };
 		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(
				"请选择").setItems(items, listener).create();
 		dialog.show();
	}
	
	private void updateUserIcon(byte[] result) {
	
		bm = ImageUtils.optimizeBitmap(result, UIUtils.px2dip(this, 190), UIUtils.px2dip(this, 190));
	
		// a hash of the current time serves as the local cache key
		String localKey=DigestUtils.md5Hex(String.valueOf(System.currentTimeMillis()))+".temppic";
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		iv.setImageBitmap(bm);
		dgv.addView(iv);
		picKeys.add(localKey);		
		// The bytes are saved under the same key that enters picKeys, so the key list alone
		// identifies each new picture.
		ImageDaoImpl.getImageDao().saveImage(result, "user", localKey);	
	}
	/**
	 * Uses the last rent entry matching both id and type, or an empty RentDetailData if none
	 * matches. It then compares nickname, price, description, recording, location string and
	 * status, and returns true if any differ. Price and description changes also record an addMob
	 * event.
	 */
	protected boolean isInfoModified() {
        RentDetailData tmp=new RentDetailData();
        for(RentDetailData bean : Data.getUserData().getRentList()){
            if((bean.getRentId().equals(mRentDetailData.getRentId())&&bean.getRentType()==mRentDetailData.getRentType())){
                tmp=bean;
            }
        }
        boolean modified = false;
        if(!tmp.getNickname().equals(mRentDetailData.getNickname())){
            modified=true;
        }
        if(tmp.getPrice()!= mRentDetailData.getPrice())
        {
            addMob("modify_rent");
            modified=true;
        }
        if(!tmp.getDescription().equals(mRentDetailData.getDescription()))
        {
            addMob("modify_declaration");
            modified=true;
        }
        if(!tmp.getRecording().equals(mRentDetailData.getRecording())){
            modified=true;
        }
        if(!CommonUtil.getLocationsStr(tmp.getLocationList()).equals(CommonUtil.getLocationsStr(mRentDetailData.getLocationList())))
        {
            modified=true;}
        if(tmp.getStatus()!=mRentDetailData.getStatus()){
            modified=true;}
        return modified;
    }
}
