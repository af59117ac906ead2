/*
 * Checks that each background polling service turns what the test server holds into a
 * notification, a stored count and a broadcast, and stays quiet when nothing is new. It also
 * checks that the boot or ask-push broadcast starts all three pollers and gives each an alarm, and
 * that the log report uploads the stored log lines. Each test puts data on the server, starts a
 * service through Robolectric's service controller, and then polls with waitFor. It polls because
 * the services answer off the test thread, so a result only shows up some time after startCommand
 * returns.
 */
package com.draratia.android.roommate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.activity.BaiKeActivity;
import com.draratia.android.roommate.activity.MainSlideActivity;
import com.draratia.android.roommate.activity.SplashActivity;
import com.draratia.android.roommate.data.PushKeeper;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.UserDataKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.RoommateServer;

/** The polling services, their notifications, the boot receiver and the log report. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest extends AppTestBase {

    private ShadowNotificationManager notifications;

    @Before
    public void watchNotifications() {
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** the activity a notification opens */
    private static String target(Notification n) {
        // Needs an explicit contentIntent; a notification without one, or with an implicit intent,
        // throws NullPointerException here and fails the test.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /** the app has (or hasn't) a task of its own */
    private void appRunning(boolean running) {
        // With running false the list stays empty, so ActivityManager reports no tasks at all.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (running) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // Both fields name the app's own activity, so a check on either one finds the app.
            task.baseActivity = task.topActivity = new ComponentName(app, MainSlideActivity.class);
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    @Test
    public void aMessageForTheUserRaisesANotificationOpeningTheApp() throws Exception {
        UserBasicInfo me = signIn("bg-me");
        RoommateServer.User other = server.newUser();
        other.nickname = "小王";
        // The notification is later looked up under 5, the value given here.
        server.addUserMsg(Long.parseLong(me.getMemberId()), 5, other.id, "", "房子还在吗");

        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1; the poll's answer arrives later, hence the wait of up to 10000 ms.
        Robolectric.buildService(RealTimeService.class).create().startCommand(0, 1);
        waitFor(() -> notifications.size() == 1, 10000);

        Notification n = notifications.getNotification(5);
        // The text is the sender's nickname, a fixed phrase and the message body: "小王" + "给你留言：" +
        // "房子还在吗".
        assertEquals("小王给你留言：房子还在吗", shadowOf(n).getContentText().toString());
        assertEquals(SplashActivity.class.getName(), target(n));
        // The same poll also stores the count of messages it told about.
        assertEquals(1, new PushKeeper(app).getMyMsgCount());
    }

    @Test
    public void aNewTipRaisesANotificationOpeningTheTips() throws Exception {
        // The tip case runs with the app holding a task of its own.
        appRunning(true);
        // The last poll is put one hour back. The tip below is dated now() - 60, and now() counts
        // seconds, so the tip is one minute old and newer than that poll; the 7200 s old tip in
        // nothingNewRaisesNone is older than it.
        UserDataKeeper.setSharedPre(app, "nonrealtime_last", System.currentTimeMillis() - 3600 * 1000L);
        server.addTip("合租签约要注意什么", server.base() + "tips/1", RoommateServer.now() - 60);

        Robolectric.buildService(NonRealTimeService.class).create().startCommand(0, 1);
        waitFor(() -> notifications.size() == 1, 10000);

        Notification n = notifications.getNotification(12);
        assertEquals("租房百科有新内容：合租签约要注意什么", shadowOf(n).getContentText().toString());
        assertEquals(BaiKeActivity.class.getName(), target(n));
        assertEquals(1, new PushKeeper(app).getBaikeCount());
    }

    @Test
    public void nothingNewRaisesNone() throws Exception {
        UserBasicInfo me = signIn("bg-me");
        long myId = Long.parseLong(me.getMemberId());
        RoommateServer.User other = server.newUser();
        server.addUserMsg(myId, 5, other.id, "", "房子还在吗");
        Robolectric.buildService(RealTimeService.class).create().startCommand(0, 1);
        // The first round tells about message 5, so in the second round that message counts as
        // already told.
        waitFor(() -> notifications.size() == 1, 10000);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // now: that message told already, a view read, a view of someone else, a tip from before the last poll
        server.addUserMsg(myId, 9, other.id, "", "").read = true;
        // A view record joins the read message and the old tip, none of which may raise a
        // notification.
        server.addView(myId, other.id);
        server.addTip("旧的百科", server.base() + "tips/2", RoommateServer.now() - 7200);
        // The poll an hour back is what makes the tip dated now() - 7200 too old to count.
        UserDataKeeper.setSharedPre(app, "nonrealtime_last", System.currentTimeMillis() - 3600 * 1000L);
        // Clears the first round's broadcasts, so the count in the wait below sees only this
        // round's answers.
        shadowOf((Application) app).clearBroadcastIntents();

        Robolectric.buildService(RealTimeService.class).create().startCommand(0, 1);
        Robolectric.buildService(NonRealTimeService.class).create().startCommand(0, 1);
        // the three answers have landed: each sets a count (and broadcasts it)
        waitFor(() -> shadowOf((Application) app).getBroadcastIntents().stream()
                .filter(i -> MainSlideActivity.ACTION_PUSH_RECEIVER.equals(i.getAction())).count() >= 3, 10000);

        // The three broadcasts prove that every answer has been handled, so zero here means no
        // notification rather than one still on its way.
        assertEquals(0, notifications.size());
        // Still 1 from the first round; the read message adds nothing.
        assertEquals(1, new PushKeeper(app).getMyMsgCount());
        assertEquals(0, new PushKeeper(app).getBaikeCount());
    }

    @Test
    public void aFittingRoomRaisesARecommendation() throws Exception {
        // the condition the main screen keeps from the user's last search
        UserDataKeeper.setSharedPre(app, "tuijian_loc", "[{\"baidu_latitude\":39.98,\"baidu_longitude\":116.30}]");
        // The price limit. The rooms below test it together with the location in the line above.
        UserDataKeeper.setSharedPre(app, "tuijian_price", "3000");
        long owner = server.newUser().id;
        // Each pair is a price and a latitude offset in degrees. {2500, 0} fits; {5000, 0} is over
        // 3000; {2000, 1} lies one degree of latitude north. Only one room fits, hence "1条" in the
        // text.
        long[][] rooms = {{2500, 0}, {5000, 0}, {2000, 1}}; // price, far away
        for (long[] room : rooms) {
            RoommateServer.Listing l = server.newListing(RoommateServer.CHUZU, owner);
            l.price = room[0];
            // Longitude 116.301 against the search's 116.30, so every room is 0.001 degree east
            // and only the latitude offset separates them.
            l.locations.add(RoommateServer.obj("baidu_latitude", 39.98 + room[1], "baidu_longitude", 116.301));
        }

        Robolectric.buildService(RecommendForMeService.class).create().startCommand(0, 1);
        waitFor(() -> notifications.size() == 1, 10000);

        Notification n = notifications.getNotification(13);
        // The number in the text is the count of fitting rooms.
        assertEquals("为你推荐了1条新信息，快去看看吧", shadowOf(n).getContentText().toString());
        assertEquals(SplashActivity.class.getName(), target(n));
        assertEquals(1, new PushKeeper(app).getTuijianCount());
    }

    @Test
    public void theBootBroadcastStartsTheServicesAndArmsTheirAlarms() {
        // Both actions must give the same result; each round first clears what the round before
        // left.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, MainSlideActivity.ASKPUSH_ACTION}) {
            // Without this reset and the alarm cancels below, the second action could pass on the
            // first one's services and alarms.
            shadowOf((Application) app).clearStartedServices();
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
                am.cancel(a.operation);
            }
            // The broadcast is delivered on the main looper; idle() runs the receiver and whatever
            // it posts.
            app.sendBroadcast(new Intent(action));
            shadowOf(android.os.Looper.getMainLooper()).idle();

            List<String> started = new ArrayList<>(), armed = new ArrayList<>();
            // Drains the queue of started-service intents in the order they were started.
            for (Intent i; (i = shadowOf((Application) app).getNextStartedService()) != null; ) {
                started.add(i.getComponent().getShortClassName());
            }
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
                // Each alarm's PendingIntent holds the Intent of the service it will start.
                armed.add(shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName());
            }
            // Short class names are relative to the app package, hence the leading dot.
            List<String> services = Arrays.asList(".service.RealTimeService", ".service.NonRealTimeService",
                    ".service.RecommendForMeService");
            // The start order must match this list exactly, and the action is the failure message
            // so it shows which broadcast failed.
            assertEquals(action, services, started);
            // Alarms are checked only by count and membership, so their order is free.
            assertEquals(action, services.size(), armed.size());
            assertTrue(action, armed.containsAll(services));
        }
    }

    @Test
    public void theLogReportSendsTheStoredLogLines() throws Exception {
        // Robolectric is set to report external storage as mounted before any log file call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The first line is written straight to the log file, and the second goes through the
        // failure collector, so both write paths are covered.
        CommonUtil.writeFile(CommonUtil.getLogFileName(), "first failure", false);
        CommonUtil.collectFailureMsgString("second failure");
        // as a former do_report/ answer left it
        UserDataKeeper.setSharedPre(app, "isNeed2Report", "1");

        // The report runs only because isNeed2Report was set to "1" above.
        Robolectric.buildService(LogReportService.class).create().startCommand(0, 1);
        waitFor(() -> server.reportedLog.size() == 2, 10000);

        // Both lines reach the server in the order they were written.
        assertEquals(Arrays.asList("first failure", "second failure"), server.reportedLog);
        // After the upload the log file holds only the line "logclear".
        waitFor(() -> CommonUtil.readLog(CommonUtil.getLogFileName()).equals(Arrays.asList("logclear")), 10000);
    }
}
