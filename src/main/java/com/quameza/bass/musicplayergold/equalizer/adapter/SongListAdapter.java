/*
 * Shows songs with title, artist and art, highlights the one that is playing, and forwards row
 * taps and overflow-button taps to PlaylistCallback. The playing row is found by comparing each
 * song's id with the one in AppState.songs at MusicService.currentIndex while
 * MusicService.playbackState is play. That row is drawn in the theme colour with a themed overflow
 * icon. sourceType is fixed at construction, passed with every callback, and decides whether the
 * overflow button shows.
 */
package com.quameza.bass.musicplayergold.equalizer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.quameza.bass.musicplayergold.equalizer.listener.PlaylistCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for song list
 */
public class SongListAdapter extends
        RecyclerView.Adapter<SongListAdapter.SongViewHolder> {
    /**
     * Themed overflow icon and text colour for the playing row; themeIndex 1 gives pink and any
     * other value blue.
     */
    int iconRes;
    int tintColor;
    private List<Song> songs;
    private PlaylistCallback listener;
    private Context context;
    private int sourceType;

    public SongListAdapter(Context context, ArrayList<Song> songs, PlaylistCallback listener, int type) {
        this.songs = songs;
        this.listener = listener;
        this.context = context;
        this.sourceType = type;

        if (AppState.themeIndex == 0) {
            iconRes = R.drawable.ic_more_vert_blue_24dp;
            tintColor = context.getResources().getColor(R.color.blue);
        } else if (AppState.themeIndex == 1) {
            iconRes = R.drawable.ic_more_vert_pink_24dp;
            tintColor = context.getResources().getColor(R.color.pink);
        } else {
            iconRes = R.drawable.ic_more_vert_blue_24dp;
            tintColor = context.getResources().getColor(R.color.blue);
        }
    }

    /**
     * Styles a row as playing or idle. A match needs equal ids and the play state, so a paused
     * song is styled like the others.
     */
    private void updateItemStyle(SongViewHolder holder, int position) {
        if (AppState.songs.size() > MusicService.currentIndex &&
                AppState.songs.get(MusicService.currentIndex).getId() == holder.song.getId() &&
                MusicService.playbackState == MusicService.PlaybackState.play) {
            holder.rootView.setBackgroundResource(R.drawable.finallight1);
            holder.titleView.setTextColor(tintColor);
            holder.artistView.setTextColor(tintColor);
            holder.moreButton.setImageResource(iconRes);

        } else {


            // Idle rows alternate shades and reset their colours and icon, so a recycled row that
            // was highlighted loses the highlight.
            if (position % 2 == 0) {
                holder.rootView.setBackgroundResource(R.drawable.finallight2);
                holder.titleView.setTextColor(Color.WHITE);
                holder.artistView.setTextColor(Color.WHITE);
                holder.moreButton.setImageResource(R.drawable.ic_more_vert_white_24dp);

            } else {
                holder.rootView.setBackgroundResource(R.drawable.finallight12);
                holder.titleView.setTextColor(Color.WHITE);
                holder.artistView.setTextColor(Color.WHITE);
                holder.moreButton.setImageResource(R.drawable.ic_more_vert_white_24dp);
            }

        }
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new SongViewHolder(itemView);
    }

    /**
     * Copies the entries into a new list and rebinds every row.
     */
    public void setSongs(List<Song> list) {
        songs = new ArrayList<>();
        songs.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder,
                                 final int position) {
        holder.song = songs.get(position);

        holder.titleView.setText(songs.get(position).getTitle());
        holder.artistView.setText(songs.get(position).getArtist());

        // Debug log of each bound row's title and artist.
        Log.d("MyItemRecyclerAdapter", "Tilte : " + songs.get(position).getTitle() + " Artist : " + songs.get(position).getArtist());

        Picasso.with(context)
                .load(holder.song.getAlbumArtUri())
                .placeholder(R.drawable.ic_album_white_24)
                .into(holder.albumArt);

        // Styling is recomputed on each bind, so a row's highlight changes only when that row is
        // rebound.
        updateItemStyle(holder, position);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Passes the position captured at bind time together with the adapter's
                    // current list.
                    listener.onSongSelected(holder.song, position, sourceType, songs);
                }
            }
        });

        // the overflow button is only shown for the plain song list
        if (sourceType == 0) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is gone, but a gone view takes no clicks,
        // so it fires only for sourceType 0.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClicked(v, holder.song, position, sourceType);
                }

            }
        });
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView artistView;
        ImageView moreButton;
        RelativeLayout songLayout;
        ImageView albumArt;
        public Song song;
        public final View rootView;

        public SongViewHolder(final View view) {
            super(view);
            rootView = view;
            titleView = (TextView) view.findViewById(R.id.litem1);
            artistView = (TextView) view.findViewById(R.id.litem2);
            moreButton = (ImageView) view.findViewById(R.id.more);
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            songLayout = (RelativeLayout) view.findViewById(R.id.songListLayout1);
        }

    }
}
