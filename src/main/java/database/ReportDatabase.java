/*
 * Keeps the reports waiting to be sent in one SQLite table whose autoincrement _id follows
 * insertion order, so ascending _id means oldest first. init must run before getInstance returns
 * anything but null. Reads and writes open the database lazily through the helper. Each row holds
 * a collector tag and an encoded payload, both stored as given.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of reports waiting to be sent.
 */
public class ReportDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "report.db";
    public static final String TABLE = "report";
    public static ReportDatabase instance;

    public ReportDatabase(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would leave the existing table
        // as it is.
        super(context, DB_NAME, null, 1);
    }

    /**
     * Opens the store in the given context's app; each call replaces the previous instance.
     */
    public static synchronized void init(Context context) {
        // Only the application context is kept, so an activity passed in is not held alive by the
        // static instance.
        instance = new ReportDatabase(context.getApplicationContext());
    }

    public static ReportDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, collector TEXT, payload TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Returns the new row id, or -1 when the insert fails. */
    public long insert(ReportRecord record) {
        ContentValues values = new ContentValues();
        values.put("collector", record.collector);
        values.put("payload", record.payload);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** The oldest rows, up to count of them. */
    public List<ReportRecord> queryOldest(int count) {
        List<ReportRecord> records = new ArrayList<>();
        // count becomes the LIMIT clause, and try-with-resources closes the cursor even if reading
        // a row throws.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"_id", "collector", "payload"},
                null, null, null, null, "_id ASC", String.valueOf(count))) {
            while (c.moveToNext()) {
                // The column indexes follow the projection: 0 is _id, 1 is collector and 2 is
                // payload.
                records.add(new ReportRecord(c.getLong(0), c.getString(1), c.getString(2)));
            }
        }
        return records;
    }

    public void delete(long id) {
        // Deleting an id that is already gone affects no row and raises no error.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
