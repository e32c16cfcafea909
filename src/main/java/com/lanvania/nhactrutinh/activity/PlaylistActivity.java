/*
 * Shows the songs of the playlist whose key and name AppConfig holds, loads them from
 * DatabaseHelper, and starts playback of a tapped song through AppPreferences. onCreate binds the
 * views and loads the list once, and the delete receiver reloads it later. While the screen is
 * resumed, three broadcast receivers keep the bottom play bar in step with PlayService. The bar
 * shows song info and a play or pause icon while AppConfig has a current song. It is hidden when
 * there is no song, when the service is stopped, or on a stop request.
 */
package com.lanvania.nhactrutinh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.adapter.SongAdapter;
import com.lanvania.nhactrutinh.customview.ListViewAnimation;
import com.lanvania.nhactrutinh.database.DatabaseHelper;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;
import com.lanvania.nhactrutinh.until.BottomPlayBar;

import java.util.List;

public class PlaylistActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListViewAnimation songListView;
    private RelativeLayout noConnectLayout;
    private Button retryButton;
    private TextView emptyMessageText;
    /**
     * Holds the last load. The adapter is built from it, and clicks read the songs back from the
     * adapter.
     */
    private List<Song> songs;
    private SongAdapter songAdapter;
    private ActionBar actionBar;
    /**
     * Created in onCreate before bindViews and refreshPlaylist use it.
     */
    private DatabaseHelper songRepository;
    private BottomPlayBar playBar;

    private void setupToolbar(String subTitle) {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_back);
        // Example: a playlist named Chill gives the title "Playlist : Chill". The up arrow is
        // handled in onOptionsItemSelected.
        actionBar.setTitle("Playlist : " + subTitle);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_header_home));
    }

    /**
     * Null and empty results are treated alike: the message shows without a retry button and the
     * list is hidden. Otherwise a new adapter replaces the old one on every load.
     */
    private void loadPlaylistSongs(String playListName) {
        songs = songRepository.getSongsInPlaylist(this, playListName);
        if (songs == null || songs.size() == 0) {
            emptyMessageText.setText(getResources().getString(R.string.no_song_in_playlist));
            retryButton.setVisibility(View.GONE);
            noConnectLayout.setVisibility(View.VISIBLE);
            songListView.setVisibility(View.GONE);
        } else {
            songListView.setVisibility(View.VISIBLE);
            noConnectLayout.setVisibility(View.GONE);
            songAdapter = new SongAdapter(this, songs, 2);
            songListView.setAdapter(songAdapter);
        }

    }

    private void bindViews() {
        playBar = (BottomPlayBar) findViewById(R.id.bottomPLayBar);
        songListView = (ListViewAnimation) findViewById(R.id.lvSearch);
        noConnectLayout = (RelativeLayout) findViewById(R.id.rlNoConnect);
        retryButton = (Button) findViewById(R.id.btnRetry);
        emptyMessageText = (TextView) findViewById(R.id.lblRetry);
        retryButton.setOnClickListener(this);
        songListView.setOnItemClickListener(this);

    }

    private void refreshPlaylist() {
        // The playlist info's value becomes the title and its key selects the songs.
        setupToolbar(AppConfig.getInstance().getPlaylistInfo().getValue());
        noConnectLayout.setVisibility(View.GONE);
        loadPlaylistSongs(AppConfig.getInstance().getPlaylistInfo().getKey());

    }

    /**
     * Only the retry button uses this listener. It hides the message layout when getNetworkType is
     * non-zero, but it does not reload the songs.
     */
    @Override
    public void onClick(View v) {
        int networkType = AppPreferences.getInstance().getNetworkType(PlaylistActivity.this);
        if (networkType != 0) {
            noConnectLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        songRepository = new DatabaseHelper(this);
        bindViews();
        refreshPlaylist();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int networkType = AppPreferences.getInstance().getNetworkType(PlaylistActivity.this);
        // A network type of 0 blocks playback with a toast. Otherwise the adapter's list and the
        // tapped position go to startPlayService.
        if (networkType == 0) {
            Toast.makeText(PlaylistActivity.this, "Không có kết nối Internet " + "bạn vui lòng thử lại", Toast.LENGTH_SHORT).show();
        } else {
            AppPreferences.getInstance().startPlayService(this, songAdapter.getSongs(), position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the three receivers registered in onResume; the two methods must change
        // together.
        unregisterReceiver(playBarReceiver);
        unregisterReceiver(stopAlarmReceiver);
        unregisterReceiver(deleteReceiver);
    }

    /**
     * The three receivers registered here are removed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Hides the bar at once when the service is stopped. Otherwise it asks for status so the
        // bar can be filled from the broadcast that follows.
        refreshPlayBar();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvania.nhactrutinh.STATUS_BC_ALL");
        filter.addAction("com.lanvania.nhactrutinh.CHANGE_CONTROL_BAR");
        filter.addAction("com.lanvania.nhactrutinh.CHANGE_SONG");
        registerReceiver(playBarReceiver, filter);

        IntentFilter stopMusicFilter = new IntentFilter();
        stopMusicFilter.addAction("STOP_MUSIC_ALAM");
        registerReceiver(stopAlarmReceiver, stopMusicFilter);

        IntentFilter deleteSongFilter = new IntentFilter();
        deleteSongFilter.addAction("com.vnstudio.nhackhongloi.DELETE_SONG_PLAYLIST");
        registerReceiver(deleteReceiver, deleteSongFilter);

    }

    // Thay đổi trạng thái của playbar
    private void refreshPlayBar() {
        // Any state other than Stopped sends REQUEST_STATUS. From then on the bar's visibility is
        // set by playBarReceiver.
        if (PlayService.getState() != PlayService.PlaybackState.Stopped) {
            Intent statusIntent = new Intent(this, PlayService.class);
            statusIntent.setAction("com.lanvania.nhactrutinh.REQUEST_STATUS");
            startService(statusIntent);
        } else {
            playBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /*
     * reciever dùng để lấy dữ liệu từ service truyền về xử lý sự tiện lợi cho
     * người sử dụng
     */
    private BroadcastReceiver playBarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // Visibility follows AppConfig's current song, not the action: a null song hides the
            // bar for every action.
            Song song = AppConfig.getInstance().getCurrentSong();
            if (song != null) {
                playBar.setVisibility(View.VISIBLE);
                // Song text is redrawn only on a song change and on full status.
                // CHANGE_CONTROL_BAR only updates the play icon below.
                if (action.equals("com.lanvania.nhactrutinh.CHANGE_SONG") || action.equals("com.lanvania.nhactrutinh.STATUS_BC_ALL")) {
                    playBar.setSongInfo(song.getSongName(), song.getSinger());
                    playBar.refresh();
                }
                // A missing state extra gives null and falls through to the play icon.
                PlayService.PlaybackState state = (PlayService.PlaybackState) bundle.getSerializable("com.lanvania.nhactrutinh.BKEY_STATE");
                if (state == PlayService.PlaybackState.Playing) {
                    playBar.setImgPlay(getResources().getString(R.string.ic_pause));
                } else {
                    // update play button icon
                    playBar.setImgPlay(getResources().getString(R.string.ic_play));
                }
            } else {
                playBar.setVisibility(View.GONE);
            }
        }
    };

    /*
     * reciever nhận yêu cầu dừng nhạc, ẩn playbar
     */
    private BroadcastReceiver stopAlarmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            playBar.setVisibility(View.GONE);
        }
    };

    /*
     * reciever nhận thông báo xoá bài hát khỏi PlayList, tải lại danh sách
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("DELETE PLAYLIST", "OK");
            // Reloads from the same playlist key. This rebuilds the adapter, or switches to the
            // empty message when the last song is gone.
            loadPlaylistSongs(AppConfig.getInstance().getPlaylistInfo().getKey());
        }
    };

}
