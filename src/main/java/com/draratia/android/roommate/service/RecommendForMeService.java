/*
 * Runs an hourly poll that refreshes the user's stored data and reports recommendation counts.
 * Each start re-arms the hourly alarm and calls updateRecommendCondition when the recommend4me
 * preference is 0. For a logged-in user it also requests the user info and settings. In mHandler,
 * code 0 stores a recommendation count and may notify, 4099 stores the parsed user and chains a
 * group request, and 4107 merges the groups into that user and saves it. Code 3 stores push_level
 * and recommend4me for later starts of this and the other services.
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

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.SplashActivity;
import com.draratia.android.roommate.activity.menu.RecommendForMeActivity;
import com.draratia.android.roommate.data.PushKeeper;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.data.UserDetailData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.UserDataKeeper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendForMeService extends Service {
	public static final int UPDATE_SUCCESS = 0;
	public static final int UPDATE_FAILED = 1;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setRecommandMeTime(this);
		// recommend4me is written by the settings reply in case 3, so a change reaches this check
		// only on the next start.
		int tuijian = Integer.valueOf(UserDataKeeper.getSharedPre(this, "recommend4me", "0"));
		if (tuijian==0) {
			HttpRequest.updateRecommendCondition(mHandler,this);
		}
		if(LoginBase.isLogin()){
			HttpRequest.requestUserInfo(mHandler, Data.getUserData().getMemberId());
			HttpRequest.getSetting(mHandler);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * 每隔BootCompleteReceiver.FREQUENCY_1HOUR时间进行一次轮询
	 */
	private void setRecommandMeTime(Context context) {
		Intent myIntent = new Intent(context, RecommendForMeService.class);
		PendingIntent mAlarmSender = PendingIntent.getService(context, 0,myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + BootCompleteReceiver.FREQUENCY_1HOUR,
				mAlarmSender);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCESS:
				// tuijian_time is stamped even if parsing the reply fails.
				UserDataKeeper.setSharedPre(RecommendForMeService.this, "tuijian_time", System.currentTimeMillis());
				String result = msg.getData().getString("data");
				// count stays 0 when the reply lacks count or cannot be parsed, and then no
				// notification is posted.
				int count = 0;
				try {
					JSONObject jo = new JSONObject(result);
					if (!jo.isNull("count")) {
						count = jo.getInt("count");
						PushKeeper keeper = new PushKeeper(RecommendForMeService.this); 
						// Unlike the Baike count, this count replaces the stored value.
						keeper.setTuijianCount(count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (count>0) {
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					int icon = R.drawable.status_bar_pic;
					CharSequence tickerText = getResources().getString(R.string.app_title);
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon, tickerText, when);
					notification.flags =Notification.FLAG_AUTO_CANCEL;
					Context context = getApplicationContext();
					CharSequence contentTitle = getResources().getString(R.string.app_title);
					// The count is formatted into the notify_tuijian_text string, and the fixed id
					// 13 makes a newer notification replace the old one.
					CharSequence contentText = getResources().getString(R.string.notify_tuijian_text,count);
					Intent notificationIntent;
					if (CommonUtil.isAppRunning(RecommendForMeService.this)) {
						notificationIntent = new Intent(RecommendForMeService.this, RecommendForMeActivity.class);
						notificationIntent.putExtra("from_notification", true);
					} else {
						notificationIntent = new Intent(RecommendForMeService.this, SplashActivity.class);
						notificationIntent.putExtra("data", 13);
					}
					PendingIntent contentIntent = PendingIntent.getActivity(RecommendForMeService.this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
					mNotificationManager.notify(13, notification);

				}
				break;
			case 4099:
				// The group request takes the member id from the user data held before this reply
				// is stored on the next line.
				HttpRequest.requestGroups(mHandler, Data.getUserData().getMemberId());
				Data.setUserData(UserBasicInfo.parseJson(msg.getData().getString("data")));
				break;
			case 4107:
				String group = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(group);
					JSONArray jsonArray = json.getJSONArray("group_list");
					// Groups are merged into whichever user object Data holds when this reply is
					// handled, and then the whole user is saved.
					UserDetailData.parseGroupList(jsonArray,Data.getUserData().getUser());
					UserBasicInfo.saveToDB(Data.getUserData());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				String settings = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(settings);
					// Only keys present in the reply are written; the stored strings are later
					// parsed with Integer.valueOf.
					if (!json.isNull("push_level")) {
						UserDataKeeper.setSharedPre(RecommendForMeService.this, "push_level", json.getString("push_level"));
					}
					if(!json.isNull("recommend4me")){
						UserDataKeeper.setSharedPre(RecommendForMeService.this, "recommend4me", json.getString("recommend4me"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
