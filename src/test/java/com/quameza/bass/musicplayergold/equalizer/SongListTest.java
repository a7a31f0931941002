/*
 * Exercises the search screen reached from the song category screen. A query filters
 * SongList.songs by title, tapping a result plays it through MusicService, a query with no match
 * shows a toast and restores the full list, and back brings up the running MainActivity without
 * replacing the player. LibraryTest's helpers launch, shuffle and open screens. SongList is built
 * from the intent the category screen recorded, because Robolectric records started activities
 * rather than opening them.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void searchFiltersByTitleAndPlaysTheTappedSong() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        MainActivity main = LibraryTest.launch();
        // Under shuffle a found song is played by its place in the shuffled list.
        LibraryTest.shuffleMoving(main, "Gamma");
        SongAndCats cats = LibraryTest.open(main, R.id.listsong);
        // Clicking the menu item only records the started intent, and its target must be SongList.
        shadowOf(cats).clickMenuItem(R.id.searchiii);
        Intent intent = shadowOf(cats).getNextStartedActivity();
        assertEquals(SongList.class.getName(), intent.getComponent().getClassName());
        SongList screen = Robolectric.buildActivity(SongList.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The search item sits in the Toolbar's menu, and expanding it creates the SearchView that
        // the queries go through.
        MenuItem item = ((Toolbar) screen.findViewById(R.id.action_bar)).getMenu().findItem(R.id.searchiii);
        item.expandActionView();
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);
        ListView list = (ListView) screen.findViewById(R.id.songlist);

        // "MM" matches only Gamma, whose title holds it in lower case, so matching ignores case.
        search.setQuery("MM", false);
        assertEquals(Arrays.asList("Gamma"), LibraryTest.titles(SongList.songs));
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 of the filtered list is Gamma, and idling lets the play request reach the player.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamma", LibraryTest.playing());

        // No title matches: a toast, and every song is back.
        search.setQuery("xyz", false);
        assertEquals("No Matches Found", ShadowToast.getTextOfLatestToast());
        assertEquals(LibraryTest.titles(AppState.songs), LibraryTest.titles(SongList.songs));
        assertEquals(3, list.getAdapter().getCount());

        // Back returns to the running player screen, which plays on.
        MediaPlayer player = MusicService.mediaPlayer;
        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // startMain with the back intent hands back the same activity instance that was launched
        // first.
        assertSame(main, AppHost.startMain(back));
        assertSame(player, MusicService.mediaPlayer);
        assertEquals("Gamma", LibraryTest.playing());
    }
}
