/*
 * Lazily created singleton that writes playlist, playlist-song and download rows through a
 * DatabaseHelper passed in on every call. Each method opens the helper's writable handle and
 * issues one insert, delete or update. None of them closes the handle, so it stays open until a
 * helper reader or close() runs. Insert failures surface as exceptions from insertOrThrow.
 */
package com.lanvania.nhactrutinh.database;

import android.content.Context;

import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.until.BaseDao;

public class PlaylistManager extends BaseDao {
	private static PlaylistManager instance;

	private PlaylistManager() {
	}

	public static PlaylistManager getInstance() {
		if (instance == null) {
			instance = new PlaylistManager();
		}
		return instance;
	}

	public void addSongToPlaylist(Context context, int playlistId, Song song, DatabaseHelper databaseHelper) {
		databaseHelper.openWritable(context);
		databaseHelper.insertRow(
				"songinplaylist",
				new String[]{"id", "name", "singer", "url"},
				new Object[]{playlistId, song.getSongName(), song.getSinger(), song.getUrl()}
		);
	}

	public void createPlaylist(Context context, int id, String name, DatabaseHelper databaseHelper) {
		databaseHelper.openWritable(context);
		databaseHelper.insertRow(
				"playlist",
				new String[]{"id", "name"},
				new Object[]{id, name}
		);
	}

	public void addDownload(Context context, Song song, String path, DatabaseHelper databaseHelper) {
		databaseHelper.openWritable(context);
		databaseHelper.insertRow(
				"download",
				new String[]{"name", "singer", "uri"},
				new Object[]{song.getSongName(), song.getSinger(), path}
		);
	}

	/**
	 * Removes only the playlist row; its songs stay in songinplaylist unless deletePlaylistSongs
	 * is also called with the same id.
	 */
	public void deletePlaylist(Context context, String id, DatabaseHelper databaseHelper) {
		databaseHelper.openWritable(context);
		databaseHelper.deleteRows(
				"playlist",
				"id = ?",
				new String[]{id}
		);
	}

	/**
	 * Matches by name, so every copy of a same-named song in that playlist is removed together.
	 */
	public void removeSongFromPlaylist(Context context, String idPlaylist, String name, DatabaseHelper databaseHelper) {
		databaseHelper.openWritable(context);
		databaseHelper.deleteRows(
				"songinplaylist",
				"id = ? AND name = ?",
				new String[]{idPlaylist, name}
		);
	}

	/**
	 * Finds the row by its uri and writes the same path back, so only name and singer actually
	 * change.
	 */
	public void updateDownload(Context context, Song song, String path, DatabaseHelper databaseHelper) {
		databaseHelper.openWritable(context);
		databaseHelper.updateRows(
				"download",
				new String[]{"name", "singer", "uri"},
				new Object[]{song.getSongName(), song.getSinger(), path},
				"uri = ?",
				new String[]{path}
		);
	}

	public void deletePlaylistSongs(Context context, String id, DatabaseHelper databaseHelper) {
		databaseHelper.openWritable(context);
		databaseHelper.deleteRows(
				"songinplaylist",
				"id = ?",
				new String[]{id}
		);
	}
}
