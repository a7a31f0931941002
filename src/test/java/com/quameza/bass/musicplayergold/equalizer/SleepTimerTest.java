package com.quameza.bass.musicplayergold.equalizer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * Launches the app and opens the timer tab. Nothing plays yet: a track end rebuilds the
     * notification through the MusicService that setupPlayer made, which has no countdown.
     */
    private void openTimerPage() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        main.findViewById(R.id.imgbutton0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String page() {
        return ((TextView) main.findViewById(R.id.progress)).getText().toString();
    }

    /** The countdown of notification 1. */
    private TextView notified() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.count_down);
    }

    private void assertShown(String time) {
        assertEquals(time, page());
        assertEquals(View.VISIBLE, notified().getVisibility());
        assertEquals(time, notified().getText().toString());
    }

    /**
     * Opens a tab. Robolectric draws no frames, so the two that end the pager's scroll to the
     * page, as a screen would, are drawn here.
     */
    private void tab(int button) {
        main.findViewById(button).performClick();
        pass(1);
        AppHost.drawFrames(main);
    }

    /** Drags the arc to the given angle, clockwise from the top, and lets go. */
    private void drag(double degrees) {
        View arc = main.findViewById(R.id.seekArc);
        float x = arc.getWidth() / 2f + 20 * (float) Math.sin(Math.toRadians(degrees));
        float y = arc.getHeight() / 2f - 20 * (float) Math.cos(Math.toRadians(degrees));
        long now = SystemClock.uptimeMillis();
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timerCountsDownAndPausesAtZero() throws Exception {
        openTimerPage();
        assertEquals("20:00", page());
        main.findViewById(R.id.cd_switch).performClick();
        pass(61);
        assertShown("18:59");

        // Another tab, then back: the page shows the running timer.
        tab(R.id.imgbutton1);
        pass(9);
        tab(R.id.imgbutton0);
        assertShown("18:48");
        assertEquals(R.drawable.lthr_timer_on,
                shadowOf(main.findViewById(R.id.cd_switch).getBackground()).getCreatedFromResId());

        main.findViewById(R.id.cd_switch).performClick();
        pass(30);
        assertEquals("18:48", page());
        assertEquals(1128, main.getSharedPreferences("@@SHARED%%", Context.MODE_PRIVATE).getInt("last_count", 0));
        main.findViewById(R.id.cd_switch).performClick();
        pass(1);
        assertShown("18:47");

        drag(90);
        pass(1);
        assertShown("24:59");

        // One minute; playback starts later, so no track change falls on the timer's end.
        drag(3.6);
        pass(2);
        main.findViewById(R.id.imageButton2).performClick();
        pass(57);
        assertEquals(MusicService.PlaybackState.play, MusicService.playbackState);
        pass(1);
        assertEquals("00:00", page());
        assertEquals(MusicService.PlaybackState.pause, MusicService.playbackState);
        assertFalse(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void timeIsShownAsMinutesAndSeconds() throws Exception {
        openTimerPage();
        main.findViewById(R.id.cd_switch).performClick();
        drag(36); // ten minutes
        assertShown("10:00");
        pass(1);
        assertShown("09:59");
        pass(50);
        assertShown("09:09");
    }
}
