package com.quameza.bass.musicplayergold.equalizer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quameza.bass.musicplayergold.equalizer.listener.PlaylistCallback;
import com.quameza.bass.musicplayergold.equalizer.model.Album;
import com.quameza.bass.musicplayergold.equalizer.model.Artist;
import com.quameza.bass.musicplayergold.equalizer.model.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The library browser: all songs, albums, artists, genres, playlists and the playing list, one
 * tab each. A tapped song or category becomes the playing list; a category is saved as the source
 * that MainActivity loads at the next start.
 */
public class SongAndCats extends AppCompatActivity implements PlaylistCallback {
    private final int[] labels = new int[]{R.string.all, R.string.album, R.string.artist,
            R.string.genere, R.string.playlist, R.string.now_playing};
    private MainPagerAdapter adapter;
    /**
     * The player screen, whose query methods load a category's songs.
     */
    private MainActivity player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_and_cats);
        player = (MainActivity) AppState.currentActivity;
        Fragment[] pages = new Fragment[labels.length];
        for (int type = 0; type < pages.length; type++) {
            pages[type] = MusicItemListFragment.newInstance(type == 0 ? player.queryAllSongs()
                    : type == 5 ? AppState.songs : new ArrayList<Song>(), type);
        }
        adapter = new MainPagerAdapter(getSupportFragmentManager(), pages) {
            @Override
            public CharSequence getPageTitle(int position) {
                return getString(labels[position]);
            }
        };
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A tap on the playing song's title opens the playing list; the list button, all songs.
        if (AppState.infoClicked) pager.setCurrentItem(5);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshPlaylists();
            }
        });
    }

    /**
     * Reloads the playlists tab after a song was added to a playlist, and clears the flag.
     */
    void refreshPlaylists() {
        if (AppState.playlistUpdated) {
            MusicItemListFragment playlists = (MusicItemListFragment) adapter.getFragment(4);
            if (playlists.getView() != null) playlists.loadTab(4);
            AppState.playlistUpdated = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.searchiii) {
            startActivity(new Intent(this, SongList.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list becomes the playing list and the song at position plays.
     */
    private void play(List<Song> list, int position) {
        onSongsChanged(list);
        MusicService.currentIndex = position;
        AppState.playerController.playCurrent();
        ((MusicItemListFragment) adapter.getFragment(5)).updateAlbumSongs(AppState.songs);
    }

    /**
     * Plays a source's songs from position and saves it as the source to load at the next start.
     */
    private void playSource(List<Song> list, int source, long id, int position) {
        getSharedPreferences(getString(R.string.shared_pref), Context.MODE_PRIVATE).edit()
                .putInt(getString(R.string.currently_playing_from), source)
                .putInt("id", (int) id).apply();
        AppState.playingFrom = source;
        // The unshuffled order saved for the old list does not belong to the new one.
        AppState.originalSongs = null;
        play(list, position);
    }

    @Override
    public void onSongSelected(Song song, int position, int type, List<Song> songs) {
        if (type == 0) {
            playSource(songs, 0, -1, position);
        } else {
            play(songs, position);
        }
    }

    @Override
    public void onQueueSongSelected(Song song, int position, int type, List<Song> songs) {
        play(songs, position);
    }

    @Override
    public void onMoreClicked(View view, Song song, int position, int type) {
        refreshPlaylists();
        ((MusicItemListFragment) adapter.getFragment(0)).showAddToPlaylistDialog(song);
    }

    @Override
    public void onAlbumSelected(Album album, int type) {
        int id = (int) album.getId();
        playSource(type == 1 ? player.querySongsByAlbum(id) : player.querySongsByGenre(id), type, id, 0);
    }

    @Override
    public void onArtistSelected(Artist artist, int type) {
        playSource(player.querySongsByArtist((int) artist.getId()), type, artist.getId(), 0);
    }

    @Override
    public void onPlaylistSelected(Playlist playlist, int type, List<Playlist> playlists) {
        playSource(player.querySongsByPlaylist((int) playlist.getId()), type, playlist.getId(), 0);
    }

    @Override
    public void onPlaylistDeleted(long id, int left) {
        getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(id)});
        // With none left the tab shows its empty text.
        if (left == 0) ((MusicItemListFragment) adapter.getFragment(4)).loadTab(4);
    }

    @Override
    public void onSongsChanged(List<Song> songs) {
        if (songs != AppState.songs) {
            AppState.songs.clear();
            AppState.songs.addAll(songs);
        }
    }

    /**
     * The queue adapter has already moved currentIndex onto the playing song's new place.
     */
    @Override
    public void onSongRemoved(Song song) {
        AppState.songs.remove(song);
    }

    /**
     * Asks for a name, creates that playlist in the media library and adds the song to it.
     */
    public static void showCreatePlaylistDialog(final Activity activity, final Song song) {
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.create_playlist)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(activity, "You have not enter name.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, name);
                        Uri uri = activity.getContentResolver().insert(
                                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        MusicItemListFragment.addToPlaylist(activity, song.getId(),
                                (int) ContentUris.parseId(uri));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
