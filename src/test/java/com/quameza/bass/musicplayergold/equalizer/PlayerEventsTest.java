/*
 * Checks how the main screen and MusicService react to events other than the play button: tab
 * clicks that page the lower ViewPager, a headset unplug broadcast, phone call states, loss of
 * audio focus, and the metadata and play-state broadcasts the service sends. Each test launches on
 * the three-song library. assertPlaying idles the looper and then requires
 * MusicService.playbackState and the MediaPlayer to agree. lastBroadcast searches the
 * application's record of sent broadcasts from the newest entry back.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tab bar, the interruptions that pause playback, and the media broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerEventsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Broadcasts sent to this context reach the app's registered receivers, and its shadow records
     * the broadcasts the app sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    private void launch() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the service's state flag and the real player together, so a mismatch between them
     * fails. When playing is false the state must be pause, not idle.
     */
    private void assertPlaying(boolean playing) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(playing ? MusicService.PlaybackState.play : MusicService.PlaybackState.pause,
                MusicService.playbackState);
        assertEquals(playing, MusicService.mediaPlayer.isPlaying());
    }

    private int background(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchLowerPageAndHighlightTheirButton() throws Exception {
        launch();
        // Ordered by page index, so imgbutton0 is page 4. The plain and selected arrays follow the
        // same order.
        int[] tabs = {R.id.imgbutton1, R.id.imgbutton2, R.id.imgbutton3, R.id.imgbutton4, R.id.imgbutton0};
        int[] plain = {R.drawable.lthr_effect, R.drawable.lthr_equalizer, R.drawable.lthr_preset,
                R.drawable.lthr_theme, R.drawable.lthr_timer};
        int[] selected = {R.drawable.lthr_effect_selected, R.drawable.lthr_equalizer_selected,
                R.drawable.lthr_preset_selected, R.drawable.lthr_theme_selected, R.drawable.lthr_timer_selected};
        for (int page = 0; page < tabs.length; page++) {
            click(tabs[page]);
            assertEquals(page, ((ViewPager) main.findViewById(R.id.viewPager2)).getCurrentItem());
            for (int i = 0; i < tabs.length; i++) {
                // After each click only the current page's tab shows its selected drawable, and
                // the other four show their plain one.
                assertEquals(i == page ? selected[i] : plain[i], background(tabs[i]));
            }
        }
    }

    @Test
    public void headsetCallAndFocusLossPause() throws Exception {
        launch();
        click(R.id.imageButton2);
        assertPlaying(true);
        // A headset plug broadcast with state 0 means unplugged, and it pauses playback.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertPlaying(false);

        click(R.id.imageButton2);
        // Uses the telephony service of the running MusicService. Setting the call state on its
        // shadow notifies the listeners registered on it.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) AppState.musicService.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call pauses playback, and the return to idle resumes it because the pause came
        // from the call.
        assertPlaying(false);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(true);
        // A pause the user chose outlasts a call.
        click(R.id.imageButton2);
        // An answered call that ends leaves the user's pause in place.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(false);

        click(R.id.imageButton2);
        assertPlaying(true);
        // Calls the listener of the latest audio focus request directly with a permanent loss,
        // which must pause playback.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertPlaying(false);
    }

    /**
     * Searches from the newest entry so that, when an action was sent several times, the latest
     * extras win. When none was sent it throws an AssertionError naming the action, which fails
     * the test.
     */
    private Bundle lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i).getExtras();
        }
        throw new AssertionError("no " + action);
    }

    /**
     * Alpha's tags and its 3000 ms length are fixed, and only position and playing vary between
     * calls.
     */
    private void assertTrack(Bundle b, int position, boolean playing) {
        assertEquals("Alpha", b.getString("track"));
        assertEquals("Ann", b.getString("artist"));
        assertEquals("First", b.getString("album"));
        assertEquals(3000, b.getLong("duration"));
        assertEquals(position, b.getLong("position"));
        assertEquals(playing, b.getBoolean("playing"));
    }

    @Test
    public void playAndPauseBroadcastMediaState() throws Exception {
        launch();
        click(R.id.imageButton2);
        // Starting from the beginning, the metadata broadcast carries position 0 and playing true.
        assertTrack(lastBroadcast("com.android.music.metachanged"), 0, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        click(R.id.imageButton2);
        // After 1.5 s of play the saved pause position is at least 1500 ms, and the play-state
        // broadcast must carry that same value.
        assertTrue(MusicService.pausedPosition >= 1500);
        assertTrack(lastBroadcast("com.android.music.playstatechanged"), MusicService.pausedPosition, false);
    }
}
