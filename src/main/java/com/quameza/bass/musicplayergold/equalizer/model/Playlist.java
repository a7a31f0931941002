/*
 * Holds one playlist of the media library for the playlists tab. SongAndCats uses the id both to
 * load the playlist's songs and to delete it from the media library.
 */
package com.quameza.bass.musicplayergold.equalizer.model;

/**
 * A playlist of the media library: id, title, art and song count.
 */
public class Playlist {
    /**
     * Cast to int when the playlist's songs are queried, so it is expected to fit in an int.
     */
    private long id;
    /**
     * The song count is kept as text, ready to show.
     */
    private String title, artPath, songCount;

    public Playlist(long id, String title, String artPath, String songCount) {
        this.id = id;
        this.title = title;
        this.artPath = artPath;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtPath() {
        return artPath;
    }

    public String getSongCount() {
        return songCount;
    }
}
