package com.quameza.bass.musicplayergold.equalizer.model;

/**
 * An artist, as loadArtists builds it: id, name, then the art URI and the track count.
 */
public class Album2 {
    private long id;
    private String name, artist, artPath;

    public Album2(long id, String name, String artist, String artPath) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.artPath = artPath;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtPath() {
        return artPath;
    }
}
