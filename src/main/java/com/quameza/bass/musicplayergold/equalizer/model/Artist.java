package com.quameza.bass.musicplayergold.equalizer.model;

/**
 * An artist, as loadArtists builds it: id, name, then the art URI and the track count. It holds
 * what an Album does, so it reads them through Album's getters.
 */
public class Artist extends Album {

    public Artist(long id, String name, String artPath, String songCount) {
        super(id, name, artPath, songCount);
    }
}
