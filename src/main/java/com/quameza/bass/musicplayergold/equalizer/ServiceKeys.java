/*
 * Holds two public static, non-final string fields: mainKey and pauseKey.
 */
package com.quameza.bass.musicplayergold.equalizer;

public class ServiceKeys {
public static String mainKey = "MusicService_MainActivity@@##$$!@#$%"; 
public static String pauseKey = "MusicService_MainActivity_pause4455#2~!";
}
