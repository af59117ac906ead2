/*
 * Reads a bundled SQLite database of provinces, cities, districts, zones, rent prices and question
 * and answer text. On first use, or when the recorded version differs from DB_VERSION, it copies
 * that database from a raw resource into the app's database directory. One lazily created instance
 * opens the database in its constructor and keeps the handle in mDatabase, which every query
 * method shares. Each query walks a Cursor, maps the rows to PCDZAddress objects, strings or ints,
 * and closes the cursor in finally; on failure it returns its default value. groupByPinyin sorts a
 * list of addresses by their pinyin field and puts a letter label on the first entry of each
 * leading-letter group.
 */
package com.draratia.android.roommate.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draratia.android.roommate.DBData;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.data.PCDZAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PCDZAddressManager {
    /**
     * Compared with the version that DBData has stored; on a mismatch the existing copy is deleted
     * and copied again, so raising this number replaces every installed copy on the next open.
     */
    public static final int DB_VERSION = 8; // pcdz version
    /**
     * Used both as the file name for the copied resource and as the name given to
     * openOrCreateDatabase, so both refer to the same file.
     */
    public static final String DB_NAME = "pcdz";

    /**
     * Chunk size for copying the raw resource: 200 * 1024 = 204800 bytes per read at most.
     */
    private final int BUFFER_SIZE = 200 * 1024;
    /**
     * Holds the single instance, created on the first getPCDZAddressManager call and kept for the
     * life of the process.
     */
    private static PCDZAddressManager mPCDZAddressManager = null;
    private Context mContext = null;
    private SQLiteDatabase mDatabase = null;

    // province table
    private final String TABLE_PROVINCE = "province";
    // city table
    private final String TABLE_CITY = "city";
    // district table
    private final String TABLE_DISTRICT = "district";
    // zone table
    private final String TABLE_ZONE = "zone";
    // price
    private final String TABLE_PRICE = "rent_price";
    // iwanty answer
    private final String TABLE_ANSWER = "iwanty_answer";
    // iwanty question
    private final String TABLE_QUESTION = "iwanty_question";

    private PCDZAddressManager() {
        // RoomMate.newContext must already be set here, because openDatabase uses the context for
        // the database path, the raw resource and the stored version.
        mContext = RoomMate.newContext;

        if (mDatabase == null) {
            openDatabase();
        }
    }

    /**
     * Returns the same instance on every call once it exists; the first call also does the file
     * copy and database open done by the constructor.
     */
    public static PCDZAddressManager getPCDZAddressManager() {
        if (mPCDZAddressManager == null)
            mPCDZAddressManager = new PCDZAddressManager();
        return mPCDZAddressManager;
    }

    /**
     * Returns every province row, highest id first; the capital column is stored as the pinyin and
     * child_cnt as the count, and an error or an unopened database yields an empty list.
     */
    public ArrayList<PCDZAddress> getProvince() {
        ArrayList<PCDZAddress> list = new ArrayList<PCDZAddress>();

        Cursor cursor = null;
        String[] colums = {
                "id", "name", "capital", "child_cnt"
        };
        try {
            // The trailing null limit means no row cap, so the whole table is read.
            cursor = mDatabase.query(TABLE_PROVINCE, colums, null,null, null, null, "id desc", null);

            while (cursor.moveToNext()) {
                PCDZAddress address = new PCDZAddress();
                address.setId(cursor.getInt(0));
                address.setName(cursor.getString(1));
                address.setPinyin(cursor.getString(2));
                address.setCount(cursor.getInt(3));
                list.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing gets its own try so that a failure while closing cannot replace the list
            // already built.
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {

                }
        }
        return list;
    }

    /**
     * Returns the cities whose province_id equals the argument, highest id first; the id is bound
     * as a string argument, and an id with no cities gives an empty list.
     */
    public ArrayList<PCDZAddress> getCityByProvince(int provinceId) {
        ArrayList<PCDZAddress> list = new ArrayList<PCDZAddress>();

        Cursor cursor = null;
        String[] colums = {
                "id", "name", "capital", "child_cnt"
        };
        try {
            cursor = mDatabase.query(TABLE_CITY, colums, "province_id=?",
                    new String[] {
                        provinceId + ""
                    }, null, null, "id desc");

            while (cursor.moveToNext()) {
                PCDZAddress address = new PCDZAddress();
                address.setId(cursor.getInt(0));
                address.setName(cursor.getString(1));
                address.setPinyin(cursor.getString(2));
                address.setCount(cursor.getInt(3));
                list.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {

                }
        }
        return list;
    }

    /**
     * Returns the description column of the question row with this id, or null when there is no
     * such row or the query fails.
     */
    public String getQuestById(int id) {

        String result = null;

        Cursor cursor = null;
        String[] colums = {
                "id", "description"
        };
        try {
            cursor = mDatabase.query(TABLE_QUESTION, colums, "id=?",
                    new String[] {
                        id + ""
                    }, null, null, "id asc");

            // Only the first row is read, so a single match per id is assumed.
            if (cursor.moveToFirst()) {
                result = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Appends to the caller's two lists in step, so index i of answerId and index i of
     * answerContent describe the same answer, in ascending id order. The lists are not cleared
     * first, and rows added before an error stay in them.
     */
    public void getAnswerByQuestId(int id, ArrayList<Integer> answerId, ArrayList<String> answerContent) {

        Cursor cursor = null;
        String[] colums = {
                "id", "description"
        };
        try {
            cursor = mDatabase.query(TABLE_ANSWER, colums, "question_id=?",
                    new String[] {
                        id + ""
                    }, null, null, "id asc");

            while (cursor.moveToNext()) {
                answerId.add(cursor.getInt(0));
                answerContent.add(cursor.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Reads the item column of the same question row that getQuestById reads; null when the row is
     * missing.
     */
    public String getQuestHintById(int id) {

        String result = null;

        Cursor cursor = null;
        String[] colums = {
                "id", "item"
        };
        try {
            cursor = mDatabase.query(TABLE_QUESTION, colums, "id=?",
                    new String[] {
                        id + ""
                    }, null, null, "id asc");

            if (cursor.moveToFirst()) {
                result = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Looks an answer up by its own id rather than by question_id and returns its description, or
     * null.
     */
    public String getAnswerById(int id) {

        String result = null;

        Cursor cursor = null;
        String[] colums = {
                "id", "description"
        };
        try {
            cursor = mDatabase.query(TABLE_ANSWER, colums, "id=?",
                    new String[] {
                        id + ""
                    }, null, null, "id asc");

            if (cursor.moveToFirst()) {
                result = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Like the city query but ascending by id, and it also reads the two baidu coordinate columns
     * through getInt into longitude and latitude.
     */
    public ArrayList<PCDZAddress> getDistrictByCity(int cityId) {
        ArrayList<PCDZAddress> list = new ArrayList<PCDZAddress>();

        Cursor cursor = null;
        String[] colums = {
                "id", "name", "capital", "child_cnt", "baidu_longitude", "baidu_latitude"
        };
        try {
            cursor = mDatabase.query(TABLE_DISTRICT, colums, "city_id=?", new String[] {
                cityId + ""
            }, null, null, "id asc");
            while (cursor.moveToNext()) {
                PCDZAddress address = new PCDZAddress();
                address.setId(cursor.getInt(0));
                address.setName(cursor.getString(1));
                address.setPinyin(cursor.getString(2));
                address.setCount(cursor.getInt(3));
                // Indexes 4 and 5 follow the order of colums above (longitude, then latitude), so
                // the array and these reads must change together.
                address.setLongitude(cursor.getInt(4));
                address.setLatitude(cursor.getInt(5));
                list.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {

                }
        }
        return list;
    }

    /**
     * Returns the zones of one district in ascending id order; child_cnt is not selected, so
     * setCount is never called here.
     */
    public ArrayList<PCDZAddress> getZoneByDistrict(int districtId) {
        ArrayList<PCDZAddress> list = new ArrayList<PCDZAddress>();

        Cursor cursor = null;
        String[] colums = {
                "id", "name",
                "capital", "baidu_latitude", "baidu_longitude"
        };
        try {
            cursor = mDatabase.query(TABLE_ZONE, colums, "district_id=?", new String[] {
                districtId + ""
            }, null, null, "id asc");
            while (cursor.moveToNext()) {
                PCDZAddress address = new PCDZAddress();
                address.setId(cursor.getInt(0));
                address.setName(cursor.getString(1));
                address.setPinyin(cursor.getString(2));
                // In this query latitude comes before longitude (indexes 3 and 4), the reverse of
                // the district query.
                address.setLatitude(cursor.getInt(3));
                address.setLongitude(cursor.getInt(4));
                list.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {

                }
        }
        return list;
    }

    /**
     * Finds a city id by exact name match and returns 0 when nothing matches or the query fails;
     * the name-based district methods below pass that 0 on as the city id.
     */
    public int getCityIdByCityName(String cityName) {
        int id = 0;

        Cursor cursor = null;
        String[] colums = {
            "id"
        };
        try {

            // No ordering is given, so if two cities share a name, which id comes back depends on
            // SQLite's row order.
            cursor = mDatabase.query(TABLE_CITY, colums, "name=?", new String[] {
                cityName
            }, null, null, null, null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {

                }
        }
        return id;
    }

    /**
     * Returns the rent price for a city id as a string, or null if the table has no row for that
     * city.
     */
    public String getPriceByCity(int city) {
        String price = null;

        Cursor cursor = null;
        String[] colums = {
            "price "
        };
        try {

            cursor = mDatabase.query(TABLE_PRICE, colums, "city_id=?", new String[] {
                city + ""
            }, null, null, null);
            if (cursor.moveToFirst()) {
                price = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {

                }
        }
        return price;
    }

    public void closeDatabase() {
    }

    /**
     * 判断区域是否属于该城市
     * 
     * @param cityName
     * @param districtId
     * @return
     */
    public boolean isDistrictInCity(String cityName, int districtId) {
        // True only when the district lookup produces a non-empty name; an unknown city, a
        // mismatched district or a query error all end as "" and give false.
        String district = getDistrictName(districtId, cityName);
        if (district != null && district.length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Same check with the city id given directly, which skips the name-to-id lookup.
     */
    public boolean isDistrictInCity(int cityid, int districId) {
        String district = getDistrictName(districId, cityid);
        if (district != null && district.length() > 0)
            return true;
        else
            return false;
    }

    /**
     * 根据城市名来查询区域ID
     * 
     * @param cityName
     * @param districtName
     * @return
     */
    public int getDistrictId(String cityName, String districtName) {
        Cursor cursor = null;
        // -1 is returned when the city or district is not found or any step throws.
        int districtId = -1;
        try {
            // 1.get city id
            int cityId = getCityIdByCityName(cityName);

            // 2. get district
            String sql =
                    " SELECT id FROM " + TABLE_DISTRICT + " WHERE city_id = " + cityId
                            + " AND name = ?;";
            cursor = mDatabase.rawQuery(sql, new String[] {
                districtName
            });
            if (cursor.moveToFirst()) {
                districtId = cursor.getInt(0);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {

                }
        }
        return districtId;
    }

    /**
     * 根据城市返回所在城市的第一个区域名
     * 
     * @param cityName
     * @return
     */
    public String getCityFirstDistrictName(String cityName) {
        // Returns "" when the city has no districts. The query has no ORDER BY, so "first" means
        // whichever row SQLite returns first.
        Cursor cursor = null;
        String districtName = "";
        try {
            // 1.get city id
            int cityId = getCityIdByCityName(cityName);

            // 2. get district
            String sql =
                    " SELECT name FROM " + TABLE_DISTRICT + " WHERE city_id = "
                            + cityId + ";";
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                districtName = cursor.getString(0);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {

                }
        }
        return districtName;
    }

    /**
     * 根据区域ID和城市名返回区域名
     * 
     * @param districtId
     * @param cityName
     * @return
     */
    public String getDistrictName(int districtId, String cityName) {
        // An unknown city name becomes id 0 here, and the id-based overload is then queried with
        // that.
        int cityId = getCityIdByCityName(cityName);
        return getDistrictName(districtId, cityId);
    }

    /**
     * 根据区域ID和城市ID返回区域名
     * 
     * @param districtId
     * @param cityId
     * @return
     */
    public String getDistrictName(int districtId, int cityId) {
        Cursor cursor = null;
        String districtName = "";
        try {
            // Both ids are ints inserted directly into the SQL text; the result is "" when no
            // district has this id within this city.
            String sql =
                    " SELECT name FROM " + TABLE_DISTRICT + " WHERE id = "
                            + districtId + " AND city_id = " + cityId + ";";
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                districtName = cursor.getString(0);
            }

        } catch (Exception e) {
            // Unlike the other queries, this one logs the error instead of printing a stack trace,
            // then returns "".
            Log.e("!!!!!!", e.toString());
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {

                }
        }
        return districtName;
    }

    private void openDatabase() {
        // the directory openOrCreateDatabase opens a bare name in
        String dbPath = mContext.getDatabasePath(DB_NAME).getParent();
        try {

            String name = DB_NAME;
            File dir = new File(dbPath);
            File dbfile = new File(dbPath + "/" + name);

            // Creates the database directory, which may not exist before the app's first database
            // is opened.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // For example, if the stored version is 7 and DB_VERSION is 8, the existing file is
            // deleted, copied again from R.raw.pcdz and then 8 is saved; with 8 stored and the
            // file present, the copy is skipped.
            int verion = DBData.getPcdzVersion(mContext);
            if (DB_VERSION != verion && dbfile.exists()) {
                dbfile.delete();
                Log.e("AddressChoiceDBManager.openDatabase", "delete");
            }
            // Also covers the first run, when no copy exists yet whatever the stored version is.
            if (!(dbfile.exists())) {
                // The version is recorded only after the copy finishes, so a copy that does not
                // finish is deleted and copied again on the next open.
                Log.e("AddressChoiceDBManager.openDatabase", "mikfile");
                InputStream is = mContext.getResources().openRawResource(R.raw.pcdz);
                FileOutputStream fos = new FileOutputStream(dbPath + "/" + name);
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;

                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the count bytes actually read.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
                DBData.savePcdzVersion(mContext, DB_VERSION);
            }

            // This opens by name in the app database directory, where the file was copied
            // above. On any exception mDatabase stays
            // null; every query then throws inside its own try, and the caller gets an empty list,
            // null, 0, -1 or "" instead.
            mDatabase = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the list in place and then sets labels; a null list or one with at most one element is
     * left untouched, so it gets no labels.
     */
    public void groupByPinyin(List<PCDZAddress> source) {
        if (source == null || source.size() <= 1)
            return;

        Collections.sort(source, new Comparator<PCDZAddress>() {
            @Override
            public int compare(PCDZAddress object1, PCDZAddress object2) {
                // empty pinyin first, then non-letters, then letters
                int result = 1;
                if (object1.getPinyin() != null && object1.getPinyin().length() != 0) {
                    if (object2.getPinyin() == null || object2.getPinyin().length() == 0) {
                        result = 1;
                    } else {
                        char char1 = object1.getPinyin().charAt(0);
                        char char2 = object2.getPinyin().charAt(0);

                        if (isLetter(char1)) {
                            if (isLetter(char2)) {
                                // Two letter-initial pinyins are compared ignoring case; for
                                // example "Beijing" against "beijing" gives 0, the lengths match,
                                // and the names decide the order.
                                result =
                                        object1.getPinyin().compareToIgnoreCase(
                                                object2.getPinyin());
                                if (result == 0) {
                                    if (object1.getPinyin().length() == object2.getPinyin()
                                            .length()) {
                                        result = object1.getName().compareToIgnoreCase(
                                                object2.getName());
                                    }
                                }
                            } else {
                                // A letter-initial pinyin sorts after one that starts with a
                                // non-letter.
                                result = 1;
                            }
                        } else {
                            if (isLetter(char2)) {
                                result = -1;
                            } else {
                                // When both pinyins start with non-letters, only the names are
                                // compared, ignoring case.
                                result = object1.getName().compareToIgnoreCase(object2.getName());
                            }
                        }
                    }
                } else {
                    // object1.pinyin is null or empty
                    if (object2.getPinyin() == null || object2.getPinyin().length() == 0) {
                        // When both pinyins are empty, the names are compared with case, unlike
                        // the other name comparisons.
                        result = object1.getName().compareTo(object2.getName());
                    } else {
                        result = -1;
                    }
                }
                return result;
            }
        });

        // add split information
        char last = 0;
        Iterator<PCDZAddress> i = source.iterator();
        PCDZAddress object = null;
        char firstChar;
        while (i.hasNext()) {
            object = i.next();
            // Labelling skips entries whose pinyin is empty or begins with a
            // non-letter. Those entries keep whatever label they already had.
            if (object.getPinyin() == null || object.getPinyin().length() == 0) {
                continue;
            }

            firstChar = object.getPinyin().charAt(0);
            if (!isLetter(firstChar))
                continue;

            firstChar = Character.toUpperCase(firstChar);
            // For sorted pinyins "anhui", "aomen", "beijing", "anhui" gets "A", "aomen" is skipped
            // because its letter repeats, and "beijing" gets "B".
            if (last != firstChar) {
                last = firstChar;
                object.setLabel(String.valueOf(last));
            }
        }
    }

    /**
     * Only ASCII a-z and A-Z count; accented, full-width or other non-ASCII letters fall into the
     * non-letter group in both the sort and the labelling.
     */
    boolean isLetter(char c) {
        return ((c >= 'a') && (c <= 'z') || (c >= 'A') && (c <= 'Z'));
    }

}
