/*
 * Plays the playlist held in AppConfig through one static MediaPlayer, driven by intent actions
 * sent to onStartCommand. playIndex records the index in AppConfig, playUrl resets and prepares
 * the player asynchronously, and onPrepared starts playback with a fade-in, broadcasts the new
 * state and refreshes the notification. onCompletion picks the next song by repeat, shuffle or
 * order. The player, the state and the current index are static so other classes can read them.
 * Status changes go out as broadcasts carrying BKEY_STATE, and while updates run a handler posts
 * playtime every 500 ms.
 */
package com.lanvania.nhactrutinh.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.lanvania.nhactrutinh.app.MyApplication;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.notification.PlayNotification;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.TimeUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PlayService extends Service
        implements OnBufferingUpdateListener,  OnCompletionListener, OnErrorListener, OnInfoListener,  OnPreparedListener {

    private static AudioManager audioManager;

    public  enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }

    private Handler handler;
    private PlayNotification notifier;
    private BroadcastReceiver receiver = null;

    private boolean shuffle = false;
    private boolean repeat = false;

    private boolean streaming = false;

    private WifiManager.WifiLock wifiLock;
    private WakeLock wakeLock;

    /**
     * Created in initPlayer and set to null in onDestroy, so code reading it from outside must
     * expect null.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * Set to -1 in onDestroy; togglePlayPause treats -1 as no song loaded.
     */
    public static int currentIndex = 0;

    /**
     * Static so that the static focus listener can read it.
     */
    private static PlaybackState state = PlaybackState.Stopped;
    public static PlaybackState getState() { return state; }

    /**
     * Focus loss fades out and pauses but leaves state at Playing, so a later AUDIOFOCUS_GAIN sees
     * Playing and fades back in; a user pause sets Paused first, so regaining focus does not
     * resume it.
     */
    private static final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if((state == PlaybackState.Playing) ){
                        VolumeFader.fadeInAndPlay(mediaPlayer);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // ducking is ignored
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    VolumeFader.fadeOutAndPause(mediaPlayer);
                    break;
            }
        }
    };

    private Tracker tracker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler();

        notifier = new PlayNotification(this);

        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Both locks are not reference counted. Each play of a stream acquires them again, and a
        // pause, a stop, a local file or onDestroy releases them.
        wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "Play Service");
        wifiLock.setReferenceCounted(false);

        PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Play Service");
        wakeLock.setReferenceCounted(false);

        //tracker
        MyApplication application = (MyApplication) getApplication();
        // Used by playIndex to log one event per song played.
        tracker = application.getAnalyticsTracker();


        // The player exists before any command arrives, so the handlers below never create it.
        initPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action != null) {
            // A status request is answered even with an empty playlist; every other action is
            // ignored while the playlist is empty.
            if (action.equals("com.lanvania.nhactrutinh.REQUEST_STATUS")) {
                broadcastFullStatus();
            } else if (AppConfig.getInstance().getPlaylistSize() != 0){
                if (action.equals("com.lanvania.nhactrutinh.ACTION_PLAY")) {
                    togglePlayPause();
                } else if (action.equals("com.lanvania.nhactrutinh.ACTION_NEXT")) {
                    next();
                } else if (action.equals("com.lanvania.nhactrutinh.ACTION_PREVIOUS")) {
                    previous();
                } else if (action.equals("com.lanvania.nhactrutinh.ACTION_REPEAT")) {
                    toggleRepeat();
                } else if (action.equals("com.lanvania.nhactrutinh.ACTION_SHUFFLE")) {
                    toggleShuffle();
                } else if (action.equals("com.lanvania.nhactrutinh.ACTION_SEEK")) {
                    seek(intent);
                }else if (action.equals("com.lanvania.nhactrutinh.ACTION_PLAY_POSITION")) {
                    playAtPosition(intent);
                } else if (action.equals("com.lanvania.nhactrutinh.ACTION_PAUSE")) {
                    pause();
                }else if (action.equals("com.lanvania.nhactrutinh.ACTION_STOP")) {
                    stop();
                }else if (action.equals("com.lanvania.nhactrutinh.ACTION_NOTIFICATION")) {
                    updateNotification();
                }
            }
        }
        // The service is not restarted after the system kills it.
        return START_NOT_STICKY;
    }

    private void seek(Intent intent) {
        // Duration and seeking need a prepared source, so a seek while Preparing or Stopped is
        // dropped.
        if (state == PlayService.PlaybackState.Playing || state == PlayService.PlaybackState.Paused) {
            Bundle bundle = intent.getExtras();
            int percentage = bundle.getInt("com.lanvania.nhactrutinh.BKEY_PERCENTAGE");
            int position = TimeUtils.percentToPosition(percentage, mediaPlayer.getDuration());
            mediaPlayer.seekTo(position);
            startProgressUpdates();
        }
    }

    private void playAtPosition(Intent intent) {
        // The POSITION extra is the playlist index to play, not a time offset.
        int position = intent.getExtras().getInt("POSITION");
        playIndex(position);
    }
    /**
     * Every broadcast carries BKEY_STATE. STATUS_BC_ALL also carries the shuffle and repeat modes
     * and, through the playtime branch, the position and duration.
     */
    private void broadcastStatus(String action) {
        // These zeros are sent whenever no prepared source exists.
        int position = 0;
        int duration = 0;
        Intent intent = new Intent();
        intent.setAction(action);
        Bundle bundle = new Bundle();
        if (action.equals("com.lanvania.nhactrutinh.STATUS_BC_ALL")) {
            bundle.putBoolean("com.lanvania.nhactrutinh.BKEY_SHUFFLE", shuffle);
            bundle.putBoolean("com.lanvania.nhactrutinh.BKEY_REPEAT", repeat);
        }
        if (action.equals("com.lanvania.nhactrutinh.STATUS_BC_PLAYTIME") || action.equals("com.lanvania.nhactrutinh.STATUS_BC_ALL")) {
            // getCurrentPosition and getDuration are read only from a prepared player; otherwise
            // the zeros above are sent.
            if (mediaPlayer == null || state == PlaybackState.Preparing || state == PlaybackState.Stopped) {
                // keep 0 positon
            } else {
                position = mediaPlayer.getCurrentPosition();
                duration = mediaPlayer.getDuration();
            }
            bundle.putInt("com.lanvania.nhactrutinh.BKEY_CURSONG_POSITION", position);
            bundle.putInt("com.lanvania.nhactrutinh.BKEY_CURSONG_DURATION", duration);
        }else if (action.equals("com.lanvania.nhactrutinh.STATUS_SHUFFLE_ON") || action.equals("com.lanvania.nhactrutinh.STATUS_SHUFFLE_OFF")) {
            bundle.putBoolean("com.lanvania.nhactrutinh.BKEY_SHUFFLE", shuffle);
        } else if (action.equals("com.lanvania.nhactrutinh.STATUS_REPEAT_ON") || action.equals("com.lanvania.nhactrutinh.STATUS_REPEAT_OFF")) {
            bundle.putBoolean("com.lanvania.nhactrutinh.BKEY_REPEAT", repeat);
        } else if (action.equals("com.lanvania.nhactrutinh.CHANGE_SONG")) {

        } else if (action.equals("com.lanvania.nhactrutinh.CHANGE_CONTROL_BAR")) {
        }
        // Sent with every action, so every receiver learns the playback state.
        bundle.putSerializable("com.lanvania.nhactrutinh.BKEY_STATE", state);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    private void initPlayer() {
        // This service handles all five player callbacks.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The player keeps the CPU awake while it is playing.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    /**
     * Frees the wifi and wake locks that playing a stream takes.
     */
    private void releaseLocks() {
        // Both locks are not reference counted, so one release frees them however many times they
        // were acquired.
        wifiLock.release();
        wakeLock.release();
    }

    private void broadcastFullStatus() {
        broadcastStatus("com.lanvania.nhactrutinh.STATUS_BC_ALL");
    }

    private void pause() {
        // Only a playing song can be paused; progress updates go on, so the UI keeps showing the
        // frozen position.
        if (state == PlaybackState.Playing) {
            state = PlaybackState.Paused;
            VolumeFader.fadeOutAndPause(mediaPlayer);
            releaseLocks();

            broadcastStatus("com.lanvania.nhactrutinh.CHANGE_CONTROL_BAR");
            startProgressUpdates();

        }
    }

    /**
     * Unlike pause, this runs in any state and also removes the notification. It sets Paused
     * rather than Stopped and does not reset the player, so a later ACTION_PLAY resumes the same
     * song.
     */
    private void stop() {
        VolumeFader.fadeOutAndPause(mediaPlayer);
        state = PlaybackState.Paused;
        releaseLocks();
        broadcastStatus("com.lanvania.nhactrutinh.CHANGE_CONTROL_BAR");
        notifier.cancelNotification();


    }

    private void updateNotification() {
        Song song = AppConfig.getInstance().getCurrentSong();
        if (state == PlaybackState.Playing) {
            notifier.showNotification(song, AppConfig.getInstance().getCurrentBitmap(), true);
        } else {

            notifier.showNotification(song, AppConfig.getInstance().getCurrentBitmap(), false);
        }
    }

    private void togglePlayPause() {
        Song song = AppConfig.getInstance().getCurrentSong();
        // Like a seek, this needs a loaded source, so it is skipped while preparing or stopped.
        if (currentIndex != -1 && (state == PlaybackState.Playing || state == PlaybackState.Paused)) {
            // The direction follows what the player reports, not state, so a player that focus
            // loss paused while state stayed Playing is resumed here.
            if (mediaPlayer.isPlaying()) {
                if (mediaPlayer != null) {
                    VolumeFader.fadeOutAndPause(mediaPlayer);
                    state = PlaybackState.Paused;
                    releaseLocks();

                    notifier.showNotification(song, AppConfig.getInstance().getCurrentBitmap(), false);
                }

            } else {
                if (mediaPlayer != null) {
                    VolumeFader.fadeInAndPlay(mediaPlayer);
                    state = PlaybackState.Playing;
                    // Locks are taken again only for a streamed source, matching what playUrl
                    // decided for the current song.
                    if (streaming) {
                        wifiLock.acquire();
                        wakeLock.acquire();
                    }
                    notifier.showNotification(song, AppConfig.getInstance().getCurrentBitmap(), true);

                }

            }
            broadcastStatus("com.lanvania.nhactrutinh.CHANGE_CONTROL_BAR");
            startProgressUpdates();

        }
    }

    private void next() {
        // Wraps from the last song to the first, e.g. with 5 songs index 4 goes to 0.
        if (currentIndex < AppConfig.getInstance().getPlaylistSize() - 1) {
            playIndex(currentIndex + 1);
        } else {
            playIndex(0);
        }
    }

    private void previous() {
        // Wraps from the first song to the last, e.g. with 5 songs index 0 goes to 4.
        if (currentIndex > 0) {
            playIndex(currentIndex - 1);
        } else {
            playIndex(AppConfig.getInstance().getPlaylistSize() - 1);
        }
    }

    private void toggleShuffle() {
        // Turning shuffle on turns repeat off, so at most one mode is active; only the shuffle
        // change is broadcast.
        if (shuffle) {
            shuffle = false;
            broadcastStatus("com.lanvania.nhactrutinh.STATUS_SHUFFLE_OFF");
        } else {
            shuffle = true;
            repeat = false;
            broadcastStatus("com.lanvania.nhactrutinh.STATUS_SHUFFLE_ON");
        }
    }

    private void toggleRepeat() {
        // Turning repeat on turns shuffle off; only the repeat change is broadcast.
        if (repeat) {
            repeat = false;
            broadcastStatus("com.lanvania.nhactrutinh.STATUS_REPEAT_OFF");
        } else {
            repeat = true;
            shuffle = false;
            broadcastStatus("com.lanvania.nhactrutinh.STATUS_REPEAT_ON");
        }
    }

    /**
     * Reposts itself every 500 ms, so once started it keeps broadcasting playtime until
     * stopProgressUpdates removes it.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            broadcastStatus("com.lanvania.nhactrutinh.STATUS_BC_PLAYTIME");
            handler.postDelayed(progressRunnable, 500);
        }
    };

    private void startProgressUpdates() {
        handler.postDelayed(progressRunnable, 500);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        Intent intent = new Intent();
        intent.setAction("com.lanvania.nhactrutinh.SEEK_BAR");
        Bundle bundle = new Bundle();
        bundle.putInt("BUFFER", percent);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        Log.e("1","onCompletion");

        // Repeat replays the same index and shuffle picks any index from 0 to size-1, which can be
        // the same song again; otherwise next moves on in order and wraps at the end.
        state = PlaybackState.Paused;
        if(AppConfig.getInstance().getPlaylistSize() !=0) {
            if (repeat) {
                // replay
                playIndex(currentIndex);
            } else if (shuffle) {
                currentIndex = new Random().nextInt(AppConfig.getInstance().getPlaylistSize());
                playIndex(currentIndex);
            } else {
                next();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, so a song that fails moves on
        // like a song that ended.
        state = PlaybackState.Stopped;
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

            mediaPlayer.start();
        // The fade starts from volume 0 and ramps up over about 1.5 seconds.
        VolumeFader.fadeInAndPlay(mediaPlayer);
        state = PlaybackState.Playing;
        // Fires for indexes 3, 13, 23 and so on.
        if(currentIndex%10 == 3) {
                broadcastStatus("com.lanvania.nhactrutinh.SHOW_ADMOD");
            }

        broadcastStatus("com.lanvania.nhactrutinh.CHANGE_CONTROL_BAR");
        startProgressUpdates();

        Bitmap bitmap = AppConfig.getInstance().getCurrentBitmap();
        notifier.showCurrent(bitmap ,true);
        updateNotification();

    }

    /**
     * The index goes both into the static field and into AppConfig, whose getCurrentSong then
     * returns this song for the URL, the tracker label and the notification.
     */
    public void playIndex(int index) {


        currentIndex = index;
        AppConfig.getInstance().setCurrentIndex(index);

        broadcastStatus("com.lanvania.nhactrutinh.CHANGE_SONG");

        String url = AppConfig.getInstance().getCurrentSong().getUrl();
        // A song without a URL is skipped by moving on to the next index.
        if (url != null) {
            playUrl(url);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Nhạc Trữ Tình")
                    .setAction("Play Song")
                    .setLabel(AppConfig.getInstance().getCurrentSong().getSongName()+"_"+AppConfig.getInstance().getCurrentSong().getSinger())
                    .build());
        } else {
            next();
        }
    }

    /**
     * reset() first lets setDataSource run from any player state. Locks are taken only for http or
     * https sources, and a failure is printed and leaves the state Stopped, as the player is reset.
     */
    public void playUrl(String url) {
        try {
            mediaPlayer.reset();
            // Recorded so togglePlayPause knows whether to take the locks again on resume.
            streaming = url.startsWith("http:") || url.startsWith("https:");
            if (streaming) {
                wifiLock.acquire();
                wakeLock.acquire();
            } else {
                releaseLocks();
            }
            mediaPlayer.setDataSource(url);
            // Audio focus is requested again for each song, before preparing starts.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer.prepareAsync();
            // onPrepared moves the state on to Playing once the source is ready.
            state = PlaybackState.Preparing;
        } catch (Exception ex) {
            ex.printStackTrace();
            state = PlaybackState.Stopped;
            releaseLocks();
        }
    }

    @Override
    public void onDestroy() {
        // The play queue is emptied and the index set to -1, so nothing points at a song once the
        // service is gone.
        AppConfig.getInstance().setPlayQueue(new ArrayList<Song>());
        currentIndex = -1;
        // Progress updates stop before the player is released and nulled.
        stopProgressUpdates();
        releaseLocks();
        Log.d("Player Service" ,"Player Service Stopped");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = PlaybackState.Stopped;
        notifier.cancelNotification();
        notifier = null;
        super.onDestroy();
    }

}
