/*
 * The home screen activity. It fills a side drawer with categories fetched over the network, swaps
 * a fragment into the content area for each drawer choice, mirrors playback state in a bottom play
 * bar, offers a sleep timer through AlarmManager, and shows an interstitial ad. onCreate prepares
 * the ad, the action bar and the views, then either shows the no-connection overlay or calls
 * loadCategories. On success, loadCategories fills the drawer and opens the first category.
 * onResume asks PlayService for its status and registers three receivers, which onPause removes
 * again. The screen title is stored in AppConfig, and the action bar reads it back whenever the
 * drawer closes.
 */
package com.lanvania.nhactrutinh.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.adapter.MenuAdapter;
import com.lanvania.nhactrutinh.client.ApiClient;
import com.lanvania.nhactrutinh.database.DatabaseFiles;
import com.lanvania.nhactrutinh.fragment.AlbumPlaylistFragment;
import com.lanvania.nhactrutinh.fragment.ArtistFragment;
import com.lanvania.nhactrutinh.fragment.CategorySongFragment;
import com.lanvania.nhactrutinh.fragment.LocalSongFragment;
import com.lanvania.nhactrutinh.fragment.PlaylistFragment;
import com.lanvania.nhactrutinh.model.Score;
import com.lanvania.nhactrutinh.model.ScoreListResponse;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.reciver.AlamStopMusicReciver;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;
import com.lanvania.nhactrutinh.until.BottomPlayBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class HomeActivity extends BaseActivity {

    private BottomPlayBar bottomPlayBar;
    private ProgressBar progressBar;
    private RelativeLayout noConnectLayout;
    private DrawerLayout drawerLayout;
    private ListView slidermenuList;
    private LinearLayout slidermenuLayout;
    private Button retryButton;
    private TextView retryLabel;
    private LinearLayout downloadLayout;
    private LinearLayout playlistLayout;
    private TextView downloadIcon;
    private TextView playlistIcon;
    private ActionBar actionBar;
    /**
     * Replaced by the list from loadCategories, and drawer clicks index into it by position, so it
     * must stay the same list the adapter shows. A failed load leaves it null or empty.
     */
    private List<Score> categories = new ArrayList<>();
    private MenuAdapter categoryAdapter;
    /**
     * Set by the first back press and cleared by the handler 2000 ms later; a second press inside
     * that window exits.
     */
    private boolean backPressedOnce = false;
    /**
     * Built while the activity is constructed on the main thread, so the runnable that resets
     * backPressedOnce runs on the UI thread.
     */
    private Handler handler = new Handler();
    private FirebaseAnalytics analytics;
    private InterstitialAd interstitialAd;
    /**
     * Reads the current song from AppConfig rather than from the intent. When there is no song,
     * the bar is hidden whatever the action. Title and singer are refreshed only for CHANGE_SONG
     * and STATUS_BC_ALL, while CHANGE_CONTROL_BAR only updates the play/pause icon.
     */
    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            Song song = AppConfig.getInstance().getCurrentSong();
            if (song != null) {
                bottomPlayBar.setVisibility(View.VISIBLE);
                if (action.equals("com.lanvania.nhactrutinh.CHANGE_SONG") || action.equals("com.lanvania.nhactrutinh.STATUS_BC_ALL")) {
                    bottomPlayBar.setSongInfo(song.getSongName(), song.getSinger());
                    bottomPlayBar.refresh();
                }
                // The pause icon shows only for Playing; every other state shows the play icon.
                PlayService.PlaybackState state = (PlayService.PlaybackState) bundle.getSerializable("com.lanvania.nhactrutinh.BKEY_STATE");
                if (state == PlayService.PlaybackState.Playing) {
                    bottomPlayBar.setImgPlay(getResources().getString(R.string.ic_pause));
                } else {
                    bottomPlayBar.setImgPlay(getResources().getString(R.string.ic_play));
                }
            } else {
                bottomPlayBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Triggered by the SHOW_ADMOD broadcast; it does nothing if no ad has finished loading.
     */
    private BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAdIfReady();
        }
    };

    /**
     * Hides the bar when the sleep-timer broadcast arrives, even though the song in AppConfig may
     * still be set.
     */
    private BroadcastReceiver stopAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bottomPlayBar.setVisibility(View.GONE);
        }
    };

    /**
     * A sleep-timer dialog whose slider picks 0 to 120 minutes, starting from the saved value.
     * Confirm schedules the alarm and saves the value, while cancel or a tap outside dismisses the
     * dialog with no change.
     */
    private void showAlarmDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dialog requires the window feature to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alam);
        final TextView alarmLabel = (TextView) dialog.findViewById(R.id.lblAlam);
        final SeekBar bar = (SeekBar) dialog.findViewById(R.id.sbAlam);
        Button confirmButton = (Button) dialog.findViewById(R.id.btnOkAlam);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancelAlam);
        // The max is set before the progress because setProgress clamps to the max, and the
        // default max of 100 would cut a saved value of 120 down to 100.
        bar.setMax(120);
        int oldAlamTime = AppPreferences.getInstance().getAlarmTime(context);
        alarmLabel.setText("Tắt nhạc sau : " + oldAlamTime + " phút");
        bar.setProgress(oldAlamTime);

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alarmLabel.setText("Tắt nhạc sau : " + seekBar.getProgress() + " phút");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A value of 0 schedules the alarm for the current time, so it fires at once.
                scheduleStopAlarm(bar.getProgress());
                AppPreferences.getInstance().setAlarmTime(context, bar.getProgress());
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @SuppressLint("NewApi")
    private void openArtistFragment(String name) {
        // The artist name becomes only the stored title, since the fragment receives no argument.
        // The action bar shows it when restoreDrawerTitle runs.
        AppPreferences.getInstance().replaceFragment(getSupportFragmentManager(), new ArtistFragment(), false);
        AppConfig.getInstance().setTitle(name);
    }

    @SuppressLint("NewApi")
    private void openTopicFragment(final String category, int pageNumber, String title) {

        AppPreferences.getInstance().replaceFragment(getSupportFragmentManager(), CategorySongFragment.newInstance(category, pageNumber), false);
        AppConfig.getInstance().setTitle(title);
    }

    @SuppressLint("NewApi")
    private void openAlbumPlaylistFragment(String title, boolean isAlbum) {
        AppPreferences.getInstance().replaceFragment(getSupportFragmentManager(), AlbumPlaylistFragment.newInstance(isAlbum), false);
        AppConfig.getInstance().setTitle(title);
    }

    /**
     * Takes a drawer position for a list row, -1 for the download panel or -2 for the playlist
     * panel. The value goes to the adapter unchanged, and the two panels are tinted by hand. It
     * also clears the overlay, because any navigation replaces the content behind it.
     */
    private void highlightCategory(int categoryId) {
        if (categoryAdapter != null) {
            categoryAdapter.setSelectedPosition(categoryId);
            categoryAdapter.notifyDataSetChanged();
        }
        if (noConnectLayout.getVisibility() == View.VISIBLE) {
            noConnectLayout.setVisibility(View.GONE);
        }
        if (categoryId == -1) {
            downloadLayout.setBackgroundResource(R.color.gray_less);
            playlistLayout.setBackgroundResource(R.color.white);
        } else if (categoryId == -2) {
            playlistLayout.setBackgroundResource(R.color.gray_less);
            downloadLayout.setBackgroundResource(R.color.white);
        } else {
            downloadLayout.setBackgroundResource(R.color.white);
            playlistLayout.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Must run before setAdListener, loadAdRequest and showAdIfReady, which all dereference
     * interstitialAd.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        loadAdRequest();

    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_bar_drawer);
        actionBar.setTitle(AppConfig.getInstance().getTitle());
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_header_home));
    }

    /**
     * The Retrofit call is asynchronous, and its callbacks arrive on the main thread, so they
     * touch views directly. The spinner is hidden on both paths.
     */
    private void loadCategories() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance(HomeActivity.this)
                .getMusicApi()
                .fetchCategory("category")
                .enqueue(new Callback<ScoreListResponse>() {
                    @Override
                    public void onResponse(Call<ScoreListResponse> call, Response<ScoreListResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        ScoreListResponse rs = response.body();
                        categories = rs == null ? null : rs.getItems();
                        // An error status (no body), a null or an empty list shows the no-result
                        // overlay and leaves the drawer list empty.
                        if (categories == null || categories.size() == 0) {
                            showNoResult();
                            return;
                        }
                        categoryAdapter = new MenuAdapter(HomeActivity.this, categories);
                        slidermenuList.setAdapter(categoryAdapter);
                        // Opens the first category as the default content as soon as the drawer is
                        // filled.
                        openTopicFragment(categoryAdapter.getItems().get(0).getKey(), categoryAdapter.getItems().get(0).getPageNumber(), categoryAdapter.getItems().get(0).getTitle());
                    }

                    @Override
                    public void onFailure(Call<ScoreListResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showNoResult();
                    }
                });
    }

    @SuppressLint("NewApi")
    private void bindViews() {
        bottomPlayBar = (BottomPlayBar) findViewById(R.id.bottomPLayBarHome);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        slidermenuList = (ListView) findViewById(R.id.list_slidermenu);
        progressBar = (ProgressBar) findViewById(R.id.pgHome);
        noConnectLayout = (RelativeLayout) findViewById(R.id.rlNoConnect);
        retryButton = (Button) findViewById(R.id.btnRetry);
        retryLabel = (TextView) findViewById(R.id.lblRetry);
        downloadLayout = (LinearLayout) findViewById(R.id.llDownload);
        playlistLayout = (LinearLayout) findViewById(R.id.llPlaylist);
        downloadIcon = (TextView) findViewById(R.id.lblIconDownload);
        playlistIcon = (TextView) findViewById(R.id.lblIconPlaylist);
        slidermenuLayout = (LinearLayout) findViewById(R.id.ll_slidermenu);
        // The font draws the icon glyphs that are set as plain text, including the ic_play and
        // ic_pause strings used by the play bar.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Awesome.ttf");
        downloadIcon.setTypeface(typeface);
        playlistIcon.setTypeface(typeface);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A network type of 0 counts as no connection, as in onCreate, so retry does
                // nothing until the network is back.
                if (AppPreferences.getInstance()
                        .getNetworkType(HomeActivity.this) != 0) {
                    noConnectLayout.setVisibility(View.GONE);
                    loadCategories();
                }
            }
        });
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // The app name shows while the drawer is open, and closing it restores the saved
                // title.
                actionBar.setTitle(getResources().getString(R.string.app_name));
            }

            @Override
            public void onDrawerClosed(View view) {
                restoreDrawerTitle();
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        slidermenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                drawerLayout.closeDrawer(slidermenuLayout);
                // Dispatches on scoreId: 10 opens artists, 20 opens the album list, 30 the sleep
                // dialog, 40 the store page and 50 a feedback email. Any other id opens a topic
                // fragment from the item's key and page number. The row is highlighted in every
                // case, the dialog, store and email cases included.
                if (categories.get(position).getScoreId() == 10) {
                    openArtistFragment(categories.get(position).getTitle());
                } else if (categories.get(position).getScoreId() == 20) {
                    openAlbumPlaylistFragment(categories.get(position).getTitle(), true);
                } else if (categories.get(position).getScoreId() == 30) {
                    showAlarmDialog(HomeActivity.this);
                } else if (categories.get(position).getScoreId() == 40) {
                    AppPreferences.getInstance().openMarketPage(getPackageName(), HomeActivity.this);
                } else if (categories.get(position).getScoreId() == 50) {
                    AppPreferences.getInstance().sendFeedbackEmail(HomeActivity.this, getString(R.string.feedback_to), getString(R.string.feedback_title));
                } else {
                    openTopicFragment(categories.get(position).getKey(), categories.get(position).getPageNumber(), categories.get(position).getTitle());
                }
                highlightCategory(position);
            }
        });
        // The title is stored before toggleDrawer, so toggleDrawer's restoreDrawerTitle puts
        // "Download" on the action bar straight away.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                highlightCategory(-1);
                AppPreferences.getInstance().replaceFragment(getSupportFragmentManager(), new LocalSongFragment(), false);
                AppConfig.getInstance().setTitle("Download");
                toggleDrawer();
            }
        });

        // Same sequence as the download panel, with -2 and PlayList.
        playlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightCategory(-2);
                AppPreferences.getInstance().replaceFragment(getSupportFragmentManager(), new PlaylistFragment(), false);
                AppConfig.getInstance().setTitle("PlayList");
                toggleDrawer();
            }
        });

    }

    /**
     * Reuses the no-connection overlay with a different message. Its retry button still reloads
     * the categories once the network type is not 0.
     */
    private void showNoResult() {
        retryLabel.setText(getResources().getString(R.string.no_result));
        noConnectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the title at once instead of waiting for the drawer listener, whose open and close
     * callbacks fire only after the animation ends.
     */
    @SuppressLint("NewApi")
    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(slidermenuLayout)) {
            drawerLayout.closeDrawer(slidermenuLayout);
            restoreDrawerTitle();
        } else {
            drawerLayout.openDrawer(slidermenuLayout);
            actionBar.setTitle(getResources().getString(R.string.app_name));
        }
    }

    /**
     * Resets the title kept in the AppConfig singleton, so the next home screen starts with the
     * app title rather than the last category.
     */
    private void showHomeTitle() {
        AppConfig.getInstance().setTitle("Nhạc Trữ Tình");
    }


    /**
     * After an ad closes, the next one is requested so a later showAdIfReady has one ready. The
     * other callbacks only call the base class.
     */
    private void setAdListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdRequest();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void loadAdRequest() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    /**
     * Shows the ad only once it has loaded; otherwise nothing happens and nothing is queued.
     */
    private void showAdIfReady() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * When playback is not stopped, the service is started with REQUEST_STATUS so it reports its
     * state. Its onStartCommand runs later on the main thread, after onResume has registered the
     * receivers. When playback is stopped, the bar is simply hidden.
     */
    private void syncPlayService() {
        if (PlayService.getState() != PlayService.PlaybackState.Stopped) {
            Intent intent = new Intent(this, PlayService.class);
            intent.setAction("com.lanvania.nhactrutinh.REQUEST_STATUS");
            startService(intent);
        } else {
            bottomPlayBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void restoreDrawerTitle() {
        actionBar.setTitle(AppConfig.getInstance().getTitle());
    }

    public void scheduleStopAlarm(int time) {
        Calendar calendar = new GregorianCalendar();
        // Minutes become epoch milliseconds. For example, 30 minutes gives now plus 30 × 60 × 1000
        // = 1,800,000 ms, and the 120-minute maximum gives 7,200,000, well inside int range.
        long sleepTime = calendar.getTimeInMillis() + time * 60 * 1000;
        Intent intent = new Intent(this, AlamStopMusicReciver.class);
        AlarmManager alarmManager =
                (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
        alarmManager.set(AlarmManager.RTC_WAKEUP, sleepTime, pendingIntent);
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // Back closes an open drawer first and does not count toward exiting.
        if (drawerLayout.isDrawerOpen(slidermenuLayout)) {
            drawerLayout.closeDrawer(slidermenuLayout);
            restoreDrawerTitle();
        } else {
            // On the second press within 2 s, the ad is shown if ready, the home title is restored
            // and the activity finishes. The check below then sees true and shows no toast.
            if (backPressedOnce) {
                showAdIfReady();
                showHomeTitle();
                finish();
            }
            if (!backPressedOnce) {
                backPressedOnce = true;
                Toast.makeText(this, "Nhấn back lần nữa để thoát !", Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActionBar and bindViews look up views.
        // initInterstitialAd must come before setAdListener.
        setContentView(R.layout.activity_home);
        initInterstitialAd();
        setupActionBar();
        DatabaseFiles.copyDatabase(this, false);
        bindViews();
        setAdListener();
        // With no network, the overlay shows the no-connection text and no request is made. The
        // retry button starts the load later.
        if (AppPreferences.getInstance()
                .getNetworkType(this) == 0) {
            retryLabel.setText(getResources().getString(R.string.no_connect_app));
            noConnectLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectLayout.setVisibility(View.GONE);
            loadCategories();
        }
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 1 is the id matched in onOptionsItemSelected to open SearchActivity.
        MenuItem searchItem = menu.add(0, 1, 0, "Tìm kiếm");
        {
            searchItem.setIcon(R.mipmap.ic_search);
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Intent searchIntent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            // The home button shows the drawer icon set in setupActionBar, so it toggles the
            // drawer.
            case android.R.id.home:
                toggleDrawer();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver must have been registered in onResume, because unregistering one that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(songChangeReceiver);
        unregisterReceiver(showAdReceiver);
        unregisterReceiver(stopAlarmReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncPlayService();
        IntentFilter songChangeFilter = new IntentFilter();
        songChangeFilter.addAction("com.lanvania.nhactrutinh.STATUS_BC_ALL");
        // CHANGE_CONTROL_BAR reaches the same receiver, which then updates only the play/pause
        // icon.
        songChangeFilter.addAction("com.lanvania.nhactrutinh.CHANGE_CONTROL_BAR");
        songChangeFilter.addAction("com.lanvania.nhactrutinh.CHANGE_SONG");
        // Receivers registered here are removed in onPause.
        registerReceiver(songChangeReceiver, songChangeFilter);
        IntentFilter showAdFilter = new IntentFilter();
        showAdFilter.addAction("com.lanvania.nhactrutinh.SHOW_ADMOD");
        registerReceiver(showAdReceiver, showAdFilter);
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the STOP_MUSIC_ALAM action so the bar hides when the sleep timer stops
        // playback.
        intentFilter.addAction("STOP_MUSIC_ALAM");
        registerReceiver(stopAlarmReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
