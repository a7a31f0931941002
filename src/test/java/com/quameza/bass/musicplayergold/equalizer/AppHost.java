package com.quameza.bass.musicplayergold.equalizer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import media.AudioTags;
import media.MediaLibraryProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part, for the tests and the start command: a media library filled from a
 * folder, each file's duration for the MediaPlayer, the storage permission as a user grants it,
 * and the running MusicService handed to the app's binding.
 */
public class AppHost {
    /**
     * The app keeps its state in static fields, which outlive a test: each launch puts back the
     * values they had before the first one.
     */
    private static final Class<?>[] STATEFUL = {AppState.class, MusicService.class, MainActivity.class,
            SleepTimerFragment.class, MusicItemListFragment.class};
    private static Map<Field, Object> fresh;
    /**
     * The MainActivity that the system's task holds.
     */
    private static ActivityController<MainActivity> running;

    static void resetState() throws IllegalAccessException {
        if (fresh == null) {
            fresh = new HashMap<>();
            for (Class<?> type : STATEFUL) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        fresh.put(field, copy(field.get(null)));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> entry : fresh.entrySet()) {
            entry.getKey().set(null, copy(entry.getValue()));
        }
    }

    private static Object copy(Object value) {
        if (value instanceof int[]) return ((int[]) value).clone();
        if (value instanceof Object[]) return ((Object[]) value).clone();
        if (value instanceof ArrayList) return new ArrayList<>((ArrayList<?>) value);
        return value;
    }

    /**
     * Three songs: Alpha and Gamma by Ann on the album First, genre Rock; Beta by Bob on Second.
     */
    public static MediaLibraryProvider threeSongs(File folder) throws IOException {
        wav(folder, "Alpha", "Ann", "First", "Rock", 3);
        wav(folder, "Beta", "Bob", "Second", null, 4);
        wav(folder, "Gamma", "Ann", "First", "Rock", 5);
        return library(folder);
    }

    /**
     * Registers the media library stand-in, filled from the folder's audio files.
     */
    public static MediaLibraryProvider library(File folder) {
        MediaLibraryProvider media = Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        media.scan(folder);
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(AudioTags.read(file)[4]), 0));
        }
        return media;
    }

    /**
     * Starts MainActivity with the given intent as the launcher would, creates MusicService when
     * the app starts it and lets the song list load.
     */
    public static ActivityController<MainActivity> launch(Intent intent) throws IllegalAccessException {
        resetState();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        controller.start().resume().visible();
        // As on a device, the songs finish loading once the screen is up.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return running = controller;
    }

    /**
     * Carries out a start of MainActivity while one runs, by the launch mode that the manifest
     * declares, as the system would: in singleTask or singleTop the running screen is paused,
     * takes the intent through onNewIntent and is resumed; in the standard mode a new MainActivity
     * is created. Gives the screen that took the intent.
     */
    public static MainActivity startMain(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int mode = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0).launchMode;
        if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            running.pause().newIntent(intent).resume();
        } else {
            running = Robolectric.buildActivity(MainActivity.class, intent).setup();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return running.get();
    }

    /**
     * Robolectric draws no frames: this draws the two that end a pager's scroll, as a screen would.
     */
    public static void drawFrames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 2; frame++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Writes a WAV file of silence, tagged in its LIST/INFO chunk.
     */
    public static File wav(File folder, String title, String artist, String album, String genre, int seconds)
            throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        String[] tags = {"INAM", title, "IART", artist, "IPRD", album, "IGNR", genre};
        for (int i = 0; i < tags.length; i += 2) {
            if (tags[i + 1] == null) continue;
            byte[] text = (tags[i + 1] + (tags[i + 1].length() % 2 == 0 ? "\0\0" : "\0")).getBytes(StandardCharsets.US_ASCII);
            info.write(tags[i].getBytes(StandardCharsets.US_ASCII));
            info.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length).array());
            info.write(text);
        }
        int samples = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 8 + info.size() + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(b.capacity() - 8).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(info.size()).put(info.toByteArray());
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        File file = new File(folder, title + ".wav");
        Files.write(file.toPath(), b.array());
        return file;
    }
}
