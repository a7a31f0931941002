/*
 * Covers the main screen's life cycle: the first song and default tab on start, an empty library,
 * sources saved in the music_prefs preferences, the storage permission dialog, and what back and a
 * configuration change do to MusicService. Most tests launch through AppHost. The permission tests
 * reset state and build the activity directly, and granted() then acts as the system: it binds a
 * Robolectric-built MusicService, grants the permission, answers the request and runs the queued
 * background work before idling the main looper.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, exit and memory, and a configuration change.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int background(MainActivity main, int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsFirstSong() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        MainActivity main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals("Alpha", text(main, R.id.songname));
        assertEquals("Ann", text(main, R.id.artistname));
        assertEquals(3, AppState.songs.size());
        // The lower pager opens on page 1, the equalizer tab, so imgbutton2 is selected and
        // imgbutton1 stays plain.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager2)).getCurrentItem());
        assertEquals(R.drawable.lthr_equalizer_selected, background(main, R.id.imgbutton2));
        assertEquals(R.drawable.lthr_effect, background(main, R.id.imgbutton1));
    }

    @Test
    public void emptyLibraryShowsNoSong() throws Exception {
        // An empty folder gives no songs, so the name label shows the placeholder and a toast
        // reports it.
        AppHost.library(folder.getRoot());
        MainActivity main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals("No Song Available", text(main, R.id.songname));
        assertEquals("No Song Available Here", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSourceWithoutItsIdLoadsEverySong() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        // An album (1) or artist (2) source saved with no id.
        for (int source = 1; source <= 2; source++) {
            // commit writes synchronously, so the launch reads the saved source. With the id
            // removed, the app falls back to all three songs and starts at Alpha.
            app.getSharedPreferences("music_prefs", Context.MODE_PRIVATE).edit()
                    .putInt("currently_playing_from", source).remove("id").commit();
            MainActivity main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
            assertEquals(3, AppState.songs.size());
            assertEquals("Alpha", text(main, R.id.songname));
        }
    }

    /** Launches without the storage permission, as on a first start. */
    private ActivityController<MainActivity> launchWithoutPermission() throws Exception {
        // Nothing grants READ_EXTERNAL_STORAGE here, so setup leaves a pending permission request
        // for answer() to pick up.
        AppHost.resetState();
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /** Answers the last permission request as the user does, and gives that request. */
    private static ShadowActivity.PermissionsRequest answer(MainActivity main, int result) {
        // Reads the latest request, checks that its first permission is storage, and delivers a
        // single result. It returns the request so a caller can tell a new request from an earlier
        // one.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        return request;
    }

    private static void clickAlert(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusingThePermissionAsksAgainOrClosesTheApp() throws Exception {
        MainActivity main = launchWithoutPermission().get();
        ShadowActivity.PermissionsRequest first = answer(main, PackageManager.PERMISSION_DENIED);
        // Denying shows a dialog. Its positive button must issue a new request (a different
        // object), while the negative button finishes the activity.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(first, answer(main, PackageManager.PERMISSION_DENIED));
        assertFalse(main.isFinishing());
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantingLoadsTheSavedSource() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        // Source 1 with id 2 is saved before the grant, and after it the screen must show Beta by
        // Bob.
        app.getSharedPreferences("music_prefs", Context.MODE_PRIVATE).edit()
                .putInt("currently_playing_from", 1).putInt("id", 2).commit();
        MainActivity main = granted(launchWithoutPermission().get());
        assertEquals("Beta", text(main, R.id.songname));
        assertEquals("Bob", text(main, R.id.artistname));
    }

    @Test
    public void upperPageOfAnotherViewModeShowsItsControls() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        MainActivity main = launchWithoutPermission().get();
        // The view mode changes after launch but before the grant, so the load that follows the
        // grant runs with mode 1, and its play button must still start the player.
        AppState.viewMode = 1;
        granted(main);
        main.findViewById(R.id.imageButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicService.mediaPlayer.isPlaying());
    }

    /** The user grants the storage permission that the first start asked for; the songs load. */
    private MainActivity granted(MainActivity main) {
        // Holds AsyncTask work until runAll, so the background loading runs only after the service
        // has been created.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class);
        // Registered before the answer so that any bind to MusicService receives this built
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.get().onBind(null));
        // Granting on the shadow as well makes later permission checks succeed, not only the
        // result callback.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answer(main, PackageManager.PERMISSION_GRANTED);
        service.create();
        // The order is create, then run the background work, then idle, so the loaded songs reach
        // a service that already exists.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Presses back, which must leave and stop the service; the service then ends as on a device
     * once the finished screen unbinds it, and the app starts again.
     */
    private ActivityController<MainActivity> backAndStartAgain(ActivityController<MainActivity> controller)
            throws Exception {
        MainActivity main = controller.get();
        // Captured before back, because the relaunch may replace AppState.musicService while this
        // old instance still has to be destroyed.
        MusicService service = AppState.musicService;
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Destroys the finished activity and idles; onDestroy is then called on the old service by
        // hand, as the system would do once nothing holds it.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        service.onDestroy();
        return AppHost.launch(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void backAfterUserPauseSavesAndNextStartRestores() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        ActivityController<MainActivity> controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = controller.get();
        // Skips to Beta, plays it for 3 s, turns shuffle on and pauses by hand, so the restart
        // must restore the shuffle, the song and the 0:03 position.
        main.findViewById(R.id.imageButton1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.findViewById(R.id.imageButton4).performClick();
        main.findViewById(R.id.imageButton2).performClick();

        // The controller is reassigned so the second round backs out of the relaunched activity.
        main = (controller = backAndStartAgain(controller)).get();
        assertTrue(MusicService.shuffle);
        assertEquals(R.drawable.lthr_shuffle_onclick, background(main, R.id.imageButton4));
        assertEquals("Beta", text(main, R.id.songname));
        assertEquals("0:03/0:05", text(main, R.id.textView1));

        // After turning repeat off, the next restart shows both shuffle and repeat off while Beta
        // stays the current song.
        main.findViewById(R.id.imageButton5).performClick();
        main = backAndStartAgain(controller).get();
        assertFalse(MusicService.shuffle);
        assertFalse(MusicService.repeat);
        assertEquals(R.drawable.lthr_repeat_onclick, background(main, R.id.imageButton5));
        assertEquals("Beta", text(main, R.id.songname));
    }

    @Test
    public void backAfterHeadsetPauseOnlyGoesHome() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        MainActivity main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        main.findViewById(R.id.imageButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The pause came from unplugging, not from the user, so back only sends the app home
        // without finishing the activity or stopping the service.
        assertEquals(MusicService.PlaybackState.pause, MusicService.playbackState);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void configurationChangePausesAndRelaunches() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        ActivityController<MainActivity> controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = controller.get();
        main.findViewById(R.id.imageButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A copy of the current configuration turned to landscape, so only the orientation
        // differs.
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // The change pauses the player and finishes the screen instead of recreating it in place.
        assertEquals(MusicService.PlaybackState.pause, MusicService.playbackState);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertTrue(main.isFinishing());
        // The last started first: the relaunch after the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The earlier start, made before the relaunch, is the home screen.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
