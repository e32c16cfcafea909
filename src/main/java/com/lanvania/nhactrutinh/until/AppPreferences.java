/*
 * A process-wide singleton of app helpers. It stores a few integers in a private SharedPreferences
 * file, keeps the download and play queues through AppConfig, checks whether a song is downloaded
 * using both the database and a file on external storage, and reports the active network type. It
 * also builds the playlist dialogs and the QuickAction menus. The SharedPreferences handle is
 * cached from the first Context passed in. Creating a playlist reads and bumps the stored playlist
 * id before passing it to PlaylistManager. addToDownloadQueue and addSongToPlayQueue start their
 * service only when the queue goes from empty to one song.
 */
package com.lanvania.nhactrutinh.until;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.adapter.PlaylistAdapter;
import com.lanvania.nhactrutinh.database.DatabaseHelper;
import com.lanvania.nhactrutinh.database.PlaylistManager;
import com.lanvania.nhactrutinh.model.KeyValue;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.popup.ActionItem;
import com.lanvania.nhactrutinh.popup.QuickAction;
import com.lanvania.nhactrutinh.service.DownloadService;
import com.lanvania.nhactrutinh.service.PlayService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppPreferences {

    /**
     * Pixel sizes written by updateScreenMetrics; both stay 0 until it first runs.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * getNetworkType returns one of these three codes: 0 for none, 1 for wifi, 2 for mobile data.
     */
    private int NETWORK_WIFI = 1;
    private int NETWORK_MOBILE = 2;
    private int NETWORK_NONE = 0;
    private SharedPreferences prefs;

    /**
     * Private, so the only instance is the one held by InstanceHolder.
     */
    private AppPreferences() {

    }

    public static AppPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so INSTANCE is
     * created lazily and only once per class loader.
     */
    private static class InstanceHolder {
        private static final AppPreferences INSTANCE = new AppPreferences();
    }

    /**
     * The handle comes from whichever Context reaches here first; later calls ignore their context
     * and reuse the cached object.
     */
    private SharedPreferences getPrefs(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences("SPLASS", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Screen metrics are refreshed on every call, so the width follows the current display, for
     * example after rotation.
     */
    public int getScreenWidth(Activity a) {
        updateScreenMetrics(a);
        return screenWidth;
    }

    /**
     * Puts the fragment into R.id.fragment_home with slide animations. With isAddBackStack, an
     * unnamed back stack entry lets Back undo the replace. commit() only schedules the transaction
     * and does not run it immediately.
     */
    public void replaceFragment(FragmentManager fragmentManager, Fragment fragment, boolean isAddBackStack) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        fragmentTransaction.replace(R.id.fragment_home, fragment);
        if (isAddBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void openMarketPage(String package_id, Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("market://details?id=" + package_id));
        context.startActivity(intent);
    }

    /**
     * commit() writes synchronously. The stored hour reads back as 0 when it was never set.
     */
    public void setAlarmTime(Context context, int hour) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("TIME_ALAM", hour);
        editor.commit();
    }

    public int getAlarmTime(Context context) {
        return getPrefs(context).getInt("TIME_ALAM", 0);
    }

    /**
     * Holds the last playlist id handed out. The default of 0 makes the first created playlist id
     * 1.
     */
    public void setPlaylistId(Context context, int id) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("ID_PLAYLIST", id);
        editor.commit();
    }

    public int getPlaylistId(Context context) {
        return getPrefs(context).getInt("ID_PLAYLIST", 0);
    }

    public void setDownloadingSongId(Context context, long id) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong("ID_SONG_DOWNLOAD", id);
        editor.commit();
    }

    /**
     * -1 means no download id has been stored.
     */
    public long getDownloadingSongId(Context context) {
        return getPrefs(context).getLong("ID_SONG_DOWNLOAD", -1);
    }

    /**
     * When isQueued is true, the song counts as already queued: only a toast is shown and the queue
     * is left alone.
     */
    public void addToDownloadQueue(final Context context, boolean isQueued, final Song song) {
        final Intent intent = new Intent(context, DownloadService.class);
        // The list is changed in place and then written back with setDownloadList.
        ArrayList<Song> downloadQueue = AppConfig.getInstance().getDownloadList();
        if (isQueued) {
            Toast.makeText(context, "Audio đang trong quá trình tải !", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Bắt đầu tải audio bạn vui lòng chờ 1 chút !", Toast.LENGTH_SHORT).show();
            downloadQueue.add(song);
            AppConfig.getInstance().setDownloadList(downloadQueue);
            // the service is only started for the first queued song
            if (downloadQueue.size() == 1) {
                // Marks this start for DownloadService. A later song added while the queue is
                // non-empty only joins the list.
                intent.putExtra("FLAGDOWNLOAD", 0);
                context.startService(intent);
            }
        }
    }

    /**
     * Songs match by URL with equals, so two Song objects with the same URL count as the same
     * entry.
     */
    public boolean isInDownloadQueue(Song song) {
        ArrayList<Song> downloadQueue = AppConfig.getInstance().getDownloadList();
        if (downloadQueue.size() == 0)
            return false;
        else {
            for (int i = 0; i < downloadQueue.size(); i++) {
                if (downloadQueue.get(i).getUrl().equals(song.getUrl())) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * True only when two checks pass: a download row with this exact name exists, and the file
     * /nhacvang/<song>-<singer>.mp3 exists under external storage. For example, "Abc" by "Xy" is
     * looked up at <storage>/nhacvang/Abc-Xy.mp3.
     */
    public boolean isSongDownloaded(String songName, String singerName, DatabaseHelper db, Context context) {
        boolean downloaded = false;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The database is opened here and closed at the end, whether or not the row was found.
        db.openWritable(context);
        // single quotes are doubled so the name stays inside the SQL string literal
        String escapedName = String.valueOf(songName).replace("'", "''");
        if (db.countRows(db.queryRaw(context, "SELECT  * FROM download where name='" + escapedName + "'")) != 0) {
            // The file path uses the raw song name; only the SQL literal uses the escaped copy.
            filePath = filePath + "/nhacvang/" + songName + "-" + singerName + ".mp3";
            File file = new File(filePath);
            if (file.exists())
                downloaded = true;
        }
        db.close();
        return downloaded;
    }

    public int getNetworkType(Context context) {
        int result = 0; // Returns connection type. 0: none; 1: wifi; 2: mobile data
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // An active network that is neither wifi nor mobile, such as ethernet, leaves result at 0,
        // the same as no network.
        if (activeNetwork != null) {
            // connected to the internet
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // connected to wifi
                result = NETWORK_WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected to mobile data
                result = NETWORK_MOBILE;
            }
        } else {
            result = NETWORK_NONE;
        }
        return result;
    }

    /**
     * Update  screen metrics
     */
    public void updateScreenMetrics(Activity activity) {
        // Reads the default display, so the values are in pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    public void sendFeedbackEmail(Context context, String email, String subject) {
        // Any exception while building or launching the chooser is caught and ignored, so the
        // method returns silently.
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            sendIntent.setType("plain/text");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    email});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.feedback_use)));
        } catch (Exception e) {
        }
    }

    /**
     * Lists the stored playlists. Tapping one adds the song to that playlist and closes the
     * dialog. The create row opens the create dialog instead.
     */
    public void showAddToPlaylistDialog(final Context context, final Song song) {
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature must run before setContentView; Android rejects window features
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_playlist);

        RelativeLayout rlCreatePlaylist = (RelativeLayout) dialog.findViewById(R.id.rlCreatePlaylist);
        RelativeLayout rlCancelPlaylist = (RelativeLayout) dialog.findViewById(R.id.rlCancelPlaylist);
        ListView lvPlaylist = (ListView) dialog.findViewById(R.id.lvPlaylist);
        // The listeners below reuse this helper for their PlaylistManager calls.
        final DatabaseHelper db = new DatabaseHelper(context);
        final List<KeyValue> playlists = db.getPlaylists(context);
        lvPlaylist.setAdapter(new PlaylistAdapter(context, playlists, 0));
        lvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The playlist key is parsed as an integer, so a non-numeric key throws
                // NumberFormatException here.
                PlaylistManager.getInstance().addSongToPlaylist(context, Integer.valueOf(playlists.get(position).getKey()), song, db);
                dialog.dismiss();
            }
        });

        rlCreatePlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCreatePlaylistDialog(context, song);
                dialog.dismiss();
            }
        });
        rlCancelPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates a named playlist holding the given song. The new id comes from the stored counter,
     * and Cancel or an empty name only closes the dialog.
     */
    public void showCreatePlaylistDialog(final Context context, final Song song) {
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_playlist);

        Button btnOkPlaylist = (Button) dialog.findViewById(R.id.btnOkPlaylist);
        Button btnCancelPlaylist = (Button) dialog.findViewById(R.id.btnCancelPlaylist);
        final EditText edtName = (EditText) dialog.findViewById(R.id.edtName);
        edtName.requestFocus();
        final DatabaseHelper db = new DatabaseHelper(context);
        btnOkPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The emptiness check uses the untrimmed text, so a name made only of spaces
                // passes and reaches createPlaylist trimmed to an empty string.
                if (!edtName.getText().toString().equals("")) {
                    // The counter is bumped and saved before the playlist is created. For example,
                    // a stored 3 gives the new playlist id 4, and 4 becomes the stored value.
                    int playlist_id = getPlaylistId(context);
                    playlist_id += 1;
                    setPlaylistId(context, playlist_id);
                    PlaylistManager.getInstance().createPlaylist(context, playlist_id, edtName.getText().toString().trim(), db);
                    PlaylistManager.getInstance().addSongToPlaylist(context, playlist_id, song, db);
                }
                dialog.dismiss();
            }
        });

        btnCancelPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adds three items in this order. The same ActionItem object is retitled and passed each time.
     */
    public void fillAddSongMenu(Context context, QuickAction qaAddSong) {
        ActionItem addSong = new ActionItem();
        addSong.setTitle("Thêm vào danh sách");
        qaAddSong.addActionItem(addSong);
        addSong.setTitle("Thêm vào playlist");
        qaAddSong.addActionItem(addSong);
        addSong.setTitle("Tải về");
        qaAddSong.addActionItem(addSong);
    }

    /**
     * Adds two items in this order, retitling one ActionItem object between adds.
     */
    public void fillDownloadMenu(Context context, QuickAction qaDownload) {
        ActionItem addSong = new ActionItem();
        addSong.setTitle("Thêm vào playlist");
        qaDownload.addActionItem(addSong);
        addSong.setTitle("Tải về");
        qaDownload.addActionItem(addSong);
    }

    /**
     * Adds three items in this order, using one retitled ActionItem object.
     */
    public void fillPlaylistMenu(Context context, QuickAction qaPlaylist) {
        ActionItem addSong = new ActionItem();
        addSong.setTitle("Thêm vào danh sách");
        qaPlaylist.addActionItem(addSong);
        addSong.setTitle("Xóa khỏi playlist");
        qaPlaylist.addActionItem(addSong);
        addSong.setTitle("Tải về");
        qaPlaylist.addActionItem(addSong);
    }

    /**
     * With no active network, only a toast is shown. An empty queue gets the song and starts
     * playback at position 0. A non-empty queue is just extended and saved, and the service is not
     * touched.
     */
    public void addSongToPlayQueue(final Context context, final Song song) {
        if (getNetworkType(context) != NETWORK_NONE) {
            List<Song> listSong = AppConfig.getInstance().getPlayQueue();
            if (listSong.size() == 0) {
                listSong.add(song);
                startPlayService(context, listSong, 0);
            } else {
                listSong.add(song);
                AppConfig.getInstance().setPlayQueue(listSong);
            }
        } else {
            Toast.makeText(context, "Không có kết nối internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The queue is saved to AppConfig before the intent goes out. The intent carries
     * ACTION_PLAY_POSITION and the start index under "POSITION".
     */
    public void startPlayService(Context context, List<Song> listSong, int position) {
        AppConfig.getInstance().setPlayQueue(listSong);
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction("com.lanvania.nhactrutinh.ACTION_PLAY_POSITION");
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Adds three items in this order; as in the other menus, one ActionItem object is retitled
     * between adds.
     */
    public void fillPlayMenu(Context context, QuickAction qaPlayMenu) {
        ActionItem addSong = new ActionItem();
        addSong.setTitle("play");
        qaPlayMenu.addActionItem(addSong);
        addSong.setTitle("Thêm vào danh sách");
        qaPlayMenu.addActionItem(addSong);
        addSong.setTitle("Xóa");
        qaPlayMenu.addActionItem(addSong);
    }

}
