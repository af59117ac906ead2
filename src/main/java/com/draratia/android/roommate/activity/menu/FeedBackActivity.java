/*
 * Runs a chat-style feedback screen. The list opens with a locally made welcome entry.
 * HttpRequest.requestFeedBackData then fetches earlier exchanges, and send posts new text with
 * HttpRequest.submitFeedBack. Both replies reach mHandler and are parsed by dealRequestSuccess
 * into question and answer entries appended through mAdapter. msgType is true for the welcome
 * entry and answers, and false for questions and text the user sends.
 */
package com.draratia.android.roommate.activity.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.adapter.ChatMsgViewAdapter;
import com.draratia.android.roommate.data.ChatMsgEntity;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private EditText mEditTextContent;
    private TextView mBtnSend;
    private ChatMsgViewAdapter mAdapter;
    /**
     * Backing list for mAdapter. addFrist fills it before the adapter exists; later rows go
     * through mAdapter.add.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    private TextView textView_feedback_back;
    public static final int FEEDBACK_REQUEST_SUCCESS = 1;
    public static final int FEEDBACK_REQUEST_FAILED = 2;
    public static final int FEEDBACK_SUBMIT_SUCCESS = 3;
    public static final int FEEDBACK_SUBMIT_FAILED = 4;

    /**
     * Returning false lets Handler's own handleMessage run after this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A fetch and a submit both answer with the question/answer list, which is parsed
                // the same way and appended. A failed submit is reported; other codes are ignored.
                case FEEDBACK_REQUEST_SUCCESS:
                    dealRequestSuccess(msg);
                    break;
                case FEEDBACK_SUBMIT_SUCCESS:
                    dealRequestSuccess(msg);
                    CommonUtil.showToast(mContext, R.string.feedback_success);
                    break;
                case FEEDBACK_SUBMIT_FAILED:
                    CommonUtil.showToast(mContext, R.string.network_toast);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initView();
        initData();
    }

    public void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        mBtnSend = (TextView) findViewById(R.id.btn_send);
        textView_feedback_back = (TextView)findViewById(R.id.feedback_back);
        Typeface tf = Data.getCustomedTypeface();
        textView_feedback_back.setTypeface(tf);
        textView_feedback_back.setTextSize(30f);
        mBtnSend.setTypeface(tf);
        mBtnSend.setTextSize(28f);
        mBtnSend.setOnClickListener(this);
        textView_feedback_back.setOnClickListener(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
    }

    /**
     * The request starts before mAdapter is built. Its reply is delivered through mHandler on the
     * creating thread only after onCreate returns, and by then mAdapter is set.
     */
    public void initData() {
        addFrist();
        HttpRequest.requestFeedBackData(mHandler, this);
        mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Adds the welcome entry, dated now and marked like an answer, so it is always the first row.
     */
    private void addFrist() {
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setDate(CommonUtil.getFillDateWithYear());
        entity.setMsgType(true);
        entity.setText(getString(R.string.feedbackfrist));
        mDataArrays.add(entity);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.feedback_back:
                finish();
                break;
            case R.id.btn_send:
                send();
                break;
            default:
                break;
        }
    }

    /**
     * Trims the input. Non-empty text is submitted, shown at once as the user's own entry, and the
     * list scrolls to the last row; empty text only shows a toast. In both cases the field is
     * cleared and the soft keyboard is hidden.
     */
    private void send() {

        String contString = mEditTextContent.getText().toString().trim();
        if (contString != null && contString.length() > 0) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate(CommonUtil.getFillDateWithYear());
            entity.setMsgType(false);
            entity.setText(contString);
            HttpRequest.submitFeedBack(mHandler, contString, this);
            mAdapter.add(entity);
            mListView.setSelection(mListView.getCount() - 1);
        } else {
            CommonUtil.showToast(getApplicationContext(),
                    R.string.err_Msg_null);
        }
        mEditTextContent.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Parses the reply's data array. Each element gives a question entry and then an answer entry,
     * and each is added only if its text is not empty. For example, an element with a question but
     * no answer adds one row. A reply without a data array leaves jsonArray null, so the loop is
     * never reached and the catch ends the method with nothing added.
     */
    private void dealRequestSuccess(Message msg) {
        String msginfo = msg.getData().getString("data");
        CommonUtil.log(msginfo);
        try {
            JSONObject object = new JSONObject(msginfo);
            JSONArray jsonArray = null;
            if (object.has("data")) {
                jsonArray = object.getJSONArray("data");
            }
            int length = jsonArray.length();
            for(int i=0;i<length;i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ChatMsgEntity entityA = new ChatMsgEntity();
                ChatMsgEntity entityQ = new ChatMsgEntity();
                if(jsonObject != null) {
                    if(jsonObject.has("answer")) {
                        entityA.setText(jsonObject.getString("answer"));
                        entityA.setMsgType(true);
                    }
                    if(jsonObject.has("answer_time")) {
                        entityA.setDate(jsonObject.getString("answer_time"));
                    }
                    if(jsonObject.has("question")) {
                        entityQ.setText(jsonObject.getString("question"));
                        entityQ.setMsgType(false);
                    }
                    if(jsonObject.has("question_time")) {
                        entityQ.setDate(jsonObject.getString("question_time"));
                    }
                    
                    // The question is added before its answer so each pair reads in order.
                    if (!TextUtils.isEmpty(entityQ.getText())) {
                        mAdapter.add(entityQ);
                    }
                    if (!TextUtils.isEmpty(entityA.getText())) {                    
                        mAdapter.add(entityA);
                    }
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
