/*
 * Runs the music player screen. It first makes sure storage read access is granted, then sets up
 * the shared media player, equalizer and saved playback settings. It loads a song list from the
 * media store on a background task and fills two view pagers: the upper one holds page 0 with the
 * playback controls, and the lower one holds the pages chosen by the five bottom buttons. Most
 * state lives in static fields of AppState and MusicService, so the receivers here and other
 * classes read and write the same values. Setup runs from onCreate when access is already granted,
 * or from onRequestPermissionsResult once it is. saveAndExit and onBackPressed write the
 * preference keys that loadPreferences reads back on the next setup.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces that its pages call back into, such as updateIcons and
 * updateSongInfo, and PlayerController, whose instance setupPlayer stores in
 * AppState.playerController so code outside the activity can reach playCurrent and refreshViews.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends FragmentActivity implements
        SleepTimerFragment.TimerIconListener, ShareFragment.ShareListener,
        ShareFragment.TabIconListener, EqualizerFragment.IconCallback,
        EqualizerFragment2.IconListener, EqualizerFragment3.EqualizerHost,
        UpperOneFragment.SongInfoListener, PlayerController {
    final private String logTag = "MainActivity";
    /**
     * Static so the receivers and saveAndExit can reach them. saveAndExit sets both to null, and
     * TimerReceiver and onPause check for null before they use them.
     */
    public static ViewPager firstPager, secondPager;
    ImageView timerButton, effectButton, equalizerButton, presetButton, themeButton, listSongButton;
    /**
     * Static and created in onCreate. The ad listener calls loadInterstitialAd again each time an
     * ad closes, so a new ad is requested after every close.
     */
    static InterstitialAd interstitialAd;
    /**
     * Receives 1 for a volume-up press and 2 for a volume-down press from dispatchKeyEvent.
     */
    PositionListener volumeController;
    ContextHolder contextHolder;
    boolean active = true;
    String statusMessage = "";
    RelativeLayout titleSubtitleLayout;
    public static boolean initialized;
    /**
     * Copied from the launch intent. handleViewIntent replaces it with ACTION_GET_CONTENT after a
     * match, so the same VIEW request is not played again on a later resume.
     */
    String intentAction;
    ImageView albumArtView;
    TextView songNameView, artistNameView;
    /**
     * Created in setupPlayer before loadSongList runs, because the background task shows it in
     * onPreExecute and dismisses it in showSongs.
     */
    ProgressDialog loadingDialog;
    private SongPagerAdapter songPagerAdapter;
    private MainPagerAdapter mainPagerAdapter;
    private Uri dataUri;
    public static AdRequest adRequest;
    Context appContext;
    RefreshReceiver localReceiver;
    private TimerReceiver timerReceiver;
    /**
     * Pager pages saved in onPause and applied in onResume and again after songs load. By the
     * button mapping, the lower pager's default page 1 is the equalizer page.
     */
    int savedPage1 = 0, savedPage2 = 1;
    /**
     * Matched in onRequestPermissionsResult. The denial dialog's re-request uses the same code, so
     * a second answer reaches the same branch.
     */
    int permissionRequestCode = 1;
    Intent launchIntent;
    /**
     * Only storage read access is required. Every step that reads the media store waits until it
     * is granted.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Masks screenLayout down to its size class. Small, undefined and any unknown size return true
     * and set AppState.smallScreen true, while normal, large and xlarge return false and set it
     * false, so the flag always equals the result. setupPlayer locks the screen to portrait and
     * picks plain preset icons when this returns true.
     */
    private boolean configureScreenLayout(Context context) {
        boolean verticalLayout = true;
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                AppState.smallScreen = true;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                AppState.smallScreen = true;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                AppState.smallScreen = false;
                verticalLayout = false;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                AppState.smallScreen = false;
                verticalLayout = false;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                AppState.smallScreen = false;
                verticalLayout = false;
                break;
            default:
                AppState.smallScreen = true;
                break;
        }
        return verticalLayout;
    }

    /**
     * Returns false at the first permission that is not granted. Before Android M, or when context
     * or permissions is null, nothing is checked and the result is true, since runtime grants
     * exist only from M on. An empty permissions array also gives true, because the loop never
     * runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only passes the result up; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a fresh request on each call and leaves the static adRequest field as it is.
     * interstitialAd must already exist, so this is only called after onCreate has created it.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Reads which source the last list came from and which song was playing, then queries that
     * song set off the main thread. showSongs runs back on the main thread to publish the list and
     * attach the pager adapters, so both adapters must exist before this is called. A missing
     * currently_playing_from key gives -1, which falls to the default case and loads all songs.
     */
    private void loadSongList()
    {

        SharedPreferences prefs = getSharedPreferences(
                getString(R.string.shared_pref), Context.MODE_PRIVATE);
        final int playingFrom = prefs.getInt(getString(R.string.currently_playing_from), -1);
        // Id of the album, artist, genre or playlist. It is -1 when absent, which the album and
        // artist queries treat as no filter, because they only add a filter for ids above 0.
        final int sourceId = prefs.getInt("id", -1);
        // -1 means no song was saved, so showSongs starts at index 0.
        final long audioId = prefs.getLong("audio_id", -1);
        AppState.playingFrom = playingFrom;

        // The raw AsyncTask passes values as Object, so doInBackground and onPostExecute cast them
        // to the types of the helper methods below.
        AsyncTask loadSongs = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadSongs((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showSongs((ArrayList) o);
            }


            // Runs on the worker thread. Example: playingFrom 2 with sourceId 7 lists songs whose
            // ARTIST_ID is 7, and playingFrom 9 logs DEFAULT and lists all songs.
            protected ArrayList<Song> loadSongs(Void... voids) {
                ArrayList<Song> songList = null;

                // 0 = all songs, 1 = album, 2 = artist, 3 = genre, 4 = playlist
                switch (playingFrom) {
                    case 0:
                        Log.d("MainActivity", "ALL");
                        songList = queryAllSongs();
                        break;
                    case 1:
                        Log.d("MainActivity", "ALBUMS");
                        songList = querySongsByAlbum(sourceId);
                        break;
                    case 2:
                        Log.d("MainActivity", "ARTISTS");
                        songList = querySongsByArtist(sourceId);
                        break;
                    case 3:
                        Log.d("MainActivity", "GENRES");
                        songList = querySongsByGenre(sourceId);
                        break;
                    case 4:
                        Log.d("MainActivity", "PLAYLISTS");
                        songList = querySongsByPlaylist(sourceId);
                        break;


                    default:
                        Log.d("MainActivity", "DEFAULT");


                        songList = queryAllSongs();


                }
                return songList;
            }

            // The toast warns when nothing loaded, but the list is stored in AppState.songs either
            // way. When an audioId was saved, the loop moves currentIndex to the song with that
            // id. If none matches, currentIndex keeps the value loadPreferences read from songPos.
            // Example: ids 40, 52 and 61 with audioId 52 give currentIndex 1.
            protected void showSongs(ArrayList<Song> songList) {
                super.onPostExecute(songList);


                if (songList == null || songList.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No Song Available Here", Toast.LENGTH_LONG).show();
                }

                // Dismissed before the list is used, whether or not any songs were found.
                loadingDialog.dismiss();
                AppState.songs = songList;
                if(audioId!=-1)
                {
                    for (int i = 0; i < AppState.songs.size(); i++)
                    {
                        if (audioId == AppState.songs.get(i).getId())
                        {
                            MusicService.currentIndex=i;
                            break;
                        }
                    }
                }
                else
                {
                    MusicService.currentIndex = 0;
                }

                // setupPlayer creates the player first, so this branch only builds a player and
                // equalizer when the static player has been cleared in the meantime. The equalizer
                // is tied to the player's audio session id, so it must be created after the
                // player.
                if (MusicService.mediaPlayer == null) {
                    MusicService.mediaPlayer = new MediaPlayer();
                    MusicService.mediaPlayer.setOnCompletionListener(AppState.musicService);
                    MusicService.mediaPlayer.setOnErrorListener(AppState.musicService);
                    MusicService.equalizer = new Equalizer(0, MusicService.mediaPlayer.getAudioSessionId());
                    MusicService.equalizer.setEnabled(true);
                } else {
                    Log.d("MainActivity", "mplayer null");
                }

                ((ViewPager) findViewById(R.id.viewPager1)).setAdapter(mainPagerAdapter);
                ((ViewPager) findViewById(R.id.viewPager2)).setAdapter(songPagerAdapter);


                ((ViewPager) findViewById(R.id.viewPager1)).setCurrentItem(savedPage1);
                ((ViewPager) findViewById(R.id.viewPager2)).setCurrentItem(savedPage2);

                // Runs after the adapters and pages are set, so the highlighted button and the
                // song text match the restored tab and currentIndex.
                updateBottomButtons();
                updateSongInfo();
            }


        };
        // The empty Void array matches the cast in doInBackground; the background work uses no
        // parameters.
        loadSongs.execute(new Void[0]);
    }

    /**
     * Called from onCreate when access is already granted, or from onRequestPermissionsResult once
     * it is. It uses findViewById, so the content view must be set first. It resets many static
     * AppState and MusicService flags, then loadPreferences restores the saved index, shuffle,
     * repeat and paused position over those defaults. Last, it starts the song load and registers
     * the headset receiver.
     */
    private void setupPlayer() {
        Log.d(logTag, "onCreate");

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("loading songs...");
        loadingDialog.setCancelable(false);


        Log.d(logTag, "onCreate");


        // Sends the pause command that music players listening for this broadcast action act on,
        // before this player sets up its own playback.
        Intent playerPauseIntent = new Intent(
                "com.android.music.musicservicecommand");
        playerPauseIntent.putExtra("command", "pause");
        sendBroadcast(playerPauseIntent);


        // On small screens the orientation is locked to portrait and all three rows use the same
        // plain preset icons. On larger screens the first row uses the onclick icons instead. Each
        // row, like presetIcons, has nine entries, one per preset slot.
        boolean vertical = configureScreenLayout(getApplicationContext());
        if (vertical) {
            // screen layout small or undefined
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppState.selectedPresetIcons = new int[][]{
                    {R.drawable.lthr_rock, R.drawable.lthr_rock, R.drawable.lthr_folk,
                            R.drawable.lthr_flat, R.drawable.lthr_normal, R.drawable.lthr_dance,
                            R.drawable.lthr_latin, R.drawable.lthr_dance, R.drawable.lthr_jazz},
                    {R.drawable.lthr_rock, R.drawable.lthr_rock, R.drawable.lthr_folk,
                            R.drawable.lthr_flat, R.drawable.lthr_normal, R.drawable.lthr_dance,
                            R.drawable.lthr_latin, R.drawable.lthr_dance, R.drawable.lthr_jazz},
                    {R.drawable.lthr_rock, R.drawable.lthr_rock, R.drawable.lthr_folk,
                            R.drawable.lthr_flat, R.drawable.lthr_normal, R.drawable.lthr_dance,
                            R.drawable.lthr_latin, R.drawable.lthr_dance, R.drawable.lthr_jazz}};

            AppState.presetIcons = new int[]{R.drawable.lthr_rock,
                    R.drawable.lthr_rock, R.drawable.lthr_folk, R.drawable.lthr_flat,
                    R.drawable.lthr_normal, R.drawable.lthr_dance, R.drawable.lthr_latin,
                    R.drawable.lthr_dance, R.drawable.lthr_jazz,};
        } else {
            // screen layout normal, large, xlarge
            AppState.selectedPresetIcons = new int[][]{
                    {R.drawable.lthr_rock_onclick, R.drawable.lthr_pop_onclick, R.drawable.lthr_folk_onclick,
                            R.drawable.lthr_flat_onclick, R.drawable.lthr_normal_onclick, R.drawable.lthr_heavy_onclick,
                            R.drawable.lthr_latin_onclick, R.drawable.lthr_dance_onclick, R.drawable.lthr_jazz_onclick},
                    {R.drawable.lthr_rock, R.drawable.lthr_rock, R.drawable.lthr_folk,
                            R.drawable.lthr_flat, R.drawable.lthr_normal, R.drawable.lthr_dance,
                            R.drawable.lthr_latin, R.drawable.lthr_dance, R.drawable.lthr_jazz},
                    {R.drawable.lthr_rock, R.drawable.lthr_rock, R.drawable.lthr_folk,
                            R.drawable.lthr_flat, R.drawable.lthr_normal, R.drawable.lthr_dance,
                            R.drawable.lthr_latin, R.drawable.lthr_dance, R.drawable.lthr_jazz}};
            AppState.presetIcons = new int[]{R.drawable.lthr_rock,
                    R.drawable.lthr_pop,R.drawable.lthr_folk, R.drawable.lthr_flat,R.drawable.lthr_normal,
                    R.drawable.lthr_heavy, R.drawable.lthr_latin,
                    R.drawable.lthr_dance, R.drawable.lthr_jazz,};

        }
        // Stores the application context and this activity in AppState, so code without a
        // reference to the activity can reach the controller methods.
        AppState.context = getApplicationContext();
        AppState.playerController = this;
        AudioManager audioManager = (AudioManager) AppState.context.getSystemService(Context.AUDIO_SERVICE);
        MusicService.audioManager = audioManager;
        // A plain instance that AppState holds until onServiceConnected puts the bound service in
        // its place. The player's completion and error listeners keep pointing at this first
        // instance, because they are set from the field's value at this moment.
        AppState.musicService = new MusicService();
MusicService.mediaPlayer = new MediaPlayer();
MusicService.mediaPlayer.setOnCompletionListener(AppState.musicService);
MusicService.mediaPlayer.setOnErrorListener(AppState.musicService);

        // Priority 0 on the player's session. It is enabled before the band levels from
        // AppState.bandLevels are applied.
        MusicService.equalizer = new Equalizer(0, MusicService.mediaPlayer.getAudioSessionId());
        MusicService.equalizer.setEnabled(true);
        MusicService.equalizer.setBandLevel((short)0, (short)(AppState.bandLevels[0]));
        MusicService.equalizer.setBandLevel((short)0, (short)(AppState.bandLevels[1]));
        MusicService.equalizer.setBandLevel((short)1, (short)(AppState.bandLevels[2]));
        MusicService.equalizer.setBandLevel((short)1, (short)(AppState.bandLevels[3]));
        MusicService.equalizer.setBandLevel((short)2, (short)(AppState.bandLevels[4]));
        MusicService.equalizer.setBandLevel((short)2, (short)(AppState.bandLevels[5]));
        MusicService.equalizer.setBandLevel((short)3, (short)(AppState.bandLevels[6]));
        MusicService.equalizer.setBandLevel((short)3, (short)(AppState.bandLevels[7]));
        MusicService.equalizer.setBandLevel((short)4, (short)(AppState.bandLevels[8]));
        MusicService.equalizer.setBandLevel((short)4, (short)(AppState.bandLevels[9]));
        appContext = getApplicationContext();
        getSharedPreferences("UserDetails",0);

        contextHolder = new ContextHolder(getApplicationContext());
        AppState.ready = false;
        MusicService.appContext = getApplicationContext();
        firstPager = (ViewPager) findViewById(R.id.viewPager1);
        secondPager = (ViewPager) findViewById(R.id.viewPager2);
        listSongButton = (ImageView) findViewById(R.id.listsong);

        titleSubtitleLayout = (RelativeLayout) findViewById(R.id.ll_title_subtitle);
        timerButton = (ImageView) findViewById(R.id.imgbutton0);
        effectButton = (ImageView) findViewById(R.id.imgbutton1);
        equalizerButton = (ImageView) findViewById(R.id.imgbutton2);
        presetButton = (ImageView) findViewById(R.id.imgbutton3);
        themeButton = (ImageView) findViewById(R.id.imgbutton4);

        albumArtView = (ImageView) findViewById(R.id.songart);

        songNameView = (TextView) findViewById(R.id.songname);
        artistNameView = (TextView) findViewById(R.id.artistname);

        // Session defaults. The shuffle and repeat values set here are replaced by loadPreferences
        // below whenever saved values exist.
        initialized = true;
        AppState.pageMode = 1;
        MusicService.isStopRequested = false;
        AppState.finishOnExit = false;
        // Set true so a back press or saveAndExit saves state and shuts down. The headset receiver
        // clears it when an unplug pauses playback, after which a back press only goes to the home
        // screen.
        MusicService.closeRequested = true;
        MusicService.notificationShown = false;
        MusicService.shuffle = false;
        MusicService.repeat = true;
        // balanceProgress is fixed at 250 on every setup.
        MusicService.balanceProgress = 250;
        AppState.effectMode = 1;
        AppState.presetMode = 1;
        AppState.volumeShown = false;
        AppState.exitApp = false;
        // Must run after the defaults above so the saved values win, and before loadSongList so
        // showSongs can fall back on the restored currentIndex.
        loadPreferences();

        launchIntent = getIntent();
        intentAction = launchIntent.getAction();
        // Created here but attached to the pagers only in showSongs, after the songs exist.
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        songPagerAdapter = new SongPagerAdapter(getSupportFragmentManager());
        loadSongList();
        IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered here, not in onStart, so it stays registered while the activity is stopped.
        // saveAndExit, onBackPressed and onDestroy unregister it inside try blocks, because
        // another of those paths may already have removed it.
        registerReceiver(headsetReceiver, headsetFilter);

        // An optional JSON extra. Both greetImgURL and greetMsg must be present: a missing key
        // throws before commit, so neither value is saved.
        String data = getIntent().getStringExtra("greetjson");
        SharedPreferences userDetails = getSharedPreferences("UserDetails",0);

        if(data != null){
            try {
                JSONObject jsonObject = new JSONObject(data);


                SharedPreferences.Editor editor = userDetails.edit();
                editor.putString("greetimgurl", jsonObject.getString("greetImgURL"));
                editor.putString("greetmsg", jsonObject.getString("greetMsg"));


                editor.commit();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if(!"".equals(userDetails.getString("greetimgurl", "")) && !"".equals(userDetails.getString("greetmsg", "") != null)){

        }

    }

    /**
     * Static and shared by all instances. Only the unplug state 0 does anything: if the player is
     * playing, it toggles to pause, sets serviceState to 1, clears closeRequested so a later back
     * press only goes home, and refreshes the notification. State 1 (plugged in) and -1 (no extra)
     * do nothing.
     */
    public static BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                Log.d("MainActivity", "state : " + state);
                switch (state) {
                    case 0:
                        // headset unplugged: pause playback
                        if (MusicService.playbackState.equals(MusicService.PlaybackState.play)) {
                            AppState.musicService.togglePlayPause();
                            AppState.serviceState = 1;
                            MusicService.closeRequested = false;
                            AppState.musicService.updateNotification();
                        }
                        break;
                    case 1:
                        break;

                }
            }
        }
    };

    /**
     * Keeps only rows with IS_MUSIC set and an mp3, wav or ogg extension, sorted by title. The
     * selection has a placeholder, and the id as its argument, only when album_id is above 0.
     */
    public ArrayList<Song> querySongsByAlbum(int album_id) {

        // The positions given to Song count only kept rows, so they run from 0 to n-1 without
        // gaps. Example: rows a.mp3, b.flac and c.OGG give positions 0 and 1, because the
        // extension check ignores case.
        ArrayList<Song> temp = new ArrayList<Song>();
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0");
        if (album_id > 0) {
            where.append(" and " + MediaStore.Audio.Media.ALBUM_ID + " = ?");
        }
        String selection = where.toString();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = getContentResolver().query(uri, null, selection,
                album_id > 0 ? new String[]{String.valueOf(album_id)} : null,
                MediaStore.Audio.Media.TITLE + " ASC");
        int i = 0;
        // moveToFirst is false on an empty result, so nothing is added and an empty list is
        // returned.
        if (c != null && c.moveToFirst()) {
            // The five main column indexes are looked up once per cursor, while ALBUM and ALBUM_ID
            // are looked up on every row.
            int AUDIO_ID = c.getColumnIndex(MediaStore.Audio.Media._ID);
            int TITLE = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int ARTIST = c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int FILENAME = c.getColumnIndex(MediaStore.Audio.Media.DATA);
            int DURATION = c.getColumnIndex(MediaStore.Audio.Media.DURATION);

            do {

                long audioId = c.getLong(AUDIO_ID);
                String title = c.getString(TITLE);
                String artist = c.getString(ARTIST);
                String fileName = c.getString(FILENAME);
                String duration = c.getString(DURATION);
                String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long albumId = c.getLong(c
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                // song albumart here
                Uri artUri = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"),
                        albumId);
                // Takes the text after the last dot. With no dot, lastIndexOf is -1 and the whole
                // name is compared, so a path such as track is dropped.
                String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                if ((ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("ogg"))) {
                    temp.add(new Song(audioId, title, artist, fileName, duration, artUri.toString(), i, album));
                    i++;
                }

            } while (c.moveToNext());
        }
        if (c != null) c.close();
        Log.d("MainActivity", "size : " + temp.size());
        return temp;
    }

    /**
     * Only acts when the activity was opened to view a file. The file's path is compared with each
     * loaded song's path. On a match that song plays, and the action is changed to GET_CONTENT on
     * both the intent and intentAction, so the next onResume call does not play it again. A file
     * that is not in the list is ignored and the action stays VIEW, so each resume scans again.
     * AppState.songs must be loaded first, which onResume checks.
     */
    public void handleViewIntent() {
        if (Intent.ACTION_VIEW.equals(intentAction)) {
            dataUri = launchIntent.getData();
            // play the opened file if it is part of the loaded song list
            for (int i = 0; i < AppState.songs.size(); i++) {
                if (dataUri.getPath().equals(AppState.songs.get(i).getPath())) {
                    MusicService.currentIndex = i;
                    AppState.pendingSongInfo = true;
                    AppState.musicService.play();
                    launchIntent.setAction(Intent.ACTION_GET_CONTENT);
                    intentAction = Intent.ACTION_GET_CONTENT;
                    return;
                }
            }
        }
    }

    /**
     * Lets a page set all five bottom button backgrounds at once, without the layoutMode check
     * that updateBottomButtons makes.
     */
    @Override
    public void updateIcons(int effectIcon, int equalizerIcon, int presetIcon, int themeIcon, int timerIcon) {
        effectButton.setBackgroundResource(effectIcon);
        equalizerButton.setBackgroundResource(equalizerIcon);
        presetButton.setBackgroundResource(presetIcon);
        themeButton.setBackgroundResource(themeIcon);
        timerButton.setBackgroundResource(timerIcon);
    }


    /**
     * Uses the same filters and Song building as querySongsByAlbum, but matches ARTIST_ID and
     * passes no sort order, so rows come in the provider's default order instead of by title.
     */
    public ArrayList<Song> querySongsByArtist(int artist_id) {

        ArrayList<Song> temp = new ArrayList<Song>();
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0");
        if (artist_id > 0) {
            where.append(" and " + MediaStore.Audio.Media.ARTIST_ID + " = ?");
        }
        String selection = where.toString();
        String selectionArgs[] = artist_id > 0 ? new String[]{String.valueOf(artist_id)} : null;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = getContentResolver().query(uri, null, selection, selectionArgs, null);
        int i = 0;
        if (c != null && c.moveToFirst()) {
            int AUDIO_ID = c.getColumnIndex(MediaStore.Audio.Media._ID);
            int TITLE = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int ARTIST = c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int FILENAME = c.getColumnIndex(MediaStore.Audio.Media.DATA);
            int DURATION = c.getColumnIndex(MediaStore.Audio.Media.DURATION);

            do {

                long audioId = c.getLong(AUDIO_ID);
                String title = c.getString(TITLE);
                String artist = c.getString(ARTIST);
                String fileName = c.getString(FILENAME);
                String duration = c.getString(DURATION);
                String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Uri artUri = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"),
                        albumId);
                String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                if ((ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("ogg"))) {

                    temp.add(new Song(audioId, title, artist, fileName, duration, artUri.toString(), i, album));
                    i++;
                }
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        Log.d("MainActivity", "size : " + temp.size());
        return temp;
    }


    /**
     * Reads the members of one genre, sorted by title, and applies the same extension filter and
     * gap-free positions as the other queries. No selection is passed, so no IS_MUSIC check is
     * made here.
     */
    public ArrayList<Song> querySongsByGenre(int genre_id) {

        ArrayList<Song> temp = new ArrayList<Song>();
        String where = null;
        if (genre_id > 0) {
            where = MediaStore.Audio.Media.IS_MUSIC + " != 0" + " and " + MediaStore.Audio.Media.ALBUM_ID + " = ?";
        }

        // The genre id is part of the URI itself, so an id of 0 or -1 builds a URI for that id
        // instead of listing all songs.
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genre_id);
        Cursor c = getContentResolver().query(uri, null, null, null, MediaStore.Audio.Media.TITLE + " ASC");
        int i = 0;
        if (c != null && c.moveToFirst()) {
            int AUDIO_ID = c.getColumnIndex(MediaStore.Audio.Media._ID);
            int TITLE = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int ARTIST = c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int FILENAME = c.getColumnIndex(MediaStore.Audio.Media.DATA);
            int DURATION = c.getColumnIndex(MediaStore.Audio.Media.DURATION);

            do {

                long audioId = c.getLong(AUDIO_ID);
                String title = c.getString(TITLE);
                String artist = c.getString(ARTIST);
                String fileName = c.getString(FILENAME);
                String duration = c.getString(DURATION);
                String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long albumId = c.getLong(c
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Uri artUri = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"),
                        albumId);
                String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                if ((ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("ogg"))) {
                    temp.add(new Song(audioId, title, artist, fileName, duration, artUri.toString(), i, album));
                    i++;
                }

            } while (c.moveToNext());
        }
        if (c != null) c.close();
        Log.d("MainActivity", "size : " + temp.size());
        return temp;
    }

    /**
     * Sets closeRequested so the guard in saveAndExit passes. saveAndExit then saves state, stops
     * the service and finishes, and only after that is the launcher intent started to bring the
     * app back. Because startActivity comes last, the relaunch is requested after the home request
     * that saveAndExit sends.
     */
    public void restartApp() {
        Intent intent = getBaseContext().getPackageManager().
                getLaunchIntentForPackage(getBaseContext().getPackageName());
        // CLEAR_TOP removes any activities above an existing instance of the launch activity,
        // instead of stacking a new one on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MusicService.closeRequested = true;
        AppState.exitApp = true;
        if (AppState.exitApp)
            saveAndExit();
        startActivity(intent);
    }

    /**
     * Does nothing unless closeRequested is set. The keys written here must match the ones
     * loadPreferences reads. AppState.songPosition is stored as "songPos" and read back into
     * MusicService.currentIndex.
     */
    public void saveAndExit() {
        // rootActivity is finished first, when finishOnExit is set, before any state is saved.
        if (MusicService.closeRequested) {
            if (AppState.finishOnExit)
                AppState.rootActivity.finish();

            // The default shared preferences, which is the same store loadPreferences reads.
            MusicService.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = MusicService.sharedPrefs.edit();
            editor.putInt("songPos", AppState.songPosition);
            editor.putBoolean("shuffle", MusicService.shuffle);
            editor.putBoolean("repeat", MusicService.repeat);
            editor.putInt("pos_during_pause", MusicService.pausedPosition);
            editor.commit();
            // Clears the static pager references, so TimerReceiver and onPause skip their pager
            // work after exit.
            firstPager = secondPager = null;
            MusicService.playbackMode = MusicService.PlaybackMode.userChoice;
// unregisterReceiver throws when the receiver is not registered, for example after another exit
// path has already removed it. The catch lets the rest of the shutdown run.
try {
				    if (headsetReceiver != null) {
        unregisterReceiver(headsetReceiver);
       }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            if (MusicService.notificationShown) {
                // 1 is the id of the notification cancelled here, and notificationShown is cleared
                // to match.
                MusicService.notificationManager.cancel(1);
                MusicService.notificationShown = false;
            }
           // The service is stopped and the home screen brought to the front before finish removes
           // this activity.
           stopService(new Intent(MainActivity.this, MusicService.class));
			Intent showMain = new Intent();
            showMain.setAction(Intent.ACTION_MAIN);
            showMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(showMain);
            finish();
        }
    }



    @Override
    public void onStart() {
        super.onStart();

       
        // Skipped until access is granted; onRequestPermissionsResult calls onStart again
        // afterwards. Starting the service before binding keeps it running after unbindService in
        // onDestroy, until saveAndExit or onBackPressed stops it.
        if (hasPermissions(this, requiredPermissions)) {
            Intent serviceIntent = new Intent(this, MusicService.class);
            startService(serviceIntent);
            bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);

            // The receiver object is reused across starts. onStop unregisters it, so each onStart
            // registers it again.
            if (timerReceiver == null) timerReceiver = new TimerReceiver();
            IntentFilter filter = new IntentFilter("ACTION_TIMER");
            registerReceiver(timerReceiver, filter);

         }
    }
    /**
     * Forwards ACTION_TIMER broadcasts to the sleep timer page, page 4 of the lower pager. The
     * tick is dropped unless the pager, its adapter and the fragment all exist.
     */
    private class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "BroadCast Received");
            if (secondPager != null) {
                if (secondPager.getAdapter() != null) {
                    SleepTimerFragment timerFragment = (SleepTimerFragment) ((SongPagerAdapter) secondPager
                            .getAdapter()).getFragment(4);
                    if (timerFragment != null)
                        timerFragment.onTimerTick(intent);
                }
            }
        }
    }
    /**
     * Restarts the activity instead of laying it out again. It sets ignoreFocusChange, pauses
     * playback if it is playing, marks configChanged as the cause, and then restartApp saves state
     * and relaunches.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MusicService.ignoreFocusChange = true;
        if (MusicService.playbackState.equals(MusicService.PlaybackState.play)) {

            AppState.musicService.togglePlayPause();

        }
       AppState.configChanged = true;

        restartApp();

        Log.d("MainActivity", "onConfigurationChanged");

    }
    /**
     * Lists every external audio entry sorted by title, with no IS_MUSIC filter, and keeps only
     * mp3, wav and ogg files with gap-free positions, as the other queries do.
     */
    public ArrayList<Song> queryAllSongs() {
        ArrayList<Song> songList = new ArrayList<Song>();
        String query = null;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = this.getApplicationContext().getContentResolver().query(
                uri, null, query, null, MediaStore.Audio.Media.TITLE + " ASC");

        int i = 0;
        if (c != null && c.moveToFirst()) {
            int AUDIO_ID = c.getColumnIndex(MediaStore.Audio.Media._ID);
            int TITLE = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int ARTIST = c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int FILENAME = c.getColumnIndex(MediaStore.Audio.Media.DATA);
            int DURATION = c.getColumnIndex(MediaStore.Audio.Media.DURATION);
            do {
                long audioId = c.getLong(AUDIO_ID);
                String title = c.getString(TITLE);
                String artist = c.getString(ARTIST);
                String fileName = c.getString(FILENAME);
                String duration = c.getString(DURATION);
                String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Uri artUri = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"),
                        albumId);


                String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                if ((ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("ogg"))) {
                    songList.add(new Song(audioId, title, artist, fileName, duration, artUri.toString(), i, album));
                    i++;
                }
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return songList;

    }

    /**
     * Sets both text views, then loads the art for the given URI, showing the album art
     * placeholder until the image is set.
     */
    @Override
    public void updateSongInfo(String songName, String artistName, Uri artUri, int iconRes) {
        songNameView.setText(songName);
        artistNameView.setText(artistName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Picasso.with(getApplicationContext())

                    .load(artUri).placeholder(R.drawable.albumart)
                    .into(albumArtView);

        } else {
            Picasso.with(getApplicationContext())

                    .load(artUri).placeholder(R.drawable.albumart)
                    .into(albumArtView);

        }
    }

    /**
     * Shows the song at currentIndex when the list is long enough, and a no-song message
     * otherwise. Example: 3 songs with currentIndex 3 fail the size check and show the message.
     * When a song is preparing and the state is not idle, the preparing flag is cleared. When
     * queueStep or queueLimit is 1, as right after a tab click, the buttons are refreshed, which
     * sets queueLimit back to 2.
     */
    public void updateSongInfo() {
        if (AppState.songs != null 	&& AppState.songs.size() > MusicService.currentIndex) {
            songNameView.setText(AppState.songs.get(MusicService.currentIndex).getTitle());
            artistNameView.setText(AppState.songs.get(MusicService.currentIndex).getArtist());



            if (!MusicService.playbackState.equals(MusicService.PlaybackState.idle) && MusicService.preparing) {
                songNameView.setText(AppState.songs.get(MusicService.currentIndex).getTitle());
                artistNameView.setText(AppState.songs.get(MusicService.currentIndex).getArtist());
                MusicService.preparing = false;
            }
            loadAlbumArt();
        } else {
            songNameView.setText("No Song Available");
            artistNameView.setText("No Song Available");
        }
        if (MusicService.queueStep == 1 || MusicService.queueLimit == 1) {
            updateBottomButtons();
        }
    }

    /**
     * Goes to whichever MusicService instance AppState holds when it is called.
     */
    @Override
    public void playCurrent() {
        AppState.musicService.play();
    }

    /**
     * Updates the text and art, then the playback controls of upper page 0 only when that page's
     * view exists, since the page may not have built its view yet. Last, it refreshes the
     * notification.
     */
    @Override
    public void refreshViews() {
        updateSongInfo();
        UpperOneFragment upperOne = (UpperOneFragment) mainPagerAdapter.getFragment(0);
        if (upperOne.getView() != null) {
            upperOne.updatePlaybackUi();
        }
        AppState.musicService.updateNotification();
    }

    /**
     * currentArtUri is reset first, so a failed lookup such as an index out of range leaves it
     * null instead of keeping the previous song's art. The exception is swallowed, and the image
     * loader is then asked for whatever URI remains, with the album art placeholder.
     */
    @TargetApi(16)
    public void loadAlbumArt() {
                MusicService.currentArtUri = null;
                try {
                    MusicService.currentArtUri = Uri.parse(AppState.songs.get(MusicService.currentIndex).getAlbumArtUri());

                } catch (Exception uriError) {
                }

        Picasso.with(getApplicationContext())

                .load(MusicService.currentArtUri).placeholder(R.drawable.albumart)
                .into(albumArtView);



    }


    /**
     * Works in two steps: the first query reads only the member audio ids, then each id is looked
     * up in the media table for its details, one query per member. A member whose id is missing
     * from the media table, or whose file fails the extension filter, is skipped without taking a
     * position.
     */
    public ArrayList<Song> querySongsByPlaylist(int playlist_id) {

        ArrayList<Song> temp = new ArrayList<Song>();
        String[] projection = {
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
        };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
        Cursor c = getContentResolver().query(uri, projection, null, null, null);
        int i = 0;
        Log.d("MainActivity", "cursor count : " + c.getCount());
        if (c != null && c.moveToFirst()) {
            int AUDIO_ID = c.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);


            do {
                long aId = c.getLong(AUDIO_ID);
                String selection = MediaStore.Audio.Media._ID + "=?";
                String[] projection1 = {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID
                };
                Uri uri1 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Cursor cur = getContentResolver().query(uri1, projection1, selection, new String[]{aId + ""}, null);
                Log.d("MainActivity", "second cursor count : " + cur.getCount() + " and Audio id : " + aId);
                // The getCount check and moveToFirst both guard against an empty lookup.
                if (cur.getCount() > 0 && cur.moveToFirst()) {


                    String title = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String fileName = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String duration = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    long audioId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                    Log.d("MainActivity", "song id : " + audioId);
                    long albumId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    Uri artUri = ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            albumId);
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    if ((ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("ogg"))) {

                        temp.add(new Song(audioId, title, artist, fileName, duration, artUri.toString(), i, album));
                        i++;
                    }
                }
                // Each inner cursor is closed before the next member is read.
                cur.close();

            } while (c.moveToNext());

        }
        if (c != null) c.close();
        Log.d("MainActivity", "size : " + temp.size());
        return temp;
    }
	    /**
	     * Highlights the button that matches MusicService.selectedTab, but only in layout mode 0.
	     * Any tab other than first to fourth highlights the timer.
	     */
	    public void updateBottomButtons() {

        // Every branch sets queueLimit back to 2 in every layout mode. The tab click listeners set
        // it to 1 just before they call this method.
        if (MusicService.selectedTab.equals(MusicService.TabPage.first)) {
            if (AppState.layoutMode == 0) {
                effectButton.setBackgroundResource(R.drawable.lthr_effect_selected);
                equalizerButton.setBackgroundResource(R.drawable.lthr_equalizer);
                presetButton.setBackgroundResource(R.drawable.lthr_preset);
                themeButton.setBackgroundResource(R.drawable.lthr_theme);
                timerButton.setBackgroundResource(R.drawable.lthr_timer);
            }
            MusicService.queueLimit = 2;
        } else if (MusicService.selectedTab.equals(MusicService.TabPage.second)) {
            if (AppState.layoutMode == 0) {
                effectButton.setBackgroundResource(R.drawable.lthr_effect);
                equalizerButton.setBackgroundResource(R.drawable.lthr_equalizer_selected);
                presetButton.setBackgroundResource(R.drawable.lthr_preset);
                themeButton.setBackgroundResource(R.drawable.lthr_theme);
                timerButton.setBackgroundResource(R.drawable.lthr_timer);
            }
            MusicService.queueLimit = 2;
        } else if (MusicService.selectedTab.equals(MusicService.TabPage.third)) {
            if (AppState.layoutMode == 0) {
                effectButton.setBackgroundResource(R.drawable.lthr_effect);
                equalizerButton.setBackgroundResource(R.drawable.lthr_equalizer);
                presetButton.setBackgroundResource(R.drawable.lthr_preset_selected);
                themeButton.setBackgroundResource(R.drawable.lthr_theme);
                timerButton.setBackgroundResource(R.drawable.lthr_timer);
            }
            MusicService.queueLimit = 2;
        } else if (MusicService.selectedTab.equals(MusicService.TabPage.fourth)) {
            if (AppState.layoutMode == 0) {
                effectButton.setBackgroundResource(R.drawable.lthr_effect);
                equalizerButton.setBackgroundResource(R.drawable.lthr_equalizer);
                presetButton.setBackgroundResource(R.drawable.lthr_preset);
                themeButton.setBackgroundResource(R.drawable.lthr_theme_selected);
                timerButton.setBackgroundResource(R.drawable.lthr_timer);
            }
            MusicService.queueLimit = 2;
        } else {
            // Covers fifth and any other tab value.
            if (AppState.layoutMode == 0) {
                effectButton.setBackgroundResource(R.drawable.lthr_effect);
                equalizerButton.setBackgroundResource(R.drawable.lthr_equalizer);
                presetButton.setBackgroundResource(R.drawable.lthr_preset);
                themeButton.setBackgroundResource(R.drawable.lthr_theme);
                timerButton.setBackgroundResource(R.drawable.lthr_timer_selected);
            }
            MusicService.queueLimit = 2;
        }
    }
    /**
     * Volume keys are consumed on both press and release by returning true without calling the
     * default dispatch, so the system volume handling does not get them. Only the press calls
     * volumeController, with 1 for up and 2 for down. All other keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    volumeController.onPosition(1);
                }

                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    volumeController.onPosition(2);
                }
                result = true;
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }
        return result;
	}
    /**
     * Static and shared by all instances. On connect, AppState.musicService is replaced by the
     * instance from the service binder, in place of the plain one made in setupPlayer. On
     * disconnect it is set to null until the next connection.
     */
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppState.musicService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppState.musicService = ((MusicService.ServiceBinder) service)
                    .getService();
        }

    };

    /**
     * Reads the keys that saveAndExit and onBackPressed write, with defaults of index 0, shuffle
     * off, repeat on and paused position 0. shuffleOnResume is set when shuffle is on or repeat is
     * off. For example, shuffle off with repeat off sets it, while shuffle off with repeat on
     * leaves it as it was.
     */
    public void loadPreferences() {
        MusicService.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        MusicService.currentIndex = MusicService.sharedPrefs.getInt("songPos", 0);
        MusicService.shuffle = MusicService.sharedPrefs.getBoolean("shuffle", false);
        MusicService.repeat = MusicService.sharedPrefs.getBoolean("repeat", true);
        if (MusicService.shuffle || !MusicService.repeat) AppState.shuffleOnResume = true;
        MusicService.pausedPosition = MusicService.sharedPrefs.getInt("pos_during_pause", 0);
        MusicService.sharedPrefs.edit().commit();
    }

    /**
     * With closeRequested set, it saves the same keys as saveAndExit, unregisters the headset
     * receiver, cancels the notification, stops the service and finishes after sending the home
     * intent; the static pagers are left set. Otherwise, as after a headset unplug, it only moves
     * to the home screen and leaves the activity and the service running.
     */
    @Override
    public void onBackPressed() {
        if (MusicService.closeRequested) {
            if (AppState.finishOnExit)
                AppState.rootActivity.finish();

            MusicService.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = MusicService.sharedPrefs.edit();
            editor.putInt("songPos", AppState.songPosition);
            editor.putBoolean("shuffle", MusicService.shuffle);
            editor.putBoolean("repeat", MusicService.repeat);
            editor.putInt("pos_during_pause", MusicService.pausedPosition);
            editor.commit();
            MusicService.playbackMode = MusicService.PlaybackMode.userChoice;
			try {
				if (headsetReceiver != null) {
                unregisterReceiver(headsetReceiver);
            }
            }
            catch(Exception e){e.printStackTrace();}
            if (MusicService.notificationShown) {
                MusicService.notificationManager.cancel(1);
                MusicService.notificationShown = false;
            }
           stopService(new Intent(MainActivity.this, MusicService.class));
            Intent showMain = new Intent();
            showMain.setAction(Intent.ACTION_MAIN);
            showMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(showMain);
            finish();
        } else {
            Intent showMain = new Intent();
            showMain.setAction(Intent.ACTION_MAIN);
            showMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(showMain);
        }
    }
    /**
     * On a grant, setupPlayer runs, then onStart and onResume are called directly, because their
     * earlier runs skipped their work while access was missing. Only the first result is checked,
     * matching the single permission requested. On a denial, a dialog that cannot be cancelled
     * either asks again with the same request code or closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupPlayer();
                onStart();
                onResume();

            } else {
                new AlertDialog.Builder(this).setCancelable(false)
                        .setMessage("This app need audio files read from your device. Please allow permissions..")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                ActivityCompat.requestPermissions(MainActivity.this, requiredPermissions,
                                        permissionRequestCode);
                            }
                        }).setNegativeButton("CLOSE APP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        supportFinishAfterTransition();
                    }
                }).show();
            }
        }
    }

    /**
     * The content view is set before setupPlayer, which looks up views. Without access, setup
     * waits for onRequestPermissionsResult, while the ad setup below runs in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (AppState.layoutMode == 0) {
            setContentView(R.layout.activity_main);
        }
        // set up the player only once storage access has been granted
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);

        } else {
            setupPlayer();

        }

        // The ads SDK is initialized with the app id, then one interstitial is created, given its
        // unit id and listener, and sent its first load.
        MobileAds.initialize(getApplicationContext(),"ca-app-pub-0000000000000000~0000000000");
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();

    }

 /**
  * Stores the new intent so getIntent, launchIntent and intentAction all refer to it, then checks
  * whether it asks to play a file from the loaded list.
  */
 @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            launchIntent = intent;
            intentAction = launchIntent.getAction();
            handleViewIntent();
        }

    }
    /**
     * Removes the local receiver while paused; onResume registers it again. Pages are saved only
     * when both pagers still exist, since saveAndExit may have cleared them.
     */
    @Override
        protected void onPause() {
        super.onPause();
	        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        }

        if (secondPager != null && firstPager != null) {
            savedPage1 = firstPager.getCurrentItem();
            savedPage2 = secondPager.getCurrentItem();
        }


        AppState.resumed = false;

    }

    /**
     * Does its work only when access is granted. It registers the local receiver again, marks the
     * activity resumed and refreshes the notification if it is shown. Then it either completes a
     * pending exit when exitApp is set, or restores pages, checks for a view request and sets up
     * the pager and button listeners again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermissions(this, requiredPermissions)) {

            if (localReceiver == null) localReceiver = new RefreshReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
                    new IntentFilter(ServiceKeys.mainKey));
            IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);


            AppState.resumed = true;

            AppState.serviceState = 1;
            if (MusicService.notificationShown)
                AppState.musicService.updateNotification();
            if (AppState.exitApp) {


                saveAndExit();
            } else {
                // A view request can only match once songs are loaded. On the first resume the
                // background load may still be running, so a VIEW request then waits for a later
                // resume or onNewIntent.
                if(AppState.songs!=null && AppState.songs.size()>0) {
                    handleViewIntent();
                }
                // The adapters are attached only once showSongs runs, so before that the saved
                // page is not applied here.
                if (firstPager.getAdapter() != null) firstPager.setCurrentItem(savedPage1);

                if (secondPager.getAdapter() != null) secondPager.setCurrentItem(savedPage2);

                firstPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int position) {


                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(final int arg0) {



                    }
                });

                // performClick runs the list button's listener first, which sets infoClicked
                // false, and only then is it set true. The flag therefore records whether the list
                // was opened from the title area.
                titleSubtitleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listSongButton.performClick();
                        AppState.infoClicked = true;
                    }
                });

                listSongButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppState.infoClicked = false;

                        // With no songs, it rescans all songs in the background and then shows the
                        // alert. The song list screen opens only on a later click, once
                        // AppState.songs is not empty.
                        if (AppState.songs.size() == 0) {
                            AsyncTask queryAsync = new AsyncTask<Void, Void, Void>() {
                                ProgressDialog progressDialog;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    progressDialog = new ProgressDialog(MainActivity.this);
                                    progressDialog.setMessage(MainActivity.this.getString(R.string.fetching_songs));
                                    progressDialog.show();
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    return loadSongs(voids);
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    onLoaded(aVoid);
                                }

                                protected Void loadSongs(Void... voids) {
                                    AppState.songs = queryAllSongs();
                                    return null;
                                }

                                protected void onLoaded(Void songList) {
                                    super.onPostExecute(songList);


                                    progressDialog.hide();

                                    new AlertDialog.Builder(MainActivity.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(R.string.alert)
                                            .setMessage(R.string.it_seems_you_dont)
                                            .setPositiveButton(android.R.string.ok, null).show();
                                }
                            };
                            queryAsync.execute(new Void[0]);
                        } else {
                            // Opens the song and category screen. The slide transition is set
                            // right after startActivity, which is when overridePendingTransition
                            // takes effect.
                            Intent songCatIntent = new Intent(getApplicationContext(), SongAndCats.class);
                            startActivity(songCatIntent);


                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }

                    }
                });

                secondPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageSelected(int page) {

                    }
                });
                // The tabs map to lower pager pages in this order: effect 0, equalizer 1, preset
                // 2, theme 3, timer 4. selectedTab must match the page so updateBottomButtons
                // highlights the right button.
                timerButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        secondPager.setCurrentItem(4);
                        MusicService.selectedTab = MusicService.TabPage.fifth;
                        MusicService.queueLimit = 1;
                        updateBottomButtons();
                    }
                });
                effectButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        secondPager.setCurrentItem(0);
                        MusicService.selectedTab = MusicService.TabPage.first;
                        MusicService.queueLimit = 1;
                        updateBottomButtons();
                    }
                });
                equalizerButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        secondPager.setCurrentItem(1);
                        MusicService.selectedTab = MusicService.TabPage.second;
                        MusicService.queueLimit = 1;
                        updateBottomButtons();

                    }
                });
                presetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secondPager.setCurrentItem(2);
                        MusicService.selectedTab = MusicService.TabPage.third;
                        MusicService.queueLimit = 1;

                        updateBottomButtons();
                    }
                });

                themeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secondPager.setCurrentItem(3);
                        MusicService.selectedTab = MusicService.TabPage.fourth;
                        MusicService.queueLimit = 1;
                        updateBottomButtons();
                    }
                });

                timerButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        secondPager.setCurrentItem(4);
                        MusicService.selectedTab = MusicService.TabPage.fifth;
                        MusicService.queueLimit = 1;
                        updateBottomButtons();
                    }
                });
                // Runs last so that after each resume the song text and the highlighted button
                // match the current index and tab.
                updateSongInfo();
                updateBottomButtons();
            }

            Log.d(logTag, "onCreate");


        }
    }

    /**
     * Undoes the registration made in onStart. The catch covers stops where onStart skipped
     * registration because access was missing, since unregistering a receiver that is not
     * registered throws.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            unregisterReceiver(timerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
	/**
	 * Unbinds the static service connection and unregisters the headset receiver. Both calls share
	 * one try block, and any exception is only printed.
	 */
	@Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy");
        super.onDestroy();
        try {
            if (serviceConnection != null)
                unbindService(serviceConnection);
			if (headsetReceiver != null) {
                unregisterReceiver(headsetReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

     }
    /**
     * Registered through LocalBroadcastManager for ServiceKeys.mainKey between onResume and
     * onPause. On each broadcast it restarts the progress updates on page 0 of the upper pager,
     * which needs that pager's adapter attached.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ServiceKeys.mainKey)) {
                Log.d(logTag, "BroadCast Received");

                ((UpperOneFragment) ((MainPagerAdapter) firstPager
                        .getAdapter()).getFragment(0)).startProgressUpdates();

            }

        }

    }
}
