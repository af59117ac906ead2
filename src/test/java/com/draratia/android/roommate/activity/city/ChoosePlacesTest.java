/*
 * Robolectric tests for the place pickers: the province, city and district screens read from the
 * bundled pcdz database, ChangeLocationActivity, EditLocationActivity with the server's hot zones
 * and communities, and EditFindCommusActivity. Each test builds the first screen directly and
 * follows every startActivityForResult with `opened`, which builds the next screen and records its
 * request in `requests`. `returnTo` later looks that request up to hand the finished screen's
 * result back to its caller. Rows are read as space-joined visible texts through `rows` and
 * `texts`, and `click` and `tapButtonOf` find what to tap by that text. `hold` seeds the server
 * with listings, and every test starts located at 望京 in 北京.
 */
package com.draratia.android.roommate.activity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.ChangeLocationActivity;
import com.draratia.android.roommate.activity.MainSlideActivity;
import com.draratia.android.roommate.activity.edit.EditFindCommusActivity;
import com.draratia.android.roommate.activity.edit.EditLocationActivity;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.StableKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.RoommateServer;

/**
 * Choosing city, district and places: the province / city / district screens over the bundled
 * pcdz database, ChangeLocationActivity, EditLocationActivity with the server's hotzone/ and
 * hotcommu/, and EditFindCommusActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePlacesTest extends AppTestBase {

    /** the request each opened screen was started with, to hand its result back */
    private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

    /**
     * Every test starts in 北京 at 望京's coordinates, marked located, with no place chosen.
     */
    @Before
    public void locateInBeijing() throws Exception {
        // located at 望京, nothing chosen yet
        Data.setCity("北京");
        Data.setLocationName("望京");
        Data.setLatitude(40.0021);
        Data.setLongitude(116.4762);
        Data.setLocated(true);
    }

    @Test
    public void pickingProvinceCityAndDistrictReturnsThePlace() throws Exception {
        // EditLocationActivity, as EditRentActivity opens it for a qiuzu's places
        Activity edit = Robolectric.buildActivity(EditLocationActivity.class, editIntent(6)).setup().get();
        edit.findViewById(R.id.district_layout).performClick();
        Activity district = opened(edit, SelectDistrictActivity.class);
        // The district screen opens on the located city, 北京.
        assertEquals("北京", text(district, R.id.select_city_btn));
        assertEquals("东城区", rows(list(district, R.id.point_select_lv_group)).get(0));

        district.findViewById(R.id.select_city_btn).performClick();
        Activity province = opened(district, SelectCityActivity.class);
        click(list(province, R.id.pcdz_list), "广东");
        Activity city = opened(province, SelectCitySecondActivity.class);
        click(list(city, R.id.pcdz_list), "深圳");
        // The city screen hands 深圳 back to the province screen, which must then finish too.
        returnTo(province, city);
        assertTrue(province.isFinishing());
        // The province screen's result carries the city on to the district screen.
        returnTo(district, province);

        assertEquals("深圳", text(district, R.id.select_city_btn));
        click(list(district, R.id.point_select_lv_group), "南山区");
        ListView zones = list(district, R.id.point_select_lv_child);
        // "全部" comes first, then the zones of the picked district.
        assertEquals(List.of("全部", "后海", "科技园", "蛇口"), rows(zones));
        click(zones, "科技园");
        // The district screen's result holds a LocationData under "data", with coordinates taken
        // from the database.
        LocationData place = (LocationData) shadowOf(district).getResultIntent().getSerializableExtra("data");
        assertEquals("深圳", place.getCity());
        assertEquals("南山区", place.getDistrict());
        assertEquals("科技园", place.getName());
        assertEquals(22.5463, place.getLatitude(), 1e-6);
        assertEquals(113.9565, place.getLongitude(), 1e-6);

        // the place is added to the qiuzu's places and returned with them
        returnTo(edit, district);
        // A row's texts are joined by spaces, so the new place's row reads "科技园 已添加".
        assertTrue(rows((ViewGroup) edit.findViewById(R.id.location_added_container)).contains("科技园 已添加"));
        edit.findViewById(R.id.done).performClick();
        ArrayList<LocationData> result = results(edit);
        // The new place is expected at the end, after the 双井 that editIntent supplied.
        assertEquals("科技园", result.get(result.size() - 1).getName());
    }

    @Test
    public void provincesAndCitiesAreGroupedUnderTheirPinyinInitials() throws Exception {
        // Lists provinces grouped by initial and opens one province's cities.
        Activity province = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        ListView provinces = list(province, R.id.pcdz_list);
        // the header, then each province under its initial; only those with cities to pick show ">"
        assertEquals(List.of("B 北京", "G 广东 >", "S 上海", "Z 浙江 >"),
                rows(provinces).subList(1, rows(provinces).size()));

        click(provinces, "广东");
        Activity city = opened(province, SelectCitySecondActivity.class);
        assertEquals(List.of("G 广州", "S 汕头", "深圳"), rows(list(city, R.id.pcdz_list)));
    }

    @Test
    public void aMunicipalityIsPickedWithoutTheCityStepAndKeptForTheNextOpening() throws Exception {
        // Checks that a municipality returns at once and that the next district screen opens on
        // it.
        Activity province = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        click(list(province, R.id.pcdz_list), "上海");
        // 上海 goes back from the province screen itself, with no city screen started.
        LocationData picked = (LocationData) shadowOf(province).getResultIntent().getSerializableExtra("data");
        assertEquals("上海", picked.getCity());
        assertTrue(province.isFinishing());

        // the district screen now lists 上海's districts
        Activity district = Robolectric.buildActivity(SelectDistrictActivity.class).setup().get();
        assertEquals("上海", text(district, R.id.select_city_btn));
        assertEquals("黄浦区", rows(list(district, R.id.point_select_lv_group)).get(0));
    }

    @Test
    public void aCityTheDatabaseLacksFindsNoRowToShow() throws Exception {
        // 拉萨 is not in the bundled database; the header still shows it as the located name, but
        // hides the current-city name and label, and both district lists are empty.
        Data.setCity("拉萨");
        Activity province = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        View header = list(province, R.id.pcdz_list).getAdapter().getView(0, null, list(province, R.id.pcdz_list));
        assertEquals("拉萨", ((TextView) header.findViewById(R.id.city_gps_name)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.city_current_name).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.city_current_label).getVisibility());

        Activity district = Robolectric.buildActivity(SelectDistrictActivity.class).setup().get();
        assertEquals(0, list(district, R.id.point_select_lv_group).getAdapter().getCount());
        assertEquals(0, list(district, R.id.point_select_lv_child).getAdapter().getCount());
    }

    @Test
    public void changeLocationSetsThePlaceTheListIsCentredOn() throws Exception {
        // The saved-location preference holds a JSON array of places; the history row for this one
        // is expected to read "国贸".
        StableKeeper.setSharedPre(app, "saved_location",
                "[{\"name\":\"北京-朝阳区-国贸\",\"baidu_latitude\":39.9155,\"baidu_longitude\":116.4667}]");
        Activity main = Robolectric.buildActivity(MainSlideActivity.class).setup().get();
        main.findViewById(R.id.change_location).performClick();
        Activity change = opened(main, ChangeLocationActivity.class);
        assertEquals("北京", text(change, R.id.city_text));
        assertTrue(rows((ViewGroup) change.findViewById(R.id.history_container)).contains("国贸"));

        // a district pick goes back to the list as its new centre
        change.findViewById(R.id.district_layout).performClick();
        Activity district = opened(change, SelectDistrictActivity.class);
        // Opened from ChangeLocationActivity, the district screen hides its city button.
        assertEquals(View.GONE, district.findViewById(R.id.select_city_btn).getVisibility());
        click(list(district, R.id.point_select_lv_group), "海淀区");
        // "全部" picks the whole district, so the returned centre is 海淀区's own coordinates.
        click(list(district, R.id.point_select_lv_child), "全部");
        returnTo(change, district);
        LocationData centre = (LocationData) shadowOf(change).getResultIntent().getSerializableExtra("data");
        assertEquals(39.9659, centre.getLatitude(), 1e-6);
        assertEquals(116.3047, centre.getLongitude(), 1e-6);
        returnTo(main, change);
        // The main screen's condition text shows the new centre's name.
        assertEquals("海淀区", text(main, R.id.condition_text));

        // and is offered among the places found before
        main.findViewById(R.id.change_location).performClick();
        // Opening the screen again must list the district just picked among earlier places.
        change = opened(main, ChangeLocationActivity.class);
        assertTrue(rows((ViewGroup) change.findViewById(R.id.history_container)).contains("海淀区"));
    }

    /**
     * Expects EditLocationActivity to show the user's own spot, then 北京's hot zones from the
     * server, and to return the zone added after the 双井 already held.
     */
    @Test
    public void hotZonesOfTheCityAskedComeFromTheServer() throws Exception {
        // one listing near 国贸 makes it the hottest zone; a Shanghai listing is not in this city
        hold("国贸大厦", 39.9160, 116.4670);
        hold("陆家嘴花园", 31.2440, 121.5080);
        Activity edit = Robolectric.buildActivity(EditLocationActivity.class, editIntent(6)).setup().get();
        ViewGroup hot = (ViewGroup) edit.findViewById(R.id.location_hot_container);
        // Waits for more than one row, so the own-spot row alone is not taken as the server's
        // answer.
        waitFor(() -> rows(hot).size() > 1, 10000);
        // first the user's own spot, then 北京's zones: the one with listings, then nearest first
        assertEquals(List.of("附近：望京 添加", "热点：国贸 添加", "热点：三里屯 添加", "热点：东直门 添加"),
                rows(hot).subList(0, 4));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.location_hot_hint).getVisibility());

        // Tapping a hot zone's button adds it, and its row then reads 已添加.
        tapButtonOf(hot, "热点：三里屯");
        assertTrue(rows(hot).contains("热点：三里屯 已添加"));
        edit.findViewById(R.id.done).performClick();
        ArrayList<LocationData> result = results(edit);
        assertEquals(List.of("双井", "三里屯"), names(result));
        // The added zone keeps the coordinates the server gave it.
        assertEquals(39.9422, result.get(1).getLatitude(), 1e-6);
    }

    @Test
    public void nearbyCommunitiesComeFromTheListingsHeldInTheCity() throws Exception {
        hold("望京西园", 40.0000, 116.4700);
        hold("国贸大厦", 39.9160, 116.4670);
        hold("陆家嘴花园", 31.2440, 121.5080);
        // a chuzu's place, as EditRentActivity opens it: one place, picked with one tap
        Activity edit = Robolectric.buildActivity(EditLocationActivity.class, editIntent(5)).setup().get();
        ViewGroup hot = (ViewGroup) edit.findViewById(R.id.location_hot_container);
        waitFor(() -> !rows(hot).isEmpty(), 10000);
        assertEquals(List.of("望京西园 选择", "国贸大厦 选择"), rows(hot));

        // picking one returns it at once
        tapButtonOf(hot, "国贸大厦");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        assertEquals(List.of("国贸大厦"),
                names((ArrayList<LocationData>) shadowOf(edit).getResultIntent().getSerializableExtra("locations")));
    }

    @Test
    public void findCommusAddsADistrictPickAndReturnsTheAddedPlaces() throws Exception {
        // Starts with 望京 added; the history holds 望京 and 双井 but lists only 双井, since 望京 is already
        // added.
        ArrayList<LocationData> had = new ArrayList<LocationData>();
        had.add(place("望京", 40.0023, 116.4766));
        // places searched before, as the main screen keeps them
        ArrayList<LocationData> searched = new ArrayList<LocationData>(had);
        searched.add(place("双井", 39.9003, 116.4676));
        StableKeeper.setSharedPre(app, "saved_location", CommonUtil.getJsonArray(searched).toString());
        // as DemandInfoFindActivity opens it
        Activity find = Robolectric.buildActivity(EditFindCommusActivity.class,
                new Intent(app, EditFindCommusActivity.class).putExtra("data", had)).setup().get();
        assertEquals(List.of("望京 已添加"), rows(list(find, R.id.commus_list)));
        assertEquals(List.of("双井 添加"), rows(list(find, R.id.location_search_history_list)));

        find.findViewById(R.id.icon_district).performClick();
        Activity district = opened(find, SelectDistrictActivity.class);
        click(list(district, R.id.point_select_lv_group), "朝阳区");
        click(list(district, R.id.point_select_lv_child), "国贸");
        returnTo(find, district);
        assertEquals(List.of("望京 已添加", "国贸 已添加"), rows(list(find, R.id.commus_list)));

        // un-adding 望京 leaves it out of the result
        ListView added = list(find, R.id.commus_list);
        // Row 0 of the added list is 望京, and its button takes it out; row 0 of the history is 双井,
        // and its button adds it.
        added.getAdapter().getView(0, null, added).findViewById(R.id.button_lo).performClick();
        ListView history = list(find, R.id.location_search_history_list);
        history.getAdapter().getView(0, null, history).findViewById(R.id.button_lo).performClick();
        find.findViewById(R.id.back).performClick();
        Intent back = shadowOf(find).getResultIntent();
        // Leaving by back returns the added places under "data": 国贸 from the district pick and 双井
        // from the history, with 望京 left out.
        assertEquals(List.of("国贸", "双井"), names((ArrayList<LocationData>) back.getSerializableExtra("data")));
    }

    @Test
    public void aPlaceTakenOutStaysOutWhenAnotherIsAdded() throws Exception {
        // Takes 双井 out, then adds 国贸 by a district pick; 双井 must stay out, shown as 添加, and only
        // 国贸 is returned.
        Activity edit = Robolectric.buildActivity(EditLocationActivity.class, editIntent(6)).setup().get();
        ViewGroup added = (ViewGroup) edit.findViewById(R.id.location_added_container);
        tapButtonOf(added, "双井");
        edit.findViewById(R.id.district_layout).performClick();
        Activity district = opened(edit, SelectDistrictActivity.class);
        click(list(district, R.id.point_select_lv_group), "朝阳区");
        click(list(district, R.id.point_select_lv_child), "国贸");
        returnTo(edit, district);
        assertEquals(List.of("双井 添加", "国贸 已添加"), rows(added));
        edit.findViewById(R.id.done).performClick();
        assertEquals(List.of("国贸"), names(results(edit)));
    }

    @Test
    public void findCommusGivesBackTheMostPlacesItTakes() throws Exception {
        // Eight places, 39.90 to 39.97, must come back unchanged and in the same order when the
        // screen is left at once.
        ArrayList<LocationData> had = new ArrayList<LocationData>();
        for (int i = 0; i < 8; i++) {
            had.add(place("地点" + i, 39.90 + i / 100.0, 116.40));
        }
        Activity find = Robolectric.buildActivity(EditFindCommusActivity.class,
                new Intent(app, EditFindCommusActivity.class).putExtra("data", had)).setup().get();
        find.findViewById(R.id.back).performClick();
        assertEquals(names(had), names((ArrayList<LocationData>) shadowOf(find).getResultIntent().getSerializableExtra("data")));
    }

    // ------------------------------------------------------------------ helpers

    private Intent editIntent(int rentType) {
        ArrayList<LocationData> had = new ArrayList<LocationData>();
        // Rent type 5 starts with no places; every other type starts with 双井 at its fixed
        // coordinates.
        if (rentType != 5) {
            had.add(place("双井", 39.9003, 116.4676));
        }
        return new Intent(app, EditLocationActivity.class).putExtra("rent_type", rentType)
                .putExtra("locations", had);
    }

    private static LocationData place(String name, double lat, double lon) {
        LocationData loc = new LocationData();
        loc.setName(name);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        return loc;
    }

    /** a listing at this place, held by the server */
    private void hold(String name, double lat, double lng) {
        // A new user owns a CHUZU listing whose one location is this named point with its
        // coordinates.
        RoommateServer.User owner = server.newUser();
        server.newListing(RoommateServer.CHUZU, owner.id).locations.add(
                RoommateServer.obj("name", name, "baidu_latitude", lat, "baidu_longitude", lng));
    }

    /** runs the screen caller last started for a result */
    private Activity opened(Activity caller, Class<? extends Activity> type) {
        // Consumes the caller's next start for a result, checks its class, builds the screen from
        // that intent and keeps the intent for `returnTo`.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(type, started.intent).setup().get();
        requests.put(page, started.intent);
        return page;
    }

    /** hands the result page finished with back to caller */
    private void returnTo(Activity caller, Activity page) {
        // Only a finished screen has a final result to hand back; the request recorded by `opened`
        // is the intent the caller receives it for.
        assertTrue(page.isFinishing());
        shadowOf(caller).receiveResult(requests.get(page), shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<LocationData> results(Activity edit) {
        // The edit screen returns its places under "locations" and must have set RESULT_OK first.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return (ArrayList<LocationData>) shadowOf(edit).getResultIntent().getSerializableExtra("locations");
    }

    private static List<String> names(List<LocationData> list) {
        List<String> names = new ArrayList<String>();
        for (LocationData loc : list) {
            names.add(loc.getName());
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** the visible texts of each row a list shows, joined by spaces */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Builds each row fresh with a null convertView for every adapter position, header rows
        // included, so row indexes match adapter positions.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** the visible texts of each row of a container (rows without text, like split lines, left out) */
    private static List<String> rows(ViewGroup container) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            String t = texts(container.getChildAt(i));
            // Rows with no visible text are dropped, so indexes in the result need not match child
            // indexes.
            if (!t.isEmpty()) {
                rows.add(t);
            }
        }
        return rows;
    }

    private static String texts(View v) {
        // A view that is not VISIBLE contributes nothing, and neither do its children; checking
        // each level in the recursion also covers hidden parents.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    // Non-empty child texts are joined by single spaces, so a row with a name and
                    // a button label reads as "双井 添加".
                    sb.append(sb.length() == 0 ? "" : " ").append(t);
                }
            }
        }
        return sb.toString();
    }

    /** taps the list row whose texts end with name */
    private static void click(ListView list, String name) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Padding both sides with spaces matches name only as whole space-separated words: "G
            // 广东 >" matches 广东, but 广 alone would not match it.
            if ((" " + rows.get(i) + " ").contains(" " + name + " ")) {
                // The adapter's own item id is passed, as the list would pass it on a real tap.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not in " + rows);
    }

    /** taps the button of the container row showing name */
    private static void tapButtonOf(ViewGroup container, String name) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Rows without an R.id.name view are skipped. The name must equal the label's whole
            // text, such as "热点：三里屯", and the tap goes to that row's R.id.button; no match raises
            // an AssertionError listing the rows.
            View row = container.getChildAt(i);
            TextView label = row.findViewById(R.id.name);
            if (label != null && name.equals(label.getText().toString())) {
                row.findViewById(R.id.button).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not in " + rows(container));
    }
}
