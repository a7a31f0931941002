/*
 * Drives the lower pager's pages by clicking their tab buttons and dispatching made-up touches. It
 * then checks the static state in MusicService and AppState, the shadowed player's gains, the
 * equalizer's band levels and the stored presets. Every test starts from three songs and a
 * launched main screen. Each touch and click is followed by a one-second idle of the main looper,
 * so posted and delayed work lands before any assertion. Dials are touched 10 pixels from their
 * centre at a given angle.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lower pager's effects, equalizer, presets and share pages, reached through their tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class LowerPagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set fresh before each test; the helpers use it to find tabs and to read started intents.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    @Test
    public void effectsDialsSetBandsVolumeAndBalance() {
        // A quarter turn of the bass dial puts band 4 at -1125, which is -1500 plus the
        // bassProgress of 375 that the same turn gives without a player. bandLevels[8] holds the
        // level because bar index i maps to band i/2. With no headset plugged in, the earphone
        // toast appears.
        View page = open(R.id.imgbutton1, 0);
        turn(page.findViewById(R.id.basson), 90);
        assertEquals(-1125, MusicService.equalizer.getBandLevel((short) 4));
        assertEquals(-1125, AppState.bandLevels[8]);
        assertEquals("Please plug-in earphone or headset for better performance", ShadowToast.getTextOfLatestToast());
        // A half turn of the virtualizer dial sets band 2, stored as bandLevels[4], to -750, twice
        // the rise from -1500 of the quarter turn's -1125.
        turn(page.findViewById(R.id.virtuon), 180);
        assertEquals(-750, MusicService.equalizer.getBandLevel((short) 2));
        assertEquals(-750, AppState.bandLevels[4]);

        // A half turn of the volume dial sets the music stream to 8; the hardware volume keys then
        // move it one step each.
        turn(page.findViewById(R.id.cir_vol1), 180);
        assertEquals(8, volume());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(9, volume());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(7, volume());

        // A quarter turn of the balance dial keeps the left gain at 1 and cuts the right to .25;
        // mono sets both to 1, and turning mono off restores the balance.
        turn(page.findViewById(R.id.bal_virtu), 90);
        assertGains(1f, .25f);
        page.findViewById(R.id.mono).performClick();
        assertGains(1f, 1f);
        page.findViewById(R.id.mono).performClick();
        assertGains(1f, .25f);
    }

    @Test
    public void balanceGainsAroundCentreAndNoWarningWithHeadset() {
        View page = open(R.id.imgbutton1, 0);
        View balance = page.findViewById(R.id.bal_virtu);
        // At 0 degrees the right channel is silent, 180 is the centre with both channels at 1, and
        // 288 cuts the left to .2.
        turn(balance, 0);
        assertGains(1f, 0f);
        turn(balance, 180);
        assertGains(1f, 1f);
        turn(balance, 288);
        assertGains(.2f, 1f);

        // With a wired headset reported, no toast is raised at all, including the earphone warning
        // the bass dial gives otherwise.
        MusicService.audioManager.setWiredHeadsetOn(true);
        turn(page.findViewById(R.id.basson), 90);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void equalizerBarsSetBandsInPairsAndSavePreset() {
        View page = open(R.id.imgbutton2, 1);
        // basebar and bar name two sets of ten seek bars; after each touch, both bars at index i
        // must show the same progress.
        int[] ids = {R.id.basebar1, R.id.basebar2, R.id.basebar3, R.id.basebar4, R.id.basebar5, R.id.basebar6,
                R.id.basebar7, R.id.basebar8, R.id.basebar9, R.id.basebar10};
        int[] shown = {R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5, R.id.bar6, R.id.bar7, R.id.bar8,
                R.id.bar9, R.id.bar10};
        int[] origin = new int[2];
        int[] at = new int[2];
        page.getLocationInWindow(origin);
        for (int i = 0; i < 10; i++) {
            // A finger lands where the page shows bar i: the touch goes in at the page's root.
            SeekBar bar = (SeekBar) page.findViewById(shown[i]);
            bar.getLocationInWindow(at);
            float x = at[0] - origin[0] + bar.getWidth() / 2f;
            // Bar i is touched (i+1)/13 of its height below its top, which gives each bar its own
            // level and always lands inside the bar, since 10/13 is below 1.
            float y = bar.getHeight() * (i + 1) / 13f;
            touch(page, MotionEvent.ACTION_DOWN, x, at[1] - origin[1] + y);
            touch(page, MotionEvent.ACTION_UP, x, at[1] - origin[1] + y);
            // Progress runs 0..3000 from the bottom up, and level is progress minus 1500. For bar
            // 0, y is 1/13 of the height and 3000/13 truncates to 230, so the level is 1270 and
            // the progress 2770.
            int level = -1500 + 3000 - (int) (3000f * y / bar.getHeight());
            assertEquals(level, AppState.bandLevels[i]);
            // Bars 2k and 2k+1 both drive band k, so the band holds whichever bar of the pair was
            // touched last.
            assertEquals(level, MusicService.equalizer.getBandLevel((short) (i / 2)));
            assertEquals(level + 1500, ((SeekBar) page.findViewById(ids[i])).getProgress());
            assertEquals(level + 1500, bar.getProgress());
        }
        save(page, "Mine");
        // The saved preset stores each of the ten levels as a decimal string.
        ArrayList<EqualizerPreset> stored = new PresetDbHelper(main).loadPresets();
        assertEquals(1, stored.size());
        assertEquals("Mine", stored.get(0).getName());
        for (int i = 0; i < 10; i++) {
            assertEquals("" + AppState.bandLevels[i], stored.get(0).getBands()[i]);
        }
    }

    @Test
    public void dialsBarsAndMonoWorkWithoutAPlayerOrEqualizer() {
        // As the service leaves them when it is destroyed, with the balance off centre.
        MusicService.mediaPlayer = null;
        MusicService.equalizer = null;
        MusicService.balanceProgress = 100;
        View page = open(R.id.imgbutton1, 0);
        turn(page.findViewById(R.id.basson), 90);
        // Without a player or equalizer the dials still record their progress: a quarter turn
        // gives a bass of 375 and sets the balance to 125.
        assertEquals(375, MusicService.bassProgress);
        turn(page.findViewById(R.id.bal_virtu), 90);
        assertEquals(125, MusicService.balanceProgress);
        page.findViewById(R.id.mono).performClick();
        page.findViewById(R.id.mono).performClick();
        assertEquals(1, AppState.monoState);

        SeekBar bar = (SeekBar) open(R.id.imgbutton2, 1).findViewById(R.id.basebar1);
        // Here the touch goes straight to basebar1, a quarter of its height from the top, which
        // gives about 1500 - 750 = 750, within one unit of truncation.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 4f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 4f);
        assertEquals(bar.getProgress() - 1500, AppState.bandLevels[0]);
        assertEquals(750, AppState.bandLevels[0], 1);
    }

    @Test
    public void pagesOfAnotherThemeShowTheirControls() {
        AppState.theme = 1;
        // The timer tab takes down the first pages; they are made again in the new theme.
        shown(R.id.imgbutton0);
        assertNotNull(open(R.id.imgbutton2, 1).findViewById(R.id.basebar10));
        assertNotNull(open(R.id.imgbutton3, 2).findViewById(R.id.selectPreset));
    }

    @Test
    public void presetNameEmptyOrTakenIsRefused() {
        View page = open(R.id.imgbutton2, 1);
        // An empty name and a name already stored are both refused with a toast and add no row.
        save(page, "");
        assertEquals("You have not enter name.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new PresetDbHelper(main).loadPresets().size());
        save(page, "Mine");
        save(page, "Mine");
        assertEquals("This name is already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new PresetDbHelper(main).loadPresets().size());
    }

    @Test
    public void presetButtonsAndCustomPresets() {
        View page = open(R.id.imgbutton3, 2);
        // buttons[k] selects platform preset presets[k], so the equalizer's current preset equals
        // that number.
        int[] buttons = {R.id.ib11, R.id.ib10, R.id.ib6, R.id.ib5, R.id.ib2, R.id.ib7, R.id.ib8, R.id.ib4, R.id.ib9};
        int[] presets = {9, 8, 4, 3, 0, 5, 6, 2, 7};
        for (int k = 0; k < 9; k++) {
            page.findViewById(buttons[k]).performClick();
            assertEquals(presets[k], MusicService.equalizer.getCurrentPreset());
            for (int j = 0; j < 9; j++) {
                // Only the pressed button shows its icon from selectedPresetIcons[0]; every other
                // button keeps its plain icon from presetIcons.
                assertEquals(j == k ? AppState.selectedPresetIcons[0][j] : AppState.presetIcons[j],
                        shadowOf(page.findViewById(buttons[j]).getBackground()).getCreatedFromResId());
            }
        }

        page.findViewById(R.id.selectPreset).performClick();
        assertEquals("No Presets Saved", ShadowToast.getTextOfLatestToast());
        PresetDbHelper store = new PresetDbHelper(main);
        // Soft and Loud are stored directly, and the list shows them in that order, with Loud at
        // position 1, as the band levels checked below confirm.
        store.savePreset("Soft", new String[]{"-100", "-200", "-300", "-400", "-500", "-600", "-700", "-800", "-900", "-1000"});
        store.savePreset("Loud", new String[]{"100", "200", "300", "400", "500", "600", "700", "800", "900", "1000"});

        ListView list = presetList(page);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        // Loud's ten values are applied in pairs, band b taking the second value of pair b: band 0
        // gets 200 and band 2 gets 600, that is 200b+200.
        for (int band = 0; band < 5; band++) {
            assertEquals(200 * band + 200, MusicService.equalizer.getBandLevel((short) band));
        }
        // A custom preset leaves ib9 with its plain icon.
        assertEquals(AppState.presetIcons[8], shadowOf(page.findViewById(R.id.ib9).getBackground()).getCreatedFromResId());

        presetList(page).getChildAt(0).findViewById(R.id.deletePresets).performClick();
        idle();
        // The delete button only asks first; both presets stay until yes, after which only Loud is
        // left.
        assertEquals(2, store.loadPresets().size());
        yes();
        ArrayList<EqualizerPreset> left = store.loadPresets();
        assertEquals(1, left.size());
        assertEquals("Loud", left.get(0).getName());
    }

    @Test
    public void shareRateAndFeedback() {
        View page = open(R.id.imgbutton4, 3);
        // The share text and the web rating link both point at the app's store page, built from
        // its package name.
        String link = "play.google.com/store/apps/details?id=" + main.getPackageName();
        page.findViewById(R.id.shareit).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://" + link, share.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.emailer).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // Feedback goes through a chooser wrapped around a mail intent with one recipient.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

        shadowOf(main.getApplication()).checkActivities(true);
        // With only the web link resolvable the rating button opens it; once the market URI
        // resolves too, the market URI is chosen.
        handle("http://" + link);
        page.findViewById(R.id.like_us).performClick();
        assertEquals(Uri.parse("http://" + link), shadowOf(main).getNextStartedActivity().getData());
        handle("market://details?id=" + main.getPackageName());
        page.findViewById(R.id.like_us).performClick();
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), shadowOf(main).getNextStartedActivity().getData());

        assertNotNull(page.findViewById(R.id.like_view));
        assertNotNull(page.findViewById(R.id.fb_share_button));
        assertNotNull(page.findViewById(R.id.adView));
    }

    /**
     * secondPager is static on MainActivity; the fragment's view is read only after the idle lets
     * the page settle.
     */
    private View open(int tab, int n) {
        main.findViewById(tab).performClick();
        idle();
        assertEquals(n, MainActivity.secondPager.getCurrentItem());
        return ((SongPagerAdapter) MainActivity.secondPager.getAdapter()).getFragment(n).getView();
    }

    /** Shows a tab and draws the two frames that end the pager's scroll, as a screen would. */
    private void shown(int tab) {
        main.findViewById(tab).performClick();
        idle();
        AppHost.drawFrames(main);
    }

    private static void idle() {
        // idleFor runs everything due within one second, delayed posts included, not just what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Touches a dial at the given angle, clockwise from its top, and lets go. */
    private static void turn(View dial, double degrees) {
        // x uses the sine and y minus the cosine because screen y grows downward: 0 degrees is 10
        // pixels above the centre, and 90 is 10 pixels to its right.
        float x = dial.getWidth() / 2f + 10 * (float) Math.sin(Math.toRadians(degrees));
        float y = dial.getHeight() / 2f - 10 * (float) Math.cos(Math.toRadians(degrees));
        // DOWN, MOVE and UP land on the same point, so a handler reading any of the three sees the
        // angle.
        touch(dial, MotionEvent.ACTION_DOWN, x, y);
        touch(dial, MotionEvent.ACTION_MOVE, x, y);
        touch(dial, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once dispatched, and the idle lets its effects land before the
        // next touch.
        event.recycle();
        idle();
    }

    private static int volume() {
        return MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static void assertGains(float left, float right) {
        ShadowMediaPlayer player = shadowOf(MusicService.mediaPlayer);
        // Gains are compared within 1e-4 to absorb float rounding.
        assertEquals(left, player.getLeftVolume(), 1e-4);
        assertEquals(right, player.getRightVolume(), 1e-4);
    }

    private void save(View page, String name) {
        // The save dialog's custom view must be the EditText itself, as the cast assumes; the
        // positive button then confirms the name.
        page.findViewById(R.id.save).performClick();
        idle();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        yes();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ListView presetList(View page) {
        page.findViewById(R.id.selectPreset).performClick();
        idle();
        // The preset chooser's custom view is the ListView of saved presets.
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private void handle(String uri) {
        // A bare ResolveInfo with made-up package and class names is enough for the package
        // manager shadow to resolve an ACTION_VIEW of this exact URI.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }
}
