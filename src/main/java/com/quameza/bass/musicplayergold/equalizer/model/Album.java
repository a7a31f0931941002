package com.quameza.bass.musicplayergold.equalizer.model;

/**
 * An album, or a genre shown as one: its id, name, art and song count.
 */
public class Album {
    private long id;
    private String name, artPath, songCount;

    public Album(long id, String name, String artPath, String songCount) {
        this.id = id;
        this.name = name;
        this.artPath = artPath;
        this.songCount = songCount;
    }

    /**
     * The artist is not kept: the lists show only the name, art and count.
     */
    public Album(long id, String name, String artist, String artPath, String songCount) {
        this(id, name, artPath, songCount);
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
