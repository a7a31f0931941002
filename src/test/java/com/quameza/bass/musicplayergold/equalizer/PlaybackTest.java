/*
 * Drives the player screen of a launched MainActivity through Robolectric and checks the static
 * state that MusicService and AppState share after each step: which song the media player has
 * loaded, whether it plays, the current index, and the shuffle and repeat flags. Tests start
 * through launch(), which puts the three songs in the temporary folder first. Every click is
 * followed by idling the main looper, so work the click posted has run before the asserts. Steps
 * that depend on time, such as the position readout or the end of a track, advance the paused
 * looper clock instead of waiting.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback controls of the upper page, the end of a track and opening an audio file from
 * another app.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Each test gets a fresh folder, removed afterwards, and the audio files of the library are
     * written into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by launch() and read by every view helper, so the helpers can only be called after
     * launch(); the view-intent test replaces it with the activity that startMain returns.
     */
    private MainActivity main;

    private MainActivity launch() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        return main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /**
     * Idling after the click runs what the click posted to the main looper, such as player
     * callbacks and label updates.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward by the given milliseconds and runs every message that falls
     * due in that span, including progress ticks and track completion.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that the background drawable was inflated from, so button states are
     * compared by drawable id rather than by pixels.
     */
    private int background(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The song the player has loaded, by title. */
    private static String playerSong() {
        // The shadow records the data source last set on the player. Building a DataSource from
        // each song's path and comparing them maps it back to a title, and the method gives null
        // when no song of AppState.songs matches.
        DataSource source = shadowOf(MusicService.mediaPlayer).getDataSource();
        for (Song song : AppState.songs) {
            if (DataSource.toDataSource(song.getPath()).equals(source)) return song.getTitle();
        }
        return null;
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Song song : AppState.songs) titles.add(song.getTitle());
        return titles;
    }

    /**
     * Sends down, move and up events within 100 ms at a height of 10, with x measured in pixels
     * from the bar's left edge, and then idles so the resulting seek reaches the player.
     */
    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controlsPlayPauseSkipSeekAndRepeat() throws Exception {
        launch();

        // The first press plays the first song of the list, and the button's background switches
        // to the pause selector.
        click(R.id.imageButton2);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals("Alpha", playerSong());
        assertEquals(R.drawable.pauseselector, background(R.id.imageButton2));
        idleFor(1500);
        // The readout is the position over the length as the app formats them, here after 1.5 s of
        // Alpha.
        assertEquals("0:02/0:04", text(R.id.textView1));

        click(R.id.imageButton2);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.playselector, background(R.id.imageButton2));

        // Skipping forward from a paused Alpha loads Beta and starts it playing.
        click(R.id.imageButton1);
        idleFor(1000);
        assertEquals("Beta", text(R.id.songname));
        assertEquals("Beta", playerSong());
        assertTrue(MusicService.mediaPlayer.isPlaying());

        SeekBar bar = main.findViewById(R.id.seekBar1);
        // Drags from a quarter to half of the bar's width. The progress is only checked against a
        // loose range because the bar turns pixels into progress itself, but the player position
        // must equal the progress exactly.
        drag(bar, bar.getWidth() / 4f, bar.getWidth() / 2f);
        assertTrue(bar.getProgress() > 1000 && bar.getProgress() < 3000);
        assertEquals(bar.getProgress(), MusicService.mediaPlayer.getCurrentPosition());
        assertTrue(MusicService.mediaPlayer.isPlaying());

        // Repeat starts on, so the first press turns it off and shows lthr_repeat_onclick, and the
        // second press turns it back on.
        click(R.id.imageButton5);
        assertFalse(MusicService.repeat);
        assertEquals(R.drawable.lthr_repeat_onclick, background(R.id.imageButton5));
        click(R.id.imageButton5);
        assertTrue(MusicService.repeat);
        assertEquals(R.drawable.lthr_repeat, background(R.id.imageButton5));
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() throws Exception {
        launch();
        // Going back from the first song wraps to the last one (Alpha to Gamma), and going forward
        // from Gamma wraps to Alpha.
        click(R.id.imageButton3);
        idleFor(1000);
        assertEquals("Gamma", playerSong());
        click(R.id.imageButton1);
        idleFor(1000);
        assertEquals("Alpha", playerSong());
    }

    @Test
    public void shuffleKeepsTheSongAndOffRestoresTheOrder() throws Exception {
        // Seven extra files make ten songs, so a shuffle that happens to leave the order as it was
        // is far less likely.
        for (int i = 0; i < 7; i++) AppHost.wav(folder.getRoot(), "Song" + i, "Cy", "Third", null, 2);
        launch();
        List<String> order = titles();
        click(R.id.imageButton1);
        idleFor(1000);
        // Turns repeat off before shuffling, so the test can see that turning shuffle on sets it
        // again.
        click(R.id.imageButton5);

        // Shuffle on reorders AppState.songs but moves currentIndex to Beta's new place, and the
        // player keeps Beta loaded.
        click(R.id.imageButton4);
        assertTrue(MusicService.shuffle);
        assertTrue(MusicService.repeat);
        assertNotEquals(order, titles());
        assertEquals("Beta", AppState.songs.get(MusicService.currentIndex).getTitle());
        assertEquals("Beta", playerSong());

        // Turning shuffle off restores the captured order and puts the index back at 1, which is
        // Beta's place in that order.
        click(R.id.imageButton4);
        assertFalse(MusicService.shuffle);
        assertEquals(order, titles());
        assertEquals(1, MusicService.currentIndex);
    }

    @Test
    public void endOfTrackPlaysNextWithRepeatAndSameWithout() throws Exception {
        launch();
        click(R.id.imageButton2);
        // Alpha is 3 s long, so 4.5 s passes its end. With repeat on by default, completion
        // advances to Beta, keeps playing and updates both labels.
        idleFor(4500);
        assertEquals(1, MusicService.currentIndex);
        assertEquals("Beta", playerSong());
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals("Beta", text(R.id.songname));
        assertEquals("Bob", text(R.id.artistname));

        click(R.id.imageButton5);
        // Repeat is now off, and Beta's end falls within these 4 s. The index stays at 1 and Beta
        // plays again instead of Gamma.
        idleFor(4000);
        assertEquals(1, MusicService.currentIndex);
        assertEquals("Beta", playerSong());
        assertTrue(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void viewIntentPlaysAFileOfTheList() throws Exception {
        launch();
        // Another app opens a file while this one runs.
        AppHost.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder.getRoot(), "Other.wav"))));
        // Other.wav names no song of the list, so nothing starts and the state stays idle.
        assertEquals(MusicService.PlaybackState.idle, MusicService.playbackState);

        // main is updated because text() must read the views of the activity that handled this
        // intent.
        main = AppHost.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder.getRoot(), "Gamma.wav"))));
        assertEquals("Gamma", playerSong());
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals("Gamma", text(R.id.songname));
    }
}
