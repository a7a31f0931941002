/*
 * Shows one tab of a music library in a RecyclerView: all songs, albums, artists, genres,
 * playlists or the now-playing queue. newInstance stores a song list and a tab type in the
 * arguments, onCreate reads them back, and onCreateView binds the views and calls loadTab. loadTab
 * shows the passed songs at once for the song tabs; for the other tabs it queries MediaStore on a
 * background AsyncTask and installs the matching adapter on the main thread. Every show method
 * follows the same pattern: an adapter for a non-empty list, otherwise the empty layout with "No
 * <label>", and the loading bar hidden in both cases. The host activity must implement
 * PlaylistCallback, which is passed to every adapter; the update methods swap new data into
 * whichever adapter is installed.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quameza.bass.musicplayergold.equalizer.adapter.AlbumAdapter;
import com.quameza.bass.musicplayergold.equalizer.adapter.ArtistAdapter;
import com.quameza.bass.musicplayergold.equalizer.adapter.NowPlayingAdapter;
import com.quameza.bass.musicplayergold.equalizer.adapter.PlaylistAdapter;
import com.quameza.bass.musicplayergold.equalizer.adapter.SongListAdapter;
import com.quameza.bass.musicplayergold.equalizer.listener.DragStartListener;
import com.quameza.bass.musicplayergold.equalizer.listener.PlaylistCallback;
import com.quameza.bass.musicplayergold.equalizer.listener.SwipeDragCallback;
import com.quameza.bass.musicplayergold.equalizer.model.Album;
import com.quameza.bass.musicplayergold.equalizer.model.Artist;
import com.quameza.bass.musicplayergold.equalizer.model.Playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import static android.provider.MediaStore.MediaColumns.DATA;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link PlaylistCallback}
 * interface.
 */
