/*
 * Shows the playback queue as a list whose rows can be dragged or removed, and keeps
 * MusicService.currentIndex pointing at the playing song as rows move or go. It shares state with
 * AppState (songs, originalSongs, themeIndex, musicService) and with MusicService's static
 * currentIndex and playbackState, and reports queue changes through PlaylistCallback. Drag moves
 * arrive through ItemTouchListener.onItemMove, which swaps two rows and recomputes currentIndex
 * from playingSong. A row's close button removes that row, showing a dialog first when it is the
 * only song or the playing one. Tapping a row passes the song, its index and the current list to
 * onQueueSongSelected.
 */
package com.quameza.bass.musicplayergold.equalizer.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quameza.bass.musicplayergold.equalizer.MusicService;
import com.quameza.bass.musicplayergold.equalizer.R;
import com.quameza.bass.musicplayergold.equalizer.Song;
import com.quameza.bass.musicplayergold.equalizer.AppState;
import com.quameza.bass.musicplayergold.equalizer.listener.DragStartListener;
import com.quameza.bass.musicplayergold.equalizer.listener.ItemStateListener;
import com.quameza.bass.musicplayergold.equalizer.listener.ItemTouchListener;
import com.quameza.bass.musicplayergold.equalizer.listener.PlaylistCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NowPlayingAdapter extends
        RecyclerView.Adapter<NowPlayingAdapter.NowPlayingViewHolder>
        implements ItemTouchListener {
    /**
     * Close icon and highlight colour for the playing row, chosen from AppState.themeIndex in the
     * constructor: 1 gives pink, while 0 and any other value give blue.
     */
    int iconRes;
    int tintColor;
    private Context context;
    private Context dialogContext;
    private List<Song> songs;
    private final PlaylistCallback listener;
    private final DragStartListener dragListener;
    /**
     * Anchor used to recover currentIndex after moves; it is updated when the playing row is bound
     * and after the playing song is removed.
     */
    private Song playingSong = null;
    private int sourceType;

    /**
     * context is used for colours and row styling, dialogContext for building dialogs. playingSong
     * is taken from the queue at currentIndex when that index is in the queue; otherwise it stays
     * null.
     */
    public NowPlayingAdapter(Context context, Context dialogContext, ArrayList<Song> songs, PlaylistCallback listener,
                             DragStartListener dragListener, int type) {
        this.songs = songs;
        this.listener = listener;
        this.context = context;
        this.dialogContext = dialogContext;
        this.dragListener = dragListener;
        this.sourceType = type;

        // Checking both -1 and the size keeps get from throwing when nothing is playing or the
        // queue is shorter than the index.
        if (MusicService.currentIndex != -1 && AppState.songs.size() > MusicService.currentIndex)
            playingSong = AppState.songs.get(MusicService.currentIndex);
        if (AppState.themeIndex == 0) {
            iconRes = R.drawable.ic_close_blue_24dp;
            tintColor = context.getResources().getColor(R.color.blue);
        } else if (AppState.themeIndex == 1) {
            iconRes = R.drawable.ic_close_pink_24dp;
            tintColor = context.getResources().getColor(R.color.pink);
        } else {
            iconRes = R.drawable.ic_close_blue_24dp;
            tintColor = context.getResources().getColor(R.color.blue);
        }
    }

    @Override
    public NowPlayingViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.now_playing_recycler_item, parent, false);
        return new NowPlayingViewHolder(itemView);
    }

    /**
     * Copies the entries into a fresh list; moves and removals then work on this copy.
     */
    public void setSongs(List<Song> list) {
        songs = new ArrayList<>();
        songs.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismissed(int position, RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps first and then notifies, so the RecyclerView animates the row into its new slot
        // and the listener receives the reordered list.
        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (listener != null) {
            listener.onSongsChanged(songs);
        }
        // Finds the playing song in the new order: if playingSong was at 2 and rows 2 and 3 swap,
        // currentIndex becomes 3. A null or absent playingSong makes indexOf return -1.
        MusicService.currentIndex = songs.indexOf(playingSong);
        return true;
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    @Override
    public void onBindViewHolder(final NowPlayingViewHolder holder,
                                 final int position) {
        // holder.song is refreshed on every bind; the click handlers below find its current
        // position with indexOf, because the bind position goes stale after moves and removals.
        holder.song = songs.get(position);

        holder.titleView.setText(songs.get(position).getTitle());
        holder.artistView.setText(songs.get(position).getArtist());

        Picasso.with(context).load(holder.song.getAlbumArtUri())
                .placeholder(R.drawable.ic_album_white_24)
                .into(holder.albumArt);

        // The row is highlighted only when its id matches the song at currentIndex in
        // AppState.songs and playback is running; when paused, it is drawn like any other row.
        if (MusicService.currentIndex != -1 &&
                AppState.songs.size() > MusicService.currentIndex &&
                AppState.songs.get(MusicService.currentIndex).getId() == holder.song.getId() &&
                MusicService.playbackState == MusicService.PlaybackState.play) {
            // Keeps playingSong in step with the highlighted row, so later moves track this song.
            playingSong = holder.song;
            holder.rootView.setBackgroundResource(R.drawable.finallight1);
            holder.titleView.setTextColor(tintColor);
            holder.artistView.setTextColor(tintColor);
            holder.moreButton.setImageResource(iconRes);
        } else {
            // Rows that are not playing alternate shades by parity and reset the text and icon to
            // white, which undoes a highlight left on a recycled row.
            if (position % 2 == 0) {
                holder.rootView.setBackgroundResource(R.drawable.finallight2);
                holder.titleView.setTextColor(Color.WHITE);
                holder.artistView.setTextColor(Color.WHITE);
                holder.moreButton.setImageResource(R.drawable.ic_close_white_24dp);
            } else {
                holder.rootView.setBackgroundResource(R.drawable.finallight12);
                holder.titleView.setTextColor(Color.WHITE);
                holder.artistView.setTextColor(Color.WHITE);
                holder.moreButton.setImageResource(R.drawable.ic_close_white_24dp);
            }
        }


        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position at tap time, found with indexOf and therefore by Song.equals.
                final int index = songs.indexOf(holder.song);
                // The last song cannot be removed: the dialog only informs, and currentIndex is
                // set to 0, the only row.
                if (songs.size() == 1) {
                    new AlertDialog.Builder(dialogContext, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                            .setMessage(R.string.you_cant_empty_nowplaying)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    MusicService.currentIndex = 0;
                } else {
                    // Removing the song that is playing needs a yes first. Playback is paused if
                    // it runs, and the notification updated, before currentIndex is reset to 0 and
                    // the row removed; the song at 0 then becomes playingSong.
                    if (MusicService.currentIndex != -1 && holder.song.getId() == AppState.songs.get(MusicService.currentIndex).getId()) {
                        new AlertDialog.Builder(dialogContext, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                                .setMessage(R.string.this_song_is_currently_playing)
                                .setNegativeButton(R.string.no, null)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (listener != null) {
                                            // Removes this song from the saved unshuffled
                                            // order too.
                                            if (AppState.originalSongs != null && AppState.originalSongs.size() > 0) {
                                                // index was taken when the close button was tapped,
                                                // so the id is read from whatever song sits at that
                                                // index when yes is pressed.
                                                long id = songs.get(index).getId();
                                                int originalIndex = -1;
                                                // Linear scan for the first entry with the same id;
                                                // only that first match is removed.
                                                for (int i = 0; i < AppState.originalSongs.size(); i++) {
                                                    if (AppState.originalSongs.get(i).getId() == id) {
                                                        originalIndex = i;
                                                        break;
                                                    }
                                                }
                                                if (originalIndex != -1)
                                                    AppState.originalSongs.remove(originalIndex);
                                            }
                                            if (MusicService.playbackState.equals(MusicService.PlaybackState.play)) {
                                                AppState.musicService.togglePlayPause();
                                            }
                                            AppState.musicService.updateNotification();

                                            MusicService.currentIndex = 0;

                                            songs.remove(index);
                                            notifyItemRemoved(index);
                                            // currentIndex is now 0, so the first remaining song
                                            // becomes the anchor; the list still has a song
                                            // because the tap-time check saw more than one.
                                            playingSong = songs.get(MusicService.currentIndex);
                                            // The listener hears of the removal only after the
                                            // list, the notification and currentIndex are updated.
                                            listener.onSongRemoved(holder.song);
                                        }
                                    }
                                })
                                .show();
                    } else if (listener != null) {
                        // A row that is not playing is removed only when currentIndex is a valid
                        // position in this list; otherwise the tap does nothing.
                        if (MusicService.currentIndex != -1 && songs.size() > MusicService.currentIndex) {
                            if (AppState.originalSongs != null && AppState.originalSongs.size() > 0) {
                                long id = songs.get(index).getId();
                                int originalIndex = -1;
                                for (int i = 0; i < AppState.originalSongs.size(); i++) {
                                    if (AppState.originalSongs.get(i).getId() == id) {
                                        originalIndex = i;
                                        break;
                                    }
                                }
                                if (originalIndex != -1)
                                    AppState.originalSongs.remove(originalIndex);
                            }
                            // Keeps the playing song so its new index can be found after removal:
                            // if it is at 4, removing row 1 gives currentIndex 3, while removing
                            // row 6 leaves it at 4.
                            Song playingSong = songs.get(MusicService.currentIndex);
                            songs.remove(index);
                            notifyItemRemoved(index);
                            MusicService.currentIndex = songs.indexOf(playingSong);

                            listener.onSongRemoved(holder.song);
                        }

                    }

                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Looked up at tap time, so drags after binding do not give a stale index.
                    int i = songs.indexOf(holder.song);
                    listener.onQueueSongSelected(holder.song, i, sourceType, songs);
                }
            }
        });


    }

    /**
     * Also receives drag-state callbacks: the row turns light grey while selected and transBlack
     * when released, and this colour replaces the drawable background until the next bind.
     */
    public class NowPlayingViewHolder extends RecyclerView.ViewHolder implements ItemStateListener {

        TextView titleView;
        TextView artistView;
        ImageView moreButton;
        RelativeLayout songLayout;
        ImageView albumArt;
        public Song song;
        public final View rootView;

        public NowPlayingViewHolder(final View view) {
            super(view);
            rootView = view;
            titleView = (TextView) view.findViewById(R.id.litem1);
            artistView = (TextView) view.findViewById(R.id.litem2);
            moreButton = (ImageView) view.findViewById(R.id.more);
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            songLayout = (RelativeLayout) view.findViewById(R.id.songListLayout1);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemCleared() {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.transBlack));
        }

    }
}
