package com.quameza.bass.musicplayergold.equalizer.model;

/**
 * An artist, as loadArtists builds it: id, name, then the art URI and the track count.
 */
public class Artist {
    private long id;
    private String name, artPath, songCount;

    public Artist(long id, String name, String artPath, String songCount) {
        this.id = id;
        this.name = name;
        this.artPath = artPath;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtPath() {
        return artPath;
    }

    public String getSongCount() {
        return songCount;
    }
}
