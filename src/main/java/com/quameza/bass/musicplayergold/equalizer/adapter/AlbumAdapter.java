/*
 * Shows albums in a RecyclerView, one row each with cover art, name and a song-count label, and
 * reports row taps to a PlaylistCallback. Each report carries the sourceType given at
 * construction. The constructor keeps the caller's list as is, while setAlbums copies the given
 * entries into a new list and redraws every row. Each bind stores the album on its holder, so the
 * click handler reports whatever album the row shows at tap time.
 */
package com.quameza.bass.musicplayergold.equalizer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quameza.bass.musicplayergold.equalizer.R;
import com.quameza.bass.musicplayergold.equalizer.listener.PlaylistCallback;
import com.quameza.bass.musicplayergold.equalizer.model.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * Album recyclerview adapter
 */
public class AlbumAdapter extends
        RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Optional; when null, row taps do nothing.
     */
    private final PlaylistCallback listener;
    private List<Album> albums;
    private Context context;
    /**
     * Passed back unchanged with every selection, so the receiver can tell which list the tap came
     * from.
     */
    private int sourceType;

    public AlbumAdapter(Context context, ArrayList<Album> albums, PlaylistCallback listener, int type) {
        this.albums = albums;
        this.listener = listener;
        this.context = context;
        this.sourceType = type;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_item, parent, false);
        return new AlbumViewHolder(itemView);
    }
    /**
     * Copies the entries, so later changes to the caller's list do not show until the next call.
     */
    public void setAlbums(List<Album> list){
        albums = new ArrayList<>();
        albums.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder,
                                 final int position) {
        // Holders are reused while scrolling, so the album is reset on each bind, and the click
        // listener reads this field when tapped.
        holder.album = albums.get(position);
        // Picasso loads the art path asynchronously and shows the placeholder until the image
        // arrives.
        Picasso.with(context)
                .load(holder.album.getArtPath())
                .placeholder(R.drawable.ic_album_white_24)
                .into(holder.albumArt);
        holder.albumName.setText(holder.album.getName());


        // Only a trimmed "0" or "1" takes the singular, e.g. "1" gives "1 song" and "12" gives "12
        // songs"; a null count takes the plural branch.
        if (holder.album.getSongCount() != null && (holder.album.getSongCount().trim().equals("0") || holder.album.getSongCount().trim().equals("1"))) {
            holder.artistName.setText(holder.album.getSongCount() + " song");
        } else {
            holder.artistName.setText(holder.album.getSongCount() + " songs");
        }

        // Even positions get one background and odd positions the other, giving alternating
        // shades; it is set on every bind because a recycled row keeps its old background.
        if (position % 2 == 0)
            holder.rootView.setBackgroundResource(R.drawable.finallight2);
        else
            holder.rootView.setBackgroundResource(R.drawable.finallight12);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAlbumSelected(holder.album, sourceType);
                }
            }
        });

    }

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView albumArt;
        TextView albumName;
        TextView artistName;
        public Album album;
        public final View rootView;

        public AlbumViewHolder(final View view) {
            super(view);
            rootView = view;
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            albumName = (TextView) view.findViewById(R.id.album_name);
            artistName = (TextView) view.findViewById(R.id.artist_name);
        }

    }
}
