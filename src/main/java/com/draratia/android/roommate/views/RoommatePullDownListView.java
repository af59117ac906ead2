package com.draratia.android.roommate.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratia.android.roommate.R;

/**
 * 下拉刷新、滑到底部加载更多的列表。
 * 列表由 mListView 提供，第0行是下拉刷新的头部，最后一行是加载更多的底部。
 */
public class RoommatePullDownListView extends FrameLayout implements
		AbsListView.OnScrollListener, View.OnTouchListener, View.OnClickListener {

	public interface OnRefreshListioner {
		/** 下拉松开或 scrollToUpdate 时调用 */
		public void onRefresh();

		/** 滑到列表底部（或点击底部）且还有更多时调用 */
		public void onLoadMore();

		/** 列表滚动时转发 */
		public void onMyscroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	// 头部状态
	private static final int STATE_DONE = 0; // 收起
	private static final int STATE_PULL = 1; // 下拉中，距离不够
	private static final int STATE_RELEASE = 2; // 松开即刷新
	private static final int STATE_REFRESHING = 3; // 正在刷新

	/** 手指移动距离与头部拉开距离之比 */
	private static final int RATIO = 2;

	public ListView mListView;

	private OnRefreshListioner mListener;

	private LinearLayout mHeader;
	private View mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private int mState = STATE_DONE;
	private boolean mRecording;
	private float mStartY;

	private LoadMoreFooter mFooter;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private boolean mAutoLoadMore;
	private boolean mMore = true;

	public RoommatePullDownListView(Context context) {
		super(context);
		init(context);
	}

	public RoommatePullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);

		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// 头部：收起时内容为GONE，下拉时用顶部padding控制拉开的高度
		mHeaderProgress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		mHeaderText = new TextView(context);
		mHeaderContent = newRow(context, mHeaderProgress, mHeaderText);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.addView(mHeaderContent);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mListView.addHeaderView(mHeader, null, false);

		// 底部：还有更多且列表有内容时显示
		mFooterProgress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		mFooterText = new TextView(context);
		View footerContent = newRow(context, mFooterProgress, mFooterText);
		footerContent.setOnClickListener(this);
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footer.addView(footerContent);
		footer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(footer, null, false);
		mFooter = new LoadMoreFooter(footerContent);

		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(this);

		setState(STATE_DONE);
		setAutoLoadMore(false);
		refreshFooter();
	}

	/** 一行：小进度圈 + 文字，居中 */
	private LinearLayout newRow(Context context, ProgressBar progress,
			TextView text) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		text.setTextColor(Color.GRAY);
		text.setPadding(mHeaderHeight / 5, 0, 0, 0);
		row.addView(progress);
		row.addView(text);
		return row;
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		mListener = listener;
	}

	/** 为true时滑到底部自动加载，否则点击底部加载 */
	public void setAutoLoadMore(boolean auto) {
		mAutoLoadMore = auto;
		mFooterProgress.setVisibility(auto ? View.VISIBLE : View.GONE);
		mFooterText.setText(auto ? R.string.list_loading
				: R.string.list_load_more);
	}

	/** 是否还有更多可加载 */
	public void setMore(boolean more) {
		mMore = more;
		refreshFooter();
	}

	/**
	 * 展开头部进入刷新状态，refresh为true时同时通知监听者刷新
	 */
	public void scrollToUpdate(boolean refresh) {
		mListView.setSelection(0);
		setState(STATE_REFRESHING);
		if (refresh && mListener != null) {
			mListener.onRefresh();
		}
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		setState(STATE_DONE);
		refreshFooter();
	}

	/** 加载更多结束 */
	public void onLoadMoreComplete() {
		refreshFooter();
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_DONE:
			mHeader.setPadding(0, 0, 0, 0);
			mHeaderContent.setVisibility(View.GONE);
			break;
		case STATE_PULL:
		case STATE_RELEASE:
			mHeaderContent.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(state == STATE_PULL ? R.string.pull_to_refresh_pull_label
					: R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			mHeader.setPadding(0, 0, 0, 0);
			mHeaderContent.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}

	/** 列表里除头部底部外是否有内容 */
	private boolean hasData() {
		return mListView.getCount() > mListView.getHeaderViewsCount()
				+ mListView.getFooterViewsCount();
	}

	/** 只改可见性（不变时不会重新布局），onScroll 里也会调用 */
	private void refreshFooter() {
		if (mMore && hasData()) {
			mFooter.show();
		} else {
			mFooter.hide();
		}
	}

	/** 是否重复请求由监听者自己判断 */
	private void loadMore() {
		if (mListener != null && mMore && mState != STATE_REFRESHING) {
			mListener.onLoadMore();
		}
	}

	/** 列表是否已在最顶部 */
	private boolean atTop() {
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0)
						.getTop() >= 0);
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRecording = atTop();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING) {
				break;
			}
			if (!mRecording && atTop()) {
				mRecording = true;
				mStartY = ev.getY();
			}
			if (mRecording) {
				int dy = (int) ((ev.getY() - mStartY) / RATIO);
				if (dy > 0) {
					int state = dy >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
					if (state != mState) {
						setState(state);
					}
					mHeader.setPadding(0, dy - mHeaderHeight, 0, 0);
				} else if (mState != STATE_DONE) {
					setState(STATE_DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			if (mState == STATE_RELEASE) {
				setState(STATE_REFRESHING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mState == STATE_PULL) {
				setState(STATE_DONE);
			}
			break;
		}
		// 不消费事件，列表照常处理
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mListener != null) {
			mListener.onMyscroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		refreshFooter();
		// 最后一行（底部）露出时自动加载
		if (mAutoLoadMore && hasData()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}
}
