/*
 * Wraps one SQLite database with two tables: a list of blocked Wi-Fi names with a block flag, and
 * a list pairing SSIDs with cell ids and an enable flag. Callers construct it with a Context, call
 * open for read or write access, use the insert, update, delete and search methods, then call
 * close. Every query method goes through the SQLiteDatabase that open set, so none of them can run
 * before open. Flags are stored as the text "true" or "false" from Boolean.toString, and backupDB
 * copies the database file to external storage.
 */
package cylatia.garoowifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * GarooWiFi用に限定的に作成したSQLIteの汎用ライブラリです。
 *
 */
public class DBAdapter {
    /**
     * This version is passed to SQLiteOpenHelper; raising it triggers onUpgrade, which leaves the
     * tables as they are.
     */
    private final static int DATABASE_VER = 3;
    /**
     * This is the file name under the app's databases directory, and backupDB builds the same path
     * by hand.
     */
    private final static String DATABASE_NAME = "crazywifi.db";
    private final static String BLOCKED_TABLE_NAME = "blockedwifilist";
    private final static String WIFICELL_TABLE_NAME = "wificelllist";
	private static final String TAG = "DBAdapter";
    /**
     * Set by each open call and used by every query method below.
     */
    private SQLiteDatabase mDataBase;
    private DataBaseHelper mDataBaseHelper;
    private Context mContext;

