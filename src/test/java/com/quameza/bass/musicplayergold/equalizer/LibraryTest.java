/*
 * Drives the library screen, SongAndCats, and checks three things: tapping a row in its All,
 * Album, Artist, Genre, Playlist or Now playing tab replaces the queue in AppState.songs, starts
 * MusicService's player on the right song, and survives a relaunch; playlists and the queue can be
 * edited. The helpers share one static PausedExecutorService that launch installs as the AsyncTask
 * executor, so a tab's list loads only when tab() drains it; launch must therefore come before
 * open, tab or row. row() lays the list out on a fixed 1000 by 2000 box and finds a row by its
 * title.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced by each launch, so a later tab() drains the executor of the latest launch; tasks
     * left on an earlier one are not run by these helpers.
     */
    private static PausedExecutorService background;

    /** Launches the app; the library's tabs then load their categories on a background we run. */
    static MainActivity launch() throws Exception {
        MainActivity main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        // Installed after the main screen is up, so AsyncTasks started from here on wait in this
        // executor until something calls runAll.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return main;
    }

    static SongAndCats open(MainActivity main, int button) {
        // The click only records the intent, since Robolectric does not start activities itself;
        // the library is built from that very intent, so whatever the main screen put into it
        // reaches SongAndCats.
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SongAndCats.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SongAndCats.class, intent).setup().get();
    }

    /** Shows the tab and returns its page once its list loaded. */
    private static View tab(SongAndCats cats, int page) {
        ViewPager pager = (ViewPager) cats.findViewById(R.id.pager);
        // Without smooth scrolling the page switches at once. The first idle lets the pager create
        // the fragment and queue its load, runAll runs that load, and the second idle delivers its
        // result to the main thread before the view is read.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The item animator is dropped so that rows removed or moved later are laid out at once,
        // rather than kept as animating children that row() would still walk.
        View view = ((MainPagerAdapter) pager.getAdapter()).getFragment(page).getView();
        ((RecyclerView) view.findViewById(R.id.list)).setItemAnimator(null);
        return view;
    }

    /** The row of the shown list whose title is the given one. */
    private static View row(View page, String title) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        // With no real window the list is measured and laid out by hand so it binds rows for a
        // 1000 by 2000 area; a row outside that area is not found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = (TextView) child.findViewById(R.id.litem1);
            // Rows of the other layout keep their title in album_name; a row with neither view
            // fails here with a NullPointerException.
            if (text == null) text = (TextView) child.findViewById(R.id.album_name);
            if (text.getText().toString().equals(title)) return child;
        }
        throw new AssertionError("no row " + title);
    }

    static void click(View view) {
        // Idling runs the work the click posted to the main looper before the caller asserts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the song the player plays, checked against the queue's current song. */
    static String playing() {
        // The song is taken from AppState.songs at MusicService.currentIndex, and the player's
        // state and data source must agree with it, so a queue pointing at one song while the
        // player runs another fails here.
        Song song = AppState.songs.get(MusicService.currentIndex);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MusicService.mediaPlayer).getState());
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(MusicService.mediaPlayer).getDataSource());
        return song.getTitle();
    }

    static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getTitle());
        return titles;
    }

    private static void press(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 500, the middle of the 1000-pixel width that row() lays out.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 500, y, 0));
    }

    /** Long-presses the queue's first row, which shows the title, and drags it below the second. */
    private static void dragFirstDown(View page, String title) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        // row() is called for its layout pass and for its check that a row with this title exists;
        // the press then lands at y 10, near the top of the list.
        row(page, title);
        press(list, MotionEvent.ACTION_DOWN, 10);
        // The one-second idle outlasts the long-press delay, so the press becomes a drag before
        // any move arrives; the moves then step 10 pixels at a time down to 110, where the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int y = 20; y <= 110; y += 10) press(list, MotionEvent.ACTION_MOVE, y);
        press(list, MotionEvent.ACTION_UP, 110);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns shuffle on, and again until the song is away from its place in the loaded order. */
    static void shuffleMoving(MainActivity main, String title) {
        do {
            // When shuffle is already on, this click turns it off so that the next click turns it
            // on again; the loop keeps going while the title holds the same index in
            // AppState.songs as in AppState.originalSongs.
            if (MusicService.shuffle) click(main.findViewById(R.id.imageButton4));
            click(main.findViewById(R.id.imageButton4));
        } while (titles(AppState.songs).indexOf(title) == titles(AppState.originalSongs).indexOf(title));
    }

    /** From the all-songs tab's menu button: create the named playlist, or pick the first one. */
    private static void addToPlaylist(SongAndCats cats, String song, String newPlaylist) {
        // Tab 0 is the all-songs list; a row's more button opens a dialog of existing playlists,
        // and its positive button leads to a second dialog that asks for a new name.
        click(row(tab(cats, 0), song).findViewById(R.id.more));
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        if (newPlaylist == null) {
            choose.getListView().performItemClick(null, 0, 0);
        } else {
            click(choose.getButton(DialogInterface.BUTTON_POSITIVE));
            Dialog create = ShadowDialog.getLatestDialog();
            // The name field is found by searching the create dialog's decor view rather than by
            // id.
            editText(create.getWindow().getDecorView()).setText(newPlaylist);
            click(((AlertDialog) create).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editText(View view) {
        // Depth-first: the first EditText met in child order is returned, or null when the tree
        // has none; a view that is not a ViewGroup fails the loop condition at once.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Each playlist of the media library with its songs' titles. */
    private static List<String> playlists(SongAndCats cats) {
        List<String> found = new ArrayList<>();
        // No sort order is passed, so playlists and their members come back in the provider's
        // default order.
        Cursor lists = cats.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, null);
        while (lists.moveToNext()) {
            Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", lists.getLong(0));
            Cursor songs = cats.getContentResolver().query(members,
                    new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
            // An entry reads like "Mix: Gamma Alpha"; a playlist with no members gives just
            // "Mix:".
            String entry = lists.getString(1) + ":";
            while (songs.moveToNext()) entry += " " + songs.getString(0);
            found.add(entry);
            songs.close();
        }
        lists.close();
        return found;
    }

    @Test
    public void browserPlaysSongsAndSavesTheSource() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        SongAndCats cats = open(launch(), R.id.ll_title_subtitle);
        ViewPager pager = (ViewPager) cats.findViewById(R.id.pager);
        // A tap on the title opens the playing list.
        assertEquals(5, pager.getCurrentItem());
        String[] labels = {"All", "Album", "Artist", "Genre", "Playlist", "Now playing"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], pager.getAdapter().getPageTitle(i).toString());
        }
        // Tab 0 lists every song, so tapping Beta plays it.
        click(row(tab(cats, 0), "Beta"));
        assertEquals("Beta", playing());

        // The current player and equalizer are kept before the album tap, because starting the new
        // source replaces MusicService's static fields with new objects.
        MediaPlayer player = MusicService.mediaPlayer;
        Equalizer equalizer = MusicService.equalizer;
        // Album First holds Alpha and Gamma, so those two become the queue and the first of them
        // plays.
        click(row(tab(cats, 1), "First"));
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(AppState.songs));
        assertEquals("Alpha", playing());
        // The player and equalizer that played Beta are let go.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertThrows(IllegalStateException.class, equalizer::hasControl);

        // A fresh main screen still shows the album chosen before, so the source was saved.
        launch();
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(AppState.songs));
    }

    @Test
    public void artistsAndGenresBecomeTheSourceAndEmptyTabsSaySo() throws Exception {
        // A fourth song, Delta by Bob on album Third in genre Rock, joins the usual three, so
        // artist Bob holds two songs and genre Rock holds three.
        AppHost.wav(folder.getRoot(), "Delta", "Bob", "Third", "Rock", 2);
        AppHost.threeSongs(folder.getRoot());
        MainActivity main = launch();
        SongAndCats cats = open(main, R.id.listsong);
        // Opened through listsong, the library starts on its first tab; the Playlist tab, with no
        // playlists yet, shows its empty text.
        assertEquals(0, ((ViewPager) cats.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("No Playlist", ((TextView) tab(cats, 4).findViewById(R.id.text_empty_view)).getText().toString());

        click(row(tab(cats, 2), "Bob"));
        assertEquals(Arrays.asList("Beta", "Delta"), titles(AppState.songs));
        assertEquals("Beta", playing());
        // Under shuffle another source of the same size plays; shuffle off keeps that list.
        click(main.findViewById(R.id.imageButton4));
        click(row(tab(cats, 1), "First"));
        click(main.findViewById(R.id.imageButton4));
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(AppState.songs));

        // Genre Rock gathers songs across albums: Alpha and Gamma from First, and Delta from
        // Third.
        click(row(tab(cats, 3), "Rock"));
        assertEquals(Arrays.asList("Alpha", "Delta", "Gamma"), titles(AppState.songs));
        assertEquals("Alpha", playing());
        launch();
        assertEquals(Arrays.asList("Alpha", "Delta", "Gamma"), titles(AppState.songs));
    }

    @Test
    public void playlistsAreCreatedFilledPlayedAndDeleted() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        SongAndCats cats = open(launch(), R.id.listsong);
        // Gamma goes into a new playlist, Mix; Alpha then goes into the first playlist listed,
        // which is Mix.
        addToPlaylist(cats, "Gamma", "Mix");
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        // Added later, so it comes after Gamma, though its id is smaller.
        addToPlaylist(cats, "Alpha", null);
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Mix: Gamma Alpha"), playlists(cats));

        View page = tab(cats, 4);
        // Tapping the playlist row makes its members, in playlist order, the queue.
        click(row(page, "Mix"));
        assertEquals(Arrays.asList("Gamma", "Alpha"), titles(AppState.songs));
        assertEquals("Gamma", playing());
        launch();
        assertEquals(Arrays.asList("Gamma", "Alpha"), titles(AppState.songs));

        // The negative button of the delete confirmation keeps the playlist; the positive one
        // removes it from the media store.
        click(row(page, "Mix").findViewById(R.id.delete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, playlists(cats).size());
        click(row(page, "Mix").findViewById(R.id.delete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(playlists(cats).isEmpty());
        // The page is fetched again through tab(), which reloads its list, so the empty view is
        // checked after the deletion.
        page = tab(cats, 4);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("No Playlist", ((TextView) page.findViewById(R.id.text_empty_view)).getText().toString());
    }

    @Test
    public void playlistNeedsANameAndTakesASongOnce() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        SongAndCats cats = open(launch(), R.id.listsong);
        // A name of a single space counts as no name: a toast refuses it and no playlist is made.
        addToPlaylist(cats, "Alpha", " ");
        assertEquals("You have not enter name.", ShadowToast.getTextOfLatestToast());
        assertTrue(playlists(cats).isEmpty());
        addToPlaylist(cats, "Alpha", "Mix");
        // Adding Alpha again to Mix, the first playlist listed, is refused, so a song appears only
        // once in a playlist.
        addToPlaylist(cats, "Alpha", null);
        assertEquals("Not added", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Mix: Alpha"), playlists(cats));
    }

    @Test
    public void queueIsReorderedTrimmedAndPlayed() throws Exception {
        // Delta has no genre here; with the usual three, the queue holds four songs in the order
        // Alpha, Beta, Delta, Gamma, as the result of the drag shows.
        AppHost.wav(folder.getRoot(), "Delta", "Bob", "Third", null, 2);
        AppHost.threeSongs(folder.getRoot());
        SongAndCats cats = open(launch(), R.id.listsong);
        View page = tab(cats, 5);
        dragFirstDown(page, "Alpha");
        assertEquals(Arrays.asList("Beta", "Alpha", "Delta", "Gamma"), titles(AppState.songs));
        // currentIndex follows the playing song, Alpha, from 0 to 1 rather than staying on its
        // slot.
        assertEquals(1, MusicService.currentIndex);

        click(row(page, "Gamma"));
        assertEquals("Gamma", playing());
        // The more button of a song that is not playing removes it at once, with no dialog, and
        // Gamma plays on.
        click(row(page, "Beta").findViewById(R.id.more));
        assertEquals(Arrays.asList("Alpha", "Delta", "Gamma"), titles(AppState.songs));
        assertEquals("Gamma", playing());

        // Removing the playing song asks for confirmation first; after yes, the queue drops it and
        // playback is paused.
        click(row(page, "Gamma").findViewById(R.id.more));
        assertEquals(cats.getString(R.string.this_song_is_currently_playing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Alpha", "Delta"), titles(AppState.songs));
        assertEquals(MusicService.PlaybackState.pause, MusicService.playbackState);

        // Alpha, now first, is the current song, and it stays so through a drag and a removal.
        dragFirstDown(page, "Alpha");
        assertEquals(Arrays.asList("Delta", "Alpha"), titles(AppState.songs));
        assertEquals(1, MusicService.currentIndex);
        // Delta was before Alpha, so removing it moves currentIndex down from 1 to 0, still
        // pointing at Alpha.
        click(row(page, "Delta").findViewById(R.id.more));
        assertEquals(Arrays.asList("Alpha"), titles(AppState.songs));
        assertEquals(0, MusicService.currentIndex);

        // The last song left cannot be removed: a dialog explains why and the queue stays as it
        // is.
        click(row(page, "Alpha").findViewById(R.id.more));
        assertEquals(cats.getString(R.string.you_cant_empty_nowplaying),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList("Alpha"), titles(AppState.songs));
    }

    @Test
    public void removingThePausedSongKeepsPlaybackPaused() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        MainActivity main = launch();
        // The first click on imageButton2 starts playback and the second pauses it, so Alpha is
        // the paused current song.
        click(main.findViewById(R.id.imageButton2));
        click(main.findViewById(R.id.imageButton2));
        SongAndCats cats = open(main, R.id.listsong);
        // Removing it after confirmation leaves Beta and Gamma and does not start the player
        // again.
        click(row(tab(cats, 5), "Alpha").findViewById(R.id.more));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(AppState.songs));
        assertEquals(MusicService.PlaybackState.pause, MusicService.playbackState);
        assertFalse(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingTheLibraryBeforeItsTabsLoad() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        MainActivity main = launch();
        main.findViewById(R.id.listsong).performClick();
        // The controller is kept, unlike in open(), so the library can be taken down later.
        ActivityController<SongAndCats> cats = Robolectric.buildActivity(SongAndCats.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ViewPager pager = (ViewPager) cats.get().findViewById(R.id.pager);
        // Visiting pages 1 to 4 queues their loads, which stay unrun while the executor is paused.
        for (int page = 1; page <= 4; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The activity is destroyed before the loads run; running them afterwards must neither
        // throw nor change the queue of three songs.
        cats.pause().stop().destroy();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, AppState.songs.size());
    }

    @Test
    public void queueRemovalUnderShuffleLeavesTheLoadedOrder() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        MainActivity main = launch();
        // Gamma's shuffled place differs from its loaded place, so removing by position in one
        // list would hit a different song in the other.
        shuffleMoving(main, "Gamma");
        SongAndCats cats = open(main, R.id.listsong);
        click(row(tab(cats, 5), "Gamma").findViewById(R.id.more));
        // Turning shuffle off brings back the loaded order without Gamma, so the removal also
        // applied to that order.
        click(main.findViewById(R.id.imageButton4));
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(AppState.songs));
    }
}
