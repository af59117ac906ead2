/*
 * Checks the menu's list screens one by one against the RoommateServer fixture. Each test plants
 * collects, listings, messages or phone entries straight on the server, builds the screen with a
 * plain intent, and polls until the list's adapter holds the expected rows. The row helpers read
 * views from the adapter and skip the header and footer rows of RoommatePullDownListView, so
 * counts and indexes refer to data rows only. Before each test a user is signed in as me, and a
 * second user, owner, holds the listings that me collects or is recommended.
 */
package com.draratia.android.roommate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.menu.CollectActivity;
import com.draratia.android.roommate.activity.menu.FeedBackActivity;
import com.draratia.android.roommate.activity.menu.RecommendForMeActivity;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.RoommateServer;

/** The menu's own lists: collected, recommended, messages, system notices, phone list, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends AppTestBase {

    /**
     * me is the signed-in user's server record; owner owns every listing chuzu makes.
     */
    private RoommateServer.User me, owner;

    @Before
    public void signInMeAndAnOwner() throws Exception {
        // me is looked up by the member id signIn returns, so changes to this record are what the
        // app sees for its own account.
        me = server.user(signIn("sina-me").getMemberId());
        owner = server.newUser();
        owner.nickname = "房东小王";
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The screen is built from an explicit intent with no extras.
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private static ListView list(Activity a, int id) {
        return ((RoommatePullDownListView) a.findViewById(id)).mListView;
    }

    /** the list's data rows as the adapter draws them (headers and footers left out) */
    private static List<View> rows(ListView lv) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        // Header and footer counts are cut off at both ends, so index 0 of the result is the first
        // data row.
        for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            rows.add(adapter.getView(i, null, lv));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** scrolls as a finger would until the list's last row is in sight */
    private static void scrollToEnd(ListView lv) {
        // Each step scrolls half the list's height, and the loop stops once the adapter's last
        // item, the footer included, is in sight. The paging test relies on this to reach the next
        // page.
        while (lv.getLastVisiblePosition() < lv.getAdapter().getCount() - 1) {
            lv.scrollListBy(lv.getHeight() / 2);
        }
    }

    private static int rowCount(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * Makes a CHUZU listing owned by owner in one area at longitude 116.47. The recommendation
     * test varies its price and latitude.
     */
    private RoommateServer.Listing chuzu(long price, double lat, String declaration) {
        RoommateServer.Listing l = server.newListing(RoommateServer.CHUZU, owner.id);
        l.price = price;
        l.declaration = declaration;
        l.locations.add(RoommateServer.obj("id", "1", "name", "望京", "baidu_latitude", lat,
                "baidu_longitude", 116.47));
        return l;
    }

    @Test
    public void collectedListingShowsAndCancellingRemovesIt() throws Exception {
        RoommateServer.Listing l = chuzu(1500, 39.99, "朝南主卧，近地铁");
        server.newCollect(me.id, owner.id, l.id, 2);
        CollectActivity screen = open(CollectActivity.class);
        ListView lv = list(screen, R.id.collect_list);
        waitFor(() -> rowCount(lv) == 1, 10000);
        View row = rows(lv).get(0);
        assertEquals("朝南主卧，近地铁", text(row, R.id.declaration));
        assertEquals("1500元/月", text(row, R.id.price));

        // Position 1 is the first data row after the pull-down header. The long click asks for
        // confirmation before cancelling.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(server.collects::isEmpty, 10000);
        // the row fades out before it leaves the list
        waitFor(() -> "已取消收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        // One second of looper time covers the fade, after which the row is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rowCount(lv));
    }

    @Test
    public void recommendationsPageByTwentyAndStopAtTheTotal() throws Exception {
        // me's own QIUZU listing, priced 2000 at latitude 40.0, is what recommendations are
        // matched against.
        RoommateServer.Listing hunt = server.newListing(RoommateServer.QIUZU, me.id);
        hunt.price = 2000;
        hunt.locations.add(RoommateServer.obj("id", "1", "name", "望京", "baidu_latitude", 40.0,
                "baidu_longitude", 116.47));
        // 45 matching listings priced 1000 to 1044 at latitude 39.99, close to 40.0. The last one
        // planted is the newest.
        for (int i = 0; i < 45; i++) {
            chuzu(1000 + i, 39.99, "房间" + i);
        }
        // Two listings that must not be recommended: one priced 3000, above 2000, and one at
        // latitude 31.2, far from 40.0. That leaves a total of 45.
        chuzu(3000, 40.0, "太贵");
        chuzu(1500, 31.2, "太远");
        RecommendForMeActivity screen = open(RecommendForMeActivity.class);
        ListView lv = list(screen, R.id.collect_list);
        waitFor(() -> rowCount(lv) == 20, 10000);
        // the newest comes first
        assertEquals("房间44", text(rows(lv).get(0), R.id.declaration));
        // Each scroll to the end loads the next page of up to 20 until the total caps it: 20, then
        // 40, then 45.
        for (int expected : new int[] {40, 45}) {
            scrollToEnd(lv);
            waitFor(() -> rowCount(lv) == expected, 10000);
        }
        // at the total the list ends with the "more places" footer and asks for no further page,
        // which would answer empty and put up the empty view
        scrollToEnd(lv);
        // Looper time passes, the thread sleeps so background work can answer, and idle delivers
        // what it posted. A stray extra request would therefore show by the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lv.findViewById(R.id.more_layout).isShown());
        assertEquals(45, rowCount(lv));
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void messageShowsAndIgnoringAllMarksItRead() throws Exception {
        RoommateServer.Listing l = chuzu(1500, 39.99, "朝南主卧");
        RoommateServer.User guest = server.newUser();
        guest.nickname = "小李";
        // Two messages from the same guest about the same listing collapse into one row, which
        // shows the later text and an unread count of 2.
        server.addUserMsg(me.id, 5, guest.id, String.valueOf(l.id), "房子还在吗？");
        server.addUserMsg(me.id, 5, guest.id, String.valueOf(l.id), "周末可以看房吗？");
        MyMessageActivity screen = open(MyMessageActivity.class);
        ListView lv = list(screen, R.id.collect_list);
        waitFor(() -> rowCount(lv) == 1, 10000);
        View row = rows(lv).get(0);
        assertEquals("小李", text(row, R.id.title));
        assertEquals("周末可以看房吗？", text(row, R.id.msg));
        assertEquals("2", text(row, R.id.indicator));
        assertEquals(View.VISIBLE, row.findViewById(R.id.indicator).getVisibility());

        screen.findViewById(R.id.ignore).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.userMsgs.stream().allMatch(m -> m.read), 10000);
        // The indicator hides only after the server has marked every message read and the list has
        // redrawn.
        waitFor(() -> rows(lv).get(0).findViewById(R.id.indicator).getVisibility() == View.GONE, 10000);
    }

    @Test
    public void systemNoticeShows() throws Exception {
        server.addSysMsg(me.id, "欢迎来到找室友", "");
        MyMessageActivity messages = open(MyMessageActivity.class);
        ListView lv = list(messages, R.id.collect_list);
        waitFor(() -> rowCount(lv) == 1, 10000);
        View row = rows(lv).get(0);
        assertEquals("系统消息", text(row, R.id.title));
        // Position 1 is the first data row; tapping it must start SystemMsgActivity.
        lv.performItemClick(row, 1, 0);
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(SystemMsgActivity.class.getName(), opened.getComponent().getClassName());

        SystemMsgActivity screen = Robolectric.buildActivity(SystemMsgActivity.class, opened).setup().get();
        ListView notices = list(screen, R.id.collect_list);
        waitFor(() -> rowCount(notices) == 1, 10000);
        assertEquals("欢迎来到找室友", text(rows(notices).get(0), R.id.content_text));
    }

    @Test
    public void eachPhoneCategoryShowsItsEntries() throws Exception {
        String[][] entries = {{"1", "望京物业", "010-1111"}, {"2", "顺丰速运", "95338"}, {"3", "楼下面馆", "010-3333"}};
        // Clearing the phonebook leaves only these three entries, one each for categories 1 to 3,
        // which match the three tabs in order.
        server.phonebook.clear();
        for (String[] e : entries) {
            server.phonebook.add(RoommateServer.obj("category", Integer.parseInt(e[0]), "small_category", 1,
                    "name", e[1], "phone", e[2]));
        }
        PhoneListActivity screen = open(PhoneListActivity.class);
        ListView lv = list(screen, R.id.pull_list);
        int[] tabs = {R.id.tab_wuye, R.id.tab_kuaidi, R.id.tab_waimai};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            String name = entries[i][1];
            // Each tab's list must hold exactly its one entry.
            waitFor(() -> rowCount(lv) == 1 && text(rows(lv).get(0), R.id.name).equals(name), 10000);
            assertEquals(entries[i][2], text(rows(lv).get(0), R.id.phone));
        }
    }

    @Test
    public void feedbackSentShowsWithTheReply() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The feedback is filed under this device id, which is checked below as the record's uuid.
        shadowOf(tm).setDeviceId("imei-1");
        FeedBackActivity screen = open(FeedBackActivity.class);
        ListView chat = (ListView) screen.findViewById(R.id.listview);
        EditText input = (EditText) screen.findViewById(R.id.et_sendmessage);
        // the user taps into the field
        shadowOf(screen).setCurrentFocus(input);
        input.setText("希望能按地铁线路找房");
        screen.findViewById(R.id.btn_send).performClick();
        // Three chat rows: the one present from the start, the sent text, and the reply that
        // quotes it.
        waitFor(() -> chat.getAdapter().getCount() == 3, 10000);
        assertEquals("希望能按地铁线路找房", chatText(chat, 1));
        assertTrue(chatText(chat, 2).contains("希望能按地铁线路找房"));
        assertEquals("反馈成功，感谢你的建议", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("imei-1", server.feedbacks.get(0).uuid);

        // opened again, the screen lists the question and the reply from the server
        ListView again = (ListView) open(FeedBackActivity.class).findViewById(R.id.listview);
        waitFor(() -> again.getAdapter().getCount() == 3, 10000);
        assertEquals(chatText(chat, 2), chatText(again, 2));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedBackActivity screen = open(FeedBackActivity.class);
        ListView chat = (ListView) screen.findViewById(R.id.listview);
        EditText input = (EditText) screen.findViewById(R.id.et_sendmessage);
        // the user taps into the field
        shadowOf(screen).setCurrentFocus(input);
        // Text of only spaces counts as empty: the refusal toast shows, and nothing reaches the
        // server or the chat list.
        input.setText("   ");
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("内容不能为空", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Idling lets any posted work run before the count is read, so a late row would be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chat.getAdapter().getCount());
        assertTrue(server.feedbacks.isEmpty());
    }

    private static String chatText(ListView chat, int i) {
        // Each chat row shows its message text in tv_chatcontent.
        return text(chat.getAdapter().getView(i, null, chat), R.id.tv_chatcontent);
    }
}