    /**
     * The helper creates both tables when a new database file is first opened; its onOpen and
     * close add nothing to the base class.
     */
    private class DataBaseHelper extends SQLiteOpenHelper{
        public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, ArrayList<ContentValues> values) {
            super(context, name, factory, version);
        }
        @Override
        public synchronized void close() {
            super.close();
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is an autoincrement key and nothing in the schema makes name unique, so
            // uniqueness rests on the checks in insertBlocked.
            String table1_SQL = "CREATE TABLE " + BLOCKED_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, block TEXT NOT NULL);";
            db.execSQL(table1_SQL);
            // enable holds on/off text. Only insertWiFiOnOff's checks keep an ssid from repeating
            // with the same cellid.
            String table2_SQL = "CREATE TABLE " + WIFICELL_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT NOT NULL, cellid INTEGER NOT NULL, enable TEXT NOT NULL);";
            db.execSQL(table2_SQL);
        }
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DBAdapter(final Context context){
        mContext = context;
    }

    public DBAdapter open(boolean isWritable){
        // A new helper is built on every open, and close releases only the helper made by the
        // latest open.
        mDataBaseHelper = new DataBaseHelper(mContext, DATABASE_NAME, null, DATABASE_VER);
        if(isWritable){
            // getWritableDatabase creates or upgrades the file if needed; getReadableDatabase may
            // still return a writable database when it can.
            mDataBase = mDataBaseHelper.getWritableDatabase();
        } else{
            mDataBase = mDataBaseHelper.getReadableDatabase();
        }
        return this;
    }

    public void close(){
        mDataBaseHelper.close();
    }

    // テーブル1
    public long insertBlocked(String name, boolean block){
        // -1 is the same value SQLiteDatabase.insert returns on failure, so callers get one signal
        // for both refused and failed inserts.
        long ret = -1;
        if(name != null && name.length() != 0){
            {
                // 登録済みのnameを含んでいたらskip
                Cursor c = mDataBase.rawQuery("SELECT name FROM " + BLOCKED_TABLE_NAME, null);
                if(c.moveToFirst()){
                    int nameIndex = c.getColumnIndex("name");
                    do{
                        // String.contains tests the new name against each stored one. With "Cafe"
                        // stored, both "Cafe" and "Cafe-5G" are refused, while a stored name
                        // longer than the new one never matches.
                        if (name.contains(c.getString(nameIndex))) {
                            c.close();
                            return ret;
                        }
                    } while(c.moveToNext());
                }
                c.close();
            }
            {
                // likeで一致するnameがなければ登録
                Cursor c = mDataBase.rawQuery("SELECT name FROM " + BLOCKED_TABLE_NAME + " WHERE name like ?", new String[]{"_" + name + "_"});
                // The pattern wraps the name in single-character wildcards, so it matches stored
                // names exactly one character longer at each end, such as "xCafex" for "Cafe"; a %
                // or _ inside the name also acts as a wildcard.
                if(c.getCount() == 0){
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    values.put("block", Boolean.toString(block));
                    // insert returns the new row id, or -1 if SQLite rejects the row.
                    ret = mDataBase.insert(BLOCKED_TABLE_NAME, null, values);
                }
                c.close();
            }
        }
        return ret;
    }

    public int deleteBlocked(String name) {
        // A null or empty name yields -1 without touching the table; otherwise the result is the
        // count of rows whose name matches exactly.
        return (name == null || name.length() == 0) ? -1 : mDataBase.delete(BLOCKED_TABLE_NAME, "name = ?", new String[]{name} );
    }

    public int updateBlocked(String name, boolean block) {
        if(name != null && name.length() != 0){
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("block", Boolean.toString(block));
            // name is rewritten with its own value alongside block. The result is the number of
            // rows changed, which is 0 when the name is not stored.
            return mDataBase.update(BLOCKED_TABLE_NAME, values, "name = ?", new String[]{name});
        }
        return -1;
    }

    public Cursor searchBlocked() {
        final String[] columns = {"name", "block"};
        final String orderBy = "name ASC";
        // Returns every blocked entry in name order, with name at index 0 and block at index 1.
        return mDataBase.query(BLOCKED_TABLE_NAME, columns, null, null, null, null, orderBy);
    }

    public Cursor searchBlocked(boolean block) {
        final String[] columns = {"name"};
        final String condition = "block=?";
        final String[] args = {Boolean.toString(block)};
        final String orderBy = "name ASC";
        // Returns only the names whose block text equals the given flag, in name order.
        return mDataBase.query(BLOCKED_TABLE_NAME, columns, condition, args, null, null, orderBy);
    }

    // テーブル2
    public long registerWiFiOnOff(String ssidStr, int cellId) {
        long ret = -1;
        // A cell id of 0 is refused along with an empty SSID.
        if(cellId != 0 && ssidStr != null && ssidStr.length() != 0){
            {
                // 登録済みのssidを含んでいたらskip
                Cursor c = mDataBase.rawQuery("SELECT ssid FROM " + WIFICELL_TABLE_NAME, null);
                if(c.moveToFirst()){
                    int ssidIndex = c.getColumnIndex("ssid");
                    do{
                        // The same substring rule as insertBlocked applies: a new SSID containing
                        // any stored SSID returns -1, whatever cell id it carries.
                        if (ssidStr.contains(c.getString(ssidIndex))) {
                            c.close();
                            return ret;
                        }
                    } while(c.moveToNext());
                }
                c.close();
            }
            {
                // likeで一致するssidがなければ登録
                Cursor c = mDataBase.rawQuery("SELECT ssid FROM " + WIFICELL_TABLE_NAME + " WHERE ssid like ?", new String[]{"_" + ssidStr + "_"});
                // As in insertBlocked, the LIKE test matches SSIDs one character longer on both
                // sides. A new SSID is stored with enable set to true.
                if(c.getCount() == 0){
                    ContentValues values = new ContentValues();
                    values.put("ssid", ssidStr);
                    values.put("cellid", cellId);
                    values.put("enable", Boolean.toString(true));
                    ret = mDataBase.insert(WIFICELL_TABLE_NAME, null, values);
                }
                c.close();
            }
        }
        return ret;
    }
    
    public long insertWiFiOnOff(String ssidStr, int cellId){
        long ret = -1;
        // Like registerWiFiOnOff, this needs a non-zero cell id and a non-empty SSID, but it only
        // adds a cell to an SSID that is already stored.
        if(cellId != 0 && ssidStr != null && ssidStr.length() != 0){
            {
                // ssidとcellidが被っていたらskip
                Cursor c = mDataBase.rawQuery("SELECT ssid FROM " + WIFICELL_TABLE_NAME + " WHERE ssid = ? AND cellid = ?", new String[]{ssidStr, Integer.toString(cellId)});
                // The match is exact on both columns. cellId is bound as text, and SQLite's
                // INTEGER column affinity lets it compare equal to the stored number.
                if(c.getCount() > 0){
                    c.close();
                    return ret;
                }
                c.close();
            }
            { // cellidとssidが被っていていないかつ、すでに他のcellidで登録されたssidの場合、同じ状態（on/off）を登録
                Cursor c = mDataBase.rawQuery("SELECT ssid, enable FROM " + WIFICELL_TABLE_NAME + " WHERE ssid=?", new String[]{ssidStr});
                if(c.moveToFirst()){
                    int enableIndex = c.getColumnIndex("enable");
                    ContentValues values = new ContentValues();
                    values.put("ssid", ssidStr);
                    values.put("cellid", cellId);
                    values.put("enable", c.getString(enableIndex));
                    // The enable text is copied from the first stored row for this SSID: with
                    // ("Home", 101, "false") stored, insertWiFiOnOff("Home", 202) adds ("Home",
                    // 202, "false"). An SSID with no rows returns -1.
                    ret = mDataBase.insert(WIFICELL_TABLE_NAME, null, values);
                }
                c.close();
            }
        }
        return ret;
    }

    public int deleteWiFiOnOff(String ssid) {
        // Returns 0 for a null or empty SSID; otherwise it removes that SSID from every cell it
        // was stored with.
        return (ssid == null || ssid.length() == 0) ? 0 : mDataBase.delete(WIFICELL_TABLE_NAME, "ssid = ?", new String[]{ssid});
    }

    public Cursor searchWiFiOnOffSSID() {
        // DISTINCT applies to the pair, so one SSID stored with both flags yields two rows; column
        // 0 is ssid and column 1 is enable.
        final String sql = "SELECT DISTINCT ssid, enable FROM " + WIFICELL_TABLE_NAME + " ORDER BY ssid ASC";
        return mDataBase.rawQuery(sql, null);
    }

    public Cursor searchWiFiOnOffSSID(boolean enable) {
        // Each SSID whose enable text matches appears once, in SSID order.
        final String sql = "SELECT DISTINCT ssid FROM " + WIFICELL_TABLE_NAME + " WHERE enable = ? ORDER BY ssid ASC";
        return mDataBase.rawQuery(sql, new String[]{Boolean.toString(enable)});
    }

    public Cursor searchWiFiOnOffByCellId(int cellId) {
        final String[] columns = {"cellid", "enable", "ssid"};
        final String condition = "cellid=?";
        final String[] args = {Integer.toString(cellId)};
        // Columns come back as cellid, enable and ssid at indexes 0, 1 and 2, for every SSID
        // registered with that cell.
        return mDataBase.query(WIFICELL_TABLE_NAME, columns, condition, args, null, null, null);
    }

    public int updateWiFiOnOff(String ssid, boolean enable){
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("enable", Boolean.toString(enable));
        // There is no empty check here, and the flag changes for the SSID on every cell at once.
        return mDataBase.update(WIFICELL_TABLE_NAME, values, "ssid = ?", new String[]{ssid});
    }

    /**
     * SDカードにDBファイルをバックアップする。
     */
    void backupDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // canWrite is false when external storage is unmounted or the app lacks write access,
            // and then nothing is copied.
            if (sd.canWrite()) {
                // The default databases path for this package is assembled by hand from the data
                // directory.
                String currentDBPath = data + "/data/" + mContext.getPackageName() + "/databases/" + DATABASE_NAME;
                String backupDBPath = "backupname.db"; //ここにバックアップ名を指定する。
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // The whole file is copied in one transfer starting at offset 0, and any
                    // earlier backup file is overwritten.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {

        }
    }
}
