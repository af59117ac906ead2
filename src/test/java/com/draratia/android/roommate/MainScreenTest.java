package com.draratia.android.roommate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.roommate.activity.AboutActivity;
import com.draratia.android.roommate.activity.BaiKeActivity;
import com.draratia.android.roommate.activity.FilterActivity;
import com.draratia.android.roommate.activity.MainSlideActivity;
import com.draratia.android.roommate.activity.RentActionActivity;
import com.draratia.android.roommate.activity.SplashActivity;
import com.draratia.android.roommate.activity.WebViewActivity;
import com.draratia.android.roommate.activity.menu.SettingActivity;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.views.MenuItem;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.RoommateServer;

/** The main screen and what its menu opens: filter, settings, sign out, About, tips, a listing's delete. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Before
    public void standHere() {
        server.tips.clear();
        server.complaints.clear();
        Data.setLatitude(AppStart.LAT);
        Data.setLongitude(AppStart.LNG);
        Data.setLocationName("天安门");
        Data.setLocated(true);
    }

    @Test
    public void filterCommitNarrowsTheList() throws Exception {
        AppStart.listing("李雷", 1, 1200, "天安门东", AppStart.LAT + 0.002, AppStart.LNG);
        AppStart.listing("王芳", 2, 1800, "国贸", AppStart.LAT + 0.03, AppStart.LNG);
        MainSlideActivity main = launch();
        waitFor(() -> shown(main).contains("国贸"), 10000);

        main.findViewById(R.id.rent_list_filter).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity filter = Robolectric.buildActivity(FilterActivity.class, asked).setup().get();
        // drag the upper price from 2500 to 1500 (the bar's 50 steps of 50)
        View bar = ((ViewGroup) filter.findViewById(R.id.seekbar)).getChildAt(0);
        float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth();
        touch(bar, MotionEvent.ACTION_DOWN, w - r);
        touch(bar, MotionEvent.ACTION_MOVE, r + 0.6f * (w - 2 * r));
        touch(bar, MotionEvent.ACTION_UP, r + 0.6f * (w - 2 * r));
        assertEquals("0~1500", ((TextView) filter.findViewById(R.id.price_text)).getText().toString());
        filter.findViewById(R.id.filter_commit).performClick();
        shadowOf(main).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        waitFor(() -> !shown(main).contains("国贸"), 10000);
        assertTrue(shown(main).contains("天安门东"));
    }

    @Test
    public void settingsSwitchesReachTheServer() throws Exception {
        signIn("sina-7");
        Activity setting = openFromMenu(launch(), R.string.setting, SettingActivity.class);
        setting.findViewById(R.id.push_switch).performClick();
        setting.findViewById(R.id.tuijian_switch).performClick();
        setting.findViewById(R.id.setting_back).performClick();
        RoommateServer.User me = server.users.values().iterator().next();
        waitFor(() -> me.pushLevel.equals("1") && me.recommend4me.equals("1"), 10000);
    }

    @Test
    public void signOutFromSettings() throws Exception {
        signIn("sina-8");
        Activity setting = openFromMenu(launch(), R.string.setting, SettingActivity.class);
        setting.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !LoginBase.isLogin(), 10000);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity setting = openFromMenu(launch(), R.string.setting, SettingActivity.class);
        setting.findViewById(R.id.about_us_layout).performClick();
        Activity about = open(setting, AboutActivity.class);
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void tipsListOpensAnEntry() throws Exception {
        server.tips.add(RoommateServer.obj("title", "合租前要看的十件事", "url", server.base() + "tips/1"));
        server.tips.add(RoommateServer.obj("title", "押金怎么退", "url", server.base() + "tips/2"));
        Activity baike = openFromMenu(launch(), R.string.baike, BaiKeActivity.class);
        ListView list = ((RoommatePullDownListView) baike.findViewById(R.id.collect_list)).mListView;
        waitFor(() -> shown(baike).contains("押金怎么退"), 10000);

        list.performItemClick(null, 2, 0);
        Activity page = open(baike, WebViewActivity.class);
        assertEquals(server.base() + "tips/2", page.getIntent().getStringExtra("data"));
        assertEquals("押金怎么退", ((TextView) page.findViewById(R.id.title_view)).getText().toString());
    }

    @Test
    public void rentActionDeletesOwnListing() throws Exception {
        RoommateServer.Listing l = AppStart.listing("韩梅梅", 2, 1500, "西单", AppStart.LAT, AppStart.LNG);
        RoommateServer.User owner = server.users.get(l.userId);
        owner.account = "sina-9";
        owner.siteid = 1;
        signIn("sina-9");
        RentDetailData mine = Data.getUserData().getRentList().get(0);
        // as the own page (EditMineActivity) starts it
        Intent i = new Intent(app, RentActionActivity.class).putExtra("title", "出租西单").putExtra("data", mine);
        Activity action = Robolectric.buildActivity(RentActionActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_layout)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(action::isFinishing, 10000);
        assertEquals(app.getString(R.string.rent_delete_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(server.listings.isEmpty());
        assertTrue(Data.getUserData().getRentList().isEmpty());
    }

    @Test
    public void emptyListShowsTheEmptyViewAndItsTapRefreshes() throws Exception {
        MainSlideActivity main = launch();
        View empty = main.findViewById(R.id.empty_view);
        waitFor(() -> empty.isShown() && shown(main).contains(main.getString(R.string.empty_rentlist)), 10000);

        AppStart.listing("李雷", 1, 1200, "天安门东", AppStart.LAT + 0.002, AppStart.LNG);
        empty.performClick();
        waitFor(() -> shown(main).contains("天安门东"), 10000);
        assertFalse(empty.isShown());
    }

    /** the launcher, followed to the main screen */
    private MainSlideActivity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return (MainSlideActivity) open(splash, MainSlideActivity.class);
    }

    /** runs the activity from last started, which must be of type */
    private Activity open(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** taps the main menu's entry labelled label */
    private Activity openFromMenu(MainSlideActivity main, int label, Class<? extends Activity> type) {
        main.findViewById(R.id.rent_list_menu_view).performClick();
        for (int lo : new int[] {R.id.menu_user_info_lo, R.id.menu_other_items_lo}) {
            ViewGroup items = (ViewGroup) main.findViewById(lo);
            for (int k = 0; k < items.getChildCount(); k++) {
                View item = items.getChildAt(k);
                if (item instanceof MenuItem && ((TextView) item.findViewById(R.id.menu_content)).getText()
                        .toString().equals(main.getString(label))) {
                    item.performClick();
                    return open(main, type);
                }
            }
        }
        throw new AssertionError("no menu entry " + main.getString(label));
    }

    private static String shown(Activity a) {
        List<String> texts = new ArrayList<String>();
        AppStart.visibleTexts(a.getWindow().getDecorView(), texts);
        return String.join("|", texts);
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }
}
