/*
 * Full-screen player that drives PlayService through start-service intents and redraws itself from
 * the service's broadcasts. Taps on the repeat, previous, play, next and shuffle areas each send
 * one action, and releasing the seek bar sends its 0–100 position as a percentage. StatusReceiver
 * reads song info from AppConfig and reads times, modes and playback state from broadcast extras.
 * seekStatusReceiver draws buffering as secondary progress, and showAdReceiver shows an
 * interstitial when one is loaded. All three receivers are registered in onResume and removed in
 * onPause, and onResume first sends REQUEST_STATUS to the service.
 */
package com.lanvania.nhactrutinh.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.adapter.HomePagerAdapter;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.CirclePageIndicator;
import com.lanvania.nhactrutinh.until.ImageOptions;
import com.lanvania.nhactrutinh.until.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PlayActivity extends BaseActivity implements View.OnClickListener {

    private TextView repeatButton;
    private TextView playButton;
    private TextView nextButton;
    private TextView previousButton;
    private TextView shuffleButton;
    private RelativeLayout repeatLayout;
    private RelativeLayout nextLayout;
    private RelativeLayout playLayout;
    private RelativeLayout previousLayout;
    private RelativeLayout shuffleLayout;
    private SeekBar progressBar;
    private ViewPager pager;
    private CirclePageIndicator pageIndicator;
    private ImageView backgroundImage;
    private StatusReceiver statusReceiver;
    /**
     * Refreshed from AppConfig on STATUS_BC_ALL and CHANGE_SONG. A null song disables the seek
     * bar, so no seek can be sent for it.
     */
    private Song currentSong;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView titleText;
    private TextView artistText;
    /**
     * True while the user drags the seek bar. Playtime broadcasts then still update the time
     * labels but leave the thumb alone, so the drag is not overwritten before onStopTrackingTouch
     * sends the seek.
     */
    private boolean seeking;
    private HomePagerAdapter pagerAdapter;
    private ImageView backImage;
    private InterstitialAd interstitialAd;
    /**
     * Set in onStart and onPause, and cleared once onResume has sent REQUEST_STATUS, so each
     * return to the foreground sends one status request.
     */
    private boolean needsStatusRequest = true;

    // AdMob code for the interstitial ad
    private void setupAdListener() {
        // Only the onAdClosed() override acts: it loads a new request so another interstitial can be ready
        // for the next SHOW_ADMOD. The other overrides only defer to AdListener.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // request the next interstitial
                loadAdRequest();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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

        // Built with no extras. The same method runs from initAds for the first ad and from
        // onAdClosed for each later one, so one ad is loaded ahead of the next show request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest interstitialRequest = adRequestBuilder.build();
        interstitialAd.loadAd(interstitialRequest);

    }

    private void showAdIfReady() {

        // Nothing is shown and no retry is made when isLoaded() is false.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Registered for SHOW_ADMOD only between onResume and onPause, so show requests are acted on
     * only while this screen is in the foreground.
     */
    private BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAdIfReady();
        }
    };

    /**
     * Registered for SEEK_BAR while resumed.
     */
    private BroadcastReceiver seekStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Secondary progress uses the same 0–100 scale. When the BUFFER extra is absent,
            // getInt gives 0.
            int percent = extras.getInt("BUFFER");
            progressBar.setSecondaryProgress(percent);

        }
    };

    /**
     * Only touch start and stop matter. onProgressChanged is empty, so moving the thumb sends
     * nothing until release.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared before the seek is sent so the next playtime broadcast can move the thumb
            // again.
            seeking = false;
            // Example: a thumb released at 40 sends BKEY_PERCENTAGE 40, because the bar's max is
            // 100.
            Intent seekIntent = new Intent(PlayActivity.this, PlayService.class);
            seekIntent.setAction("com.lanvania.nhactrutinh.ACTION_SEEK");
            Bundle b = new Bundle();
            b.putInt("com.lanvania.nhactrutinh.BKEY_PERCENTAGE", seekBar.getProgress());
            seekIntent.putExtras(b);
            startService(seekIntent);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Must run before setupAdListener, which sets its listener on the interstitialAd created here.
     * The first ad request is sent at once.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        loadAdRequest();

    }

    /**
     * Must follow setContentView, because each findViewById searches the inflated layout.
     */
    private void bindViews() {
        repeatButton = (TextView) findViewById(R.id.btn_repeat);
        playButton = (TextView) findViewById(R.id.btn_play_imageview);
        nextButton = (TextView) findViewById(R.id.btn_next_imageview);
        previousButton = (TextView) findViewById(R.id.btn_preview);
        shuffleButton = (TextView) findViewById(R.id.btn_shuffle);
        repeatLayout = (RelativeLayout) findViewById(R.id.rl_repeat);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next_imageview);
        playLayout = (RelativeLayout) findViewById(R.id.rl_play_imageview);
        previousLayout = (RelativeLayout) findViewById(R.id.rl_preview);
        shuffleLayout = (RelativeLayout) findViewById(R.id.rl_shuffle);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_music);
        pager = (ViewPager) findViewById(R.id.pager_play_music);
        backgroundImage = (ImageView) findViewById(R.id.imgBgPlay);
        backImage = (ImageView) findViewById(R.id.imgBack);
        progressBar = (SeekBar) findViewById(R.id.song_playing_progressbar);
        // The bar works in percent, 0 to 100. The seek intent sends its progress directly, and
        // StatusReceiver sets progress through TimeUtils.positionToPercent.
        progressBar.setMax(100);
        seeking = false;
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        currentTimeText = (TextView) findViewById(R.id.current_time_txt);
        totalTimeText = (TextView) findViewById(R.id.total_time_txt);
        titleText = (TextView) findViewById(R.id.lblTitle);
        artistText = (TextView) findViewById(R.id.lblSubTitle);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for this screen's density, for example 8 px at density 2.0, and
        // uses it as the gap between pager pages.
        int dimension4dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(dimension4dp);
        pageIndicator.setViewPager(pager);
        repeatLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        previousLayout.setOnClickListener(this);
        shuffleLayout.setOnClickListener(this);
        // The back image behaves like the system back key.
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayActivity.this.onBackPressed();
            }
        });

    }

    /**
     * The control icons are glyphs drawn as text in the five control TextViews, so they need this
     * asset font. The views must already be bound.
     */
    private void applyIconFont() {
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/Awesome.ttf");
        repeatButton.setTypeface(iconFont);
        playButton.setTypeface(iconFont);
        nextButton.setTypeface(iconFont);
        previousButton.setTypeface(iconFont);
        shuffleButton.setTypeface(iconFont);
    }

    /**
     * Each control area maps to one PlayService action. The new state comes back by broadcast, and
     * StatusReceiver redraws the icons and colours from it. A click from any other view matches no
     * case and sends nothing.
     */
    @Override
    public void onClick(View v) {
        Intent playServiceIntent = null;
        switch (v.getId()) {
            case R.id.rl_repeat:
                playServiceIntent = new Intent(this, PlayService.class);
                playServiceIntent.setAction("com.lanvania.nhactrutinh.ACTION_REPEAT");
                startService(playServiceIntent);
                break;
            case R.id.rl_preview:
                playServiceIntent = new Intent(this, PlayService.class);
                playServiceIntent.setAction("com.lanvania.nhactrutinh.ACTION_PREVIOUS");
                startService(playServiceIntent);
                break;
            case R.id.rl_play_imageview:
                playServiceIntent = new Intent(this, PlayService.class);
                playServiceIntent.setAction("com.lanvania.nhactrutinh.ACTION_PLAY");
                startService(playServiceIntent);
                break;
            case R.id.rl_next_imageview:
                playServiceIntent = new Intent(this, PlayService.class);
                playServiceIntent.setAction("com.lanvania.nhactrutinh.ACTION_NEXT");
                startService(playServiceIntent);
                break;
            case R.id.rl_shuffle:
                playServiceIntent = new Intent(this, PlayService.class);
                playServiceIntent.setAction("com.lanvania.nhactrutinh.ACTION_SHUFFLE");
                startService(playServiceIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_player_music);
        // Order matters: initAds creates interstitialAd before setupAdListener uses it, and
        // bindViews finds the text views before applyIconFont sets their font.
        initAds();
        bindViews();
        applyIconFont();
        setupAdListener();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up button has a handler, but every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * A new instance is created in each onResume for the status actions. It updates the activity's
     * views and currentSong in place.
     */
    private class StatusReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The if blocks are independent except the playtime and CHANGE_SONG pair.
            // STATUS_BC_ALL therefore passes through the song, time, repeat and shuffle blocks in
            // turn, and every action ends by setting the play icon.
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            if (action.equals("com.lanvania.nhactrutinh.STATUS_BC_ALL")) {
                currentSong = AppConfig.getInstance().getCurrentSong();
                if (currentSong != null) {
                    progressBar.setEnabled(true);
                    titleText.setText(currentSong.getSongName());
                    artistText.setText(currentSong.getSinger());
                    ImageLoader.getInstance().displayImage("", backgroundImage, ImageOptions.getDefault());
                } else {
                    // With no current song, the times read 0 and the seek bar is disabled, so no
                    // seek can be sent.
                    currentTimeText.setText("0.00");
                    totalTimeText.setText("0.00");
                    progressBar.setEnabled(false);

                }
            }
            // Times come from the broadcast extras. For CHANGE_SONG they are reset to 0.00
            // instead, and secondary progress is cleared for the new song.
            if (action.equals("com.lanvania.nhactrutinh.STATUS_BC_PLAYTIME") || action.equals("com.lanvania.nhactrutinh.STATUS_BC_ALL")) {
                int currentPos = bundle.getInt("com.lanvania.nhactrutinh.BKEY_CURSONG_POSITION");
                int totalPos = bundle.getInt("com.lanvania.nhactrutinh.BKEY_CURSONG_DURATION");

                currentTimeText.setText(TimeUtils.formatTime(currentPos));
                totalTimeText.setText(TimeUtils.formatTime(totalPos));
                // Skipped during a drag so the thumb stays where the user holds it.
                if (!seeking)
                    progressBar.setProgress(TimeUtils.positionToPercent(currentPos, totalPos));
            } else if (action.equals("com.lanvania.nhactrutinh.CHANGE_SONG")) {
                currentTimeText.setText("0.00");
                totalTimeText.setText("0.00");
                currentSong = AppConfig.getInstance().getCurrentSong();
                if (currentSong != null) {
                    progressBar.setEnabled(true);
                    progressBar.setSecondaryProgress(0);
                    titleText.setText(currentSong.getSongName());
                    artistText.setText(currentSong.getSinger());
                    ImageLoader.getInstance().displayImage("", backgroundImage, ImageOptions.getDefault());
                } else {
                    progressBar.setEnabled(false);
                }
            }
            // Repeat and shuffle are drawn as exclusive: turning one on highlights it and turns
            // the other white. For STATUS_BC_ALL both blocks run, shuffle last, so with both flags
            // true shuffle ends highlighted and repeat white.
            if (action.equals("com.lanvania.nhactrutinh.STATUS_REPEAT_ON") || action.equals("com.lanvania.nhactrutinh.STATUS_REPEAT_OFF")
                    || action.equals("com.lanvania.nhactrutinh.STATUS_BC_ALL")) {
                // A missing extra reads as off and only whitens the repeat icon.
                boolean repeatModeIsOn = bundle.getBoolean("com.lanvania.nhactrutinh.BKEY_REPEAT", false);
                if (repeatModeIsOn) {
                    repeatButton.setTextColor(Color.parseColor("#FF9800"));
                    shuffleButton.setTextColor(Color.parseColor("#FFFFFF"));
                } else
                    repeatButton.setTextColor(Color.parseColor("#FFFFFF"));
            }
            if (action.equals("com.lanvania.nhactrutinh.STATUS_SHUFFLE_OFF") || action.equals("com.lanvania.nhactrutinh.STATUS_SHUFFLE_ON")
                    || action.equals("com.lanvania.nhactrutinh.STATUS_BC_ALL")) {
                boolean shuffleModeIsOn = bundle.getBoolean("com.lanvania.nhactrutinh.BKEY_SHUFFLE", false);
                if (shuffleModeIsOn) {
                    repeatButton.setTextColor(Color.parseColor("#FFFFFF"));
                    shuffleButton.setTextColor(Color.parseColor("#FF9800"));
                } else
                    shuffleButton.setTextColor(Color.parseColor("#FFFFFF"));
            }

            // Any state other than Playing, including a missing extra that reads as null, shows
            // the play icon.
            PlayService.PlaybackState state = (PlayService.PlaybackState) bundle.getSerializable("com.lanvania.nhactrutinh.BKEY_STATE");
            if (state == PlayService.PlaybackState.Playing) {
                playButton.setText(getResources().getString(R.string.ic_pause));
            } else {
                // update play button icon
                playButton.setText(getResources().getString(R.string.ic_play));
            }
        }

    }

    @Override
    protected void onPause() {
        needsStatusRequest = true;
        // These three calls pair with the registrations in onResume. Unregistering a receiver that
        // is not registered throws, so both methods must change together.
        unregisterReceiver(statusReceiver);
        unregisterReceiver(seekStatusReceiver);
        unregisterReceiver(showAdReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends one REQUEST_STATUS, then clears the flag so no second request goes out before the
        // next onStart or onPause.
        if (needsStatusRequest) {
            Intent statusIntent = new Intent(this, PlayService.class);
            statusIntent.setAction("com.lanvania.nhactrutinh.REQUEST_STATUS");
            startService(statusIntent);

            needsStatusRequest = false;
        }
        // A fresh receiver object each resume, released by the unregister call in onPause.
        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvania.nhactrutinh.STATUS_BC_PLAYTIME");
        filter.addAction("com.lanvania.nhactrutinh.STATUS_BC_ALL");
        filter.addAction("com.lanvania.nhactrutinh.CHANGE_SONG");
        // CHANGE_CONTROL_BAR matches none of the named branches in StatusReceiver, so it only
        // updates the play/pause icon.
        filter.addAction("com.lanvania.nhactrutinh.CHANGE_CONTROL_BAR");
        filter.addAction("com.lanvania.nhactrutinh.STATUS_REPEAT_OFF");
        filter.addAction("com.lanvania.nhactrutinh.STATUS_REPEAT_ON");
        filter.addAction("com.lanvania.nhactrutinh.STATUS_SHUFFLE_OFF");
        filter.addAction("com.lanvania.nhactrutinh.STATUS_SHUFFLE_ON");
        registerReceiver(statusReceiver, filter);

        IntentFilter seekFilter = new IntentFilter();
        seekFilter.addAction("com.lanvania.nhactrutinh.SEEK_BAR");
        registerReceiver(seekStatusReceiver, seekFilter);

        IntentFilter showAdFilter = new IntentFilter();
        showAdFilter.addAction("com.lanvania.nhactrutinh.SHOW_ADMOD");
        registerReceiver(showAdReceiver, showAdFilter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forces a status request on the next onResume.
        needsStatusRequest = true;
    }

}
