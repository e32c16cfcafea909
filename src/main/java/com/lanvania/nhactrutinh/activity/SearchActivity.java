/*
 * Lets the user type a song name in an action-bar SearchView, folds it to plain ASCII and looks it
 * up in the local SQLite database, then lists the matches; tapping one starts playback through
 * PlayService. Each search and each tap is gated on the stored network type, and a retry panel
 * reruns the last query. While the screen is resumed, two broadcast receivers keep the bottom play
 * bar in step with the playback service: onResume asks the service for its status and registers
 * them, and onPause unregisters them. Closing the search view by losing focus backs out of the
 * activity.
 */
package com.lanvania.nhactrutinh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import java.text.Normalizer;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Mini player at the bottom, hidden when no song is current or the service is stopped.
     */
    private BottomPlayBar bottomPlayBar;
    private ListViewAnimation listView;
    /**
     * One panel serves two messages: no network, shown with the retry button, and no search
     * results, shown without it.
     */
    private RelativeLayout noConnectLayout;
    private Button retryButton;
    private TextView retryLabel;

    private ActionBar actionBar;
    private boolean isSearching = false;
    /**
     * Starts empty, and an empty query becomes LIKE '%%' in the database search, which matches
     * every row.
     */
    private String query = "";

    private List<Song> results;
    private SongAdapter adapter;
    private DatabaseHelper databaseHelper;


    /**
     * Handles status broadcasts from the playback service. The bar's title and singer are
     * rewritten only on a song change or a full status broadcast. A control-bar change updates
     * just the play or pause icon, which follows the state serialized in the extras.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            Song song = AppConfig.getInstance().getCurrentSong();
            if (song != null) {
                bottomPlayBar.setVisibility(View.VISIBLE);
                if (action.equals("com.lanvania.nhactrutinh.CHANGE_SONG") ||
                        action.equals("com.lanvania.nhactrutinh.STATUS_BC_ALL")) {
                    bottomPlayBar.setSongInfo(song.getSongName(), song.getSinger());
                    bottomPlayBar.refresh();
                }
                if ((PlayService.PlaybackState) bundle.getSerializable("com.lanvania.nhactrutinh.BKEY_STATE") == PlayService.PlaybackState.Playing)
                    bottomPlayBar.setImgPlay(getResources().getString(R.string.ic_pause));
                else
                    bottomPlayBar.setImgPlay(getResources().getString(R.string.ic_play));
            } else {
                bottomPlayBar.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Hides the bottom bar when the STOP_MUSIC_ALAM broadcast arrives.
     */
    private BroadcastReceiver stopAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bottomPlayBar.setVisibility(View.GONE);
        }
    };

    /**
     * Gates the search on the stored network type, where 0 shows the no-connection message; the
     * lookup itself reads only the local database.
     */
    private void search(String query) {
        // remembered so the retry button can repeat this search
        this.query = query;
        int networkType = AppPreferences.getInstance().getNetworkType(this);
        if (networkType == 0) {
            retryLabel.setText(getResources().getString(R.string.no_connect_app));
            retryButton.setVisibility(View.VISIBLE);
            noConnectLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectLayout.setVisibility(View.GONE);
            searchSongs(query);
        }
    }

    private void searchSongs(String query) {
        // NFD splits accented letters into a base letter plus combining marks, and the filter
        // drops every non-ASCII char. For example, "Bến" becomes "Ben", which is the form compared
        // against name_ascii. "đ" has no such split, so it becomes "d" first.
        final String asciiQuery = Normalizer.normalize(query.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
        // Null or empty results show the no-result message without a retry button, and the list
        // keeps whatever adapter it had before.
        results = databaseHelper.searchSongs(SearchActivity.this,asciiQuery);
        if(results == null || results.size() == 0){
            retryLabel.setText(getResources().getString(R.string.no_result_search));
            retryButton.setVisibility(View.GONE);
            noConnectLayout.setVisibility(View.VISIBLE);
        } else{
            // The adapter is created only here, so onItemClick relies on a non-empty search having
            // filled the list before any row can be tapped.
            adapter = new SongAdapter(SearchActivity.this, results, 1);
            listView.setAdapter(adapter);

        }
    }

    private void initViews() {
        bottomPlayBar = (BottomPlayBar) findViewById(R.id.bottomPLayBar);
        listView = (ListViewAnimation) findViewById(R.id.lvSearch);
        noConnectLayout = (RelativeLayout) findViewById(R.id.rlNoConnect);
        retryButton = (Button) findViewById(R.id.btnRetry);
        retryLabel = (TextView) findViewById(R.id.lblRetry);

        // The retry button is the only view routed to onClick.
        retryButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_back);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_header_home));
    }

    /**
     * Sends REQUEST_STATUS to PlayService unless it is stopped; when it is stopped, the bar is
     * hidden straight away.
     */
    private void requestPlayStatus() {
        if (PlayService.getState() != PlayService.PlaybackState.Stopped) {
            Intent statusIntent = new Intent(this, PlayService.class);
            statusIntent.setAction("com.lanvania.nhactrutinh.REQUEST_STATUS");
            startService(statusIntent);
        } else {
            bottomPlayBar.setVisibility(View.GONE);
        }
    }

    /**
     * Retry reruns the last query when a connection is reported; with network type 0 the panel
     * simply stays up.
     */
    @Override
    public void onClick(View view) {
        int networkType = AppPreferences.getInstance().getNetworkType(this);
        if (networkType != 0) {
            noConnectLayout.setVisibility(View.GONE);
            searchSongs(query);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        databaseHelper = new DatabaseHelper(this);

        initViews();

        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is checked so the search item is added only once, even if the menu is built
        // again.
        if (menu.findItem(2) == null) {
            final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
            searchView.setQueryHint("Nhập tên bài hát");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.e("click search", "ok");
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.e("onQueryTextSubmit", "ok");
                    // Reads and trims the view's own text instead of the callback argument, so
                    // surrounding spaces are dropped before normalization.
                    String s = searchView.getQuery().toString().trim();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    search(s);
                    return true;
                }

            });
            // Losing focus calls onBackPressed, which closes the activity with BaseActivity's exit
            // animation.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        onBackPressed();
                    }
                }
            });
            menu.add(0, 2, 0, "Tìm kiếm").setIcon(R.mipmap.ic_search)
                    .setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                    MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // Expanded at once so the field is ready for typing as soon as the screen opens.
            menu.findItem(2).expandActionView();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int networkType = AppPreferences.getInstance().getNetworkType(this);
        if (networkType == 0) {
            Toast.makeText(this, "Không có kết nối Internet bạn vui lòng thử lại", Toast.LENGTH_SHORT).show();
        } else {
            AppPreferences.getInstance().startPlayService(this, adapter.getSongs(), position);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up (android.R.id.home) behaves like Back, and every item, handled or not, is reported as
        // consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(statusReceiver);
        unregisterReceiver(stopAlarmReceiver);
    }

    /**
     * Status is requested on every resume because the receivers are unregistered while paused, so
     * the bar must catch up on broadcasts it missed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestPlayStatus();
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("com.lanvania.nhactrutinh.STATUS_BC_ALL");
        statusIntentFilter.addAction("com.lanvania.nhactrutinh.CHANGE_CONTROL_BAR");
        statusIntentFilter.addAction("com.lanvania.nhactrutinh.CHANGE_SONG");
        // Paired with the unregister calls in onPause. Each registration needs exactly one
        // unregister.
        registerReceiver(statusReceiver, statusIntentFilter);

        IntentFilter stopAlarmFilter = new IntentFilter();
        // Registered with its own filter, so the stop broadcast only hides the bar.
        stopAlarmFilter.addAction("STOP_MUSIC_ALAM");
        registerReceiver(stopAlarmReceiver, stopAlarmFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
