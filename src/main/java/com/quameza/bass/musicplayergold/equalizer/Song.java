package com.quameza.bass.musicplayergold.equalizer;

import java.io.Serializable;

/**
 * One audio file of the media library. Serializable, so a list of songs can travel in a Bundle.
 */
public class Song implements Serializable {
    private long id;
    private String title, artist, path, duration, albumArtUri, album;
    private int index;

    /**
     * The art URI ends in the album id; index is the song's place in the list it was loaded into.
     */
    public Song(long id, String title, String artist, String path, String duration,
                String albumArtUri, int index, String album) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
        this.albumArtUri = albumArtUri;
        this.index = index;
        this.album = album;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    /**
     * The length in milliseconds, as text.
     */
    public String getDuration() {
        return duration;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public int getIndex() {
        return index;
    }

    public long getAlbumId() {
        return Long.parseLong(albumArtUri.substring(albumArtUri.lastIndexOf('/') + 1));
    }
}
