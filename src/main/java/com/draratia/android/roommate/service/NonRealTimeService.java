/*
 * Runs a daily poll and turns the replies into status-bar notifications. Each start re-arms the
 * next daily alarm. When the push_level preference is 0, it then calls requestNRBaike and, for a
 * logged-in user, requestNRViewMe, passing the seconds since nonrealtime_last. Replies arrive in
 * mHandler. Code 1003 is parsed into PushData and shown item by item by fillData. Code 1005
 * updates nonrealtime_last and the stored Baike count and may post one notification.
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

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaiKeActivity;
import com.draratia.android.roommate.activity.MyMessageActivity;
import com.draratia.android.roommate.activity.SplashActivity;
import com.draratia.android.roommate.data.PushData;
import com.draratia.android.roommate.data.PushKeeper;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.UserDataKeeper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NonRealTimeService extends Service {
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1003:
				PushData data = PushData.parseJson(msg.getData().getString("data"));
				fillData(data);
				break;
			case 1005:
				// The timestamp is taken when a 1005 reply is handled, not when the request was
				// sent, so the next interval runs from this moment; code 1003 does not update it.
				UserDataKeeper.setSharedPre(NonRealTimeService.this, "nonrealtime_last", System.currentTimeMillis());
				try {
					JSONObject jo = new JSONObject(msg.getData().getString("data"));
					if (!jo.isNull("count")) {
						int count = jo.getInt("count");
						PushKeeper keeper = new PushKeeper(NonRealTimeService.this); 
						// The count is added to the stored total rather than replacing it, so two
						// replies of 2 and 3 leave the total 5 higher than before.
						keeper.setBaikeCount(keeper.getBaikeCount()+count);
						if (count>0) {
							NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							int icon = R.drawable.status_bar_pic;
							CharSequence tickerText = getResources().getString(R.string.app_title);
							long when = System.currentTimeMillis();
							Notification notification = new Notification(icon, tickerText, when);
							notification.flags =Notification.FLAG_AUTO_CANCEL;
							Context context = getApplicationContext();
							CharSequence contentTitle = getResources().getString(R.string.app_title);
							CharSequence contentText = jo.getString("alert");
							Intent notificationIntent;
							// When the app is running, a tap opens BaiKeActivity directly with a
							// from_notification extra; otherwise it goes through SplashActivity
							// with data 12, the same number as the notification id below.
							if (CommonUtil.isAppRunning(NonRealTimeService.this)) {
								notificationIntent = new Intent(NonRealTimeService.this, BaiKeActivity.class);
								notificationIntent.putExtra("from_notification", true);
							} else {
								notificationIntent = new Intent(NonRealTimeService.this, SplashActivity.class);
								notificationIntent.putExtra("data", 12);
							}
							// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing
							// PendingIntent for an equal Intent and replaces its extras, and the
							// fixed id 12 makes each new notification replace the previous one.
							PendingIntent contentIntent = PendingIntent.getActivity(NonRealTimeService.this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
							mNotificationManager.notify(12, notification);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The next alarm is set before any request, so the daily cycle continues even while
		// push_level turns polling off.
		setNonRealTime(this);
		long current = System.currentTimeMillis();
		long last = UserDataKeeper.getSharedPre(NonRealTimeService.this, "nonrealtime_last", 0L);
		int mIsPush = Integer.valueOf(UserDataKeeper.getSharedPre(NonRealTimeService.this, "push_level", "0"));

		if (mIsPush == 0) {
			// last stays 0 until a 1005 reply has been handled, and then 0 is sent instead of an
			// interval; otherwise the interval is in seconds, so a last value 86,400,000 ms ago
			// gives 86,400.
			if(last!=0){
				HttpRequest.requestNRBaike(mHandler, (current - last) / 1000);
				if(LoginBase.isLogin()){
					HttpRequest.requestNRViewMe(mHandler, (current - last) / 1000);
				}
			} else{
				HttpRequest.requestNRBaike(mHandler, 0L);
				if(LoginBase.isLogin()){
					HttpRequest.requestNRViewMe(mHandler, 0L);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
    // Schedules the next run for 9 o'clock on the following day.
    private void setNonRealTime(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        long timeLag = calendar.getTimeInMillis() - System.currentTimeMillis();
        long time = SystemClock.elapsedRealtime() + timeLag;
        Intent myIntent = new Intent(context, NonRealTimeService.class);
        PendingIntent mAlarmSender = PendingIntent.getService(context, 0,myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time + BootCompleteReceiver.FREQUENCY_DAY, mAlarmSender);
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void fillData(PushData data){
		PushKeeper keeper = new PushKeeper(NonRealTimeService.this);
		// The stored message count is replaced with the reply's count, not added to.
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
			PendingIntent contentIntent = PendingIntent.getActivity(NonRealTimeService.this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
			// The item type serves as the notification id, so items that share a type replace one
			// another and only the last stays visible; the same type is the data extra handed to
			// SplashActivity.
			mNotificationManager.notify(bean.getType(), notification);
		}
	}
}
