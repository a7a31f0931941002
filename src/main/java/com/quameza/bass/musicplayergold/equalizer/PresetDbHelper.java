/*
 * Stores custom equalizer presets in a SQLite database named PRESETLIST, version 1, in a single
 * table CUSTOM_PRESETS that holds a name and ten level strings per row. savePreset inserts a row,
 * deletePreset removes rows by name, countPresets counts rows, and loadPresets turns every row
 * into an EqualizerPreset. The table has no key and no unique constraint, so callers must keep
 * names unique. onCreate builds the table when the database is first opened, and onUpgrade
 * rebuilds it empty.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PresetDbHelper extends SQLiteOpenHelper {
    /**
     * Shared by loadPresets only, which replaces all three on each call.
     */
    ArrayList<EqualizerPreset> presets;
    SQLiteDatabase database;
    Cursor cursor;

    public PresetDbHelper(Context context) {
        super(context, "PRESETLIST", null, 1);

    }
    public ArrayList<EqualizerPreset> loadPresets() {
        presets = new ArrayList<EqualizerPreset>();
        database = getReadableDatabase();


        // Column 0 is PRESET_NAME because of the column order in onCreate; the ten levels are
        // looked up by column name. An empty table makes moveToFirst false, and an empty list is
        // returned.
        cursor = database.rawQuery("SELECT * FROM CUSTOM_PRESETS", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    EqualizerPreset preset = new EqualizerPreset();
                    preset.setName(cursor.getString(0));
                    preset.setLevels(new String[]{cursor.getString(cursor.getColumnIndex("Preset1")),
                            cursor.getString(cursor.getColumnIndex("Preset2")),
                            cursor.getString(cursor.getColumnIndex("Preset3")),
                            cursor.getString(cursor.getColumnIndex("Preset4")),
                            cursor.getString(cursor.getColumnIndex("Preset5")),
                            cursor.getString(cursor.getColumnIndex("Preset6")),
                            cursor.getString(cursor.getColumnIndex("Preset7")),
                            cursor.getString(cursor.getColumnIndex("Preset8")),
                            cursor.getString(cursor.getColumnIndex("Preset9")),
                            cursor.getString(cursor.getColumnIndex("Preset10"))});
                    presets.add(preset);
                } while (cursor.moveToNext());


            }
        }
        database.close();
        cursor.close();
        return presets;
    }


    public void deletePreset( String presetName)
    {


        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        // Removes every row whose name matches exactly, so duplicates go together; an unknown name
        // deletes nothing.
        db.delete("CUSTOM_PRESETS", "PRESET_NAME=?", new String[]{presetName});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * levels must hold at least ten entries. Duplicate names are not checked here; callers must
     * check before inserting.
     */
    void savePreset(String name, String[] levels) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("PRESET_NAME", name);
        cv.put("Preset1", levels[0]);
        cv.put("Preset2", levels[1]);
        cv.put("Preset3", levels[2]);
        cv.put("Preset4", levels[3]);
        cv.put("Preset5", levels[4]);
        cv.put("Preset6", levels[5]);
        cv.put("Preset7", levels[6]);
        cv.put("Preset8", levels[7]);
        cv.put("Preset9", levels[8]);
        cv.put("Preset10", levels[9]);
        db.beginTransaction();
        // Each call adds a new row, even for a name already stored.
        db.insert("CUSTOM_PRESETS", null, cv);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public int countPresets() {
        SQLiteDatabase db = getReadableDatabase();

        int count = 0;

        // Counts by fetching every row and reading the cursor's size.
        Cursor cursor = db.rawQuery("SELECT * from CUSTOM_PRESETS", null);
        if (cursor != null)
            count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: loadPresets reads the name at index 0.
        db.execSQL("CREATE TABLE CUSTOM_PRESETS(PRESET_NAME TEXT,Preset1 TEXT,Preset2 TEXT,Preset3 TEXT,Preset4 TEXT,Preset5 TEXT,Preset6 TEXT,Preset7 TEXT,Preset8 TEXT,Preset9 TEXT,Preset10 TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all saved presets are lost.
        db.execSQL("DROP TABLE IF EXISTS CUSTOM_PRESETS");
        onCreate(db);
    }
}
