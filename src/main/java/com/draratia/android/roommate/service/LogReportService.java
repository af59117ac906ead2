/*
 * Sends the log file to the server in chunks when a stored flag asks for it. A start checks the
 * isNeed2Report preference and asks the server through doReport. Its reply, routed through
 * mHandler, refreshes that flag and, on Wi-Fi, posts one report request per chunk from
 * CommonUtil.splitList. mHandler counts the answers and, once all are in, writes "logclear" to the
 * log file and stops the service.
 */
package com.draratia.android.roommate.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.UserDataKeeper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReportService extends Service {
	public static final int REPORT_REQUEST_SUCCESS = 1;
	public static final int REPORT_REQUEST_FAILED = 2;
	public static final int DO_REPORT_REQUEST_SUCCESS = 3;
	public static final int DO_REPORT_REQUEST_FAILED = 4;
	
	/**
	 * requestNumber is the chunk count of the last split; rNumber counts answers, success and
	 * failure alike.
	 */
	private int requestNumber = 0;
	private int rNumber = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CommonUtil.log("" + UserDataKeeper.getSharedPre(LogReportService.this, "isNeed2Report", "0"));
		// Integer.valueOf throws NumberFormatException if the stored value is not numeric; the
		// default "0" skips reporting.
		if(Integer.valueOf(UserDataKeeper.getSharedPre(LogReportService.this, "isNeed2Report", "0"))==1){
			
			HttpRequest.doReport(mHandler);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void dealDoreportSuccess(String result){
		try {
			JSONObject json = new JSONObject(result);
			// do_report is stored before acting on it, so the next start of the service reads the
			// server's latest decision.
			if(json.getInt("ret")==0){
				int do_report = json.getInt("do_report");
				UserDataKeeper.setSharedPre(this,"isNeed2Report", String.valueOf(do_report));
				if (do_report==1) {
					String filename = CommonUtil.getLogFileName();
			 		ArrayList<String> list = CommonUtil.readLog(filename);
			 		ArrayList<ArrayList<String>> newList = CommonUtil.splitList(list);
			 		requestNumber = newList.size();
			 		if (NetworkUtils.isWifi(LogReportService.this)) {
			 			for (int i = 0; i < newList.size(); i++) {
			 				HttpRequest.report(mHandler, newList.get(i));
			 			}
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DO_REPORT_REQUEST_SUCCESS:
				dealDoreportSuccess(msg.getData().getString("data"));
				break;
			case REPORT_REQUEST_SUCCESS:
				rNumber++;
				// A failed chunk counts the same as a success, so the log is cleared once every
				// chunk has had an answer of any kind: with 3 chunks, the third reply triggers it.
				if (rNumber==requestNumber) {
					CommonUtil.writeFile(CommonUtil.getLogFileName(), "logclear", false);
					stopSelf();
		      	}
				break;
			case REPORT_REQUEST_FAILED:
				rNumber++;
				if (rNumber==requestNumber) {
					CommonUtil.writeFile(CommonUtil.getLogFileName(), "logclear", false);
					stopSelf();
		      	}
				break;
			default:
				break;
			}
		
			return false;
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