public class MusicItemListFragment extends Fragment implements DragStartListener {
    /**
     * Public projection of the playlist id, the playlist name and the DATA file-path column.
     */
    public static final String[] MEDIA_COLUMNS = new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, DATA};
    /**
     * Static, so one flag is shared by every instance; onResume and setUserVisibleHint clear it,
     * but only on the now-playing tab and only after the adapter has been notified.
     */
    static boolean needsRefresh = false;

    /**
     * Song list taken from the arguments; only the TYPE_ALL and TYPE_NOW_PLAYING tabs display it,
     * because the other tabs build their lists from MediaStore.
     */
    private ArrayList<Song> itemList;
    /**
     * Holds one of the TYPE_* values; it picks the loadTab branch in onCreateView and limits the
     * refresh in onResume and setUserVisibleHint to the now-playing tab.
     */
    private int listType;

    private int selectedIndex = 1;
    /**
     * The TYPE_* values double as indexes into labelResIds, so the two must stay in the same
     * order: for example, TYPE_GENRE is 3 and labelResIds[3] is R.string.genere.
     */
    private final int TYPE_ALL = 0;
    private final int TYPE_ALBUM = 1;
    private final int TYPE_ARTIST = 2;
    private final int TYPE_GENRE = 3;
    private final int TYPE_PLAYLIST = 4;
    private final int TYPE_NOW_PLAYING = 5;
    private ArrayList<String> seenKeys = new ArrayList<>();
    /**
     * Returned by getPlaylists; the playlist branch of loadTab passes its query result straight to
     * showPlaylists and does not store it here.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    /**
     * Caches that outlive a single loadTab call: the album and genre tasks query again only when
     * the field is null or empty. Genres are held as Album objects.
     */
    private ArrayList<Album> albums, genres;
    private ArrayList<Artist> artists;

    /**
     * Bound in onCreateView. The show methods touch these views whenever recyclerView is non-null,
     * so all of them must be bound together.
     */
    LinearLayout emptyLayout;
    TextView emptyText;
    /**
     * Label per tab type, indexed by the TYPE_* value; the empty view shows "No " followed by this
     * string.
     */
    private int[] labelResIds = new int[]{R.string.all, R.string.album, R.string.artist, R.string.genere, R.string.playlist,R.string.now_playing};
    /**
     * Every show method hides this unconditionally, even when recyclerView is null, so none of
     * them may run before onCreateView.
     */
    ProgressBar loadingBar;
    /**
     * Set only when showEditableSongs shows a non-empty list; onStartDrag depends on it.
     */
    private ItemTouchHelper touchHelper;

    // 0 for album names that are equal ignoring case, otherwise 1
    Comparator<Album> albumComparator = new Comparator<Album>() {
        @Override
        public int compare(Album lhs, Album rhs) {
            return lhs.getName().equalsIgnoreCase(rhs.getName()) ? 0 : 1;
        }
    };

    /**
     * The list goes in under ARG_SONGS and the tab type under "type". onCreate reads both
     * back with these same keys, so the keys must stay in step.
     */
    public static MusicItemListFragment newInstance(ArrayList<Song> list, int type) {
        MusicItemListFragment fragment = new MusicItemListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SONGS, list);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Installs a new SongListAdapter built with the application context when the list has items.
     * Otherwise it shows the empty layout with the label for the type; for example, type 0 gives
     * "No " plus R.string.all. The list must not be null, because size() is called on it.
     */
    private void showSongList(ArrayList<Song> list, int type) {
        if (recyclerView != null) {
            if (list.size() > 0) {
                SongListAdapter adapter = new SongListAdapter(getActivity().getApplicationContext(), list, listener, type);
                recyclerView.setAdapter(adapter);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(labelResIds[type]));
            }

        }
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Shows the queue as reorderable rows. NowPlayingAdapter receives the activity, the listener
     * and this fragment as its DragStartListener, so a row can start a drag through onStartDrag.
     * Each call builds a new ItemTouchHelper.
     */
    private void showEditableSongs(ArrayList<Song> list, int type) {
        if (recyclerView != null) {
            if (list.size() > 0) {
                NowPlayingAdapter adapter = new NowPlayingAdapter(getActivity().getApplicationContext(), getActivity(), list, listener, this, type);
                recyclerView.setAdapter(adapter);
                // SwipeDragCallback wraps the adapter so that ItemTouchHelper can report drag and
                // swipe events to it; the second argument is passed as false.
                ItemTouchHelper.Callback callback = new SwipeDragCallback(adapter, false);
                touchHelper = new ItemTouchHelper(callback);
                // After this call, onStartDrag has a helper to forward to; without it, touchHelper
                // stays null on this tab.
                touchHelper.attachToRecyclerView(recyclerView);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(labelResIds[type]));
            }

        }
        loadingBar.setVisibility(View.GONE);
    }


    /**
     * Same pattern as showSongList, with a PlaylistAdapter that also receives the activity.
     */
    private void showPlaylists(ArrayList<Playlist> list, int type) {
        if (recyclerView != null) {
            if (list.size() > 0) {
                PlaylistAdapter adapter = new PlaylistAdapter(getActivity().getApplicationContext(), getActivity(), list, listener, type);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(labelResIds[type]));
            }

        }
        loadingBar.setVisibility(View.GONE);
    }


    /**
     * Same pattern as showSongList, with an ArtistAdapter.
     */
    private void showArtists(ArrayList<Artist> list, int type) {
        if (recyclerView != null) {
            if (list.size() > 0) {
                ArtistAdapter adapter = new ArtistAdapter(getActivity().getApplicationContext(), list, listener, type);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(labelResIds[type]));
            }

        }
        loadingBar.setVisibility(View.GONE);
    }


    /**
     * Null until the album tab has been loaded once.
     */
    public ArrayList<Album> getAlbums() {
        return albums;
    }

    /**
     * Dispatches on the tab type. The two song tabs are synchronous and use itemList. Albums,
     * artists and genres load in doInBackground and are shown in onPostExecute on the main thread.
     * Both halves check getActivity(), because the load methods call
     * getActivity().getApplicationContext() and the fragment can detach while the task runs.
     * Albums, artists and genres are cached after the first load; playlists are queried on every
     * call.
     */
    public void loadTab(int type) {
        switch (type) {
            case TYPE_ALL:
                showSongList(itemList, type);
                break;
            case TYPE_NOW_PLAYING:
                showEditableSongs(itemList, type);
                break;
            case TYPE_ALBUM: {
                new AsyncTask<Void, Void, Void>() {
                    // update albums here
                    protected Void doInBackground(Void... params) {
                        // Skips the query when the cache is already filled. For example, a second
                        // visit to a tab that loaded 40 albums reuses them.
                        if (getActivity() != null && (albums == null || albums.size() == 0)) {
                            albums = loadAlbums();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Runs on the main thread, where views may be touched.
                        if (getActivity() != null) showAlbums(albums, type);
                    }
                }.execute();
                break;
            }
            case TYPE_ARTIST: {
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        // Same caching rule as albums: the artist query runs only while the cache
                        // is null or empty.
                        if (getActivity() != null && (artists == null || artists.size() == 0)) {

                            artists = loadArtists();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (getActivity() != null) showArtists(artists, type);
                    }
                }.execute();

                break;
            }
            case TYPE_GENRE: {
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        if (getActivity() != null && (genres == null || genres.size() == 0)) {
                            genres = loadGenres();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Genres go through showAlbums because they are held as Album objects; the
                        // TYPE_GENRE value is passed so the adapter and the empty label can tell
                        // the two apart.
                        if (getActivity() != null) showAlbums(genres, type);
                    }
                }.execute();

                break;
            }
            case TYPE_PLAYLIST: {
                new AsyncTask<Void, Void, ArrayList<Playlist>>() {
                    protected ArrayList<Playlist> doInBackground(Void... params) {
                        // Returns null instead of querying when no activity is attached.
                        return getActivity() != null ? loadPlaylists() : null;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Playlist> result) {
                        super.onPostExecute(result);
                        if (getActivity() != null) showPlaylists(result, type);
                    }
                }.execute();

                break;
            }
            // Any other type does nothing, so the loading bar keeps showing.
            default:

        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Forwards the holder to the helper built in showEditableSongs, which starts the drag on
        // that row.
        touchHelper.startDrag(holder);
    }

    /**
     * Argument key for the serialized song list; newInstance and onCreate both use this constant.
     */
    private static final String ARG_SONGS = "column-count";
    /**
     * The host activity, cast in onAttach and cleared in onDetach; the show methods pass it to
     * each adapter.
     */
    private PlaylistCallback listener;
    private RecyclerView recyclerView;
    public static boolean forceReload = false;
    private final String logTag = "ItemFragment";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MusicItemListFragment() {
    }

    /**
     * Adds a track to a playlist on the external volume only when it is not already a member.
     * First it queries the members whose AUDIO_ID equals audio_id. If there are none, it counts
     * all members and inserts the track with that count as PLAY_ORDER, putting it after the
     * existing ones. It shows a toast in both outcomes, so it must be called on a thread that can
     * show one.
     */
    public static void addToPlaylist(Context context, long audio_id, int playlistid) {
        // Check if the current entry is already part of that playlist
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{
                "count(*)"
        };
        Cursor cur = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[]{String.valueOf(audio_id)}, null);

        // A null cursor is treated the same as "not a member", so the insert still goes ahead.
        if (cur == null || cur.getCount() == 0) {
            if (cur != null) cur.close();
            // The count(*) projection returns one row holding the number of members. For a
            // playlist with 3 members, base becomes 3.
            cur = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                    playlistid), projection, null, null, null);
            cur.moveToFirst();
            // Put the new entry at the end of the playlist
            int base = cur.getInt(0);
            cur.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audio_id);
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid);
            Uri insertedUri = resolver.insert(uri, values);
            Log.d("ItemFragment", "Added Playlist Item: " + insertedUri + " for AUDIO_ID " + audio_id + " and PLAYLIST_ID = " + playlistid);
            Toast.makeText(context, R.string.added_successfully,
                    Toast.LENGTH_SHORT)
                    .show();
            assert !AppState.playlistUpdated;
            // Raises the shared flag so other code that reads AppState.playlistUpdated can tell
            // that a playlist changed.
            AppState.playlistUpdated = true;
        } else {
            // The track is already in the playlist: nothing is written and the user is told it was
            // not added.
            cur.close();
            Toast.makeText(context, R.string.not_added,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Queries playlists on the calling thread and builds the name list in the same order, so the
     * dialog position `which` indexes both lists. The first entry is preselected. Tapping a name
     * adds the song at once, and the positive button opens the create-playlist dialog for the same
     * song.
     */
    public void showAddToPlaylistDialog(final Song song) {
        final ArrayList<Playlist> playlists = loadPlaylists();
        // make a list of playlists
        final ArrayList<String> playlistNames = new ArrayList<>();
        for (int i = 0; i < playlists.size(); i++) {
            playlistNames.add(playlists.get(i).getTitle());
        }

        new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                .setTitle(R.string.choose_one)
                .setSingleChoiceItems(new ArrayAdapter<String>(getActivity(), R.layout.textview, R.id.tv, playlistNames), 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.d(logTag, "selected position : " + which);
                                ArrayList<Song> thisList = new ArrayList<>();
                                thisList.add(song);
                                // The playlist id is a long narrowed to int to fit the
                                // addToPlaylist signature.
                                addToPlaylist(getActivity(), song.getId(), (int) playlists.get(which).getId());
                            }
                        }
                )
                // Set the action buttons
                .setPositiveButton(R.string.create_playlist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Hands the song to SongAndCats, which creates a new playlist for it.
                        SongAndCats.showCreatePlaylistDialog(getActivity(), song);

                    }
                }).show();
    }

    /**
     * Replaces the data of the current adapter without rebuilding it. If the installed adapter is
     * not a SongListAdapter, the cast throws, the exception is printed, and nothing changes, so
     * calling this on another tab has no effect.
     */
    public void updateSongs(ArrayList<Song> list) {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                try {
                    SongListAdapter adapter = ((SongListAdapter) recyclerView.getAdapter());
                    adapter.setSongs(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exact, case-sensitive title match. The linear scan makes the deduplication in loadPlaylists
     * quadratic in the number of playlists.
     */
    boolean containsPlaylist(ArrayList<Playlist> list, String title) {
        boolean found = false;
        for (Playlist playlist : list) {
            if (playlist.getTitle().equals(title)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Same pattern as updateSongs, but only acts when an ArtistAdapter is installed.
     */
    public void updateArtists(ArrayList<Artist> list) {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                try {
                    ArtistAdapter adapter = ((ArtistAdapter) recyclerView.getAdapter());
                    adapter.setArtists(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Casts to NowPlayingAdapter, so it only takes effect on a tab built by showEditableSongs.
     */
    public void updateAlbumSongs(ArrayList<Song> list) {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                try {
                    NowPlayingAdapter adapter = ((NowPlayingAdapter) recyclerView.getAdapter());
                    adapter.setSongs(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared by the album and genre tabs. The log line calls size() before any check, so filtered
     * must not be null.
     */
    public void showAlbums(ArrayList<Album> filtered, int type) {
        Log.d(logTag, "filtered songs list : " + filtered.size());
        if (recyclerView != null) {
            if (filtered.size() > 0) {
                AlbumAdapter adapter = new AlbumAdapter(getActivity().getApplicationContext(), filtered, listener, type);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No " + getString(labelResIds[type]));
            }

        }
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Case-sensitive, unlike albumComparator. For example, "Abbey Road" and "abbey road" are both
     * kept.
     */
    boolean containsAlbum(ArrayList<Album> albums, String album) {
        boolean found = false;
        for (Album a : albums) {
            if (a.getName().equals(album)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Null until the genre tab has been loaded once.
     */
    public ArrayList<Album> getGenres() {
        return genres;
    }

    /**
     * Same pattern as updateSongs, but only acts when an AlbumAdapter is installed.
     */
    public void updateAlbums(ArrayList<Album> list) {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                try {
                    AlbumAdapter adapter = ((AlbumAdapter) recyclerView.getAdapter());
                    adapter.setAlbums(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exact, case-sensitive name match used by loadArtists to drop repeated artist names.
     */
    boolean containsArtist(ArrayList<Artist> artists, String name) {
        boolean found = false;
        for (Artist artist : artists) {
            if (artist.getName().equals(name)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    /**
     * Redraws the current rows from whatever data the adapter already holds, without swapping any
     * lists.
     */
    public void refreshAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Same pattern as updateSongs, but only acts when a PlaylistAdapter is installed.
     */
    public void updatePlaylists(ArrayList<Playlist> list) {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                try {
                    PlaylistAdapter adapter = ((PlaylistAdapter) recyclerView.getAdapter());
                    adapter.setPlaylists(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<Album> loadAlbums() {
        seenKeys.clear();
        ArrayList<Album> result = new ArrayList<>();
        ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Audio.Albums.ALBUM + " ASC");
        if (cursor != null) {
            // moveToFirst returns false on an empty cursor, so the do-while never reads a row that
            // does not exist.
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
                int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                int pathIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                int tracksIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
                do {
                    long id = cursor.getLong(idIndex);
                    String album = cursor.getString(albumIndex);
                    String artist = cursor.getString(artistIndex);
                    String path = cursor.getString(pathIndex);
                    String tracks = cursor.getString(tracksIndex);
                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    String artUri = ContentUris.withAppendedId(sArtworkUri, id).toString();
                    // Later rows with an album name already in result are skipped.
                    if (result.size() == 0) {
                        result.add(new Album(id, album, artist, artUri, tracks));
                    } else if (!containsAlbum(result, album)) {
                        result.add(new Album(id, album, artist, artUri, tracks));
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * For each artist row, a second query counts that artist's music files whose path ends in
     * .mp3. The first match's album id gives the art URI and the match count gives the track
     * count, so an artist with no such files gets null for both. Repeated names are dropped and
     * the result is sorted by name.
     */
    public ArrayList<Artist> loadArtists() {
        ArrayList<Artist> result = new ArrayList<>();
        ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.ARTIST_KEY,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
        };
        Cursor cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Audio.Artists.ARTIST + " ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                int keyIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
                int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                int tracksIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);

                do {
                    long id = cursor.getLong(idIndex);
                    String artist = cursor.getString(artistIndex);
                    String key = cursor.getString(keyIndex);
                    String albums = cursor.getString(albumIndex);
                    String tracks = cursor.getString(tracksIndex);
                    String artUri = null, noOfTracks = null;
                    // get the album art
                    String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
                    // to make sure that we get tracks of that artist only
                    if (id > 0) {
                        // Limits the song query to this artist id and to paths matching "%.mp3".
                        selection += " and " + MediaStore.Audio.AudioColumns.ARTIST_ID + " = ? and "
                                + DATA + " LIKE ?";
                    }
                    Log.d("itemFragment", "id is " + id);
                    // query songs of this artist
                    Cursor songCursor = getActivity().getApplicationContext().getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.Media.ALBUM_ID, DATA},
                            selection,
                            new String[]{String.valueOf(id), "%.mp3"},
                            null
                    );
                    // Only the first matching song supplies the album art.
                    if (songCursor != null && songCursor.moveToFirst()) {
                        int artIndex = songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                        long albumId = songCursor.getLong(artIndex);
                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                        artUri = ContentUris.withAppendedId(sArtworkUri, albumId).toString();
                        // For example, 5 matching rows give the string "5".
                        noOfTracks = String.valueOf(songCursor.getCount());
                    }
                    if (songCursor != null) songCursor.close();
                    if (result.size() == 0) {
                        result.add(new Artist(id, artist, artUri, noOfTracks));
                    } else if (!containsArtist(result, artist)) {
                        result.add(new Artist(id, artist, artUri, noOfTracks));
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        // sort as per the name
        Collections.sort(result, new Comparator<Artist>() {
            @Override
            public int compare(Artist lhs, Artist rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        return result;
    }

    /**
     * Loads genres as Album objects in the order of the NAME ASC query. For each genre it queries
     * that genre's members whose path ends in .mp3, .wmv or .ogg. The first member's album id
     * gives the art URI and the member count gives the track count; both stay null for a genre
     * with no matching members. Repeated names are dropped through containsAlbum.
     */
    public ArrayList<Album> loadGenres() {
        seenKeys.clear();
        ArrayList<Album> result = new ArrayList<>();
        ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres.NAME,
        };
        Cursor cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Audio.Genres.NAME + " ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
                int nameIndex = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);

                do {
                    long id = cursor.getLong(idIndex);
                    String name = cursor.getString(nameIndex);
                    String path = null, tracks = null;
                    // load songs
                    final String[] GENRE_MEMBER_PROJECTION = {
                            MediaStore.Audio.Media.ALBUM_ID, // album id
                            MediaStore.Audio.Media.DATA, // file path
                    };
                    // only mp3, wmv and ogg files
                    String selection = DATA + " LIKE ? or " +
                            DATA + " LIKE ? or " +
                            DATA + " LIKE ? ";
                    // The member URI is built per genre id, so each genre costs one extra query.
                    Cursor memberCursor = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external",
                            id),
                            GENRE_MEMBER_PROJECTION,
                            selection,
                            new String[]{"%.mp3", "%.wmv", "%" + ".ogg"},
                            null
                    );
                    if (memberCursor != null && memberCursor.moveToFirst()) {
                        int artIndex = memberCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                        long albumId = memberCursor.getLong(artIndex);
                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                        path = ContentUris.withAppendedId(sArtworkUri, albumId).toString();
                        tracks = String.valueOf(memberCursor.getCount());
                    }
                    if (memberCursor != null) memberCursor.close();
                    if (result.size() == 0) {
                        result.add(new Album(id, name, path, tracks));
                    } else if (!containsAlbum(result, name)) {
                        result.add(new Album(id, name, path, tracks));
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Same shape as loadGenres, using playlist members. Repeated titles are dropped, and since
     * rows come sorted by name, only the first playlist with a given title is kept.
     */
    public ArrayList<Playlist> loadPlaylists() {
        ArrayList<Playlist> result = new ArrayList<>();
        ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.NAME,
        };
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Audio.Playlists.NAME + " ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Artists._ID and Playlists._ID both resolve to the "_id" column, so this index
                // still reads the playlist id.
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                int nameIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                do {
                    long id = cursor.getLong(idIndex);
                    String name = cursor.getString(nameIndex);
                    String path = null, tracks = null;
                    // load songs
                    final String[] MEMBER_PROJECTION = {
                            MediaStore.Audio.Media.ALBUM_ID, // album id
                            DATA, // file path
                    };
                    // only mp3, wmv and ogg files
                    String selection = DATA + " LIKE ? or " +
                            DATA + " LIKE ? or " +
                            DATA + " LIKE ?";
                    Cursor memberCursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                            id),
                            MEMBER_PROJECTION,
                            selection,
                            new String[]{"%.mp3", "%.wmv", "%.ogg"},
                            null
                    );
                    Log.d(logTag, "cursor count : " + memberCursor.getCount());
                    if (memberCursor != null && memberCursor.moveToFirst()) {
                        // If reading the art fails, the error is logged and the playlist is still
                        // added, with null art and track count.
                        try {
                            int artIndex = memberCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                            long albumId = memberCursor.getLong(artIndex);
                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                            path = ContentUris.withAppendedId(sArtworkUri, albumId).toString();
                            tracks = String.valueOf(memberCursor.getCount());
                        } catch (Exception e) {
                            Log.e(logTag, e.getMessage());

                        }
                    }
                    if (memberCursor != null) memberCursor.close();
                    if (result.size() == 0) {
                        result.add(new Playlist(id, name, path, tracks));
                    } else if (!containsPlaylist(result, name)) {
                        result.add(new Playlist(id, name, path, tracks));
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Throws at once when the host does not implement PlaylistCallback, before any adapter is
     * handed a listener.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Log.d(logTag, "onAttach");
        if (context instanceof PlaylistCallback) {
            listener = (PlaylistCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PlaylistCallback");
        }
    }

    /**
     * Without arguments, itemList stays null and listType stays 0, which is TYPE_ALL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        if (getArguments() != null) {
            // Unchecked cast; the stored value must be an ArrayList of Song, as newInstance puts
            // it.
            itemList = (ArrayList<Song>) getArguments().getSerializable(ARG_SONGS);
            listType = getArguments().getInt("type");
        }

    }

    /**
     * Binds every view before loadTab runs, because the show methods use them. The layout manager
     * is set before any adapter is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.text_empty_view);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setHasFixedSize(true);
        // The song tabs are filled before the view is returned; the other tabs fill in later, when
        // their AsyncTask finishes.
        loadTab(listType);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(logTag, "onDetach");
        // Dropping the reference keeps the fragment from holding on to the detached activity.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        // Only the now-playing tab redraws here, so changes to the queue made while the fragment
        // was paused appear when it resumes.
        if (listType == TYPE_NOW_PLAYING) {
            // only for nowplaying fragment
            if (recyclerView != null) {
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    needsRefresh = false;
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The support library can call this before onCreateView has run, so recyclerView may still
        // be null, which the checks below allow for.
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(logTag, "isVisibleToUser : " + isVisibleToUser + " TYPE : " + listType);

        if (isVisibleToUser) {
            // The same refresh as onResume, run when the now-playing tab becomes visible in the
            // pager.
            if (listType == TYPE_NOW_PLAYING) {
                // only for nowplaying fragment
                if (recyclerView != null) {
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                        needsRefresh = false;
                    }
                }

            }
        }
    }
}
