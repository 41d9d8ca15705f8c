/*
 * SQLite store in touring.db, schema version 1, with write-ahead logging and foreign keys on.
 * createTrip adds a trip with status "recording". insertPoint appends a GPS point and, in the same
 * transaction, rewrites the trip's status, elapsed time and running distance. Calling
 * updateTripStatus with "finished" also stamps the ended time. A partial unique index allows at
 * most one unfinished trip, which getActiveTrip returns. Query rows come back as column-name maps
 * built by rowToMap.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.io.CloseableKt;
import kotlin.ranges.IntRange;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public final class TripDatabase extends SQLiteOpenHelper {
    public TripDatabase(Context context) {
        super(context, "touring.db", null, 1);
        Intrinsics.checkNotNullParameter(context, "context");
        setWriteAheadLoggingEnabled(true);
    }

    /**
     * Copies the current cursor row into a map keyed by column name, in column order. A null
     * gives null, an integer gives Long, a float gives Double, and any other type is read with
     * getString.
     */
    public static LinkedHashMap rowToMap(Cursor cursor) {
        int columnCount = cursor.getColumnCount();
        // Column indices from 0 until the column count.
        IntRange intRange;
        if (columnCount <= Integer.MIN_VALUE) {
            intRange = IntRange.Companion.getEMPTY();
        } else {
            // With zero columns this is 0..-1, an empty range, giving an empty map.
            intRange = new IntRange(0, columnCount - 1);
        }
        // Capacity is sized for the column count, with a floor of 16.
        int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(intRange, 10));
        if (mapCapacity < 16) {
            mapCapacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
        IntIterator it = intRange.iterator();
        while (it.hasNext()) {
            int index = it.nextInt();
            String columnName = cursor.getColumnName(index);
            int type = cursor.getType(index);
            // The LinkedHashMap keeps the cursor's column order.
            linkedHashMap.put(columnName, type != Cursor.FIELD_TYPE_NULL ? type != Cursor.FIELD_TYPE_INTEGER ? type != Cursor.FIELD_TYPE_FLOAT ? cursor.getString(index) : Double.valueOf(cursor.getDouble(index)) : Long.valueOf(cursor.getLong(index)) : null);
        }
        return linkedHashMap;
    }

    /**
     * Returns the unfinished trip's row plus a "count" column holding its number of points, or
     * null when every trip is finished. The cursor is closed on both the normal and the throwing
     * path.
     */
    public final LinkedHashMap getActiveTrip() {
        Cursor cursorRawQuery = getReadableDatabase().rawQuery("SELECT *, (SELECT count(*) FROM points WHERE trip=trips.id) AS count FROM trips WHERE status!='finished' LIMIT 1", null);
        LinkedHashMap row;
        try {
            row = cursorRawQuery.moveToFirst() ? TripDatabase.rowToMap(cursorRawQuery) : null;
        } catch (Throwable th) {
            CloseableKt.closeFinally(cursorRawQuery, th);
            throw th;
        }
        CloseableKt.closeFinally(cursorRawQuery, null);
        return row;
    }

    /**
     * The point insert and the trip update commit together or not at all. A duplicate (trip, seq)
     * or an unknown trip makes insertOrThrow throw before setTransactionSuccessful, so
     * endTransaction rolls both back.
     */
    public final void insertPoint(String tripId, long seq, Location location, int segment, long elapsed, double distance) {
        Intrinsics.checkNotNullParameter(tripId, "id");
        Intrinsics.checkNotNullParameter(location, "p");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("trip", tripId);
            contentValues.put("seq", Long.valueOf(seq));
            contentValues.put("lat", Double.valueOf(location.getLatitude()));
            contentValues.put("lng", Double.valueOf(location.getLongitude()));
            // Speed and heading columns are NOT NULL, so a missing or negative speed is stored as
            // 0, and a missing bearing as 0.
            contentValues.put("speed", Float.valueOf((!location.hasSpeed() || location.getSpeed() < 0.0f) ? 0.0f : location.getSpeed()));
            contentValues.put("accuracy", Float.valueOf(location.getAccuracy()));
            contentValues.put("heading", Float.valueOf(location.hasBearing() ? location.getBearing() : 0.0f));
            contentValues.put("time", Long.valueOf(location.getTime()));
            contentValues.put("segment", Integer.valueOf(segment));
            writableDatabase.insertOrThrow("points", null, contentValues);
            // SQLiteOpenHelper returns the same open database here, so this update runs inside the
            // transaction above.
            updateTripStatus(tripId, "recording", elapsed, distance);
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * elapsed and distance start at their column defaults of 0. insertOrThrow throws if another
     * unfinished trip already exists, because of the one_active_trip index.
     */
    public final String createTrip(String mode) {
        String id = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(id, "toString(...)");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("mode", mode);
        contentValues.put("status", "recording");
        contentValues.put("started", Long.valueOf(System.currentTimeMillis()));
        writableDatabase.insertOrThrow("trips", null, contentValues);
        return id;
    }

    /**
     * Pages through a trip's points in seq order, 1000 at most per call. Pass the last seq
     * received to get the next page: afterSeq 0 gives seq 1–1000, then 1000 gives 1001 onward.
     */
    public final List queryPointsAfter(String tripId, long afterSeq) {
        Cursor cursorRawQuery = getReadableDatabase().rawQuery("SELECT * FROM points WHERE trip=? AND seq>? ORDER BY seq LIMIT 1000", new String[]{tripId, String.valueOf(afterSeq)});
        List points;
        try {
            ListBuilder listBuilder = new ListBuilder(10);
            while (cursorRawQuery.moveToNext()) {
                listBuilder.add(TripDatabase.rowToMap(cursorRawQuery));
            }
            points = listBuilder.build();
        } catch (Throwable th) {
            CloseableKt.closeFinally(cursorRawQuery, th);
            throw th;
        }
        CloseableKt.closeFinally(cursorRawQuery, null);
        return points;
    }

    /**
     * Overwrites elapsed and distance with the totals passed in; ended is set only for "finished".
     * An unknown id matches no row and raises no error.
     */
    public final void updateTripStatus(String tripId, String status, long elapsed, double distance) {
        Intrinsics.checkNotNullParameter(tripId, "id");
        Intrinsics.checkNotNullParameter(status, "status");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        contentValues.put("elapsed", Long.valueOf(elapsed));
        contentValues.put("distance", Double.valueOf(distance));
        if (status.equals("finished")) {
            contentValues.put("ended", Long.valueOf(System.currentTimeMillis()));
        }
        writableDatabase.update("trips", contentValues, "id=?", new String[]{tripId});
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onConfigure(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Foreign keys are enabled for each connection so that deleting a trip cascades to its
        // points.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE trips(id TEXT PRIMARY KEY, mode TEXT NOT NULL, status TEXT NOT NULL, started INTEGER NOT NULL, ended INTEGER, elapsed INTEGER NOT NULL DEFAULT 0, distance REAL NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE points(trip TEXT NOT NULL REFERENCES trips(id) ON DELETE CASCADE, seq INTEGER NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL, speed REAL NOT NULL, accuracy REAL NOT NULL, heading REAL NOT NULL, time INTEGER NOT NULL, segment INTEGER NOT NULL, PRIMARY KEY(trip,seq))");
        // Every unfinished trip indexes the same constant key 1, so inserting or reopening a
        // second unfinished trip violates uniqueness.
        db.execSQL("CREATE UNIQUE INDEX one_active_trip ON trips((1)) WHERE status != 'finished'");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
    }
}
