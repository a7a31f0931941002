package com.quameza.bass.musicplayergold.equalizer;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startShowsFirstSong() throws Exception {
        AppHost.threeSongs(folder.getRoot());
        MainActivity main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals("Alpha", ((TextView) main.findViewById(R.id.songname)).getText().toString());
        assertEquals("Ann", ((TextView) main.findViewById(R.id.artistname)).getText().toString());
    }
}
