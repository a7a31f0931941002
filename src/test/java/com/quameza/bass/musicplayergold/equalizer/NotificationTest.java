/*
 * Starts playback from the main screen and drives the posted notification with id 1. Each check
 * inflates its big content view afresh into a FrameLayout and clicks its buttons, then compares
 * the shown title, artist and play icon with MusicService's state. It also follows the activity
 * intents the buttons cause into the running MainActivity. Finally it checks that the exit button
 * pauses playback, finishes that activity, stops MusicService and leaves no notification behind.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The application context inflates the notification and records started activities and stopped
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The big view of notification 1 as the shade shows it. */
    private View shown() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Null when notification 1 is not posted; otherwise apply inflates the current
        // RemoteViews, so each call reflects the latest update.
        return n == null ? null : n.bigContentView.apply(app, new FrameLayout(app));
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        // The play button's drawable reports the resource it was made from, which tells the play
        // and pause icons apart.
        return shadowOf(((ImageView) shown().findViewById(R.id.playButton)).getDrawable()).getCreatedFromResId();
    }

    /** Lets the track change that next and previous wait a second for happen. */
    private void second() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a notification button, which fires its PendingIntent to MyBroadCastReceiver. */
    private void tap(int id) {
        shown().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationShowsSongAndControlsPlayback() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        ActivityController<MainActivity> controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // One click on imageButton2 starts Alpha and posts the notification.
        controller.get().findViewById(R.id.imageButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", text(shown(), R.id.songTitle));
        assertEquals("Ann", text(shown(), R.id.songArtist));
        assertEquals(R.drawable.not_pause_sel, playIcon());

        tap(R.id.nextButton);
        // The title changes only after the wait, and playback continues across next and previous.
        second();
        assertEquals("Beta", text(shown(), R.id.songTitle));
        assertEquals("Bob", text(shown(), R.id.songArtist));
        assertTrue(MusicService.mediaPlayer.isPlaying());
        tap(R.id.backButton);
        second();
        assertEquals("Alpha", text(shown(), R.id.songTitle));
        assertTrue(MusicService.mediaPlayer.isPlaying());

        // The play button toggles: pausing switches the icon to not_play_sel, and playing switches
        // it back.
        tap(R.id.playButton);
        assertEquals(MusicService.PlaybackState.pause, MusicService.playbackState);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.not_play_sel, playIcon());
        tap(R.id.playButton);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.not_pause_sel, playIcon());

        tap(R.id.albumArt);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The running screen comes up, showing the playing song.
        assertSame(controller.get(), AppHost.startMain(open));
        assertEquals("Alpha", ((TextView) controller.get().findViewById(R.id.songname)).getText().toString());
        assertTrue(MusicService.mediaPlayer.isPlaying());

        // Exit pauses first, then opens MainActivity with the receiver's intent; afterwards the
        // activity is finishing, MusicService is stopped and notification 1 is gone.
        tap(R.id.exitButton);
        assertEquals(MusicService.PlaybackState.pause, MusicService.playbackState);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), close.getComponent().getClassName());
        // The running screen takes the receiver's intent and exits.
        assertSame(controller.get(), AppHost.startMain(close));
        assertTrue(controller.get().isFinishing());
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shown());
    }
}
