// Stands in for Android's media library (the MediaStore provider, authority "media"), which
// Robolectric lacks: audio media, albums, artists, genres and their members, playlists and their
// members, over an in-memory SQLite database filled by scan(folder). Register it from test or
// start code with Robolectric.setupContentProvider(MediaLibraryProvider.class, "media").
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class MediaLibraryProvider extends ContentProvider {
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    // Per match code: the table or view read, and the column the URI's number selects (or null).
    private static final String[] TABLES = {"audio", "audio", "albums", "artists", "genres", "audio",
            "playlists", "playlists", "playlist_members"};
    private static final String[] KEYS = {null, "_id", null, null, null, "genre_id", null, "_id", "playlist_id"};
    private static final int PLAYLIST_MEMBERS = 8;

    static {
        String[] paths = {"media", "media/#", "albums", "artists", "genres", "genres/#/members",
                "playlists", "playlists/#", "playlists/#/members"};
        for (int i = 0; i < paths.length; i++) {
            URIS.addURI("media", "external/audio/" + paths[i], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                        + " album TEXT, genre TEXT, artist_id INTEGER, album_id INTEGER, genre_id INTEGER,"
                        + " duration INTEGER, _data TEXT UNIQUE, is_music INTEGER DEFAULT 1)");
                // album_art is always NULL here, whereas MediaStore gives the path of cached cover
                // art when it has one.
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                        + " count(*) AS numsongs FROM audio GROUP BY album_id");
                // artist_key is the plain artist name here, not the collation key MediaStore
                // builds for sorting and matching, so any order or lookup by key compares the
                // names as written.
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist AS artist_key,"
                        + " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                        + " WHERE genre_id IS NOT NULL GROUP BY genre_id");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT)");
                db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW playlist_members AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                        + " m.audio_id AS audio_id, m.play_order AS play_order, a.title AS title, a.artist AS artist,"
                        + " a.album AS album, a.album_id AS album_id, a.artist_id AS artist_id, a.duration AS duration,"
                        + " a._data AS _data, a.is_music AS is_music FROM playlist_map m JOIN audio a ON a._id = m.audio_id");
                db.execSQL("CREATE TRIGGER playlist_cleanup AFTER DELETE ON playlists"
                        + " BEGIN DELETE FROM playlist_map WHERE playlist_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Adds each .wav, .mp3 and .ogg file of the folder (not its subfolders) that is not in the
     * library yet, with the tags AudioTags reads. Returns the number of files added.
     */
    public int scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        SQLiteDatabase db = helper.getWritableDatabase();
        int added = 0;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (!file.isFile() || !(name.endsWith(".wav") || name.endsWith(".mp3") || name.endsWith(".ogg"))) {
                continue;
            }
            String[] tags = AudioTags.read(file);
            ContentValues values = new ContentValues();
            values.put("title", tags[0]);
            values.put("artist", tags[1]);
            values.put("album", tags[2]);
            values.put("artist_id", idOf(db, "artist", tags[1]));
            values.put("album_id", idOf(db, "album", tags[2]));
            if (tags[3] != null) {
                values.put("genre", tags[3]);
                values.put("genre_id", idOf(db, "genre", tags[3]));
            }
            values.put("duration", Long.parseLong(tags[4]));
            values.put("_data", file.getAbsolutePath());
            if (db.insertWithOnConflict("audio", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                added++;
            }
        }
        return added;
    }

    /** The id already given to this artist, album or genre name, else the next free one (from 1). */
    private static long idOf(SQLiteDatabase db, String column, String value) {
        return DatabaseUtils.longForQuery(db, "SELECT coalesce((SELECT " + column + "_id FROM audio WHERE "
                + column + " = ? LIMIT 1), (SELECT ifnull(max(" + column + "_id), 0) + 1 FROM audio))",
                new String[]{value});
    }

    private static int match(Uri uri) {
        int code = URIS.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** The caller's selection, narrowed to the URI's number where it has one. */
    private static String where(int code, String selection) {
        if (KEYS[code] == null) {
            return selection;
        }
        return KEYS[code] + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(int code, Uri uri, String[] selectionArgs) {
        if (KEYS[code] == null) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getPathSegments().get(3);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    /** Playlist members are written to the map table and read through the view with the songs. */
    private static String writeTable(int code) {
        return code == PLAYLIST_MEMBERS ? "playlist_map" : TABLES[code];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        if (code == PLAYLIST_MEMBERS && sortOrder == null) {
            sortOrder = "play_order";
        }
        return helper.getReadableDatabase().query(TABLES[code], projection, where(code, selection),
                whereArgs(code, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        values = new ContentValues(values);
        if (code == PLAYLIST_MEMBERS) {
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        // No change notification is sent after an insert, delete or update here, unlike
        // MediaStore, so a ContentObserver registered on these URIs is never called.
        long id = helper.getWritableDatabase().insert(writeTable(code), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        return helper.getWritableDatabase().delete(writeTable(code), where(code, selection),
                whereArgs(code, uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        return helper.getWritableDatabase().update(writeTable(code), values, where(code, selection),
                whereArgs(code, uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives a null MIME type here, unlike MediaStore, which reports directory and
        // item types for its audio URIs.
        return null;
    }
}
