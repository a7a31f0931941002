/*
 * Turns the notification button broadcasts built in MusicService.updateNotification into calls on
 * the running service in AppState.musicService. Actions are compared case-insensitively. Every
 * action except OPEN is ignored while that reference is null. Skips and play/pause refresh the
 * notification and send the global "change" broadcast, close pauses and opens MainActivity, and
 * open only brings the activity forward.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MyBroadCastReceiver extends BroadcastReceiver{
    /**
     * Any exception keeps the previous art URI.
     */
    public void updateArtUri() {
        try {
            MusicService.currentArtUri = Uri.parse(AppState.songs.get(MusicService.currentIndex).getAlbumArtUri());
        }
        catch(Exception ex){}
    }

    public void refreshArtUri() {
        updateArtUri();
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The service has already set the art URI on its own. This sets it again from the index
        // the skip just changed.
        if ("com.quameza.bass.musicplayergold.equalizer.ACTION_PREV".equalsIgnoreCase(action) && AppState.musicService != null) {
            AppState.musicService.playPrevious();
            refreshArtUri();
            AppState.musicService.updateNotification();
            context.sendBroadcast(new Intent("change"));
        } else if ("com.quameza.bass.musicplayergold.equalizer.ACTION_PAUSE".equalsIgnoreCase(action) && AppState.musicService != null) {
            AppState.musicService.togglePlayPause();
            // Read after toggling. If the service is now paused, the pause is marked as the
            // user's, so the end of a phone call will not resume it.
            if (MusicService.playbackState.equals(MusicService.PlaybackState.pause)) {
                MusicService.playbackMode = MusicService.PlaybackMode.userChoice;
                AppState.isPlaying = false;
            }
            AppState.playState = 1;
            AppState.musicService.updateNotification();
            context.sendBroadcast(new Intent("change"));
        } else if ("com.quameza.bass.musicplayergold.equalizer.ACTION_NEXT".equalsIgnoreCase(action) && AppState.musicService != null) {
            AppState.musicService.playNext();
            refreshArtUri();
            AppState.musicService.updateNotification();
            context.sendBroadcast(new Intent("change"));

        } else if ("com.quameza.bass.musicplayergold.equalizer.ACTION_CLOSE".equalsIgnoreCase(action) && AppState.musicService != null) {
            MusicService.playbackMode = MusicService.PlaybackMode.userChoice;
            if (MusicService.playbackState.equals(MusicService.PlaybackState.play)) {
                AppState.musicService.togglePlayPause();
            }
            // Flags the app to exit and starts MainActivity, which is expected to act on these
            // flags. NEW_TASK is needed because a receiver's context is not an activity.
            AppState.exitApp = true;
            MusicService.closeRequested = true;
            Intent in = new Intent(context,MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);

        } else if ("com.quameza.bass.musicplayergold.equalizer.ACTION_OPEN".equalsIgnoreCase(action)) {
            // Collapses the status-bar shade so the opened activity is visible.
            AppState.context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            Intent in = new Intent(context,MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);

        }
    }
}
