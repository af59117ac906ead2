/*
 * Drives the publishing and editing screens through Robolectric against the in-process
 * RoommateServer. Forms are built from the intents their callers build, filled by setting view
 * text and tapping items of the latest dialog, and sent with done. The test then reads the listing
 * objects the server holds. Photos arrive in a second step: the screen starts UploadImageService,
 * and runUploadService runs it until it stops itself. publishRoom is the common start for the
 * edit, delete and reorder tests. homeList asks the server directly for the list other users would
 * see. The after hook clears the rent rows the screens keep in the provider.
 */
package com.draratia.android.roommate.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draratia.android.map.data.MapPoint;
import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.FilterData;
import com.draratia.android.roommate.activity.RentActionActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.data.RentListData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.service.UploadImageService;
import com.draratia.android.roommate.table.RentInfoTable;
import com.draratia.android.roommate.utils.FilterDataPreference;
import com.draratia.android.roommate.views.DraggableGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.RoommateServer;

/**
 * Publishing from EditLocationActivity's places and from EditRentActivity (as MainSlideActivity
 * starts it), editing and deleting through RentActionActivity (as EditMineActivity starts it) and
 * reordering photos in an EditPictrueActivity, against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends AppTestBase {

    /** the rents the screens keep in RentInfoProvider outlive the test (its database helper is static) */
    @After
    public void forgetKeptRents() {
        // A null selection deletes every kept rent, so the next test starts with none.
        app.getContentResolver().delete(RentInfoTable.CONTENT_URI, null, null);
    }

    private static LocationData place(String name, double lat, double lng) {
        LocationData l = new LocationData();
        // City and district are fixed, so places differ only by name and coordinates.
        l.setCity("北京");
        l.setDistrict("海淀");
        l.setName(name);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** the intent EditLocationActivity.done() builds */
    private Intent publishIntent(int rentType, LocationData... places) {
        // The places go in an ArrayList, which putExtra takes through its Serializable overload.
        ArrayList<LocationData> list = new ArrayList<LocationData>();
        for (LocationData l : places) {
            list.add(l);
        }
        Intent i = new Intent(app, EditRentActivity.class);
        // publishRoom always passes 5 here. The type screen's intent carries the same 5 for a room
        // to let, as the first test checks.
        i.putExtra("rent_type", rentType);
        i.putExtra("locations", list);
        return i;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void chooseItem(int which) {
        // Acts on whichever dialog was shown last, so it must directly follow the tap that opened
        // the wanted dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
    }

    /** picks a picture from the gallery as the user would; the app crops and keeps it */
    private void addPhoto(Activity a) throws Exception {
        a.findViewById(R.id.photo_icon).performClick();
        // Item 1 of the photo dialog leads to a gallery pick, checked as ACTION_GET_CONTENT below.
        chooseItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The same cache file is rewritten on every call with a blank 40x30 PNG.
        File f = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's URI is handed back as the pick's result, which the screen then crops and
        // keeps.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** taps done and waits until the screen closes */
    private void done(Activity a) throws InterruptedException {
        a.findViewById(R.id.done).performClick();
        // The done tap alone does not close the screen, so this polls isFinishing for up to 10
        // seconds.
        waitFor(a::isFinishing, 10000);
    }

    /** runs the upload service the screen started until it stops itself */
    private void runUploadService(Activity a) throws InterruptedException {
        // The upload service is only recorded as started. The test builds and runs it itself.
        Intent started = shadowOf(a).getNextStartedService();
        assertNotNull("no upload service started", started);
        UploadImageService service = Robolectric.buildService(UploadImageService.class, started)
                .create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf(), 10000);
    }

    /** fills and sends a new chuzu with two places and the photos; answers the listing the server stored */
    private RoommateServer.Listing publishRoom(int photos) throws Exception {
        // Two places, so the edit test can check that both survive an edit.
        return publishRoom(publishIntent(5, place("五道口", 39.99, 116.33), place("中关村", 39.98, 116.31)), photos);
    }

    /** fills and sends the chuzu form that start opens with the photos; answers the listing the server stored */
    private RoommateServer.Listing publishRoom(Intent start, int photos) throws Exception {
        // The count from before lets the test confirm done stored exactly one new listing.
        int had = server.listings.size();
        Activity a = Robolectric.buildActivity(EditRentActivity.class, start).setup().get();
        type(a, R.id.mobile, "13800138000");
        type(a, R.id.price_text, "1800");
        type(a, R.id.declaration_text, "朝南主卧，近地铁");
        a.findViewById(R.id.room_layout).performClick();
        // Item 1 of the room dialog is the room type that the first test reads back as roomType 1.
        chooseItem(1);
        for (int i = 0; i < photos; i++) {
            addPhoto(a);
            // a picture's key comes from the wall clock: the user takes longer than a millisecond
            Thread.sleep(2);
        }
        done(a);
        assertEquals(had + 1, server.listings.size());
        // The largest key is taken as the listing just stored.
        RoommateServer.Listing l = server.listings.get(Collections.max(server.listings.keySet()));
        // Photos reach the listing only through the service, so the photo count is checked after
        // it has run.
        runUploadService(a);
        assertEquals(photos, l.photos.size());
        return l;
    }

    /**
     * Opens RentActionActivity on the user's first rent as EditMineActivity does and taps a row
     * of its popup; answers the activity.
     */
    private Activity rentAction(int row) {
        // The first rent of the signed-in user's data is the one publishRoom left there.
        RentDetailData rent = Data.getUserData().getRentList().get(0);
        Intent i = new Intent(app, RentActionActivity.class);
        i.putExtra("title", "我的房子");
        i.putExtra("data", rent);
        Activity a = Robolectric.buildActivity(RentActionActivity.class, i).setup().get();
        // The popup is not up right after setup. Advancing the main looper by 200 ms lets it show
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // row is a view id inside the popup, such as the edit or delete row.
        popup.getContentView().findViewById(row).performClick();
        return a;
    }

    /** the rents list the server answers for MainSlideActivity's request around (lat, lng) */
    private List<RentListData> homeList(double lat, double lng) throws InterruptedException {
        // A one-element array lets the anonymous handler hand the reply back to the test thread.
        final Message[] reply = new Message[1];
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                reply[0] = Message.obtain(msg);
            }
        };
        // The saved filter is reused with only its location replaced, so the other criteria stay
        // as the app would send them.
        FilterData filter = FilterDataPreference.readAccessToken(app);
        filter.setLocation(new MapPoint(lat, lng));
        HttpRequest.requestRentListData(h, filter);
        waitFor(() -> reply[0] != null, 10000);
        // Any other what value fails here, before the JSON under "data" is parsed.
        assertEquals(257, reply[0].what);
        return RentListData.parseJson(reply[0].getData().getString("data"));
    }

    private static RentListData find(List<RentListData> list, long rentId) {
        for (RentListData r : list) {
            // Both ids are compared as strings, so rent 12 matches whether getRentId answers "12"
            // or a number.
            if (String.valueOf(r.getRentId()).equals(String.valueOf(rentId))) {
                return r;
            }
        }
        // Null when the rent is absent. Callers assert not-null with their own message.
        return null;
    }

    @Test
    public void publishingARoomLeavesItOnTheServerAndInTheHomeList() throws Exception {
        // The member id from the sign-in is the owner the new listing must carry.
        long me = Long.parseLong(signIn("sina-publish").getMemberId());
        // a room let near the user, whose community the places screen offers
        server.newListing(RoommateServer.CHUZU, server.newUser().id).locations.add(
                RoommateServer.obj("name", "五道口", "baidu_latitude", 39.99, "baidu_longitude", 116.33));
        // The app's current position is set to the same point, so the places screen searches
        // around it.
        Data.setLatitude(39.99);
        Data.setLongitude(116.33);
        // the user says they let a room; the places are picked next (EditLocationActivity)
        Activity choose = Robolectric.buildActivity(ChooseRentTypeActivity.class).setup().get();
        choose.findViewById(R.id.user_type_rent).performClick();
        choose.findViewById(R.id.next).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(EditLocationActivity.class.getName(), next.getComponent().getClassName());
        // The type screen passes 5 as the rent type for letting a room.
        assertEquals(5, next.getIntExtra("rent_type", -1));
        // one tap on the nearby community opens the form with it
        Activity places = Robolectric.buildActivity(EditLocationActivity.class, next).setup().get();
        ViewGroup nearby = (ViewGroup) places.findViewById(R.id.location_hot_container);
        // The wait is for at least two children, since the test taps child 1.
        waitFor(() -> nearby.getChildCount() > 1, 10000);
        nearby.getChildAt(1).findViewById(R.id.button).performClick();

        // The form is built from the intent the places screen started for a result, so it carries
        // the picked place.
        RoommateServer.Listing l = publishRoom(shadowOf(places).getNextStartedActivityForResult().intent, 1);

        assertEquals(RoommateServer.CHUZU, l.type);
        assertEquals(me, l.userId);
        assertEquals(1800, l.price);
        assertEquals("朝南主卧，近地铁", l.declaration);
        assertEquals(1, l.roomType);
        // Only the one tapped community is sent, and its name ends with "--" and the community
        // name.
        assertEquals(1, l.locations.size());
        assertTrue(String.valueOf(((Map<?, ?>) l.locations.get(0)).get("name")).endsWith("--五道口"));
        assertNotNull("the photo's bytes are stored", server.files.get(l.photos.get(0)));
        // The typed mobile number is saved onto the user's profile on the server.
        assertEquals("13800138000", server.users.get(me).mobile);
        // the app keeps it as the user's own rent
        assertEquals(String.valueOf(l.id), Data.getUserData().getRentList().get(0).getRentId());

        RentListData shown = find(homeList(39.99, 116.33), l.id);
        assertNotNull("the new room is in the home list", shown);
        assertEquals(1800, shown.getPrice());
    }

    @Test
    public void editingARoomChangesIt() throws Exception {
        signIn("sina-edit");
        RoommateServer.Listing l = publishRoom(1);

        // The edit row starts EditRentActivity, which is built from that recorded start.
        Activity action = rentAction(R.id.edit_layout);
        Activity edit = Robolectric.buildActivity(EditRentActivity.class,
                shadowOf(action).getNextStartedActivity()).setup().get();
        // The form opens filled with the stored price, shown as "1800".
        assertEquals("1800", ((TextView) edit.findViewById(R.id.price_text)).getText().toString());
        type(edit, R.id.price_text, "2100");
        type(edit, R.id.declaration_text, "朝南主卧，押一付一");
        done(edit);

        // Still one listing: the edit changed the stored one in place, with its places and photo
        // untouched.
        assertEquals(1, server.listings.size());
        assertEquals(2100, l.price);
        assertEquals("朝南主卧，押一付一", l.declaration);
        assertEquals(2, l.locations.size());
        assertEquals(1, l.photos.size());
    }

    @Test
    public void deletingARoomRemovesIt() throws Exception {
        signIn("sina-delete");
        publishRoom(1);

        Activity action = rentAction(R.id.delete_layout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The delete only proceeds after the confirm dialog's positive button.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(action::isFinishing, 10000);

        assertEquals(app.getString(R.string.rent_delete_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(server.listings.isEmpty());
        // The user's kept rent list is emptied too, besides the server's map.
        assertTrue(Data.getUserData().getRentList().isEmpty());
    }

    @Test
    public void publishingARequestWithAVoiceNoteAsTheMainScreenStartsItLeavesItOnTheServerAndInTheHomeList() throws Exception {
        signIn("sina-qiuzu");
        // as MainSlideActivity.go2DemandInfoFind: the filter's price and the current place
        ArrayList<LocationData> here = new ArrayList<LocationData>();
        here.add(place("知春路", 39.976, 116.339));
        Intent i = new Intent(app, EditRentActivity.class);
        i.putExtra("price", 2000);
        i.putExtra("locations", here);
        // The rent type 0x00000006 and the type 5 are the extras MainSlideActivity passes for a
        // request. The home list later reports rent type 6.
        i.putExtra("rent_type", 0x00000006);
        i.putExtra("type", 5);
        Activity a = Robolectric.buildActivity(EditRentActivity.class, i).setup().get();
        assertEquals(app.getString(R.string.my_qiuzu), ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("2000", ((TextView) a.findViewById(R.id.price_text)).getText().toString());
        type(a, R.id.qq, "123456");
        type(a, R.id.declaration_text, "求次卧，女生");
        // a voice note: hold the record button for two seconds or more (the app times it by the wall clock)
        View record = a.findViewById(R.id.record_layout);
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        // Sleeping 2.1 seconds keeps the button held past the two seconds the screen times by the
        // wall clock.
        Thread.sleep(2100);
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_layout).getVisibility());
        // The length shown is read before publishing. It must equal the stored length followed by
        // a double quote.
        String shownLength = ((TextView) a.findViewById(R.id.play_time)).getText().toString();
        // the host's MediaRecorder writes no sound: put some in the file the screen recorded to
        Field local = EditRentActivity.class.getDeclaredField("recordingLocal");
        local.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((String) local.get(a))) {
            // Writes known bytes so the test can compare what the server stores under
            // recordingKey.
            out.write("#!AMR\n voice".getBytes("UTF-8"));
        }
        done(a);

        RoommateServer.Listing l = server.listings.values().iterator().next();
        assertEquals(RoommateServer.QIUZU, l.type);
        assertEquals(2000, l.price);
        assertEquals("求次卧，女生", l.declaration);
        assertEquals(1, l.locations.size());
        // The stored length is at least two seconds, matching the hold time.
        assertTrue(l.recordingLen >= 2);
        assertEquals(l.recordingLen + "\"", shownLength);
        assertEquals("#!AMR\n voice", new String(server.files.get(l.recordingKey), "UTF-8"));
        RentListData shown = find(homeList(39.976, 116.339), l.id);
        assertNotNull("the request is in the home list", shown);
        assertEquals(6, shown.getRentType());
    }

    @Test
    public void aRequiredFieldLeftEmptyStopsThePublish() throws Exception {
        signIn("sina-required");
        Activity a = Robolectric.buildActivity(EditRentActivity.class,
                publishIntent(5, place("五道口", 39.99, 116.33))).setup().get();
        // neither phone nor QQ on the profile: one of them is asked for first
        a.findViewById(R.id.done).performClick();
        // With no QQ or mobile on the profile, the contact warning comes before any form check.
        assertEquals(app.getString(R.string.user_qq_or_mobile_warning), ShadowToast.getTextOfLatestToast());
        // A seven-digit number is rejected as a mobile, with a different warning.
        type(a, R.id.mobile, "1380013");
        a.findViewById(R.id.done).performClick();
        assertEquals(app.getString(R.string.user_mobile_warning), ShadowToast.getTextOfLatestToast());
        // then the form's fields: a room's type, its price
        type(a, R.id.mobile, "13800138000");
        a.findViewById(R.id.done).performClick();
        // With a valid contact, the room type is checked next and then the price, one toast per
        // tap.
        assertEquals(app.getString(R.string.room_type_warn), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.room_layout).performClick();
        chooseItem(0);
        a.findViewById(R.id.done).performClick();
        assertEquals(app.getString(R.string.price_empty_warn), ShadowToast.getTextOfLatestToast());

        // Running pending main-thread work makes sure no delayed step still sends or closes the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertTrue(server.listings.isEmpty());
    }

    @Test
    public void reorderingPhotosChangesTheOrderSent() throws Exception {
        signIn("sina-photos");
        RoommateServer.Listing l = publishRoom(2);
        List<String> before = new ArrayList<String>(l.photos);
        // The two keys differ only because publishRoom sleeps between photos.
        assertNotEquals(before.get(0), before.get(1));

        Intent i = new Intent(app, DemandInfoRentActivity.class);
        i.putExtra("data", Data.getUserData().getRentList().get(0));
        Activity a = Robolectric.buildActivity(DemandInfoRentActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DraggableGridView grid = (DraggableGridView) a.findViewById(R.id.vgv);
        // Three cells: the add tile first, then the two photos.
        assertEquals(3, grid.getChildCount());
        // long-press the second photo (cell 2, after the add tile) and drag it one cell left
        View second = grid.getChildAt(2);
        // The centre of the second photo's cell is where the press lands.
        float x = second.getLeft() + second.getWidth() / 2f, y = second.getTop() + second.getHeight() / 2f;
        // One cell step is taken as the cell width plus 10 px of spacing.
        float cell = second.getWidth() + 10;
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // A second of looper time lets the long press fire before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moving half a cell and then a full cell left places the dragged photo over cell 1.
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - cell / 2, y));
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - cell, y));
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - cell, y));
        // The same view now sits at index 1, so the two photos swapped.
        assertSame(second, grid.getChildAt(1));

        a.findViewById(R.id.save).performClick();
        // Save closes the screen at once, unlike done, so there is no wait.
        assertTrue(a.isFinishing());
        runUploadService(a);
        // After the upload service runs, the server holds the photo keys in the swapped order.
        assertEquals(List.of(before.get(1), before.get(0)), l.photos);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }
}
