/*
 * Shows a full-screen popup window whose middle section depends on a type code: a message box to
 * join a group, a list of the user's groups to collect into, or a grid of recommended users to
 * create a group from. The constructor builds the content once through getContentView; callers
 * then set texts, attach a header and bottom click listener, and call show(). Keyboard callbacks
 * from the resizing root layout post messages to a handler that hides the image and title while
 * the keyboard is up and restores them afterwards. getSelectedIds reads back whichever adapter the
 * type created.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.adapter.GridAdapter;
import com.draratia.android.roommate.adapter.PopupAdapter;
import com.draratia.android.roommate.data.RecommendUserData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.utils.CommonUtil;

import java.util.ArrayList;

public class CustomPopup implements View.OnClickListener, ResizeLayout.OnResizeListener {
	public static final int TYPE_JOIN_GROUP = 0;
	public static final int TYPE_COLLECT = 1;
	public static final int TYPE_CREATE_GROUP = 2;

	/**
	 * Message codes for the handler below; only their being distinct matters.
	 */
	public static final int ON_SHOW = 1003;
	public static final int ON_HIDE = 1004;

	private Context mContext;
	private int mType;
	private PopupWindow mPopupWindow;

	private PopupAdapter mListAdapter;
	private GridAdapter mGridAdapter;

	private TextView mHeader;
	private TextView mTitle;
	private ImageView mImage;
	private TextView mHint;
	private TextView mBottom;
	private EditText mMessage;
	private onClickListener listener;
	
	private ArrayList<RecommendUserData> mList;
	/**
	 * Cleared only when the collect type finds no groups; show() then skips the window.
	 */
	private boolean mCanShow = true;

	public CustomPopup(Context c, int type) {
		this(c, type, null);
	}

	/**
	 * mContext, mType and mList are assigned before the window is built because getContentView
	 * reads all three; the list is used only by the create-group grid and may be null for the
	 * other types.
	 */
	public CustomPopup(Context c, int type, ArrayList<RecommendUserData> list) {
		mContext = c;
		mType = type;
		mList = list;
		mPopupWindow = new PopupWindow(getContentView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		// With INPUT_METHOD_NEEDED and ADJUST_RESIZE, the content is resized rather than covered
		// when the keyboard opens.
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void setOnClickListener(onClickListener listener) {
		this.listener = listener;
	}

	private View getContentView() {
		View popup = LayoutInflater.from(mContext).inflate(R.layout.custom_popup_layout, null);

		ResizeLayout rl = (ResizeLayout) popup.findViewById(R.id.custom_popup_layout);
		// Registers this popup for the root layout's keyboard show and hide callbacks handled at
		// the end of the class.
		rl.setOnResizeListener(this);

		LinearLayout container = (LinearLayout) popup.findViewById(R.id.popup_container);

		mHeader = (TextView) popup.findViewById(R.id.header_btn);
		mTitle = (TextView) popup.findViewById(R.id.title);
		mImage = (ImageView) popup.findViewById(R.id.image);
		mHint = (TextView) popup.findViewById(R.id.hint);
		mBottom = (TextView) popup.findViewById(R.id.bottom_btn);

		mHeader.setOnClickListener(this);
		mBottom.setOnClickListener(this);

		switch (mType) {
		case TYPE_JOIN_GROUP:
			View content = LayoutInflater.from(mContext).inflate(R.layout.popup_join_group, container);
			mMessage = (EditText) content.findViewById(R.id.message);
			break;
		case TYPE_COLLECT:
			View content1 = LayoutInflater.from(mContext).inflate(R.layout.popup_cellect, container);

			ListView listview = (ListView) content1.findViewById(R.id.listview);
			ArrayList<PopupAdapter.PopupData> menu = new ArrayList<PopupAdapter.PopupData>();

			// Each of the user's groups becomes one list row with its avatar, nickname and rent
			// id; the list is read at construction, so later group changes are not reflected.
			for (RentDetailData data : Data.getUserData().getUser().getGroupList()) {
				PopupAdapter.PopupData bean = new PopupAdapter.PopupData();
				bean.setImage(data.getAvatar());
				bean.setTitle(data.getNickname());
				bean.setId(data.getRentId());
				menu.add(bean);
			}

			// With no groups there is nothing to choose, so the popup is marked unshowable.
			if (menu.size() == 0) {
				mCanShow = false;
			}
			
			mListAdapter = new PopupAdapter(mContext, menu);
			listview.setAdapter(mListAdapter);

			mMessage = (EditText) content1.findViewById(R.id.message);
			mHint.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			break;
		case TYPE_CREATE_GROUP:
			View content2 = LayoutInflater.from(mContext).inflate(R.layout.popup_create_group, container);
			GridView gridview = (GridView) content2.findViewById(R.id.gridview);
			mGridAdapter = new GridAdapter(mContext, mList);
			gridview.setAdapter(mGridAdapter);
			break;
		}
		return popup;
	}

	public void setHeaderText(String text) {
		mHeader.setText(text);
	}
	
	public void setHeaderText(int res) {
		mHeader.setText(res);
	}

	public void setTitleText(String text) {
		mTitle.setText(text);
	}
	
	public void setTitleText(int res) {
		mTitle.setText(res);
	}

	public void setMessage(String text) {
		mMessage.setText(text);
	}
	
	public void setMessage(int res) {
		mMessage.setText(res);
	}

	/**
	 * mMessage is assigned only for the join-group and collect types, so this method and
	 * setMessage need one of those.
	 */
	public String getMessage() {
		return mMessage.getText().toString();
	}

	public void setHintText(String text) {
		mHint.setText(text);
	}
	
	public void setHintText(int res) {
		mHint.setText(res);
	}

	public void setBottomText(String text) {
		mBottom.setText(text);
	}
	
	public void setBottomText(int res) {
		mBottom.setText(res);
	}

	public int getType() {
		return mType;
	}

	/**
	 * Returns the list adapter's ids for the collect type, the grid adapter's for create-group,
	 * and null for join-group, which creates neither adapter.
	 */
	public String getSelectedIds() {
		if (mListAdapter != null) {
			return mListAdapter.getSelectedIds();
		}

		if (mGridAdapter != null) {
			return mGridAdapter.getSelectedIds();
		}

		return null;
	}

	public void show(View parent, int x, int y) {
		// When the popup is unshowable (collect with no groups), a success toast appears instead
		// of the window; the other types always stay showable.
		if(mCanShow){
			// Placed at the origin of the parent's window with no gravity; with MATCH_PARENT size
			// it covers the whole window.
			mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		}else{
			if(mType == TYPE_COLLECT){
		        CommonUtil.showToast(mContext, R.string.add_collect_success);
			}
		}
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public interface onClickListener {
		public void onHeaderClick(View v);

		public void onBottomClick(View v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn:
			if (listener != null) {
				listener.onHeaderClick(v);
			}
			break;

		case R.id.bottom_btn:
			if (listener != null) {
				listener.onBottomClick(v);
			}
			break;
		}
	}

	@Override
	public void onKeyBoardShow() {
		// Keyboard up hides the image and title to free space, and keyboard down restores them;
		// both changes go through the handler rather than touching the views directly.
		handler.sendEmptyMessage(ON_HIDE);
	}

	@Override
	public void onKeyBoardHide() {
		handler.sendEmptyMessage(ON_SHOW);
	}

	/**
	 * Bound to the looper of the thread that constructs the popup; returning false lets the
	 * Handler's own handleMessage run too, which this anonymous Handler leaves empty.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ON_SHOW:
				mImage.setVisibility(View.VISIBLE);
				mTitle.setVisibility(View.VISIBLE);
				break;
			case ON_HIDE:
				mImage.setVisibility(View.GONE);
				mTitle.setVisibility(View.GONE);
				break;
			}
			return false;
		}
	});
}
