package com.draratia.android.roommate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.roommate.activity.MainSlideActivity;
import com.draratia.android.roommate.activity.SplashActivity;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.RoommateServer;

/**
 * The start command (mvn -q -ntp test -Dtest=AppStartTest): the backend replacement on a free port
 * holding two listings, the launcher SplashActivity, and the screen it leads to printed: the
 * activity and its visible texts. As a test: the main screen lists the listings nearest first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    /** where the device stands (Data's stored position; fixes come with the map) */
    static final double LAT = 39.9087, LNG = 116.3975;

    @Test
    public void start() throws Exception {
        listing("王芳", 2, 1800, "国贸", LAT + 0.03, LNG);
        listing("李雷", 1, 1200, "天安门东", LAT + 0.002, LNG);
        Data.setLatitude(LAT);
        Data.setLongitude(LNG);
        Data.setLocationName("天安门");
        Data.setLocated(true);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainSlideActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainSlideActivity.class, next).setup().get();
        ListView list = ((RoommatePullDownListView) main.findViewById(R.id.search_list_view)).mListView;
        waitFor(() -> list.getAdapter().getCount() > 3, 10000);

        List<String> texts = new ArrayList<String>();
        visibleTexts(main.getWindow().getDecorView(), texts);
        System.out.println("screen: " + main.getClass().getName() + "\n" + String.join(" | ", texts));
        // the nearer listing first, its distance shown
        String shown = String.join("|", texts);
        assertTrue(shown.indexOf("天安门东") < shown.indexOf("国贸") && shown.contains("220m"));
    }

    /** a listing of a new user, at one place */
    static RoommateServer.Listing listing(String owner, int gender, long price, String place, double lat,
            double lng) {
        RoommateServer.User u = server.newUser();
        u.nickname = owner;
        u.gender = gender;
        RoommateServer.Listing l = server.newListing(RoommateServer.CHUZU, u.id);
        l.price = price;
        l.locations.add(RoommateServer.obj("id", "1", "name", place, "baidu_latitude", lat, "baidu_longitude", lng));
        return l;
    }

    static void visibleTexts(View v, List<String> into) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visibleTexts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }
}
