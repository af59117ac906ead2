/*
 * Lets the current user write and send an invitation to another user, in one of three modes read
 * from the "huntOrRent" extra. onCreate picks the title, prepares an ImageDownloader with a
 * default picture and calls initView. initView loads the avatar, fills a preset message for the
 * mode, and shows either the other user's listing (mode 1) or up to two of the current user's own
 * rentals to choose from (mode 2). Tapping send builds RequestParams from the extras and the
 * chosen rental and calls HttpRequest.sendInvatation. mHandler receives the result, closes the
 * progress dialog, shows a toast and, on success, closes the screen.
 */
package com.draratia.android.roommate.activity.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class SendInvitationsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Mode from the "huntOrRent" extra, or -1 when the extra is absent; any value other than 0 or
     * 1 gets the mode 2 message text, but only mode 2 shows the rental choice.
     */
    private int wantType;

    private TextView mPriceTextView;

    private TextView mHouseinfoTextView;

    private TextView mHouseinfo1textView;

    private EditText mEditText;

    private TextView mHouseinfo2textView;

    /**
     * Built in onCreate around the defaut_cell_pic bitmap and used only for the avatar.
     */
    private ImageDownloader mImageDownloader;

    /**
     * Shown while the invitation request runs; it stays null until the first send.
     */
    private ProgressDialog mDialog;

    private ImageView imageView_1;

    private ImageView imageView_2;

    /**
     * Rent ids of the user's first and second rentals, set in initRent2HuntData and sent as
     * rent_id in mode 2 depending on which icon is selected.
     */
    private String rent_id_1;

    private String rent_id_2;

    /********************************************* STATIC FIELD ***********************************************/

    public static final int INVATATION_FAILED = 2;

    /**
     * The what codes HttpRequest.sendInvatation is given for its success and failure results,
     * which mHandler switches on.
     */
    public static final int INVATATION_SUCCEED = 1;

    /********************************************* HANDLER ***************************************************/
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is cancelled before either result is handled, so it never stays up once
            // the request has answered.
            if (mDialog != null) {
                mDialog.cancel();
            }
            switch (msg.what) {

                case INVATATION_FAILED:
                    dealRequestFailed();
                    break;
                case INVATATION_SUCCEED:
                    dealRequestSuccess(msg);
                    // Only success closes the screen; after a failure the user stays and can send
                    // again.
                    onFinish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_invitation);
        // Mode 1 gets the hunt-to-invitation title; every other mode, including a missing extra,
        // gets the plain invitation title.
        wantType = getIntent().getIntExtra("huntOrRent", -1);

        if (wantType == 1) {
            super.setBackBtn(R.id.back_btn, this,
                    getString(R.string.roommate_hunt_to_invitation));
        } else {
            super.setBackBtn(R.id.back_btn, this,
                    getString(R.string.roommate_invitation));
        }

        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.defaut_cell_pic);
        mImageDownloader = new ImageDownloader(bmp);
        mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);

        initView(wantType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_btn:
                onFinish();
                break;
            default:
                break;
        }
    }

    /**
     * Closes with a slide-in-left and slide-out-right animation; used by the back button and after
     * a successful send.
     */
    private void onFinish() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * 初始化View
     * 
     * @param type wantType
     */
    private void initView(int type) {
        // The avatar is only downloaded when the extra is present; otherwise headImage keeps what
        // the layout gives it.
        if (getIntent().getStringExtra("avatar") != null) {
            // 初始化 HeadImage
            mImageDownloader.download(
                    CommonUtil.getImageUrl(getIntent().getStringExtra("avatar")),
                    (ImageView)findViewById(R.id.headImage));
        }

        mHouseinfo1textView = (TextView)findViewById(R.id.houseinfo_1_textView);
        mHouseinfo2textView = (TextView)findViewById(R.id.houseinfo_2_textView);
        imageView_1 = (ImageView)findViewById(R.id.iv_icon_1);
        imageView_2 = (ImageView)findViewById(R.id.iv_icon_2);

        mEditText = (EditText)findViewById(R.id.invitation_editText); // 发送请求时的
                                                                      // text 信息
        mHouseinfoTextView = (TextView)findViewById(R.id.houseinfo_textView);// 点击请求信息的
                                                                             // 房屋信息
        mPriceTextView = (TextView)findViewById(R.id.price_textView);// 点击请求信息的
                                                                     // 价格

        Intent intent = getIntent();
        // In mode 1 the price extra (0 when absent) is formatted into hunt2rentText, so a price of
        // 3000 is inserted as 3000.
        String text = null;
        if (wantType == 0) { // 0找人到别人进行找人的请求
            text = getString(R.string.hunt2huntText);
        } else if (wantType == 1) {
            // 1找人到出租信息
            text = String.format(getString(R.string.hunt2rentText),
                    intent.getLongExtra("price", 0));
        } else {
            // 2 出租到找人
            text = getString(R.string.rent2huntText);
        }
        mEditText.setText(text); // 设置请求时的 text 信息
        Button button = (Button)findViewById(R.id.sendInvatationBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvatationRequset();
            }
        });
        // Only modes 1 and 2 show listing details; mode 0 and unknown modes show just the message.
        switch (type) {
            default:
                break;
            case 1: // 找人到出租的数据处理
                initHunt2RentData();
                break;
            case 2: // 出租到找人的页面的数据处理
                initRent2HuntData();
                break;
        }
    }

    private void initRent2HuntData() {
        // 显示邀请者的出租信息
        findViewById(R.id.invitation_houseinfo_layout).setVisibility(
                View.VISIBLE);
        // The current user's rentals; only the first two are used. With none, no row text is set
        // and no icon can be selected, so sending in mode 2 stops with the invite_tip toast.
        List<RentDetailData> demandInfos = Data.getUserData().getChuzu(); // 获取邀请者的出租信息
        List<String> roomInfoList1 = new ArrayList<String>();
        List<String> roomInfoList2 = new ArrayList<String>();

        if ((demandInfos != null) && (demandInfos.size() > 0)) {

            // 出租信息 1
            RentDetailData demandInfo1 = demandInfos.get(0);
            rent_id_1 = demandInfo1.getRentId();
            // The location is optional; with a location named A and price 3000 the row reads
            // "出租:", tab, A, tab, the formatted room type, tab, "3000元", and without a location
            // the A part is dropped.
            if (demandInfo1.getLocationList().size() > 0) {

                roomInfoList1.add(((LocationData)demandInfo1.getLocationList()
                        .get(0)).getName());
            }
            roomInfoList1
                    .add(CommonUtil.formatRoomType(demandInfo1.getRoomType()));
            roomInfoList1.add(demandInfo1.getPrice() + "元");
            String string = "出租:"; // houseinfo 赋值
            for (String s : roomInfoList1) {

                string += ("\t" + s);
            }
            mHouseinfo1textView.setText(string);

            // With a single rental it is preselected and the second row is hidden, so the user can
            // send without tapping.
            if (demandInfos.size() == 1) {
                imageView_1.setSelected(true);
                findViewById(R.id.house_layout_2).setVisibility(View.GONE);
            }

            // 出租信息 2
            if (demandInfos.size() > 1) {
                // With two rentals neither starts selected; these listeners keep the selection
                // exclusive, so the user must tap one row before sending.
                findViewById(R.id.house_layout_1).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageView_1.setSelected(true);
                                imageView_2.setSelected(false);
                            }
                        });
                findViewById(R.id.house_layout_2).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageView_2.setSelected(true);
                                imageView_1.setSelected(false);
                            }
                        });
                RentDetailData demandInfo2 = demandInfos.get(1);
                rent_id_2 = demandInfo2.getRentId();
                if (demandInfo2.getLocationList().size() != 0) {
                    roomInfoList2.add(((LocationData)demandInfo2
                            .getLocationList().get(0)).getName());
                }
                roomInfoList2.add(CommonUtil.formatRoomType(demandInfo2
                        .getRoomType()));
                roomInfoList2.add(demandInfo2.getPrice() + "元");
                String string2 = "出租:";
                for (String s : roomInfoList2) {
                    string2 += ("\t" + s);
                }
                mHouseinfo2textView.setText(string2);
            } else {
                // With one rental the section title is switched to houseinfo_title2.
                TextView houseinfo_title_textView = (TextView)findViewById(R.id.houseinfo_title_textView);
                houseinfo_title_textView
                        .setText(getString(R.string.houseinfo_title2));// 详细信息
            }
        }
    }

    /**
     * 找人到出租的数据处理
     */
    private void initHunt2RentData() {
        // 显示被邀请者的出租信息
        findViewById(R.id.houseinfo_layout).setVisibility(View.VISIBLE);
        List<String> roomInfoList = new ArrayList<String>();
        Intent intent = getIntent();
        // Mode 1 reads the other user's listing from the extras; only the first location is shown,
        // and room_type and price default to 0 when absent.
        List<LocationData> list = (List<LocationData>)intent
                .getSerializableExtra("locations");
        if (list != null && !list.isEmpty()) {
            roomInfoList.add(list.get(0).getName());
        }

        roomInfoList.add(CommonUtil.formatRoomType(intent.getIntExtra(
                "room_type", 0)));
        // The built text reads "房屋信息: 出租" followed by a tab and the location (if any), then a tab
        // and the formatted room type; the price goes into its own view.
        String string = "房屋信息:" + " 出租";

        for (String s : roomInfoList) {

            string += ("\t" + s);
        }
        mHouseinfoTextView.setText(string);
        mPriceTextView.setText(intent.getLongExtra("price", 0) + "元");
    }

    /**
     * 发送邀请请求
     * 
     */

    private void sendInvatationRequset() {

        Intent intent = getIntent();
        CommonUtil.log(mEditText.getText().toString());
        RequestParams params = new RequestParams();
        // The mode is sent as its decimal string, for example "2".
        params.put("type", wantType + "");
        if (wantType == 2) {
            // Mode 2 needs a chosen rental; without one the method returns before any request is
            // made or dialog is shown.
            if (!imageView_1.isSelected() && !imageView_2.isSelected()) { // 没有选出租信息
                CommonUtil.showToast(this, getString(R.string.invite_tip));// 请选择出租信息
                return;
            }
            if (imageView_1.isSelected()) { // 邀请者选择的是出租信息 1
                params.put("rent_id", rent_id_1);
            }
            // Both icons can only be selected together if something outside these row listeners
            // sets them, so one rent_id is put here.
            if (imageView_2.isSelected()) { // 邀请者选择的是出租信息 2
                params.put("rent_id", rent_id_2);
            }

        } else {
            // Other modes forward the "rent_id" extra as is, which is null when the extra is
            // absent.
            params.put("rent_id", intent.getStringExtra("rent_id"));
        }

        // 从哪个用户到哪个用户的请求
        params.put("from_user", intent.getStringExtra("from_user"));
        params.put("to_user", intent.getStringExtra("to_user"));
        params.put("content", mEditText.getText().toString());

        // The request is started before the dialog is created; its result reaches mHandler with
        // INVATATION_SUCCEED or INVATATION_FAILED as the what code.
        HttpRequest.sendInvatation(mHandler, params, INVATATION_SUCCEED,
                INVATATION_FAILED);
        // A fresh dialog is made on every send and replaces the previous mDialog reference.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.sending));
        mDialog.show();
    }

    /* 网络请求相关的方法 */
    private void dealRequestSuccess(Message msg) {
        CommonUtil.showToast(this, R.string.inviteSucceed);
    }

    private void dealRequestFailed() {
        CommonUtil.showToast(this, R.string.inviteFailed);
    }

}
