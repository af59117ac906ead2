/*
 * Exposes the rent_info table through a content provider under the authority roommate_rent_info,
 * backed by the shared DatabaseHelper. Query and update map four URI paths (chuzu, qiuzu, xiaozu
 * and zhuaqu), each followed by a rent id, to a fixed rent_type code and that id, replacing the
 * caller's selection. Any other URI passes the caller's selection and arguments through unchanged.
 * Insert and delete ignore the URI path and act on rent_info with the values or selection given.
 */
package com.draratia.android.roommate.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class RentInfoProvider extends ContentProvider {
    /**
     * Unmatched URIs return NO_MATCH (-1), which falls to the default branches of the switches.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * These are match codes only, not the rent_type values stored in the table; query and update
     * map them to those values.
     */
    private static final int CHUZU = 0;
    private static final int QIUZU = 1;
    private static final int XIAOZU = 2;
    private static final int ZHUAQU = 3;

    static {
        // The "*" matches one path segment of any text, which query and update read back as the
        // rent id.
        sUriMatcher.addURI("roommate_rent_info", "chuzu/*", CHUZU);
        sUriMatcher.addURI("roommate_rent_info", "qiuzu/*", QIUZU);
        sUriMatcher.addURI("roommate_rent_info", "xiaozu/*", XIAOZU);
        sUriMatcher.addURI("roommate_rent_info", "zhuaqu/*", ZHUAQU);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Always returns true; the database itself is opened on the first getWritableDatabase
        // call.
        mHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType = sUriMatcher.match(uri);
        Cursor cursor;

        String rentid = uri.getLastPathSegment();

        String[] args;

        // Matched URIs select a single rent by its type code and id
        switch (uriType) {
            case CHUZU:
                selection = "rent_type=? and rent_id=?";
                args = new String[] {
                        String.valueOf(5), rentid
                };
                break;
            case QIUZU:
                selection = "rent_type=? and rent_id=?";
                args = new String[] {
                        String.valueOf(6), rentid
                };
                break;
            case XIAOZU:
                selection = "rent_type=? and rent_id=?";
                args = new String[] {
                        String.valueOf(7), rentid
                };
                break;
            case ZHUAQU:
                selection = "rent_type=? and rent_id=?";
                args = new String[] {
                        String.valueOf(4), rentid
                };
                break;
            // Unmatched URIs keep the caller's selection and args, so any filter on rent_info can
            // be run; a null selection returns every row.
            default:
                args = selectionArgs;
                break;
        }

        // Projection and sortOrder are not passed on, so every column comes back in the database's
        // default order.
        cursor = db.query("rent_info", null, selection, args,
                null,
                null, null);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a URI ending in
        // -1.
        long rowid = db.insert("rent_info", null, values);
        return Uri.withAppendedPath(uri, String.valueOf(rowid));

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The URI is not matched here; a null selection removes every row of rent_info.
        int count = db.delete("rent_info", selection,
                selectionArgs);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;

        // Uses the same path-to-rent_type mapping as query; keep the two switches in step when
        // adding a type.
        int uriType = sUriMatcher.match(uri);

        String rentid = uri.getLastPathSegment();

        String[] args;

        switch (uriType) {
            case CHUZU:
                selection = "rent_type=? and rent_id=?";
                args = new String[] {
                        String.valueOf(5), rentid
                };
                break;
            case QIUZU:
                selection = "rent_type=? and rent_id=?";
                args = new String[] {
                        String.valueOf(6), rentid
                };
                break;
            case XIAOZU:
                selection = "rent_type=? and rent_id=?";
                args = new String[] {
                        String.valueOf(7), rentid
                };
                break;
            case ZHUAQU:
                selection = "rent_type=? and rent_id=?";
                args = new String[] {
                        String.valueOf(4), rentid
                };
                break;
            default:
                args = selectionArgs;
                break;
        }

        // Returns the number of rows changed, which is 0 when no row has that rent type and id.
        count = db.update("rent_info", values, selection,
                args);
        return count;
    }

}
