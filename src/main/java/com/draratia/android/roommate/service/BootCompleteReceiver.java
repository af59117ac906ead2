/*
 * Starts the three polling services when a broadcast arrives and arms a first alarm for each,
 * unless CommonUtil reports that service as already running by its class name. Each alarm fires an
 * Intent for the service itself, so an alarm start runs that service's onStartCommand, which
 * re-arms its next alarm. The frequency constants here are shared with those services.
 */
package com.draratia.android.roommate.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.draratia.android.roommate.utils.CommonUtil;

import java.util.Calendar;

public class BootCompleteReceiver extends BroadcastReceiver{
	public static final long FREQUENCY_DAY = 24 * 60 * 60 * 1000;
	public static final int FREQUENCY_2M = 2 * 60 * 1000;
	public static final int FREQUENCY_1HOUR = 60 * 60 * 1000;
	public static final int FREQUENCY_3DAY = 3 * 24 * 60 * 60 * 1000;
	/**
	 * These strings must equal the fully qualified names of the service classes, because
	 * isServiceBackGround matches by this string; renaming or moving a class without updating them
	 * makes the check miss it.
	 */
	private static final String REAL_SERVICE = "com.draratia.android.roommate.service.RealTimeService";
	private static final String NONREAL_SERVICE = "com.draratia.android.roommate.service.NonRealTimeService";
	private static final String RECOMMEND_SERVICE = "com.draratia.android.roommate.service.RecommendForMeService";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!CommonUtil.isServiceBackGround(context, REAL_SERVICE)) {
			context.startService(new Intent(context,
					RealTimeService.class));
			setRealTime(context);
		}

		if (!CommonUtil.isServiceBackGround(context, NONREAL_SERVICE)) {
			context.startService(new Intent(context,
					NonRealTimeService.class));
			setNonRealTime(context);
		}

		if (!CommonUtil.isServiceBackGround(context, RECOMMEND_SERVICE)) {
			context.startService(new Intent(context,
					RecommendForMeService.class));
			setRecommandMeTime(context);
		}
	}
	
	
    private void setRecommandMeTime(Context context) {
        Intent myIntent = new Intent(context, RecommendForMeService.class);
        // Request code 0 and the same Intent yield the PendingIntent that RecommendForMeService
        // builds for itself, so AlarmManager.set here and there replace each other and only the
        // last call stands.
        PendingIntent mAlarmSender = PendingIntent.getService(context, 0,myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + FREQUENCY_1HOUR, mAlarmSender);
    }

    // Schedules the next run for 9 o'clock on the following day.
    private void setNonRealTime(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        // Only the hour is set, so minutes and seconds stay those of now: at 15:30 the lag is 9:30
        // today minus now, which is -6 h, and adding FREQUENCY_DAY below gives 18 h, 9:30 next
        // day; at 08:00 the lag is +1 h, so the alarm falls 25 h out.
        long timeLag = calendar.getTimeInMillis() - System.currentTimeMillis();
        // The wall-clock lag is moved onto the elapsed-realtime base because
        // ELAPSED_REALTIME_WAKEUP counts from boot, not from the epoch.
        long time = SystemClock.elapsedRealtime() + timeLag;
        Intent myIntent = new Intent(context, NonRealTimeService.class);
        PendingIntent mAlarmSender = PendingIntent.getService(context, 0,myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time + FREQUENCY_DAY, mAlarmSender);
    }

    private void setRealTime(Context context) {
        Intent myIntent = new Intent(context, RealTimeService.class);
        PendingIntent mAlarmSender = PendingIntent.getService(context, 0,myIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + FREQUENCY_2M, mAlarmSender);
    }

}
