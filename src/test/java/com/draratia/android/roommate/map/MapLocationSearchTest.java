/*
 * Robolectric tests for the app's location features, run against the fake RoommateServer and a
 * shadowed GPS service and geocoder. The setup enables GPS without a fix and makes every reverse
 * geocode answer with one fixed address. Each test builds a screen and drives it through clicks,
 * touches or typed text. It then polls with waitFor for the asynchronous result and checks Data,
 * dialogs, the screen's result intent or what the server recorded. The server, app, waitFor and
 * signIn members come from AppTestBase.
 */
package com.draratia.android.roommate.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSuggestionInfo;
import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.activity.MainSlideActivity;
import com.draratia.android.roommate.activity.SplashActivity;
import com.draratia.android.roommate.activity.detail.DetailMapActivity;
import com.draratia.android.roommate.activity.menu.MapFilterActivity;
import com.draratia.android.roommate.activity.search.SearchActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.RoommateMapView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import server.RoommateServer;

/** Finding where the user is, picking a point on the map, searching places, a listing's places. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationSearchTest extends AppTestBase {

    /**
     * Location service from the map manager's context, shadowed so that each test decides whether
     * a last known fix exists.
     */
    private LocationManager device;

    /**
     * Runs before each test and leaves the app with GPS on but no position. Location therefore
     * arrives only if a test sets one.
     */
    @Before
    public void noFixYet() {
        // Cleared so that a later non-null value can only come from a listing search made in this
        // test, and a null value proves that no search was made.
        server.lastListingSearchPoint = null;
        device = (LocationManager) RoomMate.getBMapManager().getContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the host's address service: 北京市海淀区中关村大街27号
        Address a = new Address(Locale.CHINA);
        a.setLocality("北京市");
        a.setSubLocality("海淀区");
        a.setThoroughfare("中关村大街");
        a.setSubThoroughfare("27号");
        a.setFeatureName("中关村");
        a.setAddressLine(0, "北京市海淀区中关村大街27号");
        a.setLatitude(39.983);
        a.setLongitude(116.316);
        // Every reverse lookup returns this single address, whatever the coordinates, so any fix
        // or tapped point resolves to these same fields.
        shadowOf(RoomMate.getBMapManager().getGeocoder()).setFromLocation(Arrays.asList(a));
    }

    /**
     * Starts the main screen with the intent that the splash screen started, so it gets the same
     * extras as in a real launch. This needs the splash screen to have started an activity during
     * setup.
     */
    private MainSlideActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(MainSlideActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Builds a place in the server's shape. The names used here follow the form
     * city-district--place, and the screens below show only the part after the double dash.
     */
    private static Map<String, Object> place(String name, double lat, double lon) {
        return RoommateServer.obj("name", name, "baidu_latitude", lat, "baidu_longitude", lon);
    }

    /**
     * With a GPS fix at 39.983,116.316, the test expects the city 北京 although the geocoder's
     * locality is 北京市. It also expects the thoroughfare rather than the feature name as the
     * location name, and a listing search at the fix.
     */
    @Test
    public void locatedUserGetsCityPlaceNameAndListingsNearby() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.983);
        fix.setLongitude(116.316);
        shadowOf(device).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        launch();

        waitFor(() -> "北京".equals(Data.getCity()), 10000);
        assertEquals("中关村大街", Data.getLocationName());
        assertTrue(Data.isLocated());
        waitFor(() -> server.lastListingSearchPoint != null, 10000);
        // The coordinates reach the server as the same decimal strings, so no rounding or E6
        // scaling happens on the way.
        assertArrayEquals(new String[] {"39.983", "116.316"}, server.lastListingSearchPoint);
    }

    /**
     * With no fix, advancing the main looper by 30 seconds must bring up the locate-failed dialog,
     * and no listing search must have been sent.
     */
    @Test
    public void noFixWithin30SecondsAsksToPickTheDistrict() {
        launch();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.locateFailedTip), shadowOf(dialog).getMessage().toString());
        assertEquals(null, server.lastListingSearchPoint);
    }

    /**
     * Taps the filter map and checks that the result carries the tapped point together with the
     * geocoder's address.
     */
    @Test
    public void mapFilterReturnsTheTappedPointAndItsAddress() throws Exception {
        Data.setLatitude(39.9);
        Data.setLongitude(116.4);
        MapFilterActivity screen = Robolectric.buildActivity(MapFilterActivity.class,
                new Intent(app, MapFilterActivity.class)).setup().get();
        RoommateMapView map = screen.findViewById(R.id.filter_map);
        // The tap lands 40 px right of and 30 px above the centre. Its GeoPoint is taken from the
        // same projection before the touch, so the expected coordinates match what the screen
        // converts.
        float x = map.getWidth() / 2f + 40, y = map.getHeight() / 2f - 30;
        GeoPoint tapped = map.getProjection().fromPixels((int) x, (int) y);
        long t = SystemClock.uptimeMillis();
        // A down and an up event at the same spot, 50 ms apart, form a tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        TextView address = screen.findViewById(R.id.address_tv);
        waitFor(() -> address.getText().length() > 0, 10000);
        // The shown address lacks the leading 北京市 of the address line, while the picked city below
        // keeps it.
        assertEquals("海淀区中关村大街27号", address.getText().toString());

        screen.findViewById(R.id.submit_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        LocationData picked = (LocationData) shadowOf(screen).getResultIntent().getSerializableExtra("data");
        assertEquals("海淀区中关村大街27号", picked.getName());
        assertEquals("北京市", picked.getCity());
        // A GeoPoint holds microdegrees, so 39983000 / 1e6 gives 39.983. The 1e-9 tolerance shows
        // that the result uses the tapped point and not the geocoder's fixed coordinates.
        assertEquals(tapped.getLatitudeE6() / 1e6, picked.getLatitude(), 1e-9);
        assertEquals(tapped.getLongitudeE6() / 1e6, picked.getLongitude(), 1e-9);
    }

    /**
     * Of the four held places, typing 望京 should offer only the two 北京 ones. The 上海 place with the
     * same word and 中关村 are left out.
     */
    @Test
    public void searchShowsHeldPlacesAsTypedThenSuggestionsAndReturnsThePickedOne() throws Exception {
        RoommateServer.Listing held = server.newListing(RoommateServer.CHUZU, server.newUser().id);
        held.locations.add(place("北京-朝阳区--望京SOHO", 39.99, 116.48));
        held.locations.add(place("北京-朝阳区--望京花园", 39.99, 116.47));
        held.locations.add(place("上海-浦东新区--望京大厦", 31.2, 121.5));
        held.locations.add(place("北京-海淀区--中关村", 39.98, 116.31));
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class)).setup().get();
        AutoCompleteTextView edit = screen.findViewById(R.id.search_edit_text);

        edit.setText("望京");

        // the answer lands in the drop-down's list; the widget's filter (as on the next keystroke) shows it
        waitFor(() -> {
            ((ArrayAdapter<?>) edit.getAdapter()).getFilter().filter(edit.getText());
            // The filter is rerun on every poll because the adapter's data arrives asynchronously,
            // and the drop-down count changes only after filtering.
            return edit.getAdapter().getCount() == 2;
        }, 10000);
        assertEquals("望京SOHO", edit.getAdapter().getItem(0));
        assertEquals("望京花园", edit.getAdapter().getItem(1));

        // a typed name not yet suggested: the map's suggestions for it are listed
        screen.findViewById(R.id.search_commit).performClick();
        ListView suggestions = screen.findViewById(R.id.search_suggestion_list);
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getChildCount() == 1, 10000);
        View row = suggestions.getChildAt(0);
        assertEquals("中关村", ((TextView) row.findViewById(R.id.suggestion_key)).getText().toString());
        assertEquals("北京市", ((TextView) row.findViewById(R.id.suggestion_city)).getText().toString());
        // The list's items are the map's MKSuggestionInfo objects, and the row shows each item's
        // key and city.
        assertEquals("中关村", ((MKSuggestionInfo) suggestions.getItemAtPosition(0)).key);

        // Picking a suggestion ends with the full address line and the geocoder's coordinates. The
        // test waits for the screen to finish because that lookup is asynchronous.
        suggestions.performItemClick(row, 0, 0);
        waitFor(screen::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        LocationData picked = (LocationData) shadowOf(screen).getResultIntent().getSerializableExtra("data");
        assertEquals("北京市海淀区中关村大街27号", picked.getName());
        assertEquals(39.983, picked.getLatitude(), 1e-6);
        assertEquals(116.316, picked.getLongitude(), 1e-6);
    }

    /**
     * Committing an empty search only shows a toast: no suggestion adapter is set and the screen
     * stays open.
     */
    @Test
    public void searchingNothingOnlyAsksForAName() {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class)).setup().get();

        screen.findViewById(R.id.search_commit).performClick();

        assertEquals(app.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
        ListView suggestions = screen.findViewById(R.id.search_suggestion_list);
        assertEquals(null, suggestions.getAdapter());
        assertTrue(!screen.isFinishing());
    }

    /**
     * The hunter's QIUZU listing holds 中关村, and the CHUZU room holds 望京SOHO and 国贸. Index 0
     * selects 望京SOHO in the gallery.
     */
    @Test
    public void detailMapShowsAListingsPlacesAndAddsOneToMyHunt() throws Exception {
        RoommateServer.User me = server.newUser();
        me.account = "hunter";
        me.siteid = 1;
        me.nickname = "找房的人";
        RoommateServer.Listing hunt = server.newListing(RoommateServer.QIUZU, me.id);
        hunt.locations.add(place("北京-海淀区--中关村", 39.98, 116.31));
        RoommateServer.Listing room = server.newListing(RoommateServer.CHUZU, server.newUser().id);
        room.locations.add(place("北京-朝阳区--望京SOHO", 39.99, 116.48));
        room.locations.add(place("北京-朝阳区--国贸", 39.91, 116.46));
        signIn("hunter");
        // the intent RentDetailActivity builds for a listing's places
        Intent intent = new Intent(app, DetailMapActivity.class);
        intent.putExtra("data", CommonUtil.parseLocations(new JSONArray(RoommateServer.json(room.locations))));
        intent.putExtra("icon", CommonUtil.getImageUrl("avatar"));
        intent.putExtra("index", 0);
        intent.putExtra("want", 5);
        DetailMapActivity screen = Robolectric.buildActivity(DetailMapActivity.class, intent).setup().get();

        assertEquals(app.getString(R.string.map_location_rent),
                ((TextView) screen.findViewById(R.id.detail_map_title)).getText().toString());
        RoommateMapView map = screen.findViewById(R.id.detail_map_map_view);
        // Two overlays are expected, alongside the room's two places.
        assertEquals(2, map.getOverlays().size());
        Gallery places = screen.findViewById(R.id.locations_gallery);
        assertEquals("望京SOHO", ((TextView) places.getSelectedView().findViewById(R.id.map_location_name))
                .getText().toString());
        View homeHere = screen.findViewById(R.id.detail_map_home_here);
        // The button starts unselected because 望京SOHO is not yet among the hunter's places.
        assertTrue(!homeHere.isSelected());

        // Selecting changes only the screen. The server's copy of the hunt changes after leaving
        // through back, which is why the wait comes after the back click.
        homeHere.performClick();
        assertTrue(homeHere.isSelected());
        screen.findViewById(R.id.back).performClick();

        waitFor(() -> hunt.locations.size() == 2, 10000);
        // The new place is appended after the existing 中关村 entry, at index 1.
        Map<?, ?> added = (Map<?, ?>) hunt.locations.get(1);
        assertTrue(String.valueOf(added.get("name")).endsWith("望京SOHO"));
        assertEquals(39.99, ((Number) added.get("baidu_latitude")).doubleValue(), 1e-9);

        // swapping one of my places for another keeps the count, and is sent all the same
        screen = Robolectric.buildActivity(DetailMapActivity.class, intent).setup().get();
        homeHere = screen.findViewById(R.id.detail_map_home_here);
        homeHere.performClick();
        places = screen.findViewById(R.id.locations_gallery);
        // Selects gallery position 1, 国贸, with no row view needed.
        places.performItemClick(null, 1, 1);
        homeHere.performClick();
        screen.findViewById(R.id.back).performClick();
        waitFor(() -> String.valueOf(hunt.locations).contains("国贸"), 10000);
        assertTrue(!String.valueOf(hunt.locations).contains("望京SOHO"));
    }
}
