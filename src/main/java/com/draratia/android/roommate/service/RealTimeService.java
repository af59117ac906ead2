/*
 * Polls the server for new messages and fetches activity and ad status, repeating on an alarm
 * whose period grows while the app is in the background. Each start re-arms the alarm with the
 * current ASK_FREQUENCY and schedules the status and ad requests 8 s later. For a logged-in user
 * with push_level 0 it sends the message request, then adjusts ASK_FREQUENCY for the next start.
 * mHandler turns message replies into notifications through fillData and relays status and ad
 * replies as broadcasts.
 */
package com.draratia.android.roommate.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.loopj.android.http.RequestParams;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.MyMessageActivity;
import com.draratia.android.roommate.activity.SplashActivity;
import com.draratia.android.roommate.data.CityKeeper;
import com.draratia.android.roommate.data.PushData;
import com.draratia.android.roommate.data.PushKeeper;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.UserDataKeeper;

public class RealTimeService extends Service {
	private static final int ACTIVITY_STATUS_SUC = 100;
	private static final int ACTIVITY_STATUS_FAILED = 101;
	private static final int AD_STATUS_SUC = 102;
	private static final int AD_STATUS_FAILED = 103;
	/**
	 * Kept in the instance, so the backoff only grows while this Service object lives; a new
	 * instance starts again from 2 minutes.
	 */
	private long ASK_FREQUENCY = BootCompleteReceiver.FREQUENCY_2M;
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// realtime_last is stamped when a reply is handled, so the next request's interval
				// runs from this reply.
				UserDataKeeper.setSharedPre(RealTimeService.this, "realtime_last", System.currentTimeMillis());
				PushData data = PushData.parseJson(msg.getData().getString("data"));
				fillData(data);
				break;
			case ACTIVITY_STATUS_SUC:
				String result = msg.getData().getString("data");
				Intent intent = new Intent();
				// Both relayed results use the same action and differ only in the type extra, 2
				// for status and 3 for ads, with the raw reply text in data; the failure codes
				// reach default and send nothing.
				intent.putExtra("type", 2);
				intent.setAction("com.draratia.android.roommate.activity");
				intent.putExtra("data", result);
				sendBroadcast(intent);
				break;
			case AD_STATUS_SUC:
				String result1 = msg.getData().getString("data");
				
				Intent intent1 = new Intent();
				intent1.putExtra("type", 3);
				intent1.setAction("com.draratia.android.roommate.activity");
				intent1.putExtra("data", result1);
				sendBroadcast(intent1);
				break;	
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The alarm is set with the ASK_FREQUENCY left by the previous start, because the
		// adjustment below runs after it.
		setRealTime(this);
		long current = System.currentTimeMillis();
		long last = UserDataKeeper.getSharedPre(RealTimeService.this, "realtime_last", 0L);
		int mIsPush = Integer.valueOf(UserDataKeeper.getSharedPre(RealTimeService.this, "push_level", "0"));
		// The status and ad requests run 8 seconds after the start, posted on mHandler, and do not
		// depend on push_level or login.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER+"luckydraw/status/", null, new HttpHandler(mHandler, ACTIVITY_STATUS_SUC, ACTIVITY_STATUS_FAILED, 1));
				RequestParams params = new RequestParams();
				params.put("city", new CityKeeper(RealTimeService.this).getCity());
				HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER+"ad/", params, new HttpHandler(mHandler, AD_STATUS_SUC, AD_STATUS_FAILED, 1));
			}
		}, 8*1000);
		if (mIsPush == 0 && LoginBase.isLogin()) {
			if (last != 0) {
				// The interval is in seconds since the last handled reply, so 120,000 ms gives
				// 120; 0 is sent when none has been handled yet.
				HttpRequest.requestRMyMsg(mHandler, (current - last) / 1000);
			} else {
				HttpRequest.requestRMyMsg(mHandler, 0L);
			}
		}
		 if (CommonUtil.isAppForeground(this)) {
			 ASK_FREQUENCY = BootCompleteReceiver.FREQUENCY_2M;
		} else {
			// In the background the period doubles on each start and is capped at an hour: 2, 4,
			// 8, 16, 32, then 64 clipped to 60 minutes; one foreground start resets it to 2.
			ASK_FREQUENCY*=2;
			if (ASK_FREQUENCY>=BootCompleteReceiver.FREQUENCY_1HOUR) {
				ASK_FREQUENCY = BootCompleteReceiver.FREQUENCY_1HOUR;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * 每隔ASK_FREQUENCY时间进行一次轮询
	 */
	private void setRealTime(Context context) {
		Intent myIntent = new Intent(context, RealTimeService.class);
		PendingIntent mAlarmSender = PendingIntent.getService(context, 0,myIntent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + ASK_FREQUENCY,
				mAlarmSender);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void fillData(PushData data){
		PushKeeper keeper = new PushKeeper(this);
		keeper.setMyMsgCount(data.getCount());
		for (int i = 0; i < data.getList().size(); i++) {
			PushData.PushBean bean = (PushData.PushBean) data.getList().get(i);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.status_bar_pic;
			CharSequence tickerText = getResources().getString(R.string.app_title);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags =Notification.FLAG_AUTO_CANCEL;
			Context context = getApplicationContext();
			CharSequence contentTitle = getResources().getString(R.string.app_title);
			CharSequence contentText = bean.getAlert();
			Intent notificationIntent;
			if (CommonUtil.isAppRunning(this)) {
				notificationIntent = new Intent(this, MyMessageActivity.class);
				notificationIntent.putExtra("from_notification", true);
			} else {
				notificationIntent = new Intent(this, SplashActivity.class);
				notificationIntent.putExtra("data", bean.getType());
			}
			// Request code 0 with FLAG_UPDATE_CURRENT makes all notifications that open the same
			// activity share one PendingIntent, whose extras are overwritten by the latest item.
			PendingIntent contentIntent = PendingIntent.getActivity(RealTimeService.this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
			// The item type is the notification id, so items of the same type replace each other.
			mNotificationManager.notify(bean.getType(), notification);
		}
	}
}
