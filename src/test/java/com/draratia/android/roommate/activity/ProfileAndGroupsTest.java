/*
 * Drives the profile and group screens under Robolectric against the RoommateServer that
 * AppTestBase provides, then checks both the server's records and what the screens show. Each test
 * first makes its members through member(), which signs in, edits that user's record on the server
 * and signs in again. After that the app's Data holds a completed profile. Screens are built with
 * Robolectric.buildActivity and driven by clicks: click() idles the main looper so posted work
 * runs at once, and waitFor polls for results that come back from requests running off the main
 * thread. forgetKeptRents runs after every test.
 */
package com.draratia.android.roommate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.edit.EditMineActivity;
import com.draratia.android.roommate.activity.edit.EditRentActivity;
import com.draratia.android.roommate.activity.edit.EditUserActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.table.RentInfoTable;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.RoommateServer;

/** Profile and groups: editing one's profile, creating and running a group, the four lists, answering. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndGroupsTest extends AppTestBase {

    /**
     * A member whose profile is complete (nickname and avatar, as EditUserActivity requires after
     * registering), signed in afterwards so the app holds that profile.
     */
    private RoommateServer.User member(String account, String nickname) throws Exception {
        // The first sign-in creates or finds the account, so its member id can be read from Data
        // and the server's user record edited directly.
        switchTo(account);
        RoommateServer.User u = server.user(Data.getUserData().getMemberId());
        u.nickname = nickname;
        // The avatar field holds the key under which storeFile keeps these bytes in server.files;
        // the avatar test relies on this when it checks server.files.containsKey(me.avatar).
        u.avatar = server.storeFile(new byte[] {1, 2, 3});
        // Without this second sign-in, Data would still hold the profile as it was before the
        // nickname and avatar were set above.
        switchTo(account);
        return u;
    }

    /** the rents and groups the app kept in its provider stay in the process: leave none behind */
    @After
    public void forgetKeptRents() {
        // No selection and no arguments are given, so the delete is not limited to the rows any
        // one test added.
        app.getContentResolver().delete(RentInfoTable.CONTENT_URI, null, null);
    }

    /** signs the app out and account in */
    private void switchTo(String account) throws Exception {
        // Logging out first means signIn always starts from a signed-out app, even when the same
        // account is already signed in.
        CommonUtil.logout(app);
        signIn(account);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as dialogs, toasts and
        // started intents, before the test inspects them; work done on other threads still needs
        // waitFor.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String toast() {
        // Only the most recent toast is read, so each check must follow the action whose toast it
        // expects.
        return ShadowToast.getTextOfLatestToast();
    }

    /** picks a photo from the phone for activity (there is no cropper here: TaCropImage crops it itself) */
    private void pickPhoto(Activity activity, int photoButton) throws Exception {
        click(activity, photoButton);
        // The photo button opens a choice dialog, and item 1 is the entry that starts the picker
        // whose answer is faked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        java.io.File picked = new java.io.File(app.getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            // A real 40 by 30 JPEG is written to the cache directory, so the Uri handed back
            // points at a file that can be decoded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker was started for a result, so its own intent is taken and handed back with
        // RESULT_OK and the file Uri as data, the way a gallery would answer.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
    }

    /** the user's own page and the profile editor it opens */
    private EditUserActivity openEditUserFromMine(ActivityController<EditMineActivity> mine) {
        // Tapping the user row starts EditUserActivity; Robolectric only records started intents,
        // so the test checks the target class and builds that activity itself from the recorded
        // intent.
        click(mine.get(), R.id.user_layout);
        Intent edit = shadowOf(mine.get()).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(EditUserActivity.class, edit).setup().get();
    }

    /** the list of DiffListActivity of this type, as MyMessageActivity opens it, once loaded */
    private DiffListActivity openList(int type, int rows) throws Exception {
        // The "data" extra picks which list is shown; going by what each test asserts, 1 is
        // questions, 2 invitations, 3 visits to one's page and 4 collects of one's listings.
        DiffListActivity list = Robolectric.buildActivity(DiffListActivity.class,
                new Intent(app, DiffListActivity.class).putExtra("data", type)).setup().get();
        // mListView is the ListView inside the pull-down view, and its adapter counts a header and
        // a footer row as well as the data.
        final ListView lv = ((RoommatePullDownListView) list.findViewById(R.id.collect_list)).mListView;
        // header and footer rows besides the data
        waitFor(() -> lv.getAdapter().getCount() - 2 == rows, 10000);
        return list;
    }

    private String rowText(DiffListActivity list, int index, int id) {
        ListView lv = ((RoommatePullDownListView) list.findViewById(R.id.collect_list)).mListView;
        // index + 1 skips the header row, so index 0 is the first data row; a null convertView
        // makes the adapter build a fresh row view.
        View row = lv.getAdapter().getView(index + 1, null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void editingNicknameGenderAndAgeReachesTheServerAndShowsOnOwnPage() throws Exception {
        RoommateServer.User me = member("alice", "阿丽");
        ActivityController<EditMineActivity> mine = Robolectric.buildActivity(EditMineActivity.class).setup();
        EditUserActivity edit = openEditUserFromMine(mine);

        ((TextView) edit.findViewById(R.id.nickname)).setText("小丽");
        // Choosing female here is stored on the server as gender 2, as asserted below.
        click(edit, R.id.female_layout);
        click(edit, R.id.age_layout);
        // The age row opens an AlertDialog holding a WheelView; setting the wheel and pressing the
        // positive button writes the chosen text into the age field.
        AlertDialog wheelDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) wheelDialog.findViewById(R.id.wheel)).setCurrentItem(2); // 80后
        // Worked example: wheel item 2 shows 80后 in the field, and once saved it reaches the
        // server as age 1, as asserted further down.
        wheelDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's dismissal and the update of the age field are posted, so the looper is
        // idled before the field is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("80后", ((TextView) edit.findViewById(R.id.age)).getText().toString());
        ((TextView) edit.findViewById(R.id.mobile)).setText("13800001111");
        // done only finishes the editor after the server has answered, so waiting for isFinishing
        // also waits for the request.
        click(edit, R.id.done);
        waitFor(edit::isFinishing, 10000);

        // me is the very object the server updates when the request arrives, so its fields show
        // what was received.
        assertEquals("小丽", me.nickname);
        assertEquals(2, me.gender);
        assertEquals(1, me.age);
        assertEquals("13800001111", me.mobile);
        // The pause and resume cycle makes the own page read the profile again; the checks below
        // rely on that to see the new nickname.
        mine.pause().resume();
        assertEquals("小丽", ((TextView) mine.get().findViewById(R.id.name)).getText().toString());
        String describe = ((TextView) mine.get().findViewById(R.id.describe)).getText().toString();
        // Only the start (age) and the end (gender) of the description are checked, so the text
        // between them may change.
        assertTrue(describe, describe.startsWith("80后") && describe.endsWith("女生"));
    }

    @Test
    public void newAvatarIsUploadedAndBecomesTheProfilePicture() throws Exception {
        RoommateServer.User me = member("alice", "阿丽");
        // The mobile is set on the server and carried into the app by signing in again, so the
        // editor already has one and done can succeed with only the avatar changed.
        me.mobile = "13800001111";
        switchTo("alice");
        EditUserActivity edit = openEditUserFromMine(Robolectric.buildActivity(EditMineActivity.class).setup());

        // Counting the files first isolates this upload: the avatar that member() stored is
        // already included in the count.
        int filesBefore = server.files.size();
        pickPhoto(edit, R.id.avatar);
        click(edit, R.id.done);
        waitFor(edit::isFinishing, 10000);

        assertEquals(filesBefore + 1, server.files.size());
        // The new avatar key points at a stored file, and the app's own user holds the same key,
        // so the upload's result reached both sides.
        assertTrue(server.files.containsKey(me.avatar));
        assertEquals(me.avatar, Data.getUserData().getUser().getAvatar());
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        RoommateServer.User me = member("alice", "阿丽");
        EditUserActivity edit = openEditUserFromMine(Robolectric.buildActivity(EditMineActivity.class).setup());

        ((TextView) edit.findViewById(R.id.nickname)).setText("");
        ((TextView) edit.findViewById(R.id.mobile)).setText("13800001111");
        // There is no wait here: the refusal toast is already showing once the click's looper idle
        // has run.
        click(edit, R.id.done);

        assertEquals(app.getString(R.string.warning_nickname), toast());
        assertFalse(edit.isFinishing());
        // Neither the nickname nor the mobile typed above reached the server, which shows that no
        // save request was sent.
        assertEquals("阿丽", me.nickname);
        assertEquals("", me.mobile);
    }

    @Test
    public void groupCreatedFromEditRentInvitesSomeoneWhoJoinsFromTheInvitation() throws Exception {
        // bob is made first, so the recommendation popup later has someone to offer; lead is made
        // last, so the app ends up signed in as lead.
        RoommateServer.User bob = member("bob", "小明");
        RoommateServer.User lead = member("lead", "组长");
        ActivityController<EditMineActivity> mine = Robolectric.buildActivity(EditMineActivity.class).setup();

        // the group path of EditRentActivity, as EditLocationActivity starts it with one place
        ArrayList<LocationData> places = new ArrayList<LocationData>();
        // The place uses the same JSON keys as the server's places (name, baidu_latitude,
        // baidu_longitude) and is parsed by LocationData.parseJson.
        places.add(LocationData.parseJson(new JSONObject(
                "{\"name\":\"北京-海淀区--中关村\",\"baidu_latitude\":39.98,\"baidu_longitude\":116.31}")));
        EditRentActivity rent = Robolectric.buildActivity(EditRentActivity.class, new Intent(app, EditRentActivity.class)
                .putExtra("rent_type", 7).putExtra("locations", places)).setup().get();
        ((TextView) rent.findViewById(R.id.name_text)).setText("中关村合租小组");
        ((TextView) rent.findViewById(R.id.price_text)).setText("2000");
        ((TextView) rent.findViewById(R.id.qq)).setText("123456");
        pickPhoto(rent, R.id.photo_icon);
        // One child in the photo container shows that the picked image was added before done is
        // pressed.
        assertEquals(1, ((android.widget.LinearLayout) rent.findViewById(R.id.photo_container)).getChildCount());
        click(rent, R.id.done);
        waitFor(rent::isFinishing, 10000);

        // get(0) throws if the server holds no group of lead's, that is, if creating the group
        // failed.
        RoommateServer.Listing group = server.listingsOf(lead.id, RoommateServer.GROUP).get(0);
        assertEquals("中关村合租小组", group.title);
        assertEquals(2000, group.price);
        // the answer's recommendations pop up over the leader's page; its button invites them all
        PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
        assertNotNull(popup);
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridview);
        // Cell 0 is bob, the only other member the server has to recommend.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("小明", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        // The bottom button invites everyone recommended; the invites are recorded while the
        // server handles the request, hence the wait that follows.
        popup.getContentView().findViewById(R.id.bottom_btn).performClick();
        waitFor(() -> {
            // Reads are synchronized on the server because its invite list is written by the
            // thread handling requests while this test thread reads it.
            synchronized (server) {
                return server.invites.stream().anyMatch(i -> i.toUser == bob.id);
            }
        }, 10000);

        // bob finds the invitation in his list and joins from it
        switchTo("bob");
        // List type 2 holds the invitations; exactly one row is expected, and its title is the
        // inviter's nickname.
        DiffListActivity invites = openList(2, 1);
        assertEquals("组长", rowText(invites, 0, R.id.title));
        ListView lv = ((RoommatePullDownListView) invites.findViewById(R.id.collect_list)).mListView;
        // Position 1 is the first data row, after the header.
        lv.performItemClick(null, 1, 0);
        Intent open = shadowOf(invites).getNextStartedActivity();
        assertEquals(InviteTogetherActivity.class.getName(), open.getComponent().getClassName());
        InviteTogetherActivity invite = Robolectric.buildActivity(InviteTogetherActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.add2group_lo).getVisibility());
        assertTrue(((TextView) invite.findViewById(R.id.chuzu_room_info)).getText().toString().contains("中关村合租小组"));
        click(invite, R.id.add2group_lo);
        // The success toast appears only after the server has accepted the join, so group.members
        // is checked afterwards.
        waitFor(() -> app.getString(R.string.xiaozu_in_success).equals(toast()), 10000);
        assertTrue(group.members.contains(bob.id));

        // a second join is refused as one already in
        click(invite, R.id.add2group_lo);
        // A second tap on the same button sends the join again, and the server's refusal shows as
        // xiaozu_in_already.
        waitFor(() -> app.getString(R.string.xiaozu_in_already).equals(toast()), 10000);
    }

    @Test
    public void leaderRemovesMemberInGroupMembersList() throws Exception {
        RoommateServer.User bob = member("bob", "小明");
        RoommateServer.User lead = member("lead", "组长");
        // The group is made directly on the server; only bob is added here, yet lead is expected
        // among the members at the end as well.
        RoommateServer.Listing group = server.newListing(RoommateServer.GROUP, lead.id);
        group.title = "中关村合租小组";
        group.members.add(bob.id);
        switchTo("lead"); // the login answer brings the own group

        // as EditRentActivity's member row opens it for the own group
        GroupMembersListActivity members = Robolectric.buildActivity(GroupMembersListActivity.class,
                new Intent(app, GroupMembersListActivity.class).putExtra("data", String.valueOf(group.id))).setup().get();
        ListView lv = (ListView) members.findViewById(R.id.group_list);
        // Two rows are expected: the leader and bob.
        waitFor(() -> lv.getAdapter().getCount() == 2, 10000);
        AdapterView.OnItemLongClickListener longPress = lv.getOnItemLongClickListener();
        assertNotNull("the leader may remove members", longPress);
        // The rows may come in either order, so bob's row is found by its title instead of by an
        // assumed position.
        int bobRow = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.title)).getText()
                .toString().equals("小明") ? 0 : 1;
        // The long-press listener is called directly with bob's row and position; it opens a
        // confirmation dialog, whose positive button sends the removal.
        longPress.onItemLongClick(lv, lv.getAdapter().getView(bobRow, null, lv), bobRow, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast comes only after the server's answer, so the members are checked
        // afterwards.
        waitFor(() -> app.getString(R.string.kickout_member_success).equals(toast()), 10000);
        assertFalse(group.members.contains(bob.id));
        assertTrue(group.members.contains(lead.id));

        // a member who is not the leader gets no removing
        switchTo("bob");
        GroupMembersListActivity asMember = Robolectric.buildActivity(GroupMembersListActivity.class,
                new Intent(app, GroupMembersListActivity.class).putExtra("data", String.valueOf(group.id))).setup().get();
        ListView lv2 = (ListView) asMember.findViewById(R.id.group_list);
        // Only the leader's row remains once bob has been removed.
        waitFor(() -> lv2.getAdapter().getCount() == 1, 10000);
        // For a member who is not the leader, no long-press listener is set at all.
        assertNull(lv2.getOnItemLongClickListener());
    }

    @Test
    public void eachDiffListShowsWhatTheServerHolds() throws Exception {
        RoommateServer.User bob = member("bob", "小明");
        RoommateServer.User carol = member("carol", "小红");
        RoommateServer.User me = member("alice", "阿丽");
        // bob's collect needs a listing of the signed-in user to point at; this CHUZU listing is
        // that listing.
        RoommateServer.Listing room = server.newListing(RoommateServer.CHUZU, me.id);
        server.newCollect(bob.id, me.id, room.id, 2);
        server.addView(carol.id, me.id);
        // bob's visit is added after carol's, so bob is the newest and comes first in list 3.
        server.addView(bob.id, me.id);
        server.addInvite(carol.id, me.id, 0, 0, "一起合租吧");
        server.addQuestion(bob.id, me.id, 3);

        // Each openList builds a fresh DiffListActivity for the same signed-in user and waits
        // until it shows exactly the expected number of rows.
        DiffListActivity collectMe = openList(4, 1);
        assertEquals(app.getString(R.string.msg_collect_me), ((TextView) collectMe.findViewById(R.id.collect_title)).getText().toString());
        assertEquals("小明", rowText(collectMe, 0, R.id.title));
        assertEquals("收藏了你的出租", rowText(collectMe, 0, R.id.msg));
        DiffListActivity viewMe = openList(3, 2);
        assertEquals("小明", rowText(viewMe, 0, R.id.title)); // newest first
        assertEquals("小红", rowText(viewMe, 1, R.id.title));
        DiffListActivity invites = openList(2, 1);
        assertEquals("一起合租吧", rowText(invites, 0, R.id.msg));
        // List type 1 holds the questions; the row shows who asked, with a fixed message.
        DiffListActivity wenda = openList(1, 1);
        assertEquals("小明", rowText(wenda, 0, R.id.title));
        assertEquals("向你提了一个问题", rowText(wenda, 0, R.id.msg));
    }

    @Test
    public void answeringAQuestionStoresTheAnswer() throws Exception {
        RoommateServer.User bob = member("bob", "小明");
        RoommateServer.User me = member("alice", "阿丽");
        // The returned question is the server's own object, so the answer stored by the app can be
        // read from it afterwards.
        RoommateServer.Question question = server.addQuestion(bob.id, me.id, 3); // 你能接受室友养宠物吗？

        DiffListActivity wenda = openList(1, 1);
        ((RoommatePullDownListView) wenda.findViewById(R.id.collect_list)).mListView.performItemClick(null, 1, 0);
        // The detail is started for a result, and the result code is checked at the end.
        Intent open = shadowOf(wenda).getNextStartedActivityForResult().intent;
        WendaDetailActivity detail = Robolectric.buildActivity(WendaDetailActivity.class, open).setup().get();
        assertEquals("请问：你能接受室友养宠物吗？", ((TextView) detail.findViewById(R.id.hint)).getText().toString());
        ListView answers = (ListView) detail.findViewById(R.id.list);
        // The question offers three answers to choose from.
        assertEquals(3, answers.getAdapter().getCount());

        click(detail, R.id.answer_btn); // nothing picked yet
        // Pressing answer with nothing chosen shows answer_toast and leaves the detail open.
        assertEquals(app.getString(R.string.answer_toast), toast());
        answers.performItemClick(null, 1, 0); // 不可以
        click(detail, R.id.answer_btn);
        waitFor(detail::isFinishing, 10000);

        // Answer row 1 is stored by the server as 8, and the detail sets RESULT_OK for the list
        // that started it.
        assertEquals(8, question.answer);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
