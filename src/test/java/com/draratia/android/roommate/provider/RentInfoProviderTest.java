/*
 * Exercises the rent-info content provider through the app's ContentResolver. Rows are inserted
 * with a type code, a rent id and a price. They are then read and updated through paths of the
 * form /kind/id and deleted with an explicit selection. The final count of one relies on the table
 * holding only this test's rows.
 */
package com.draratia.android.roommate.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.draratia.android.roommate.table.RentInfoTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RentInfoProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication()
            .getContentResolver();

    /**
     * The returned URI ends with the new row id, which must be positive.
     */
    private void insert(String type, String rentId, String price) {
        ContentValues values = new ContentValues();
        values.put(RentInfoTable.RENT_TYPE, type);
        values.put(RentInfoTable.RENT_ID, rentId);
        values.put(RentInfoTable.PRICE, price);
        Uri uri = resolver.insert(RentInfoTable.CONTENT_URI, values);
        assertTrue(Long.parseLong(uri.getLastPathSegment()) > 0);
    }

    /**
     * Returns the price of the first matching row, or null when the path matches nothing. The
     * cursor is closed by try-with-resources.
     */
    private String price(String path) {
        try (Cursor c = resolver.query(Uri.parse(RentInfoTable.CONTENT_URI + path), null, null,
                null, null)) {
            return c.moveToFirst() ? c.getString(RentInfoTable.COL_PRICE) : null;
        }
    }

    @Test
    public void insertQueryUpdateDeleteThroughTheResolver() {
        insert("5", "11", "2000");
        insert("6", "11", "1500");

        // the path's kind picks the stored type code: chuzu 5, qiuzu 6
        assertEquals("2000", price("/chuzu/11"));
        assertEquals("1500", price("/qiuzu/11"));
        // xiaozu matches no stored row here, so the lookup gives null.
        assertEquals(null, price("/xiaozu/11"));

        ContentValues values = new ContentValues();
        values.put(RentInfoTable.PRICE, "2500");
        // An update through the chuzu path changes exactly one row and leaves the qiuzu row with
        // the same id untouched.
        assertEquals(1, resolver.update(Uri.parse(RentInfoTable.CONTENT_URI + "/chuzu/11"),
                values, null, null));
        assertEquals("2500", price("/chuzu/11"));
        assertEquals("1500", price("/qiuzu/11"));

        // Deleting through the base URI uses raw column names and the stored type code 6 rather
        // than a path kind.
        assertEquals(1, resolver.delete(RentInfoTable.CONTENT_URI, "rent_type=? and rent_id=?",
                new String[] {"6", "11"}));
        assertEquals(null, price("/qiuzu/11"));
        try (Cursor all = resolver.query(RentInfoTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
    }
}
