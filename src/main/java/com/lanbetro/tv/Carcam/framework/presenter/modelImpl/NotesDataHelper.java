/*
 * Stores GPS trips in a single SQLite table keyed by dateRaw, with every column held as TEXT. One
 * column array drives the table creation, each saved row and the cursor indexes used when reading.
 * saveDateDurationSpendPathStartRawCompleteRaw inserts or replaces a trip, getAllNotes reads every
 * trip back into NewNotesNodatabase objects, and deleteNote removes one trip by its key. Each call
 * opens the database through SQLiteOpenHelper, which runs onCreate on the first open.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程库（SQLite）：每段 GPS 行程一行，主键是行程开始的原始时间 dateRaw（yyyyMMddHHmmss），
 * 列名与 NewNotesNodatabase 的属性同名。同一行程再次导入时覆盖旧行。
 */
public class NotesDataHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "notes.db";
    public static final String TABLE = "notes";
    public static final String DATE_RAW = "dateRaw";
    public static final String DATE = "date";
    public static final String DURATION = "duration";
    public static final String SPEND = "spend";
    public static final String PATH = "path";
    public static final String START_LATI = "startLantiGPS";
    public static final String START_LONTI = "startLontiGPS";
    public static final String COMPLETE_LATI = "completeLantiGPS";
    public static final String COMPLETE_LONTI = "completeLontiGPS";
    public static final String START_LATI_SYMBOL = "StartLatiSymbol";
    public static final String START_LONTI_SYMBOL = "StartLontiSymbol";
    public static final String COMPLETE_LATI_SYMBOL = "CompleteLatiSymbol";
    public static final String COMPLETE_LONTI_SYMBOL = "CompleteLontiSymbol";
    public static final String TIME_CONSUME_SECONDS = "TimeConsumeSeconds";

    /**
     * The order of this array is a contract. onCreate expects the key in slot 0, the save method
     * pairs it index by index with its value array, and getAllNotes reads cursor column i as
     * COLUMNS[i]. Reordering or inserting a name means changing all three.
     */
    private static final String[] COLUMNS = {DATE_RAW, DATE, DURATION, SPEND, PATH, START_LATI, START_LONTI,
            COMPLETE_LATI, COMPLETE_LONTI, START_LATI_SYMBOL, START_LONTI_SYMBOL, COMPLETE_LATI_SYMBOL,
            COMPLETE_LONTI_SYMBOL, TIME_CONSUME_SECONDS};

    public NotesDataHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Slot 0 becomes the primary key and the loop starts at 1 for the rest. The result is
        // "CREATE TABLE notes (dateRaw TEXT PRIMARY KEY, date TEXT, … , TimeConsumeSeconds TEXT)".
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (" + DATE_RAW + " TEXT PRIMARY KEY");
        for (int i = 1; i < COLUMNS.length; i++) {
            sql.append(", ").append(COLUMNS[i]).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 存一段行程：开始时间、日期、时段、耗时、原始轨迹、起止经纬度及其半球符号、持续秒数（参数顺序同 COLUMNS） */
    public void saveDateDurationSpendPathStartRawCompleteRaw(String dateRaw, String date, String duration, String spend,
                                                             String path, String startLati, String startLonti,
                                                             String completeLati, String completeLonti,
                                                             String startLatiSymbol, String startLontiSymbol,
                                                             String completeLatiSymbol, String completeLontiSymbol,
                                                             String timeConsumeSeconds) {
        // This array must follow the same order as COLUMNS, because the loop below pairs values[i]
        // with COLUMNS[i].
        String[] values = {dateRaw, date, duration, spend, path, startLati, startLonti, completeLati, completeLonti,
                startLatiSymbol, startLontiSymbol, completeLatiSymbol, completeLontiSymbol, timeConsumeSeconds};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        // With CONFLICT_REPLACE, a row that already has the same dateRaw is deleted and replaced
        // by the new row. Saving the same trip twice therefore leaves a single row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 全部行程，新的在前 */
    public List<NewNotesNodatabase> getAllNotes() {
        List<NewNotesNodatabase> notes = new ArrayList<>();
        // Passing COLUMNS as the projection makes cursor index i equal COLUMNS[i]. Sorting dateRaw
        // descending as text puts the newest trips first, because the fixed-width timestamps sort
        // the same way as their times.
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, DATE_RAW + " DESC");
        while (c.moveToNext()) {
            NewNotesNodatabase note = new NewNotesNodatabase();
            note.setDateRaw(c.getString(0));
            note.setDate(c.getString(1));
            note.setDuration(c.getString(2));
            note.setSpend(c.getString(3));
            note.setPath(c.getString(4));
            note.setStartLantiGPS(c.getString(5));
            note.setStartLontiGPS(c.getString(6));
            note.setCompleteLantiGPS(c.getString(7));
            note.setCompleteLontiGPS(c.getString(8));
            note.setStartLatiSymbol(c.getString(9));
            note.setStartLontiSymbol(c.getString(10));
            note.setCompleteLatiSymbol(c.getString(11));
            note.setCompleteLontiSymbol(c.getString(12));
            note.setTimeConsumeSeconds(c.getString(13));
            notes.add(note);
        }
        // The cursor is closed before returning so its database resources are released. An empty
        // table returns an empty list.
        c.close();
        return notes;
    }

    /** 删除开始时间为 dateRaw 的行程 */
    public void deleteNote(String dateRaw) {
        // dateRaw is passed as a bound argument rather than placed in the SQL. If no row matches,
        // nothing is deleted.
        getWritableDatabase().delete(TABLE, DATE_RAW + " = ?", new String[]{dateRaw});
    }
}
