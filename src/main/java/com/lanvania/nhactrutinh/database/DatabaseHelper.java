/*
 * Wraps the app's SQLite file nhactrutinh.db through one shared database handle. Each list reader
 * opens the handle, maps cursor rows to Song or KeyValue by column position and closes the handle
 * before returning. The insert, update and delete helpers use the handle as it is, so callers must
 * call openWritable first, as PlaylistManager does, and those helpers leave it open. onCreate
 * builds the download, playlist and songinplaylist tables; the datanv table that searchSongs reads
 * is not created here.
 */
package com.lanvania.nhactrutinh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanvania.nhactrutinh.model.KeyValue;
import com.lanvania.nhactrutinh.model.Song;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Null until openWritable runs, and close() dereferences it, so a reader or openWritable must
     * come before close.
     */
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // Version 1; raising it runs onUpgrade, which drops and recreates the three tables and
        // loses their rows.
        super(context, "nhactrutinh.db", null, 1);
    }


    /**
     * Closes the cursor it counts, so that cursor cannot be read afterwards.
     */
    public int countRows(Cursor cursor) {
        int rowCount = cursor.getCount();

        cursor.close();

        return rowCount;
    }


    /**
     * Returns an open cursor and leaves the handle open; the caller must close both.
     */
    public Cursor queryRaw(Context context, String sql) {
        openWritable(context);
        return database.rawQuery(sql, null);
    }

    public void openWritable(Context context) {
        database = this.getWritableDatabase();
    }

    public void deleteRows(String table, String where, String[] whereArgs) {

        database.delete(table, where, whereArgs);

    }


    public void insertRow(String table, String[] columnNames,
                          Object[] columnValues) {
        ContentValues values = toContentValues(columnNames, columnValues);
        // insertOrThrow throws SQLException on a constraint failure, for example a second playlist
        // row with the same primary key id.
        database.insertOrThrow(table, null, values);

    }

    /**
     * Maps values to columnNames by index, so columnValues needs at least as many entries. Values
     * of any other type, including null and Boolean, are silently left out: {"id","name"} with {5,
     * null} yields only id=5.
     */
    private static ContentValues toContentValues(String[] columnNames,
                                                 Object[] columnValues) {
        ContentValues values = new ContentValues();

        for (int i = 0; i < columnNames.length; i++) {
            if (columnValues[i] instanceof String)
                values.put(columnNames[i], (String) columnValues[i]);

            else if (columnValues[i] instanceof Byte)
                values.put(columnNames[i], (Byte) columnValues[i]);

            else if (columnValues[i] instanceof Short)
                values.put(columnNames[i], (Short) columnValues[i]);

            else if (columnValues[i] instanceof Integer)
                values.put(columnNames[i], (Integer) columnValues[i]);

            else if (columnValues[i] instanceof Long)
                values.put(columnNames[i], (Long) columnValues[i]);

            else if (columnValues[i] instanceof Float)
                values.put(columnNames[i], (Float) columnValues[i]);

            else if (columnValues[i] instanceof Double)
                values.put(columnNames[i], (Double) columnValues[i]);

            else if (columnValues[i] instanceof byte[])
                values.put(columnNames[i], (byte[]) columnValues[i]);

        }

        return values;

    }


    public void updateRows(String table, String[] columnNames,
                           Object[] columnValues, String where, String[] whereArgs) {
        ContentValues values = toContentValues(columnNames, columnValues);
        database.update(table, values, where, whereArgs);

    }

    /**
     * Column indexes follow the download table's order of name, singer, uri, so the uri column
     * ends up in the Song's url.
     */
    public List<Song> getDownloads(Context context) {
        openWritable(context);
        // Select All Query
        String selectQuery = "SELECT  * FROM download";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        List<Song> songs = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Song s = new Song();
                s.setSongName(cursor.getString(0));
                s.setSinger(cursor.getString(1));
                s.setUrl(cursor.getString(2));
                songs.add(s);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return songs;
    }

    public List<Song> searchSongs(Context context,String key) {
        openWritable(context);
        // This is a distinct query, so rows with the same name, singer and url appear once. The
        // key is wrapped as %key% for a substring match, and SQLite's LIKE ignores case for ASCII
        // letters, so "ben" finds "Ben Cu".
        Cursor cursor = database.query(true,"datanv"
                ,new String[]{"name","singer","url"}
                ,"name_ascii like ?",new String[]{"%"+key+"%"},null,null,null,null);

        // looping through all rows and adding to list
        List<Song> songs = new ArrayList<>();
        // Never returns null: no match yields an empty list.
        if(cursor!=null) {
            if (!cursor.isClosed()) {
                Log.e("Cursor","vao day 1");
                if (cursor.moveToFirst()) {
                    do {
                        Song s = new Song();
                        s.setSongName(cursor.getString(0));
                        s.setSinger(cursor.getString(1));
                        s.setUrl(cursor.getString(2));
                        songs.add(s);
                    } while (cursor.moveToNext());
                }else{
                    Log.e("Cursor","Null");
                }
                cursor.close();
            }
        }

        close();

        return songs;
    }

    /**
     * Each row becomes a KeyValue whose key is the playlist id as text and whose value is its
     * name.
     */
    public List<KeyValue> getPlaylists(Context context) {
        openWritable(context);
        // Select All Query
        String selectQuery = "SELECT  * FROM playlist";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        List<KeyValue> kvs = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                KeyValue kv = new KeyValue();
                kv.setKey(cursor.getString(0));
                kv.setValue(cursor.getString(1));
                kvs.add(kv);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return kvs;
    }

    public List<Song> getSongsInPlaylist(Context context, String id) {
        openWritable(context);
        // The id is bound as a text parameter, and SQLite's INTEGER column affinity converts "3"
        // to 3 for the comparison.
        String selectQuery = "SELECT  * FROM songinplaylist where id=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{id});
        // looping through all rows and adding to list
        List<Song> songs = new ArrayList<>();
        if(cursor!=null) {
            if (!cursor.isClosed()) {

                if (cursor.moveToFirst()) {
                    do {
                        Song s = new Song();
                        // Index 0 is the playlist id, so name, singer and url start at index 1.
                        s.setSongName(cursor.getString(1));
                        s.setSinger(cursor.getString(2));
                        s.setUrl(cursor.getString(3));
                        songs.add(s);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        }

        cursor.close();
        close();


        return songs;
    }

    @Override
    public void close() {
            database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createDownload = "CREATE TABLE download(" +
                "name TEXT," +
                "singer TEXT," +
                "uri TEXT" +
                ")";
        String createSongInPlaylist = "CREATE TABLE songinplaylist(" +
                "id INTEGER," +
                "name TEXT," +
                "singer TEXT," +
                "url TEXT" +
                ")";
        String createPlaylist = "CREATE TABLE playlist(" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT" +
                ")";
        db.execSQL(createDownload);
        db.execSQL(createSongInPlaylist);
        db.execSQL(createPlaylist);
    }


    @Override
    public void onUpgrade(
            SQLiteDatabase db,
            int oldVersion,
            int newVersion
    ) {
        // Drops all three tables before onCreate rebuilds them, so stored downloads and playlists
        // are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS download");
        db.execSQL("DROP TABLE IF EXISTS songinplaylist");
        db.execSQL("DROP TABLE IF EXISTS playlist");
        // Create tables again
        onCreate(db);
    }
}
