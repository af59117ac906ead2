/*
 * Robolectric tests that drive the app from the splash screen into the main listing screen and the
 * screens its menu, list rows and popups open, against the test's RoommateServer. Each test seeds
 * that server with listings, users, tips or flags, then launches the screens. Screens started by
 * another are only recorded by the shadow, so `open` and `openFromMenu` build them from the
 * recorded intent. Network answers arrive on other threads, so checks wait through `waitFor` on
 * what `shown` reads from the visible views. `standHere` runs first, and every listing is placed
 * at a small offset from that position.
 */
package com.draratia.android.roommate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.draratia.android.roommate.activity.UserDetailActivity;
import com.draratia.android.roommate.activity.WebViewActivity;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.activity.app_recommend.RecommendActivity;
import com.draratia.android.roommate.activity.menu.SettingActivity;
import com.draratia.android.map.data.MapPoint;
import com.draratia.android.roommate.data.FilterData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.data.RentListData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.service.RealTimeService;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.views.MenuItem;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import org.json.JSONObject;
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

    /**
     * Gives Data a named, located position at AppStartTest.LAT/LNG before each test, so every
     * listing's offset below is measured from one fixed point.
     */
    @Before
    public void standHere() {
        Data.setLatitude(AppStartTest.LAT);
        Data.setLongitude(AppStartTest.LNG);
        Data.setLocationName("天安门");
        Data.setLocated(true);
    }

    /**
     * Holds two listings at 1200 and 1800, so lowering the upper price to 1500 must drop only the
     * second one.
     */
    @Test
    public void filterCommitNarrowsTheList() throws Exception {
        AppStartTest.listing("李雷", 1, 1200, "天安门东", AppStartTest.LAT + 0.002, AppStartTest.LNG);
        AppStartTest.listing("王芳", 2, 1800, "国贸", AppStartTest.LAT + 0.03, AppStartTest.LNG);
        MainSlideActivity main = launch();
        // Waiting for the farther listing makes sure the first load has finished before the filter
        // changes anything.
        waitFor(() -> shown(main).contains("国贸"), 10000);

        main.findViewById(R.id.rent_list_filter).performClick();
        // The filter screen is started for a result, and the shadow only records it, so the test
        // builds it from that very intent and later answers with the same intent.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity filter = Robolectric.buildActivity(FilterActivity.class, asked).setup().get();
        // drag the upper price from 2500 to 1500 (the bar's 50 steps of 50)
        View bar = ((ViewGroup) filter.findViewById(R.id.seekbar)).getChildAt(0);
        // r is 12 dp in pixels, the inset of the track from each end, and w is the bar's laid-out
        // width. Starting at w - r grabs the upper thumb at its maximum, and moving to r + 0.6 *
        // (w - 2r) puts it 60% along the track: 0.6 × 2500 = 1500, a whole step of 50.
        float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth();
        touch(bar, MotionEvent.ACTION_DOWN, w - r);
        touch(bar, MotionEvent.ACTION_MOVE, r + 0.6f * (w - 2 * r));
        // Releasing at the same x as the move keeps the value at the step already reached.
        touch(bar, MotionEvent.ACTION_UP, r + 0.6f * (w - 2 * r));
        assertEquals("0~1500", ((TextView) filter.findViewById(R.id.price_text)).getText().toString());
        filter.findViewById(R.id.filter_commit).performClick();
        // Hands the filter's result code and intent back to the main screen, as the framework
        // would on return, which brings on the narrowed reload.
        shadowOf(main).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // 国贸 is the 1800 listing, above the new 1500 limit.
        waitFor(() -> !shown(main).contains("国贸"), 10000);
        assertTrue(shown(main).contains("天安门东"));
    }

    /**
     * Opens the detail of the second, farther listing by its adapter position and expects its
     * server id in the intent.
     */
    @Test
    public void tappingTheLastListingOpensItsDetail() throws Exception {
        AppStartTest.listing("李雷", 1, 1200, "天安门东", AppStartTest.LAT + 0.002, AppStartTest.LNG);
        RoommateServer.Listing last = AppStartTest.listing("王芳", 2, 1800, "国贸", AppStartTest.LAT + 0.03, AppStartTest.LNG);
        MainSlideActivity main = launch();
        waitFor(() -> shown(main).contains("国贸"), 10000);

        ListView list = ((RoommatePullDownListView) main.findViewById(R.id.search_list_view)).mListView;
        // The ListView's adapter counts header rows too, so listing rows start after
        // getHeaderViewsCount(); +1 is the second listing.
        int lastRow = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(lastRow, null, list), lastRow, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the listing id as a string under "data".
        assertEquals(String.valueOf(last.id), detail.getStringExtra("data"));
    }

    /**
     * Calls the list request directly, checking paging, the type, gender and distance filters, and
     * the total count.
     */
    @Test
    public void searchAppliesTypeGenderDistanceAndPagesByRows() throws Exception {
        for (int k = 0; k < 21; k++) {
            // k = 0 sits 0.0021° north and k = 20 only 0.0001°, so 李雷20 is the nearest and the
            // first row of the first page.
            AppStartTest.listing("李雷" + k, 1, 1000, "天安门东", AppStartTest.LAT + 0.0001 * (21 - k), AppStartTest.LNG);
        }
        // 0.045° of latitude is about 5 km north, inside the 30000 limit but outside the later
        // 3000 one. The listing is also typed QIUZU.
        AppStartTest.listing("王芳", 2, 1000, "国贸", AppStartTest.LAT + 0.045, AppStartTest.LNG).type = RoommateServer.QIUZU;
        FilterData f = new FilterData();
        f.setLocation(new MapPoint(AppStartTest.LAT, AppStartTest.LNG));
        f.setWantType(246);
        f.setPriceUpper(2500);
        f.setDistance(30000);
        JSONObject page = search(f);
        // The total counts all 22 matches, while one page holds 20 rows.
        assertEquals(22, page.getInt("total"));
        List<RentListData> rows = RentListData.parseJson(page.toString());
        assertEquals(20, rows.size());
        assertEquals("李雷20", rows.get(0).getName());
        f.setOffset(20);
        // The second page starts at offset 20: 李雷0, the farthest of the 21 at 0.0021°, is row 0,
        // and 王芳 is row 1.
        assertEquals("王芳", RentListData.parseJson(search(f).toString()).get(1).getName());
        f.setOffset(0);
        f.setWantType(64);
        assertEquals(1, search(f).getInt("total"));
        f.setWantType(56);
        f.setGender(2);
        assertEquals(0, search(f).getInt("total"));
        f.setGender(0);
        f.setWantType(246);
        f.setDistance(3000);
        // Shrinking the distance to 3000 leaves out only 王芳, so 21 remain.
        assertEquals(21, search(f).getInt("total"));
    }

    /** the answer to HttpRequest.requestRentListData */
    private JSONObject search(FilterData f) throws Exception {
        // Collects the reply on the main looper. Any message other than MSG_REQUEST_SUCCESS is
        // stored as "", and the JSONObject parse below then throws, which fails the calling test.
        List<String> got = new ArrayList<String>();
        HttpRequest.requestRentListData(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what == MainSlideActivity.MSG_REQUEST_SUCCESS ? msg.getData().getString("data") : "");
            }
        }, f);
        // Polls until the handler has run once; only the first answer is read.
        waitFor(() -> !got.isEmpty(), 10000);
        return new JSONObject(got.get(0));
    }

    /**
     * Turns on both switches and leaves the screen, then expects both settings to reach the
     * server's user record as "1".
     */
    @Test
    public void settingsSwitchesReachTheServer() throws Exception {
        signIn("sina-7");
        Activity setting = openFromMenu(launch(), R.string.setting, SettingActivity.class);
        setting.findViewById(R.id.push_switch).performClick();
        setting.findViewById(R.id.tuijian_switch).performClick();
        setting.findViewById(R.id.setting_back).performClick();
        // Takes the first user the server holds as the one signed in above.
        RoommateServer.User me = server.users.values().iterator().next();
        waitFor(() -> me.pushLevel.equals("1") && me.recommend4me.equals("1"), 10000);
    }

    /**
     * Confirms sign out from settings and waits for its broadcast before checking the login state.
     */
    @Test
    public void signOutFromSettings() throws Exception {
        signIn("sina-8");
        Activity setting = openFromMenu(launch(), R.string.setting, SettingActivity.class);
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        // Counting the broadcasts sent so far restricts the search below to those sent after the
        // logout tap.
        int before = sent.size();
        setting.findViewById(R.id.logout).performClick();
        // The logout tap only asks; the positive button of the confirm dialog starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // logout runs on its own thread and ends with the push broadcast
        waitFor(() -> {
            for (int k = before; k < sent.size(); k++) {
                if (MainSlideActivity.ACTION_PUSH_RECEIVER.equals(sent.get(k).getAction())) {
                    return true;
                }
            }
            return false;
        }, 10000);
        assertFalse(LoginBase.isLogin());
        assertTrue(setting.isFinishing());
    }

    /**
     * Checks for an update twice: first with the server's version matching the app, which should
     * show update_newest, then with "1.1", newer than the app's 1.0, which should show a dialog
     * naming it.
     */
    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        Activity setting = openFromMenu(launch(), R.string.setting, SettingActivity.class);
        setting.findViewById(R.id.checkupdate_layout).performClick();
        waitFor(() -> app.getString(R.string.update_newest).equals(ShadowToast.getTextOfLatestToast()), 10000);
        try {
            server.appVersion = "1.1";
            setting.findViewById(R.id.checkupdate_layout).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
            assertEquals(app.getString(R.string.update_found, "1.1"),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Setting the version back in finally keeps a failed assertion from leaving "1.1" on
            // the server.
            server.appVersion = "";
        }
    }

    @Test
    public void recommendedAppsListWhatTheServerHoldsAndOpenTheDownload() throws Exception {
        // The server's app list entry is built from alternating keys and values; download_url is
        // what the row should open.
        server.apps.add(RoommateServer.obj("name", "rent", "package", "com.example.rent", "verbose_name", "租房助手",
                "description", "找房子", "download_url", server.base() + "download/rent.apk"));
        Activity setting = openFromMenu(launch(), R.string.setting, SettingActivity.class);
        setting.findViewById(R.id.app_recommand_layout).performClick();
        Activity apps = open(setting, RecommendActivity.class);
        waitFor(() -> shown(apps).contains("租房助手"), 10000);

        ((ViewGroup) apps.findViewById(R.id.list_container)).getChildAt(0).performClick();
        // Tapping the first app row starts an activity whose data URI is the download_url.
        Intent download = shadowOf(apps).getNextStartedActivity();
        assertEquals(server.base() + "download/rent.apk", download.getDataString());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity setting = openFromMenu(launch(), R.string.setting, SettingActivity.class);
        setting.findViewById(R.id.about_us_layout).performClick();
        Activity about = open(setting, AboutActivity.class);
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }

    /**
     * Holds two tips and opens the second one from the tips list.
     */
    @Test
    public void tipsListOpensAnEntry() throws Exception {
        server.addTip("合租前要看的十件事", server.base() + "tips/1", RoommateServer.now());
        server.addTip("押金怎么退", server.base() + "tips/2", RoommateServer.now());
        Activity baike = openFromMenu(launch(), R.string.baike, BaiKeActivity.class);
        ListView list = ((RoommatePullDownListView) baike.findViewById(R.id.collect_list)).mListView;
        waitFor(() -> shown(baike).contains("押金怎么退"), 10000);

        // Position 2 counts the pull-down header at 0, so it is the second tip, 押金怎么退.
        list.performItemClick(null, 2, 0);
        Activity page = open(baike, WebViewActivity.class);
        // The web page receives the tip's URL under "data" and shows the tip's title in its title
        // bar.
        assertEquals(server.base() + "tips/2", page.getIntent().getStringExtra("data"));
        assertEquals("押金怎么退", ((TextView) page.findViewById(R.id.title_view)).getText().toString());
    }

    @Test
    public void rentActionDeletesOwnListing() throws Exception {
        // The listing's owner gets the account "sina-9" and siteid 1, so signIn("sina-9") signs in
        // as that owner and the user data holds the listing.
        RoommateServer.Listing l = AppStartTest.listing("韩梅梅", 2, 1500, "西单", AppStartTest.LAT, AppStartTest.LNG);
        RoommateServer.User owner = server.users.get(l.userId);
        owner.account = "sina-9";
        owner.siteid = 1;
        signIn("sina-9");
        RentDetailData mine = Data.getUserData().getRentList().get(0);
        // as the own page (EditMineActivity) starts it
        Intent i = new Intent(app, RentActionActivity.class).putExtra("title", "出租西单").putExtra("data", mine);
        Activity action = Robolectric.buildActivity(RentActionActivity.class, i).setup().get();
        // Runs the main looper for 200 ms so the action popup is showing before its delete row is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_layout)
                .performClick();
        // Idling lets the click post the confirm dialog before its button is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion is confirmed by the screen finishing, the success toast, no listing left on the
        // server and no listing left in the local user data.
        waitFor(action::isFinishing, 10000);
        assertEquals(app.getString(R.string.rent_delete_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(server.listings.isEmpty());
        assertTrue(Data.getUserData().getRentList().isEmpty());
    }

    @Test
    public void reportingAUserReachesTheServer() throws Exception {
        // Reports the listing's owner from their user page and expects one complaint naming both
        // users.
        RoommateServer.Listing l = AppStartTest.listing("王芳", 2, 1800, "国贸", AppStartTest.LAT, AppStartTest.LNG);
        String me = signIn("sina-10").getMemberId();
        // the user's page, as a listing's detail opens it, reports from its title-bar menu
        Intent i = new Intent(app, UserDetailActivity.class).putExtra("data", String.valueOf(l.userId));
        Activity page = Robolectric.buildActivity(UserDetailActivity.class, i).setup().get();
        waitFor(() -> shown(page).contains("王芳"), 10000);
        // The menu opens a popup, and its first child is taken to be the report entry.
        page.findViewById(R.id.menu_layout).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(0).performClick();
        waitFor(() -> server.complaints.size() == 1, 10000);
        // The complaint holds the reporter's member id and the reported user's id, both as
        // strings.
        assertEquals(RoommateServer.obj("from_user", me, "to_user", String.valueOf(l.userId)), server.complaints.get(0));
        assertEquals(app.getString(R.string.complains_title), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks the empty view on an empty server, then taps it after a listing is added and expects
     * the list to show that listing.
     */
    @Test
    public void emptyListShowsTheEmptyViewAndItsTapRefreshes() throws Exception {
        MainSlideActivity main = launch();
        View empty = main.findViewById(R.id.empty_view);
        // the empty view shows from the start; the first answer has landed when the list stops refreshing
        waitFor(() -> empty.isShown() && shown(main).contains(main.getString(R.string.empty_rentlist))
                && !refreshing(main), 10000);

        AppStartTest.listing("李雷", 1, 1200, "天安门东", AppStartTest.LAT + 0.002, AppStartTest.LNG);
        // The listing is added only after the first empty answer, so only the tap's reload can
        // bring it.
        empty.performClick();
        waitFor(() -> shown(main).contains("天安门东"), 10000);
        assertFalse(empty.isShown());
    }

    /**
     * Turns on the server's lucky draw, starts the service and expects a web page for the draw's
     * index_url.
     */
    @Test
    public void aLuckyDrawTheServerTurnsOnOpensItsPage() throws Exception {
        MainSlideActivity main = launch();
        server.luckyDraw.put("status", 1);
        server.luckyDraw.put("popup_version", "1");
        server.luckyDraw.put("index_url", server.base() + "lucky/");
        // the service asks 8 s after it starts and broadcasts the answer to the main screen
        Robolectric.buildService(RealTimeService.class).create().startCommand(0, 1);
        // Advancing the main looper by 9 s passes the service's 8 s delay; waitFor then allows for
        // the network reply and the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.base() + "lucky/", page.getStringExtra("data"));
    }

    /** the launcher, followed to the main screen */
    private MainSlideActivity launch() {
        // The splash screen must start the main screen next, or `open` fails.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return (MainSlideActivity) open(splash, MainSlideActivity.class);
    }

    /** whether the list's pull-down header (its first row) shows that it is refreshing */
    private static boolean refreshing(MainSlideActivity main) {
        ListView list = ((RoommatePullDownListView) main.findViewById(R.id.search_list_view)).mListView;
        // Adapter row 0 is the pull-down header; its first child being visible is read as
        // refreshing.
        return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** runs the activity from last started, which must be of type */
    private Activity open(Activity from, Class<? extends Activity> type) {
        // Consumes the next started intent, so each recorded start can be opened only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** taps the main menu's entry labelled label */
    private Activity openFromMenu(MainSlideActivity main, int label, Class<? extends Activity> type) {
        // Opens the slide menu, then searches the user block and the other-items block for a
        // MenuItem whose menu_content text equals the label. It fails with an AssertionError when
        // neither block has one.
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
        AppStartTest.visibleTexts(a.getWindow().getDecorView(), texts);
        // Joining with "|" lets callers test with contains against any single visible text.
        return String.join("|", texts);
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Uses one uptime for both down and event time, a y in the middle of the view and no meta
        // state, so only x and the action vary between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }
}
