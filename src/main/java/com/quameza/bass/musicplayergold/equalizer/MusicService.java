/*
 * Plays music as an Android service. It owns one static MediaPlayer and an Equalizer bound to that
 * player's audio session, plays the song at currentIndex in AppState.songs, and keeps an ongoing
 * custom notification in step with playback. Commands arrive through ServiceBinder, the
 * audio-focus and phone-call listeners, the player's completion and error callbacks, and
 * notification buttons whose broadcasts MyBroadCastReceiver turns back into calls on this service.
 * Most state is static and is read and written by other classes. Next and previous change the
 * index at once but start the new song after a one-second timer.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class MusicService extends Service
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static Context appContext;
    public static SharedPreferences sharedPrefs;
    public static Uri currentArtUri;
    /**
     * Position in ms captured when pausing. togglePlayPause seeks back to it on resume, and
     * onTaskRemoved saves it as "pos_during_pause".
     */
    public static int pausedPosition;
    public static NotificationManager notificationManager;
    public static RemoteViews notificationView;
    public static RemoteViews bigNotificationView;
    public static Equalizer equalizer;
    public static AudioManager audioManager;
    /**
     * Set by the notification's close action and cleared again each time play or startPlayback
     * begins a song.
     */
    public static boolean closeRequested;
    /**
     * Set by updateNotification; onTaskRemoved cancels notification 1 only while this is true,
     * then clears it.
     */
    public static boolean notificationShown;


    public static int bassProgress;
    public static int virtuProgress;
    public static int balanceProgress;
    public static int savedVolume;
    public static boolean isStopRequested;
    public static boolean preparing;
    public static MediaPlayer mediaPlayer = null;
    /**
     * Index into AppState.songs of the current song. playNext wraps size to 0 and playPrevious
     * wraps -1 to size-1.
     */
    public static int currentIndex = 0;
    public static boolean shuffle = false;
    /**
     * Read by onCompletion: false replays the same index through startPlayback, true advances with
     * playNext.
     */
    public static boolean repeat = true;
    public static Notification notification = null;
    public static PendingIntent pendingIntent = null;
    public static Intent actionIntent = null;
    public static int queueStep = 1;
    public static int queueLimit = 1;
    /**
     * When true, the next permanent focus loss during play is ignored once and the flag is reset,
     * instead of pausing.
     */
    public static boolean ignoreFocusChange = false;
    /**
     * automatic marks pauses the service made itself, such as for a call, so the call-idle handler
     * resumes only those. userChoice is set when the user pauses, closes or removes the task.
     */
    public static PlaybackMode playbackMode = PlaybackMode.automatic;
    public static PlaybackState playbackState = PlaybackState.idle;
    public static Phase phase = Phase.first;
    public static TabPage selectedTab = TabPage.first;
    PhoneStateListener phoneStateListener;

    TelephonyManager telephonyManager;
    /**
     * One pending delayed start shared by playNext and playPrevious. Each cancels the previous
     * timer, so rapid skips start only the last chosen song.
     */
    CountDownTimer seekTimer;
    public ArrayList<Song> playlist;
    public final IBinder binder = new ServiceBinder();
    private ProgressReceiver progressReceiver;
    /**
     * Seconds left from the last "ACTION_TIMER" broadcast. A value above 0 shows a mm:ss countdown
     * in the big notification, and 0 hides it.
     */
    private int progress = 0;
    private IntentFilter noisyFilter = new IntentFilter(
            AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Only a permanent AUDIOFOCUS_LOSS while playing is handled. Transient losses and focus gains
     * do nothing here.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Check whether music is playing before pausing
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                    && playbackState.equals(PlaybackState.play)) {
                if (ignoreFocusChange) {
                    ignoreFocusChange = false;
                } else {
                    // Call service method to pause music
                    togglePlayPause();
                    updateNotification();
                }
            }
        }
    };



    /**
     * Integer division drops the milliseconds and +1 rounds up, so 61500 ms gives 62 s and "1:02",
     * and 0 ms shows "0:01". The static player must exist.
     */
    public static String getElapsedTime() {
        long timeInSeconds = mediaPlayer.getCurrentPosition() / 1000 + 1;
        @SuppressLint("DefaultLocale") String elapsedTime = String.format("%d:%02d",
                timeInSeconds / 60, timeInSeconds % 60);
        return elapsedTime;
    }

    @SuppressLint("DefaultLocale")
    public static String formatDuration(String dur) {
        long timeInSeconds = 0;
        try {
            timeInSeconds = Long.parseLong(dur) / 1000 + 1;
        } catch (Exception ex) {
        }
        @SuppressLint("DefaultLocale") String totalTime = String.format("%d:%02d",
                timeInSeconds / 60, timeInSeconds % 60);
        return totalTime;
    }

    /**
     * Sends the public com.android.music.metachanged broadcast with track, artist, album, duration
     * and position for other apps that listen for it. "playing" is always true here, and an
     * unparsable duration is sent as 0.
     */
    public static void broadcastMetaChanged(Song song) {
        final Intent intent = new Intent();
        intent.setAction("com.android.music.metachanged");
        Bundle b = new Bundle();
        b.putString("track", song.getTitle()); // the track name
        b.putString("artist", song.getArtist()); // the artist name
        b.putString("album", song.getAlbum()); // the album name
        long dur = 0;
        try {
            dur = Long.parseLong(song.getDuration());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        b.putLong("duration", dur);
        b.putLong("position", mediaPlayer.getCurrentPosition());
        b.putBoolean("playing", true);
        b.putString("scrobbling_source", "com.quameza.bass.musicplayergold.equalizer");
        intent.putExtras(b);
        AppState.context.sendBroadcast(intent);
    }

    /**
     * Same extras as broadcastMetaChanged on the playstatechanged action, but with the caller's
     * playing flag. togglePlayPause sends it with false when pausing.
     */
    public static void broadcastPlayState(Song song, boolean isPlaying) {
        final Intent intent = new Intent();
        intent.setAction("com.android.music.playstatechanged");
        Bundle b = new Bundle();
        b.putString("track", song.getTitle()); // the track name
        b.putString("artist", song.getArtist()); // the artist name
        b.putString("album", song.getAlbum()); // the album name
        long dur = 0;
        try {
            dur = Long.parseLong(song.getDuration());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        b.putLong("duration", dur);
        b.putLong("position", mediaPlayer.getCurrentPosition());
        b.putBoolean("playing", isPlaying);
        b.putString("scrobbling_source", "com.quameza.bass.musicplayergold.equalizer");
        intent.putExtras(b);
        AppState.context.sendBroadcast(intent);
    }

    @SuppressLint("DefaultLocale")
    public static String getTotalTime() {
        long totalTime = 0;
        if (mediaPlayer.isPlaying())
            totalTime = mediaPlayer.getDuration();
        else {
            totalTime = 0;
        }
        totalTime = totalTime / 1000 + 1;
        String time = String.format("%d:%02d", totalTime / 60, totalTime % 60);
        return time;
    }

    /**
     * Asks for long-lasting focus on the music stream and registers focusListener. play and
     * startPlayback do nothing unless the request is granted.
     */
    private boolean requestAudioFocus() {
        final int result = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Each call builds a new player, registers this service for completion and errors, and
     * attaches a fresh equalizer. Band levels then apply to the new player's output.
     */
    void createPlayer() {
        // The player and equalizer being replaced are released first.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (equalizer != null) {
            equalizer.release();
        }
        // Create a new player instance
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        audioManager = (AudioManager) AppState.context
                .getSystemService(Context.AUDIO_SERVICE);
        // The equalizer is tied to this player's session id, so it has to be recreated whenever
        // the player is. Priority 0 is the normal level.
        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        equalizer.setEnabled(true);
    }

    /**
     * Unlike startPlayback, this always builds a fresh player and equalizer, then applies
     * AppState.bandLevels before preparing. It needs at least 10 band-level entries.
     */
    public void play() {
        // Request audio focus for sound
        if (requestAudioFocus()) {
            // When the state is not idle, the old player is reset or created first, and
            // createPlayer then replaces it anyway.
            if (!playbackState.equals(PlaybackState.idle)) {
                if (mediaPlayer != null) {
                        mediaPlayer.reset();
                } else {
                    // Create the player
                    createPlayer();
                }
            }
            AppState.playState = 1;
            closeRequested = false;
            // Create the player
            createPlayer();

            // Play the selected song
            try {
                preparing = true;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(AppState.songs.get(currentIndex).getPath());
                // Each band index 0 to 4 is written twice from consecutive entries. The second
                // write, from the odd entry, is the level that remains.
                equalizer.setBandLevel((short) 0, (short) AppState.bandLevels[0]);
                equalizer.setBandLevel((short) 0, (short) AppState.bandLevels[1]);
                equalizer.setBandLevel((short) 1, (short) AppState.bandLevels[2]);
                equalizer.setBandLevel((short) 1, (short) AppState.bandLevels[3]);
                equalizer.setBandLevel((short) 2, (short) AppState.bandLevels[4]);
                equalizer.setBandLevel((short) 2, (short) AppState.bandLevels[5]);
                equalizer.setBandLevel((short) 3, (short) AppState.bandLevels[6]);
                equalizer.setBandLevel((short) 3, (short) AppState.bandLevels[7]);
                equalizer.setBandLevel((short) 4, (short) AppState.bandLevels[8]);
                equalizer.setBandLevel((short) 4, (short) AppState.bandLevels[9]);
                // prepare() blocks until the source is ready. Any failure here is only printed, so
                // the state below still becomes play.
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Start playback
                            mediaPlayer.start();
                            AppState.isPlaying = true;
                        }

                    });
            playbackMode = PlaybackMode.automatic;
            playbackState = PlaybackState.play;
            // Global "change" broadcast so registered screens refresh their playback display.
            AppState.context.sendBroadcast(new Intent("change"));

        }
    }

    /**
     * Pausing does not call pause(). It stores the position and resets the player, which drops its
     * data source. Resuming therefore goes through startPlayback to load and prepare the song
     * again, then seeks: paused at 42000 ms, it seeks to 41999.
     */
    public void togglePlayPause() {
        if (mediaPlayer != null) {
            if (playbackState.equals(PlaybackState.play)) {
                // Guards against an index past the end of the list before reading the song for the
                // broadcast.
                if (AppState.songs.size() > currentIndex) {
                    broadcastPlayState(AppState.songs.get(currentIndex), false);
                }
                pausedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.reset();
                playbackState = PlaybackState.pause;
                Intent pauseIntent = new Intent(ServiceKeys.pauseKey);
                // In-app broadcast on ServiceKeys.pauseKey so local listeners learn of the pause.
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(pauseIntent);
            } else {
                // Set before startPlayback so that method sees a non-idle state and resets the
                // player before setting the source again.
                playbackState = PlaybackState.play;
                startPlayback();
                mediaPlayer.seekTo(pausedPosition - 1);
            }
        }
    }


    /**
     * Reuses the existing player: reset, set the source of the current song, prepare. On prepare
     * it announces the track, starts, and notifies local listeners on ServiceKeys.mainKey.
     */
    public void startPlayback() {
        // Request audio focus for sound
        if (requestAudioFocus()) {
            // setDataSource is only allowed on a player in the idle state, so a player that
            // already held a song is reset first.
            if (!playbackState.equals(PlaybackState.idle)) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                } else {
                    // Create the player
                    createPlayer();
                }
            }
            AppState.playState = 1;
            closeRequested = false;

            // Play the selected song
            try {
                preparing = true;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(AppState.songs.get(currentIndex).getPath());
                mediaPlayer.prepare();
            } catch (Exception e) {
                // A failed load is only logged, and the state still becomes play.
                Log.e(MusicService.class.getSimpleName(), e.getMessage());
            }
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Start playback
                            broadcastMetaChanged(AppState.songs.get(currentIndex));
                            mediaPlayer.start();
                            AppState.isPlaying = true;
                            AppState.playState = 1;
                            Intent playIntent = new Intent(ServiceKeys.mainKey);
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(playIntent);
                            Log.e(MusicService.class.getSimpleName(), "MediaPlayer prepared");
                            if (AppState.songs.size() > currentIndex) {
                                // Stores the song's own index value from the Song object, which
                                // onTaskRemoved saves as "songPos".
                                AppState.songPosition = AppState.songs.get(currentIndex).getIndex();
                            }
                        }

                    });
            playbackMode = PlaybackMode.automatic;
            playbackState = PlaybackState.play;
            AppState.context.sendBroadcast(new Intent("change"));

        }
    }

    /**
     * With 5 songs, index 4 becomes 5 and wraps to 0. The state is set to play at once, but the
     * song starts after the 1000 ms timer, and its ticks do nothing.
     */
    public void playNext() {
        currentIndex++;
        if (currentIndex == AppState.songs.size())
            currentIndex = 0;

        playbackState = PlaybackState.play;
        updateArtUri();
        // Cancelling the earlier timer keeps two quick presses from starting playback twice.
        if (seekTimer != null) {
            seekTimer.cancel();
        }
        seekTimer = new CountDownTimer(1000, 500) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                startPlayback();
                updateNotification();
            }

        };
        seekTimer.start();
    }

    /**
     * Index 0 becomes -1 and wraps to the last song. The start is delayed by the same one-second
     * timer as playNext.
     */
    public void playPrevious() {
        currentIndex--;
        if (currentIndex == -1) {
            currentIndex = AppState.songs.size() - 1;
        }

        playbackState = PlaybackState.play;
        updateArtUri();
        if (seekTimer != null) {
            seekTimer.cancel();
        }
        seekTimer = new CountDownTimer(1000, 500) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                startPlayback();
                updateNotification();
            }

        };
        seekTimer.start();
    }

    /**
     * Any exception, such as an out-of-range index or an unparsable art URI, leaves currentArtUri
     * at its previous value.
     */
    public void updateArtUri() {
        try {
            currentArtUri = Uri.parse(AppState.songs.get(currentIndex).getAlbumArtUri());
        } catch (Exception ex) {
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Clients cast the binder to ServiceBinder and call getService to reach this instance.
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        AppState.playState = 1;
        if (!repeat) {
            startPlayback();
        } else {
            playNext();
        }
        AppState.pendingSongInfo = true;
        updateArtUri();
        updateNotification();
    }

    /**
     * Rebuilds both RemoteViews from their layouts only when notificationType is 0. Otherwise it
     * reuses the static views from an earlier call, so those must already exist. It then fills in
     * state, countdown, texts, button intents and art, and posts notification id 1.
     */
    public void updateNotification() {
        notificationShown = true;
        if (AppState.notificationType == 0) {
            notificationView = new RemoteViews(AppState.context.getPackageName(),
                    R.layout.notification);
            bigNotificationView = new RemoteViews(AppState.context.getPackageName(),
                    R.layout.notification_big);
        }
        if (!playbackState.equals(PlaybackState.idle)) {
            // Paused shows the play icon and playing shows the pause icon. In the idle state the
            // layouts' own icon is left as is.
            if (playbackState.equals(PlaybackState.pause)) {
                if (AppState.notificationType == 0) {
                    notificationView.setImageViewResource(R.id.playButton,
                            R.drawable.not_play_sel);
                    bigNotificationView.setImageViewResource(R.id.playButton,
                            R.drawable.not_play_sel);
                }
            } else {
                if (AppState.notificationType == 0) {
                    notificationView.setImageViewResource(R.id.playButton,
                            R.drawable.not_pause_sel);
                    bigNotificationView.setImageViewResource(R.id.playButton,
                            R.drawable.not_pause_sel);
                }
            }
        }
        // progress holds seconds. 125 gives 2 min 5 s, shown as "02:05", and 754 gives "12:34".
        // Each branch pads only the parts below 10.
        if (progress > 0) {
            int minutes = progress / 60;
            int seconds = progress % 60;
            bigNotificationView.setViewVisibility(R.id.count_down, View.VISIBLE);
            if (minutes < 10 && seconds < 10) {
                bigNotificationView.setTextViewText(R.id.count_down, "0" + minutes + ":0" + seconds);
            } else if (minutes < 10) {
                bigNotificationView.setTextViewText(R.id.count_down, "0" + minutes + ":" + seconds);
            } else if (seconds < 10) {
                bigNotificationView.setTextViewText(R.id.count_down, minutes + ":0" + seconds);
            } else {
                bigNotificationView.setTextViewText(R.id.count_down, minutes + ":" + seconds);
            }
        } else {
            bigNotificationView.setViewVisibility(R.id.count_down, View.GONE);
        }
        // Titles and artists fall back to fixed text when null. If the index is out of range, the
        // text from the layout or the previous call is kept.
        if (AppState.songs != null && AppState.songs.size() > currentIndex) {
            Song song = AppState.songs.get(currentIndex);
            notificationView.setTextViewText(R.id.songTitle,
                    song.getTitle() == null ? "No title" : song.getTitle());
            bigNotificationView.setTextViewText(R.id.songTitle,
                    song.getTitle() == null ? "No title" : song.getTitle());
            notificationView.setTextViewText(R.id.songArtist,
                    song.getArtist() == null ? "No artist" : song.getArtist());
            bigNotificationView.setTextViewText(R.id.songArtist,
                    song.getArtist() == null ? "No artist" : song.getArtist());

        }
        actionIntent = new Intent();
        actionIntent.setAction("com.quameza.bass.musicplayergold.equalizer.ACTION_PREV");
        // Every button uses request code 0, but each action string differs. The Intents therefore
        // do not match, and each button gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes
        // any existing one.
        pendingIntent = PendingIntent.getBroadcast(AppState.context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.backButton, pendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.backButton, pendingIntent);

        actionIntent = new Intent();
        actionIntent.setAction("com.quameza.bass.musicplayergold.equalizer.ACTION_PAUSE");
        pendingIntent = PendingIntent.getBroadcast(AppState.context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.playButton, pendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.playButton, pendingIntent);

        actionIntent = new Intent();
        actionIntent.setAction("com.quameza.bass.musicplayergold.equalizer.ACTION_NEXT");
        pendingIntent = PendingIntent.getBroadcast(AppState.context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.nextButton, pendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.nextButton, pendingIntent);

        actionIntent = new Intent();
        actionIntent.setAction("com.quameza.bass.musicplayergold.equalizer.ACTION_OPEN");
        pendingIntent = PendingIntent.getBroadcast(AppState.context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.albumArt, pendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.albumArt, pendingIntent);

        actionIntent = new Intent();
        actionIntent.setAction("com.quameza.bass.musicplayergold.equalizer.ACTION_OPEN");
        pendingIntent = PendingIntent.getBroadcast(AppState.context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.textClick, pendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.textClick, pendingIntent);

        actionIntent = new Intent();
        actionIntent.setAction("com.quameza.bass.musicplayergold.equalizer.ACTION_CLOSE");
        pendingIntent = PendingIntent.getBroadcast(AppState.context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.exitButton, pendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.exitButton, pendingIntent);

        // Tapping the notification body opens MainActivity. NEW_TASK is needed because the intent
        // is started from outside an activity.
        Intent notificationIntent = new Intent(AppState.context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_GET_CONTENT);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(AppState.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new NotificationCompat.Builder(AppState.context).setContentIntent(pi).setSmallIcon(R.drawable.albumart)
                .setWhen(System.currentTimeMillis()).setContent(notificationView)
                .setCustomBigContentView(bigNotificationView).setOngoing(true).setVisibility(Notification.VISIBILITY_PUBLIC)
                .build();

        Bitmap albumArt;
        // Loads the current song's art from the media store. A missing URI, bad index or load
        // failure falls back to the bundled drawable.
        try {
            albumArt = MediaStore.Images.Media
                    .getBitmap(AppState.context.getContentResolver(),
                            Uri.parse(AppState.songs.get(currentIndex)
                                    .getAlbumArtUri()));
        } catch (Exception ex) {
            albumArt = BitmapFactory.decodeResource(AppState.context.getResources(), R.drawable.albumart);
        }
        notificationView.setImageViewBitmap(R.id.albumArt, albumArt);
        bigNotificationView.setImageViewBitmap(R.id.albumArt, albumArt);
        notificationManager = (NotificationManager) AppState.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses id 1, the same id passed to startForeground, so each update replaces the foreground
        // notification.
        notificationManager.notify(1, notification);
    }

    /**
     * Registers the timer receiver, reads the saved volume, listens for call-state changes, then
     * builds the notification before startForeground. updateNotification has to run first so
     * startForeground gets a non-null notification.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (progressReceiver == null) {
            progressReceiver = new ProgressReceiver();
        }
        registerReceiver(progressReceiver, new IntentFilter("ACTION_TIMER"));
        playlist = new ArrayList<>();
        // audioManager is static and is assigned in createPlayer, so it has to be set before this
        // service is created.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                // Ringing or an active call pauses playback only while playing, and marks the
                // pause as automatic so it can resume afterwards.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (!playbackState.equals(PlaybackState.idle)) {
                        if (playbackState.equals(PlaybackState.play)) {
                            playbackMode = PlaybackMode.automatic;
                            togglePlayPause();
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call: Play music
                    if (!playbackState.equals(PlaybackState.idle)) {
                        // After the call, playback resumes only if the player is not playing and
                        // the last pause was automatic. User pauses stay paused.
                        if (mediaPlayer != null && !mediaPlayer.isPlaying() && playbackMode.equals(PlaybackMode.automatic)) {
                            // Forcing pause makes togglePlayPause take its resume branch, which
                            // reloads the song and seeks to pausedPosition.
                            playbackState = PlaybackState.pause;
                            togglePlayPause();
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    if (!playbackState.equals(PlaybackState.idle)) {
                        //playing
                        if (playbackState.equals(PlaybackState.play)) {
                            playbackMode = PlaybackMode.automatic;
                            togglePlayPause();
                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null){
            telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        }

        updateNotification();
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        Log.d("MyService", "onDestroy");
        audioManager.abandonAudioFocus(focusListener);
        if (currentIndex < AppState.songs.size()) {
            getSharedPreferences(getString(R.string.shared_pref), Context.MODE_PRIVATE).edit()
                    .putLong("audio_id", AppState.songs.get(currentIndex).getId()).apply();
        }
        unregisterReceiver(progressReceiver);

        telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // The equalizer is released and AppState.songs cleared only when a player existed.
            if (equalizer != null) {
                equalizer.release();
            }
            equalizer = null;
            AppState.songs.clear();
        }
        stopForeground(true);
        super.onDestroy();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }



    @Override
    public void onTaskRemoved(Intent rootIntent) {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("songPos", AppState.songPosition);
        editor.putBoolean("shuffle", MusicService.shuffle);
        editor.putBoolean("repeat", repeat);
        editor.putInt("pos_during_pause", pausedPosition);
        editor.commit();
        playbackMode = PlaybackMode.userChoice;
        if (notificationShown) {
            notificationManager.cancel(1);
            notificationShown = false;
        }
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * idle holds until the first play. pause and play drive the notification icon and the call and
     * focus handlers.
     */
    public enum PlaybackState {
        idle, pause, play,
    }

    public enum PlaybackMode {
        userChoice, automatic,
    }

    enum Phase {
        first,
        second
    }

    enum TabPage {
        first, second, third, fourth, fifth
    }

    public class ServiceBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Receives "ACTION_TIMER" broadcasts. A missing "progress" extra counts as 0, which hides the
     * countdown on the next notification refresh.
     */
    private class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MusicService", "BroadCast Received");
            progress = intent.getIntExtra("progress", 0);
            updateNotification();
        }
    }
}
