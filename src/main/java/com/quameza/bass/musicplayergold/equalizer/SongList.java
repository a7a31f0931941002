/*
 * Lists every song in AppState.songs and filters the list by title. onCreate copies the global
 * list into the static songs list and gives that same object to the adapter, which filterSongs
 * clears and refills in place. It also fills per-row colour arrays in AppState that getView reads
 * by position. Typing in the menu's search view calls filterSongs, and losing focus restores the
 * full list. A row click maps the filtered position back to AppState.songs through songAt, stores
 * it in MusicService.currentIndex, and has AppState.playerController play it and refresh the
 * player views.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class SongList extends ActionBarActivity implements SearchView.OnQueryTextListener {

    /**
     * A single field reused by every getView call rather than a local; it holds only the row
     * currently being bound.
     */
    View currentItemView = null;
    public static ListView songListView;
    public static Context appContext;
    /**
     * The same list object is handed to the adapter, so filtering changes this static list too,
     * while AppState.songs stays untouched.
     */
    public static ArrayList<Song> songs;
    /**
     * Static and overwritten on every getView call, so it describes only the row most recently
     * bound.
     */
    public static SongViewHolder viewHolder;
    public static SongListAdapter adapter;
    MenuItem searchItem;
    private SearchView searchView;


    static class SongViewHolder {
        TextView title, artist, duration;
        LinearLayout row;
    }

    /**
     * Maps a row position in the possibly filtered list to the song's place in AppState.songs,
     * which shuffle and reordering change. Positions change after every filter, so clicks must go
     * through this rather than use the position directly.
     */
    public int  songAt(int index) {
        // indexOf uses Song equality and returns the first match. For example, filtering [A, B, C,
        // D] down to [B, D] makes position 1 refer to D, which maps to 3.
        return  AppState.songs.indexOf(adapter.songs.get(index));
    }

        class SongListAdapter extends BaseAdapter {
        ArrayList<Song> songs;
        LayoutInflater inflater;

        public SongListAdapter(ArrayList<Song> songs) {
           // The caller's list is kept by reference, not copied, so filterSongs clears and refills
           // that same list.
           this.songs = songs;
            inflater = getLayoutInflater();
        }

        public Song getSong(int position) {
            return songs.get(position);
        }

        /**
         * Case-insensitive substring match on the title, using the default locale. An empty query
         * restores every song. A query that matches nothing also restores every song and shows a
         * toast, so the list is only ever empty when AppState.songs is.
         */
        public void filterSongs(String query) {
            // Both the query and every title are lowercased with the default locale before the
            // substring test.
            query = query.toLowerCase(Locale.getDefault());
            songs.clear();
            if (query.length() == 0) {
                songs.addAll(AppState.songs);
            }
            else
            {
                for (Song song : AppState.songs)
                {
                    if (song.getTitle().toLowerCase(Locale.getDefault()).contains(query))
                    {
                        songs.add(song);
                       songListView.setClickable(true);
                    }
                }
                if (songs.size() == 0)
                {
                   songs.addAll(AppState.songs) ;
                    Toast.makeText(appContext, "No Matches Found", Toast.LENGTH_SHORT).show();
                }
            }
            // Calling this after every rebuild makes the ListView redraw from the refilled list.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return getSong(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in the view tag, which avoids repeating the
            // findViewById lookups.
            currentItemView = convertView;
            if (currentItemView == null) {
                viewHolder = new SongViewHolder();
                currentItemView = inflater.inflate(R.layout.item, null);
                viewHolder.title = (TextView) currentItemView.findViewById(R.id.litem1);
                viewHolder.artist = (TextView) currentItemView.findViewById(R.id.litem2);
                viewHolder.duration = (TextView) currentItemView.findViewById(R.id.time1);
                viewHolder.row = (LinearLayout) currentItemView.findViewById(R.id.songListLayout1);
                currentItemView.setTag(viewHolder);

            } else {
                viewHolder = (SongViewHolder) currentItemView.getTag();
            }
            viewHolder.title.setText(songs.get(position).getTitle());
            viewHolder.artist.setText(songs.get(position).getArtist());
            // The duration field is blanked for every row.
            viewHolder.duration.setText("");

            // Colours are looked up by row position rather than by song, so after a filter each
            // row takes the colour of its new position. The arrays are sized from the list as it
            // was in onCreate.
            viewHolder.row.setBackgroundResource(AppState.itemBackgrounds[position]);
            viewHolder.title.setTextColor(Color.parseColor(AppState.itemTextColors[position]));
            viewHolder.artist.setTextColor(Color.parseColor(AppState.itemTextColors[position]));
            viewHolder.duration.setTextColor(Color.parseColor(AppState.itemTextColors[position]));
            return currentItemView;
        }
    }

    private void setupSearch(MenuItem it) {
        // isDualPane returns false here, but it is protected, so a subclass can override it to
        // keep the search field expanded.
        if (isDualPane()) {

            searchView.setIconifiedByDefault(false);
        }
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =(SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // When a search service exists, the searchable configuration registered for this component
        // is attached to the view.
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
            searchView.setSearchableInfo(info);
        }
        searchView.setOnQueryTextListener(this);
    }

    private boolean isSmallScreen(Context context) {

        boolean isSmall;
        // The mask isolates the size bits; LARGE, NORMAL and XLARGE count as not small, while
        // SMALL and UNDEFINED fall to the default.
        switch (context.getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK)
        {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            {
                isSmall = false;
                break;
            }
            default:
                isSmall = true;
        }
        return isSmall;
    }

    /**
     * MusicService.currentIndex indexes the full AppState.songs, not the filtered list. Any
     * exception, such as an index out of range, is swallowed and leaves the previous
     * currentArtUri in place.
     */
    public void updateAlbumArt() {
        try {
            getContentResolver();
            Song song = AppState.songs.get(MusicService.currentIndex);
            long id = song.getAlbumId();
            // The album id is appended as the last path segment of the media store album-art URI.
            MusicService.currentArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id);
        } catch (Exception ignored) {
        }
    }

    protected boolean isDualPane() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity with ACTION_GET_CONTENT and a slide transition instead of
        // letting the default back handling finish this activity.
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        myIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivity(myIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_list);

        // Small screens are locked to portrait; every other size may rotate.
        if (isSmallScreen(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The activity registers itself in AppState so other code can reach it and tell that it
        // has been created.
        AppState.songListActivity = this;
        AppState.songListCreated = true;
        songListView = (ListView)findViewById(R.id.songlist);
        appContext = getApplicationContext();
        // The list is a copy, so filtering never changes AppState.songs.
        songs = new ArrayList<>();
        songs.addAll(AppState.songs);
        // Rows alternate between the two list backgrounds, with white text.
        AppState.itemBackgrounds = new int[songs.size()];
        AppState.itemTextColors = new String[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            AppState.itemBackgrounds[i] = i % 2 == 0 ? R.drawable.finallight2 : R.drawable.finallight12;
            AppState.itemTextColors[i] = "#FFFFFF";
        }
        adapter = new SongListAdapter(songs);
        songListView.setAdapter(adapter);
        songListView.setClickable(true);
        songListView.setEmptyView(findViewById(R.id.empty));
        adapter.notifyDataSetChanged();
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is set before playCurrent and updateAlbumArt, because both read
                // MusicService.currentIndex.
                MusicService.currentIndex = songAt(position);
                MusicService.playbackState = MusicService.PlaybackState.play;
                AppState.playerController.playCurrent();
                updateAlbumArt();
                AppState.playerController.refreshViews();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public  boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        searchItem = menu.findItem(R.id.searchiii);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus passes an empty query, which restores the full list.
                if (hasFocus == false)
                {
                    adapter.filterSongs("");
                }
            }
        });
        setupSearch(searchItem);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry out its default submit, which sends the query
        // to the searchable activity.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text is never passed on, so clearing the field keeps the last filter until focus
        // is lost.
        if (newText.length() > 0) {
            adapter.filterSongs(newText);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.songListVisible = true;

        // Player views are refreshed on resume only while the playback notification is showing.
        if (MusicService.notificationShown)
        {
            AppState.playerController.refreshViews();
        }
        adapter.notifyDataSetChanged();
    }
}
