package com.draratia.android.roommate.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.TextView;

import com.draratia.android.map.data.MapPoint;
import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.FilterData;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.RentListData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.service.UploadImageService;
import com.draratia.android.roommate.utils.FilterDataPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.RoommateServer;

/**
 * Publishing from EditRentActivity (as EditLocationActivity and MainSlideActivity start it), editing
 * and deleting through RentActionActivity (as EditMineActivity starts it) and reordering photos in
 * an EditPictrueActivity, against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends AppTestBase {

    private static LocationData place(String name, double lat, double lng) {
        LocationData l = new LocationData();
        l.setCity("北京");
        l.setDistrict("海淀");
        l.setName(name);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** the intent EditLocationActivity.done() builds */
    private Intent publishIntent(int rentType, LocationData... places) {
        ArrayList<LocationData> list = new ArrayList<LocationData>();
        for (LocationData l : places) {
            list.add(l);
        }
        Intent i = new Intent(app, EditRentActivity.class);
        i.putExtra("rent_type", rentType);
        i.putExtra("locations", list);
        return i;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void chooseItem(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
    }

    /** picks a picture from the gallery as the user would; the app crops and keeps it */
    private void addPhoto(Activity a) throws Exception {
        a.findViewById(R.id.photo_icon).performClick();
        chooseItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** taps done and waits until the screen closes */
    private void done(Activity a) throws InterruptedException {
        a.findViewById(R.id.done).performClick();
        waitFor(a::isFinishing, 10000);
    }

    /** runs the upload service the screen started, until the server holds n photos for the listing */
    private void runUploadService(Activity a, RoommateServer.Listing l, int n) throws InterruptedException {
        Intent started = shadowOf(a).getNextStartedService();
        assertNotNull("no upload service started", started);
        Robolectric.buildService(UploadImageService.class, started).create().startCommand(0, 1);
        waitFor(() -> l.photos.size() == n, 10000);
    }

    /** fills and sends a new chuzu with two places and a photo; answers the listing the server stored */
    private RoommateServer.Listing publishRoom() throws Exception {
        Activity a = Robolectric.buildActivity(EditRentActivity.class,
                publishIntent(5, place("五道口", 39.99, 116.33), place("中关村", 39.98, 116.31))).setup().get();
        type(a, R.id.mobile, "13800138000");
        type(a, R.id.price_text, "1800");
        type(a, R.id.declaration_text, "朝南主卧，近地铁");
        a.findViewById(R.id.room_layout).performClick();
        chooseItem(1);
        addPhoto(a);
        done(a);
        assertEquals(1, server.listings.size());
        RoommateServer.Listing l = server.listings.values().iterator().next();
        runUploadService(a, l, 1);
        return l;
    }

    /** the rents list the server answers for MainSlideActivity's request around (lat, lng) */
    private List<RentListData> homeList(double lat, double lng) throws InterruptedException {
        final Message[] reply = new Message[1];
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        };
        FilterData filter = FilterDataPreference.readAccessToken(app);
        filter.setLocation(new MapPoint(lat, lng));
        HttpRequest.requestRentListData(h, filter);
        waitFor(() -> reply[0] != null, 10000);
        assertEquals(257, reply[0].what);
        return RentListData.parseJson(reply[0].getData().getString("data"));
    }

    private static RentListData find(List<RentListData> list, long rentId) {
        for (RentListData r : list) {
            if (String.valueOf(r.getRentId()).equals(String.valueOf(rentId))) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void publishingARoomLeavesItOnTheServerAndInTheHomeList() throws Exception {
        long me = Long.parseLong(signIn("sina-publish").getMemberId());
        RoommateServer.Listing l = publishRoom();

        assertEquals(RoommateServer.CHUZU, l.type);
        assertEquals(me, l.userId);
        assertEquals(1800, l.price);
        assertEquals("朝南主卧，近地铁", l.declaration);
        assertEquals(1, l.roomType);
        assertEquals(2, l.locations.size());
        assertEquals("北京-海淀--五道口", ((Map<?, ?>) l.locations.get(0)).get("name"));
        assertNotNull("the photo's bytes are stored", server.files.get(l.photos.get(0)));
        assertEquals("13800138000", server.users.get(me).mobile);
        // the app keeps it as the user's own rent
        assertEquals(String.valueOf(l.id), Data.getUserData().getRentList().get(0).getRentId());

        RentListData shown = find(homeList(39.99, 116.33), l.id);
        assertNotNull("the new room is in the home list", shown);
        assertEquals(1800, shown.getPrice());
    }
}
