package com.quameza.bass.musicplayergold.equalizer;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * State shared by the activities, fragments, service and receivers through static fields.
 */
public class AppState {
    /**
     * The loaded song list, which is also the playing queue.
     */
    public static ArrayList<Song> songs = new ArrayList<>();
    /**
     * The unshuffled order, saved while shuffle is on.
     */
    public static ArrayList<Song> originalSongs;
    public static ArrayList<EqualizerPreset> savedPresets;

    /**
     * Ten stored levels, two per equalizer band.
     */
    public static int[] bandLevels = new int[10];
    public static String[] bandLevelStrings = new String[10];
    public static int[] presetActive = new int[9];
    public static int[] presetIcons;
    public static int[][] selectedPresetIcons;
    public static int[] itemBackgrounds;
    public static String[] itemTextColors;

    public static Context context;
    public static MusicService musicService;
    public static PlayerController playerController;
    public static Activity rootActivity, currentActivity, songListActivity;

    public static int theme, themeIndex, uiMode, viewMode, layoutMode, notificationType;
    /**
     * -1 means no preset was chosen yet.
     */
    public static int selectedPreset = -1;
    public static int selectedCustomPreset, playState, serviceState, pageMode, effectMode,
            presetMode, songPosition, playingFrom, playbackStage, monoState, volumeLinked,
            savedVolumeLevel, selectedSection, touchState, activeScreen, levelRange, levelsUpdated,
            presetNameFree, lastBandProgress;
    public static float volumeAngle, balanceAngle, virtuAngle, bassAngle, previousBassAngle;

    /**
     * A purchase flag; nothing sets it.
     */
    public static boolean premium;
    public static boolean isPlaying, playing, resumed, ready, volumeShown, exitApp, finishOnExit,
            configChanged, smallScreen, infoClicked, playRequested, songCompleted, pendingSongInfo,
            userPaused, playlistUpdated, songListCreated, songListVisible, shuffleOnResume;
    public static String packageName, lastDuration, durationText;
}
