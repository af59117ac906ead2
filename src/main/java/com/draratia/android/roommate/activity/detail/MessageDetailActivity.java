/*
 * Shows the message thread for one rent entry, loads it in pages, and lets the user post text or
 * recorded voice messages. HttpRequest and HttpUtils report back by posting Messages to mHandler,
 * where responses update the list, the paging flags and the send rollback. Paging goes through the
 * shared MessageParser: each request sends its start value, and each response compares that value
 * with the total count. mIsRefreshList decides whether a response replaces the list or is appended
 * to it. Sends are optimistic and are rolled back from mTmpMessageList when they fail; voice goes
 * record, upload, then a normal send of the uploaded media name.
 */
package com.draratia.android.roommate.activity.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.adapter.MessageDetailListAdapter;
import com.draratia.android.roommate.data.MessageDetailData;
import com.draratia.android.roommate.data.MessageParser;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.MediaPlayerManager;
import com.draratia.android.roommate.utils.RecordHelper;
import com.draratia.android.roommate.utils.StableKeeper;
import com.draratia.android.roommate.views.CustomEmptyView;
import com.draratia.android.roommate.views.RoommatePullDownListView;
import com.draratia.android.roommate.views.RoommatePullDownListView.OnRefreshListioner;
import com.draratia.android.roommate.views.VUMeter;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch, editor and item listener, so onClick and onTouch dispatch by view
 * id.
 */
