/*
 * Carries taps and list edits from the library lists to their host activity. In SongAndCats, type
 * is the tab that raised the event: 0 all songs, 1 albums, 2 artists, 3 genres, 4 playlists, 5
 * playing list.
 */
package com.quameza.bass.musicplayergold.equalizer.listener;

import android.view.View;

import com.quameza.bass.musicplayergold.equalizer.Song;
import com.quameza.bass.musicplayergold.equalizer.model.Album;
import com.quameza.bass.musicplayergold.equalizer.model.Artist;
import com.quameza.bass.musicplayergold.equalizer.model.Playlist;

import java.util.List;

/**
 * Implemented by the activity that hosts the library lists; the adapters report taps here.
 */
public interface PlaylistCallback {
    void onSongSelected(Song song, int position, int type, List<Song> songs);

    void onMoreClicked(View view, Song song, int position, int type);

    void onAlbumSelected(Album album, int type);

    void onArtistSelected(Artist artist, int type);

    void onPlaylistSelected(Playlist playlist, int type, List<Playlist> playlists);

    /**
     * left is how many playlists remain; at 0 SongAndCats reloads the playlists tab so it shows
     * its empty text.
     */
    void onPlaylistDeleted(long id, int left);

    void onQueueSongSelected(Song song, int position, int type, List<Song> songs);

    /**
     * SongAndCats copies songs into AppState.songs unless the same list is passed, which would
     * otherwise clear itself before the copy.
     */
    void onSongsChanged(List<Song> songs);

    void onSongRemoved(Song song);
}
