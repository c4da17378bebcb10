/*
 * Stand-in for the phone's media store (authority "media"), for the Robolectric runs only: the
 * README's start command and the tests register it with Robolectric.setupContentProvider; the
 * app's manifest does not name it. SQLite-backed, with only the tables, columns and calls the app
 * uses. Images, video and audio rows are inserted by the run the way the phone's scanner adds
 * them; artists, albums and genres are computed from the audio rows; playlists and their members
 * are kept as the app writes them. It also does the phone's scanner's part for the scans the app
 * asks for (MediaScannerConnection.scanFile, which Robolectric only records): before each query,
 * a scanned path whose file is gone loses its images, video and audio rows, and those of the
 * files below it, so also its place in artists, albums, genres and playlists.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

import org.robolectric.shadows.ShadowMediaScannerConnection;

public class MediaStoreProvider extends ContentProvider {
    private static final int IMAGES = 1, VIDEO = 2, AUDIO = 3, ARTISTS = 4, ALBUMS = 5,
            GENRES = 6, GENRE_MEMBERS = 7, PLAYLISTS = 8, PLAYLIST_MEMBERS = 9;
    private static final String[] TABLES = {null, "images", "video", "audio", "artists", "albums",
            "genres", "audio", "playlists", "playlist_members"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/video/media", VIDEO);
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
    }
    private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
            + " title TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, artist TEXT,"
            + " album TEXT, genre TEXT, track INTEGER, album_id INTEGER";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[] {"images", "video", "audio"}) {
                    db.execSQL("CREATE TABLE " + table + " (" + MEDIA_COLUMNS + ")");
                }
                // CAST keeps the ids integers when an _id = ? selection compares them with text.
                db.execSQL("CREATE VIEW artists AS SELECT CAST(min(_id) AS INTEGER) AS _id, artist,"
                        + " count(*) AS number_of_tracks FROM audio GROUP BY artist");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist,"
                        + " count(*) AS numsongs, NULL AS album_art FROM audio GROUP BY album_id");
                // A genre's id is the smallest audio _id that carries it.
                db.execSQL("CREATE VIEW genres AS SELECT CAST(min(_id) AS INTEGER) AS _id, genre AS name FROM audio"
                        + " WHERE genre IS NOT NULL GROUP BY genre");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                // Member rows carry the audio columns; their _id is the member row's own.
                db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                        + " m.audio_id AS audio_id, m.play_order AS play_order, a._data AS _data,"
                        + " a.title AS title, a.mime_type AS mime_type, a._size AS _size,"
                        + " a.duration AS duration, a.artist AS artist, a.album AS album,"
                        + " a.track AS track, a.album_id AS album_id"
                        + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Narrows a members URI to its playlist or genre: the id in the path goes in as a parameter. */
    private static String where(int match, String selection) {
        String owner = match == PLAYLIST_MEMBERS ? "playlist_id = ?"
                : match == GENRE_MEMBERS ? "genre = (SELECT genre FROM audio WHERE _id = ?)" : null;
        if (owner == null) {
            return selection;
        }
        return selection == null ? owner : owner + " AND (" + selection + ")";
    }

    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        if (match != PLAYLIST_MEMBERS && match != GENRE_MEMBERS) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = uri.getPathSegments().get(3);
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** Drops the rows of the scanned paths whose files are gone; a path that exists keeps its row. */
    private void scan() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (String path : ShadowMediaScannerConnection.getSavedPaths().toArray(new String[0])) {
            if (!new File(path).exists()) {
                for (String table : new String[] {"images", "video", "audio"}) {
                    db.delete(table, "_data = ? OR substr(_data, 1, ?) = ?",
                            new String[] {path, String.valueOf(path.length() + 1), path + "/"});
                }
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        scan();
        int match = match(uri);
        String table = match == PLAYLIST_MEMBERS ? "members" : TABLES[match];
        if (sortOrder == null && match == PLAYLIST_MEMBERS) {
            sortOrder = "play_order";
        }
        return mHelper.getReadableDatabase().query(table, projection, where(match, selection),
                args(match, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        if (match == PLAYLIST_MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = mHelper.getWritableDatabase().insert(TABLES[match], null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        return mHelper.getWritableDatabase().delete(TABLES[match], where(match, selection),
                args(match, uri, selectionArgs));
    }

    /** The app updates nothing in the media store. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