public class MessageDetailActivity extends BaseActivity implements
        OnRefreshListioner, OnClickListener, OnTouchListener,
        OnEditorActionListener, OnItemClickListener {

    private TextView mBack;
    private EditText mMsgEditText;
    private RecordHelper mRecorderHelper;
    private MessageDetailListAdapter adapter;
    private TextView mTitleText;
    /**
     * Backing list given to the adapter; it is cleared only when a refresh response arrives, and
     * otherwise each page is appended to it.
     */
    private ArrayList<MessageDetailData> mMessageList = new ArrayList<MessageDetailData>();
    /**
     * This holds the adapter contents as of the last successful send or page load, used to roll
     * back a failed send.
     */
    private ArrayList<MessageDetailData> mTmpMessageList = new ArrayList<MessageDetailData>();
    private TextView mSend;
    /**
     * Set on ACTION_DOWN of the record button; both the touch-up check and the click handler
     * measure the one-second minimum from it.
     */
    private long startTime;
    private long endTime;
    private MessageParser parser;
    private TextView mMsgCount;
    private String mRentId;
    /**
     * True from startRequest until the handler receives a success or failure; onLoadMore skips
     * while it is set, but onRefresh does not check it.
     */
    private boolean mIsLoading;
    /**
     * Set in init and onRefresh; the next response consumes it to choose refresh-complete and
     * clearing versus load-more-complete.
     */
    private boolean mIsRefreshList;
    /**
     * Null until the first successful page, so a right_view click does nothing before then.
     */
    private String mUserId;
    private MessageDetailData mMessageData;
    private RelativeLayout mSendMsgLayout;
    private Button mRecordButton;
    private RoommatePullDownListView mPullListView;
    private ListView mListView;
    private TextView mSwitchButton;
    /**
     * Window coordinates of the send bar captured on ACTION_DOWN; index 1 is its top edge, used as
     * the cancel threshold in ACTION_MOVE.
     */
    private int[] location = new int[2];
    /**
     * Recomputed on each ACTION_MOVE; ACTION_UP uploads only while it is true.
     */
    private boolean canSend = true;
    private CustomEmptyView mEmpty;
    /**
     * Read from the intent, -1 when absent; the value 7 enables the tips button, the first-run
     * overlay, the two-person icon and the getMsgCount header.
     */
    private int mRentType;

    private VUMeter mVUMeter;
    /**
     * The upload codes are private and are posted through the HttpHandler built in uploadRecord;
     * the request and send codes below are public.
     */
    private static final int MSG_UPLOAD_AUDIO_SUCCESS = 5;
    private static final int MSG_UPLOAD_AUDIO_FAILED = 6;
    public static final int MSG_REQUEST_SUCCESS = 1;
    public static final int MSG_REQUEST_FAILED = 2;
    public static final int MSG_SEND_SUCCESS = 3;
    public static final int MSG_SEND_FAILED = 4;

    private Typeface tf;
    private TextView mRightView;
    private TextView mTipsBtn;
    private View mTipsLayout;
    private ListView mTipsList;
    private ArrayAdapter<String> mTipsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagedetail);
        // init wires the refresh listener, parser and adapter that the pull list uses, so it runs
        // before scrollToUpdate.
        init();
        mPullListView.scrollToUpdate(true);
    }

    /**
     * Applies one page response: it closes whichever pull-list state was open, parses into the
     * shared parser, updates the title, user id and count header, and appends the messages. On a
     * refresh the backing list is cleared first, so a refreshed first page replaces older content
     * instead of being added to it.
     */
    private void dealRequestSuccess(Message msg) {

        if (mIsRefreshList) {
            mIsRefreshList = false;
            mPullListView.onRefreshComplete();
            mPullListView.setMore(true);
            mMessageList.clear();
        } else {
            mPullListView.onLoadMoreComplete();
        }

        String result = msg.getData().getString("data");
        // parseJson fills the parser in place, so the start and total used below and by the next
        // startRequest come from this response.
        MessageParser.parseJson(result, parser);
        mTitleText.setText(parser.getName());

        mUserId = parser.getUserid();

        // With rent type 7 the header shows getMsgCount; otherwise it shows getTotalCount.
        if (mRentType == 7) {
            mMsgCount.setText(getString(R.string.message_count, ""
                    + parser.getMsgCount()));
        } else {
            mMsgCount.setText(getString(R.string.message_count, ""
                    + parser.getTotalCount()));
        }

        // A zero total shows the empty view; any other total makes the list visible.
        if (parser.getTotalCount() == 0) {
            mEmpty.show();
        } else {
            mPullListView.setVisibility(View.VISIBLE);
        }

        // More pages remain while start is below the total: start 10 of 25 keeps load-more on,
        // start 30 of 25 turns it off.
        if (parser.getStart() < parser.getTotalCount()) {
            mPullListView.setMore(true);
        } else {
            mPullListView.setMore(false);
        }

        mMessageList.addAll(parser.getMessageList());
        // The snapshot taken after the append becomes the rollback point for MSG_SEND_FAILED.
        mTmpMessageList.clear();
        mTmpMessageList.addAll(adapter.getMsgList());

        adapter.notifyDataSetChanged();
    }

    /**
     * Created as a field while the activity is constructed, so it runs on the main thread and each
     * case can touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REQUEST_SUCCESS:
                mIsLoading = false;
                dealRequestSuccess(msg);
                break;
            case MSG_REQUEST_FAILED:
                // A failure still closes the open pull-list state and clears mIsRefreshList, so
                // the next response is not treated as a refresh.
                mIsLoading = false;
                if (mIsRefreshList) {
                    mIsRefreshList = false;
                    mPullListView.onRefreshComplete();
                } else {
                    mPullListView.onLoadMoreComplete();
                }

                String failString = msg.getData().getString("data");
                // A non-empty body is read as JSON, and ret 1 or 1501 shows a non-cancelable
                // dialog whose only button finishes the activity. Other codes show nothing, and a
                // parse error is only printed. An empty body gets the network toast.
                if (!TextUtils.isEmpty(failString)) {
                    try {
                        JSONObject jo = new JSONObject(failString);
                        if (!jo.isNull("ret")) {
                            int status = jo.getInt("ret");
                            switch (status) {
                            case 1:
                            case 1501:
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        MessageDetailActivity.this);
                                builder.setMessage(R.string.rent_delete)
                                        .setCancelable(false);

                                builder.setPositiveButton(R.string.back,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                finish();
                                            }
                                        }).show();
                                break;
                            default:
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    CommonUtil.showToast(MessageDetailActivity.this,
                            R.string.network_toast);
                }
                break;
            case MSG_SEND_SUCCESS:
                mPullListView.setVisibility(View.VISIBLE);
                // A successful send moves the rollback snapshot forward, so a later failed send
                // removes only messages added after this point.
                mTmpMessageList.clear();
                mTmpMessageList.addAll(adapter.getMsgList());
                break;
            case MSG_SEND_FAILED:
                // A failed send reverts the adapter to the snapshot from the last successful send or
                // page load.
                // This drops the message that was added before the server answered.
                adapter.clearHouseList();
                adapter.setHouseList(mTmpMessageList);
                adapter.notifyDataSetChanged();
                CommonUtil.showToast(MessageDetailActivity.this,
                        R.string.add_msg_fail);
                break;
            case MSG_UPLOAD_AUDIO_SUCCESS:
                // Media name and size come from the upload response; without a name nothing is
                // shown or sent.
                String name = CommonUtil.parseJsonField("media_name", msg);
                String size = CommonUtil.parseJsonField("media_size", msg);

                if (!TextUtils.isEmpty(name)) {
                    mMessageData = new MessageDetailData();
                    // The boolean setter flags the message as voice; the String overload further
                    // down stores the uploaded media name.
                    mMessageData.setRecording(true);
                    mMessageData.setImageUrl(Data.getUserData().getUser()
                            .getAvatar());
                    mMessageData.setContent("");
                    mMessageData.setMessageTime(System.currentTimeMillis());
                    mMessageData.setRefName(Data.getUserData().getUser()
                            .getName());
                    mMessageData.setRecording(name);
                    mMessageData.setRecording_len((int) (CommonUtil
                            .getFormatSecond(Long.parseLong(size))));
                    // Shown at the top before sending, then sent through HttpRequest.sendMessage
                    // with this handler, as text messages are.
                    adapter.add(mMessageData);
                    adapter.notifyDataSetChanged();
                    mListView.setSelection(0);
                    HttpRequest.sendMessage(mHandler, mMessageData, mRentType,
                            mRentId);
                }
                break;
            case MSG_UPLOAD_AUDIO_FAILED:
                CommonUtil.showToast(MessageDetailActivity.this,
                        R.string.upload_failed);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Requests the page beginning at the parser's current start, passed as a string together with
     * "10"; the reply comes back to mHandler.
     */
    private void startRequest() {
        mIsLoading = true;
        HttpRequest.requestMessageListData(mHandler, mRentId,
                parser.getStart() + "", mRentType, "10");
    }

    /**
     * Reads the rent id and type from the intent, builds the views and listeners, and creates the
     * parser and the adapter. If the intent carries a "data" string, it is sent as a message right
     * away, before any page has loaded.
     */
    private void init() {
        ViewGroup root = (ViewGroup) findViewById(R.id.content);
        mEmpty = new CustomEmptyView(this, root);
        // The empty view starts hidden and is shown only when a page reports a zero total.
        mEmpty.setBoldText(R.string.leave_msg_bold).hideNormalText().hideBtn()
                .hide();

        Intent intent = getIntent();
        mRentId = intent.getStringExtra("rent_id");
        mRentType = intent.getIntExtra("rent_type", -1);

        tf = Data.getCustomedTypeface();

        parser = new MessageParser();

        // For rent type 7, a full-screen tips overlay is added only while the shared preference
        // flag is still true. The flag is cleared right after, and touching the overlay hides it
        // and consumes the touch.
        if (mRentType == 7) {
            if (StableKeeper.getSharedPre(this, "first_in_group_msg", true)) {

                ViewGroup vg = (ViewGroup) findViewById(R.id.activity_layout);
                final View view = LayoutInflater.from(this).inflate(
                        R.layout.tips_layout, null);
                view.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                vg.addView(view);

                view.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        view.setVisibility(View.GONE);
                        return true;
                    }
                });
                StableKeeper.setSharedPre(this, "first_in_group_msg", false);
            }
        }

        mRightView = (TextView) findViewById(R.id.right_view);
        mRightView.setOnClickListener(this);
        mRightView.setTypeface(tf);

        mTipsLayout = findViewById(R.id.tips_layout);
        mTipsBtn = (TextView) findViewById(R.id.tips_btn);
        mTipsBtn.setTypeface(tf);
        mTipsBtn.setText(R.string.icon_down_arrow);
        mTipsBtn.setOnClickListener(this);

        if (mRentType == 7) {
            mTipsBtn.setVisibility(View.VISIBLE);
            mRightView.setText(R.string.icon_two_person);
        } else {
            mRightView.setText(R.string.icon_one_person);
        }

        mTipsList = (ListView) findViewById(R.id.list);
        // Picking a suggestion hides the tips panel, fills the input with the text, focuses it,
        // opens the keyboard and puts the cursor at the end.
        mTipsList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                MobClickCombiner.onEvent(MessageDetailActivity.this,
                        "Group_Detail_v2_1", "topic_clicks");

                mTipsLayout.setVisibility(View.GONE);
                mTipsBtn.setText(R.string.icon_down_arrow);

                String str = mTipsAdapter.getItem(position);
                mMsgEditText.setText(str);
                mMsgEditText.setFocusable(true);
                mMsgEditText.setFocusableInTouchMode(true);
                mMsgEditText.requestFocusFromTouch();
                mMsgEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mMsgEditText, 0);

                mMsgEditText.setSelection(str.length());
            }
        });
        mTipsAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_item_layout, R.id.textview, getResources()
                        .getStringArray(R.array.word_tips));
        mTipsList.setAdapter(mTipsAdapter);

        mRecorderHelper = new RecordHelper();
        mVUMeter = (VUMeter) findViewById(R.id.uvMeter);

        mSwitchButton = (TextView) findViewById(R.id.sendmsg_record_btn);
        mSwitchButton.setOnClickListener(this);

        mRecordButton = (Button) findViewById(R.id.sendmsg_voice_layout);
        mRecordButton.setOnTouchListener(this);
        mRecordButton.setOnClickListener(this);

        mSwitchButton.setTypeface(tf);
        mTitleText = (TextView) findViewById(R.id.title_view);

        mPullListView = (RoommatePullDownListView) findViewById(R.id.message_detailList);
        mPullListView.setRefreshListioner(this);
        mPullListView.setAutoLoadMore(true);

        // Headers added to this inner list shift item positions, which onItemClick offsets for.
        mListView = mPullListView.mListView;
        mListView.setOnItemClickListener(this);

        // The count header is built in code and added as a list header, so it scrolls with the
        // messages.
        mMsgCount = new TextView(this);
        mMsgCount.setGravity(Gravity.CENTER_VERTICAL);
        mMsgCount.setHeight(CommonUtil.getPixByDip(20));
        mMsgCount.setBackgroundResource(R.color.header_color);
        mMsgCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mMsgCount.setTextColor(getResources().getColor(R.color.six));
        mListView.addHeaderView(mMsgCount);

        mSendMsgLayout = (RelativeLayout) findViewById(R.id.sendmsg_layout);

        // Set before any request so the first response takes the refresh path.
        mIsRefreshList = true;

        adapter = new MessageDetailListAdapter(this, mMessageList);
        mListView.setAdapter(adapter);

        mBack = (TextView) findViewById(R.id.left_view);
        mBack.setTypeface(tf);

        mSend = (TextView) findViewById(R.id.sendmsg_btn);
        mSend.setTypeface(tf);
        mMsgEditText = (EditText) findViewById(R.id.sendmsg_edittext);

        mMsgEditText.setOnTouchListener(this);
        mMsgEditText.setOnEditorActionListener(this);
        mBack.setOnClickListener(this);
        mSend.setOnClickListener(this);

        String msg = intent.getStringExtra("data");
        if (!TextUtils.isEmpty(msg)) {
            sendMsg(msg);
        }
    }

    /**
     * Logs an analytics event under a fixed event id with the given label.
     */
    private void addMob(String lable) {
        MobClickCombiner.onEvent(this, "Demand_Detail_v2_1", lable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_view:
            onFinish();
            break;
        case R.id.right_view:
            // The detail screen needs the user id from a loaded page, parsed to a long.
            if (!TextUtils.isEmpty(mUserId)) {
                Intent i = new Intent(this, RentDetailActivity.class);
                i.putExtra("data", mRentId);
                i.putExtra("message", mRentType);
                i.putExtra("user_id", Long.parseLong(mUserId));
                startActivity(i);
            }
            break;
        case R.id.tips_btn:
            CommonUtil.hideInputKeyBoard(this, mMsgEditText);
            // Toggles the tips panel and swaps the arrow icon after hiding the keyboard.
            if (mTipsLayout.getVisibility() == View.GONE) {
                mTipsLayout.setVisibility(View.VISIBLE);
                mTipsBtn.setText(R.string.icon_up_arrow);
            } else {
                mTipsLayout.setVisibility(View.GONE);
                mTipsBtn.setText(R.string.icon_down_arrow);
            }
            break;
        case R.id.sendmsg_record_btn:
            CommonUtil.hideInputKeyBoard(this, mMsgEditText);
            // Switches between text and voice input; voice mode hides the tips button and panel,
            // and switching back shows the button again only for rent type 7.
            if (mMsgEditText.getVisibility() == View.VISIBLE) {

                mTipsBtn.setVisibility(View.GONE);
                mTipsLayout.setVisibility(View.GONE);
                mTipsBtn.setText(R.string.icon_down_arrow);

                mMsgEditText.setVisibility(View.GONE);
                mSend.setVisibility(View.GONE);
                mRecordButton.setVisibility(View.VISIBLE);

                mSwitchButton.setText("T");
            } else {
                if (mRentType == 7) {
                    mTipsBtn.setVisibility(View.VISIBLE);
                }

                mMsgEditText.setVisibility(View.VISIBLE);
                mSend.setVisibility(View.VISIBLE);
                mRecordButton.setVisibility(View.GONE);

                mSwitchButton.setText("M");
            }
            break;
        case R.id.sendmsg_btn:
            addMob("add_comment");
            sendMsg(mMsgEditText.getText().toString().trim());
            break;
        case R.id.sendmsg_voice_layout:
            addMob("add_comment");
            // Because onTouch returns false, this click still fires after the touch-up, so a press
            // under one second shows the too-short toast here as well.
            if (System.currentTimeMillis() - startTime < 1000) {
                CommonUtil.showToast(this, R.string.voice_message_short);
            }
            break;
        }
    }

    /**
     * Content that is empty or null shows an error toast. Any other content is added to the
     * adapter before the server replies, the empty view is hidden, and the input is cleared.
     * mTmpMessageList is not updated here, so MSG_SEND_FAILED restores the list without this
     * message.
     */
    private void sendMsg(String content) {
        // Any voice playback is stopped before sending.
        MediaPlayerManager.stop();
        if (content != null && content.length() > 0) {
            mMessageData = new MessageDetailData();
            mMessageData.setRecording(false);
            mMessageData.setImageUrl(Data.getUserData().getUser().getAvatar());
            mMessageData.setContent(content);
            mMessageData.setMessageTime(System.currentTimeMillis());
            mMessageData.setRefName(Data.getUserData().getUser().getName());
            mMessageData.setRecording("");
            mMessageData.setRecording_len(0);

            adapter.add(mMessageData);
            adapter.notifyDataSetChanged();
            mEmpty.hide();
            mListView.setSelection(0);
            HttpRequest.sendMessage(mHandler, mMessageData, mRentType, mRentId);

            mMessageData = null;
            mMsgEditText.setText("");
            CommonUtil.hideInputKeyBoard(this, mMsgEditText);
        } else {
            CommonUtil.showToast(getApplicationContext(),
                    R.string.err_Msg_null);
        }
    }

    /**
     * Scroll callback from the refresh listener; nothing is done with it.
     */
    @Override
    public void onMyscroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    /**
     * Returns false in every case, so the views keep their normal handling, including the record
     * button's click and the edit text's focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.sendmsg_edittext:
            // Touching the input closes the tips panel.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTipsLayout.setVisibility(View.GONE);
                mTipsBtn.setText(R.string.icon_down_arrow);
            }
            break;
        case R.id.sendmsg_voice_layout:
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press start: playback stops, the time and the send bar position are recorded,
                // and recording begins.
                MediaPlayerManager.stop();
                startTime = System.currentTimeMillis();
                mSendMsgLayout.getLocationInWindow(location);
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                // A 700 ms press is discarded with a toast; a 1500 ms press uploads unless the
                // last move left the finger above the send bar.
                if (endTime - startTime < 1000) {
                    CommonUtil.showToast(this, R.string.voice_message_short);
                    cancelRecord();
                } else {
                    CommonUtil.cancelToast();
                    if (canSend) {
                        uploadRecord();
                    } else {
                        cancelRecord();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging above the input bar marks the recording as cancelled.
                if (event.getRawY() < location[1]) {
                    // The cancel toast appears only once the one-second minimum has passed; moving
                    // back below the bar clears both the flag and the toast.
                    if (System.currentTimeMillis() - startTime >= 1000) {
                        CommonUtil.showToast(this, R.string.cancel_voice);
                    }
                    canSend = false;
                } else {
                    canSend = true;
                    CommonUtil.cancelToast();
                }
                break;
            }
            break;
        }
        return false;
    }

    @SuppressLint("InlinedApi")
    private void startRecord() {
        mVUMeter.setVisibility(View.VISIBLE);
        mVUMeter.bringToFront();

        mRecorderHelper
                .startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr",
                        this);
        mVUMeter.setRecorder(mRecorderHelper);
    }

    /**
     * Stops the recording, deletes its file and detaches the meter.
     */
    private void cancelRecord() {
        mVUMeter.setVisibility(View.GONE);
        mRecorderHelper.stop();
        mRecorderHelper.delete();
        mVUMeter.removeRecorder();
    }

    /**
     * Stops the recording but keeps its file, then uploads it to the server's "uploadmedia"
     * endpoint. The HttpHandler posts the upload codes back to mHandler. A missing file only
     * prints the stack trace, with no toast.
     */
    private void uploadRecord() {
        mVUMeter.setVisibility(View.GONE);
        mRecorderHelper.stop();
        mVUMeter.removeRecorder();
        try {
            HttpUtils.uploadAudio(RoommateSettings.DEBUG_LEVEL_SERVER + "uploadmedia",
                    mRecorderHelper.getSamplePath(), new HttpHandler(
                            mHandler, MSG_UPLOAD_AUDIO_SUCCESS,
                            MSG_UPLOAD_AUDIO_FAILED,
                            MSG_UPLOAD_AUDIO_SUCCESS - MSG_REQUEST_FAILED));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the back arrow and the back button; it stops playback before closing.
     */
    private void onFinish() {
        MediaPlayerManager.stop();
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Done and Go send the trimmed text; other actions return false and get default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO) {
            sendMsg(mMsgEditText.getText().toString().trim());
            handled = true;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions 0 and 1 are skipped, and position - 2 indexes the adapter; with 5 messages,
        // positions 2 to 6 map to items 0 to 4.
        if (position >= 2 && position <= mMessageList.size() + 1) {
            MessageDetailData data = (MessageDetailData) adapter
                    .getItem(position - 2);
            // Messages of type 2 do not prefill a reply; others put a reply prefix with the
            // sender's name into the input.
            if (data.getMsgType() != 2) {
                mMsgEditText.setText("");
                mMsgEditText.setText(getString(R.string.reply_to,
                        data.getRefName()));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resets the parser's start to 0 and marks a refresh, so the response clears the list
        // before appending.
        mIsRefreshList = true;
        parser.setStart(0);
        startRequest();
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is in flight.
        if (!mIsLoading) {
            startRequest();
        }
    }

}
