package com.draratia.android.roommate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.draratia.android.roommate.myinterface.ImageUploadNotification;
import com.draratia.android.roommate.utils.UploadImageUtil;

import java.util.ArrayList;

/**
 * 后台上传一条信息的图片。extras: "image_array_key" 图片 key 列表 (以 ".temppic" 结尾的是还未上传的
 * 本地图片, "addpic" 是编辑页的添加按钮, 不上传), "rent_id", "rent_type"。
 * 由 UploadImageUtil 逐张上传再提交整个 key 列表, 完成后停止。
 */
public class UploadImageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ArrayList<String> keys = intent.getStringArrayListExtra("image_array_key");
        UploadImageUtil util = new UploadImageUtil(new ImageUploadNotification() {
            @Override
            public void imageUploadFinished() {
                stopSelf(startId);
            }
        });
        util.rentId = intent.getLongExtra("rent_id", 0);
        util.rentType = intent.getIntExtra("rent_type", 0);
        for (String key : keys) {
            if (!"addpic".equals(key)) {
                util.pictures.add(key);
            }
        }
        if (util.pictures.isEmpty()) {
            // 没有图片时 UploadImageUtil 什么都不发
            stopSelf(startId);
        } else {
            util.upLoadPicsInfo();
        }
        return START_NOT_STICKY;
    }
}
