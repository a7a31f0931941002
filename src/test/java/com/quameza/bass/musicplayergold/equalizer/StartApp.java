/*
 * Runs as a JUnit test but serves to start the app on a real folder of audio files and print what
 * the main screen shows: title, artist, time readout, the drawable entry name of each of the five
 * tabs, and the latest toast if there is one. It asserts nothing, so it passes whatever the screen
 * shows.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches the app in Robolectric on the audio files of the folder named by
 * -Dmusic=..., and prints what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dmusic the folder is "music", resolved against the working directory.
        AppHost.library(new File(System.getProperty("music", "music")));
        MainActivity main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        System.out.println("title:  " + ((TextView) main.findViewById(R.id.songname)).getText());
        System.out.println("artist: " + ((TextView) main.findViewById(R.id.artistname)).getText());
        System.out.println("time:   " + ((TextView) main.findViewById(R.id.textView1)).getText());
        for (int id : new int[]{R.id.imgbutton1, R.id.imgbutton2, R.id.imgbutton3, R.id.imgbutton4, R.id.imgbutton0}) {
            View tab = main.findViewById(id);
            // Turns the tab's background drawable id into its entry name, such as
            // lthr_equalizer_selected.
            System.out.println("tab:    " + main.getResources().getResourceEntryName(
                    shadowOf(tab.getBackground()).getCreatedFromResId()));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast:  " + ShadowToast.getTextOfLatestToast());
        }
    }
}
