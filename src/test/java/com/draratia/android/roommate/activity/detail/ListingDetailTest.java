/*
 * Robolectric tests for the listing detail screen and the screens it opens, run against the
 * in-process RoommateServer. Each test seeds users and listings on the server, opens
 * RentDetailActivity with the intent fromList builds, then clicks through and waits, mostly with
 * ten-second waitFor limits, until the server's collections or the views change. State shared
 * across tests is the content provider's rent table and the static background pools of
 * RentDetailData and UserDetailData. So @Before empties the table, and @After first drains both
 * pools and then empties the table again. Fixture helpers build listings and sign users in, and
 * next checks which activity was started and then builds it.
 */
package com.draratia.android.roommate.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.UserDetailActivity;
import com.draratia.android.roommate.data.MessageDetailData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.data.UserDetailData;
import com.draratia.android.roommate.table.RentInfoTable;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDaoImpl;
import com.draratia.android.roommate.views.MyScrollView;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.RoommateServer;
import server.RoommateServer.Listing;
import server.RoommateServer.User;

/**
 * The listing detail and what a user does from it: photos, messages, collecting, inviting, joining
 * a group, the owner's page. Each starts from the intent MainSlideActivity's list builds.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingDetailTest extends AppTestBase {

    /**
     * The detail screens keep what they showed in the app's cache (the provider's rent table), which
     * they show first when the same listing or user opens again; the database outlives a test, so
     * each test starts from an empty cache and leaves one behind.
     */
    @Before
    public void emptyTheCache() {
        // A null selection with null arguments deletes every row of the rent table, for any
        // listing or user.
        app.getContentResolver().delete(RentInfoTable.CONTENT_URI, null, null);
    }

    /**
     * Those writes run on the data classes' background pools and finish within the test that
     * caused them: all of a pool's threads meeting at a barrier means every task queued before has
     * run.
     */
    @After
    public void letBackgroundSavesFinish() throws Exception {
        // Both detail data classes are drained in turn. Each must hold a private static sExecutor
        // that is a ThreadPoolExecutor, or the reflection or the cast throws and the test fails in
        // teardown.
        for (Class<?> data : new Class<?>[] {RentDetailData.class, UserDetailData.class}) {
            Field f = data.getDeclaredField("sExecutor");
            f.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
            // The barrier has one party per pool thread plus this test thread. For example, with a
            // maximum of 3 it has 4 parties, and it trips only once three worker threads are each
            // running a barrier task at the same moment.
            int n = pool.getMaximumPoolSize();
            CyclicBarrier all = new CyclicBarrier(n + 1);
            for (int i = 0; i < n; i++) {
                pool.execute(() -> {
                    try {
                        all.await(10, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        // Runnable cannot throw checked exceptions, so a timeout or broken barrier
                        // is wrapped. The test thread's own await then fails too.
                        throw new RuntimeException(e);
                    }
                });
            }
            // The test thread is the extra party. It returns once the pool has reached the barrier
            // tasks queued behind earlier work, or it throws after ten seconds.
            all.await(10, TimeUnit.SECONDS);
        }
        // Clears whatever rows the drained saves wrote, so the next test starts empty.
        emptyTheCache();
    }

    /** the intent MainSlideActivity's list builds for a listing */
    private Intent fromList(Listing l) {
        Intent i = new Intent(app, RentDetailActivity.class);
        // The listing id travels as a string under "data", and its type under "message".
        i.putExtra("data", String.valueOf(l.id));
        i.putExtra("message", l.type);
        i.putExtra("user_id", l.userId);
        return i;
    }

    /**
     * Numbers place ids. JUnit builds a new instance for each test, so every test starts again
     * from 0. In chuzu, for example, the two places get ids 1 and 2.
     */
    private int places;

    /** a place as the app posts it */
    private Map<String, Object> place(String name) {
        // The coordinates are the same for every place. Map.of gives an immutable map, so the id
        // is incremented before the map is built.
        return Map.of("id", ++places, "name", name, "baidu_latitude", 39.98, "baidu_longitude", 116.31);
    }

    private static byte[] png(int rgb) throws Exception {
        // Only pixel (0,0) takes the given colour and the rest stay black, so two calls with
        // different colours give different bytes.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** a room to let with two places and two photos, owned by 房东小王 */
    private Listing chuzu() throws Exception {
        // The owner's nickname is what the detail and owner-page tests look for.
        User owner = server.newUser();
        owner.nickname = "房东小王";
        Listing l = server.newListing(RoommateServer.CHUZU, owner.id);
        l.price = 2500;
        l.declaration = "朝南主卧, 近地铁";
        l.locations.add(place("中关村"));
        l.locations.add(place("五道口"));
        l.photos.add(server.storeFile(png(0xff0000)));
        l.photos.add(server.storeFile(png(0x00ff00)));
        return l;
    }

    /** signs in a user who has published a request (qiuzu), as the invite and join paths need */
    private User signInWithRequest() throws Exception {
        User me = server.newUser();
        // signIn looks the user up by this account name, which must match the string passed on the
        // last line.
        me.account = "viewer";
        me.siteid = 1;
        me.nickname = "找房小李";
        // The viewer's own request listing is created so that the invite and join actions have
        // something of the viewer's to use.
        Listing mine = server.newListing(RoommateServer.QIUZU, me.id);
        mine.price = 2000;
        mine.locations.add(place("海淀"));
        signIn("viewer");
        return me;
    }

    /** builds the activity the given one started last */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent from the started-activity queue, so each started activity
        // can be taken only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup takes the new activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private RentDetailActivity openDetail(Listing l) throws Exception {
        RentDetailActivity a = Robolectric.buildActivity(RentDetailActivity.class, fromList(l)).setup().get();
        // the spinner goes when every request of the screen has been answered
        waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE, 10000);
        return a;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listingOpensWithItsTextPricePlacesAndPhotos() throws Exception {
        Listing l = chuzu();
        RentDetailActivity a = openDetail(l);
        assertEquals("房东小王", text(a, R.id.nickname));
        // contains is used because the price sits inside formatted text. The full text is the
        // failure message.
        assertTrue(text(a, R.id.money), text(a, R.id.money).contains("2500"));
        assertEquals("朝南主卧, 近地铁", text(a, R.id.room_detail));
        assertTrue(text(a, R.id.location_text), text(a, R.id.location_text).contains("中关村"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.photo_layout).getVisibility());
        // One child view per stored photo, so two are expected.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.photo_container)).getChildCount());

        // opened again, the kept copy shows first and the reply fills the same owner block again
        waitFor(() -> CommonUtil.canLoadRentInfo(RoommateServer.CHUZU, String.valueOf(l.id)), 10000);
        a = openDetail(l);
        // Exactly one child shows that the saved copy and the reply fill the same owner block
        // rather than adding a second one.
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.user_info_container)).getChildCount());
    }

    @Test
    public void photoViewerPagesThroughThePhotos() throws Exception {
        signIn("viewer");
        Listing l = chuzu();
        RentDetailActivity detail = openDetail(l);
        detail.findViewById(R.id.photo_layout).performClick();
        MyScrollViewActivity viewer = next(detail, MyScrollViewActivity.class);
        TextView indicator = viewer.findViewById(R.id.detail_gallery_indicator);
        // The indicator's format has a space after the slash.
        assertEquals("1/ 2", indicator.getText().toString());

        // The pager is the first child of body_layout, and it has one child per photo.
        MyScrollView pages = (MyScrollView) ((ViewGroup) viewer.findViewById(R.id.body_layout)).getChildAt(0);
        assertEquals(2, pages.getChildCount());
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x=400 to x=100 at y=300, in steps of 100 pixels 10 time units
        // apart, is enough to move from page 1 to page 2.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals("2/ 2", indicator.getText().toString());
        // both photos came from the server into the viewer's cache
        for (String key : l.photos) {
            waitFor(() -> ImageDaoImpl.getImageDao().getImage("detail", key) != null, 10000);
        }
    }

    @Test
    public void aListingNoLongerHeldSaysSo() throws Exception {
        Listing l = chuzu();
        // The listing is dropped from the server before the screen opens, so the detail request
        // finds nothing.
        server.listings.remove(l.id);
        Robolectric.buildActivity(RentDetailActivity.class, fromList(l)).setup();
        // The dialog appears only after the reply arrives, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(app.getString(R.string.rent_delete),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aMessageIsStoredAndListedBackAndAnEmptyOneRefused() throws Exception {
        User me = signInWithRequest();
        Listing l = chuzu();
        RentDetailActivity detail = openDetail(l);
        detail.findViewById(R.id.msg_btn_layout).performClick();
        MessageDetailActivity messages = next(detail, MessageDetailActivity.class);
        waitFor(() -> text(messages, R.id.title_view).equals("房东小王"), 10000);

        EditText input = messages.findViewById(R.id.sendmsg_edittext);
        // Whitespace alone counts as empty: a toast refuses it, and the wait below for exactly one
        // held message shows nothing was sent.
        input.setText("   ");
        messages.findViewById(R.id.sendmsg_btn).performClick();
        assertEquals(messages.getString(R.string.err_Msg_null), ShadowToast.getTextOfLatestToast());

        input.setText("房子还在吗?");
        messages.findViewById(R.id.sendmsg_btn).performClick();
        // held is fetched once and then polled, so the wait depends on this same list gaining the
        // sent message.
        List<Map<String, Object>> held = server.messagesOf(l);
        waitFor(() -> held.size() == 1, 10000);
        assertEquals("房子还在吗?", held.get(0).get("content"));
        // memberid records the sender, who is the signed-in viewer.
        assertEquals(me.id, held.get(0).get("memberid"));

        // A fresh activity from the same intent loads the conversation again, so the message must
        // come back from the server.
        MessageDetailActivity again = Robolectric.buildActivity(MessageDetailActivity.class, messages.getIntent())
                .setup().get();
        ListView list = ((RoommatePullDownListView) again.findViewById(R.id.message_detailList)).mListView;
        // The adapter count exceeds headers plus footers only once at least one message row is
        // present.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000);
        // The first row after the header views is the newest and only message.
        MessageDetailData shown = (MessageDetailData) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("房子还在吗?", shown.getContent());
        assertEquals("找房小李", shown.getRefName());
    }

    @Test
    public void collectThenCancelChangesWhatTheServerHolds() throws Exception {
        User me = signInWithRequest();
        Listing l = chuzu();
        RentDetailActivity a = openDetail(l);
        TextView favorite = a.findViewById(R.id.favorite_icon);
        // The icon is drawn from a glyph string. It reads "J" before collecting, "H" once the
        // server holds the collect, and "J" again after cancelling.
        assertEquals("J", favorite.getText().toString());

        favorite.performClick();
        // A single collect entry is expected, made by the viewer for this listing.
        waitFor(() -> server.collects.size() == 1, 10000);
        RoommateServer.Collect held = server.collects.values().iterator().next();
        assertEquals(me.id, held.fromUser);
        assertEquals(l.id, held.rentId);
        waitFor(() -> favorite.getText().toString().equals("H"), 10000);

        favorite.performClick();
        waitFor(server.collects::isEmpty, 10000);
        waitFor(() -> favorite.getText().toString().equals("J"), 10000);
    }

    @Test
    public void anInvitationReachesTheInvitedUser() throws Exception {
        User me = signInWithRequest();
        Listing l = chuzu();
        RentDetailActivity detail = openDetail(l);
        detail.findViewById(R.id.invite_layout).performClick();
        SendInvitationsActivity invite = next(detail, SendInvitationsActivity.class);
        // The listing's price is carried over to the invitation screen.
        assertTrue(text(invite, R.id.price_textView).contains("2500"));
        // Nothing is typed, so the invitation goes out with whatever text the edit field was
        // filled with.
        invite.findViewById(R.id.sendInvatationBtn).performClick();

        waitFor(() -> server.invites.size() == 1, 10000);
        RoommateServer.Invite held = server.invites.get(0);
        // The invitation is addressed to the listing's owner, not to the signed-in user.
        assertEquals(l.userId, held.toUser);
        assertEquals(me.id, held.fromUser);
        assertEquals(l.id, held.rentId);
        assertEquals(text(invite, R.id.invitation_editText), held.content);
        // The invitation screen closes itself after the server accepts the send.
        waitFor(invite::isFinishing, 10000);
    }

    @Test
    public void joiningAndQuittingAGroupChangesItsMembers() throws Exception {
        User me = signInWithRequest();
        User leader = server.newUser();
        leader.nickname = "组长";
        Listing group = server.newListing(RoommateServer.GROUP, leader.id);
        group.title = "五道口合租小组";
        group.price = 3000;
        group.locations.add(place("五道口"));
        RentDetailActivity a = openDetail(group);
        // For a group the title, not the leader's name, fills the nickname field.
        assertEquals("五道口合租小组", text(a, R.id.nickname));

        a.findViewById(R.id.xiaozu_in_layout).performClick();
        waitFor(() -> group.members.contains(me.id), 10000);
        // The layout is looked up again on each check, so the wait ends once the joined state
        // shows demand_message with "0".
        waitFor(() -> a.findViewById(R.id.xiaozu_in_layout) != null
                && text(a, R.id.message_text).equals(a.getString(R.string.demand_message, "0")), 10000);
        // The member count passed to the format string is a long and must be 2.
        assertEquals(a.getString(R.string.xiaozu_person, 2L), text(a, R.id.person_count));

        a.findViewById(R.id.menu_layout).performClick();
        // The menu is the popup the application showed most recently.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        // The menu has three items, and the third is the one that quits the group.
        assertEquals(3, items.getChildCount());
        items.getChildAt(2).performClick();
        waitFor(() -> !group.members.contains(me.id), 10000);
        waitFor(() -> text(a, R.id.message_text).equals(a.getString(R.string.xiaozu_in)), 10000);
    }

    @Test
    public void theOwnersPageShowsTheirListings() throws Exception {
        // The return value is not needed; the owner's page only needs someone to be signed in.
        signInWithRequest();
        Listing l = chuzu();
        RentDetailActivity detail = openDetail(l);
        detail.findViewById(R.id.avtar).performClick();
        UserDetailActivity page = next(detail, UserDetailActivity.class);
        LinearLayout demands = page.findViewById(R.id.demand_container);
        // Waits until both the demand row and the nickname have been filled, because they come
        // from separate replies.
        waitFor(() -> demands.findViewById(R.id.rent_type_text) != null && text(page, R.id.nickname).length() > 0, 10000);
        assertEquals("房东小王", text(page, R.id.nickname));
        // The price is passed as a long so the format matches how the page renders it.
        assertEquals(page.getString(R.string.room_price, 2500L), ((TextView) demands.findViewById(R.id.rent_type_text)).getText().toString());
        // Only the listing's first place is shown, so 中关村 appears and 五道口 does not.
        assertEquals("中关村", ((TextView) demands.findViewById(R.id.position_text)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.photo_layout).getVisibility());
    }

    @Test
    public void myOwnPageLeavesOutThePhoneIHide() throws Exception {
        User me = server.newUser();
        me.account = "hider";
        me.siteid = 1;
        me.nickname = "小周";
        me.mobile = "13800001111";
        // A privacy level of 3 is meant to keep the mobile number off the page, even when the
        // owner views it.
        me.privateLevel = 3;
        signIn("hider");
        // Only the user id is passed, as a string under "data". This is the same extra fromList
        // uses for a listing id.
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(app, UserDetailActivity.class).putExtra("data", String.valueOf(me.id))).setup().get();
        waitFor(() -> text(page, R.id.nickname).equals("小周"), 10000);
        // The phone field is expected to be empty, not missing.
        assertEquals("", text(page, R.id.phone_text));
    }
}
