/*
 * Shows artists in a RecyclerView using the same row layout as the album list: art, name and a
 * song-count label. Row taps go to PlaylistCallback.onArtistSelected along with the sourceType
 * given at construction. The constructor keeps the caller's list, while setArtists copies the
 * entries into a new list and rebinds every row. Each bind writes the artist to its holder, and
 * the click listener reads it from there at tap time.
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
import com.quameza.bass.musicplayergold.equalizer.model.Artist;

import java.util.ArrayList;
import java.util.List;

/**
 * Artist recyclerview adapter
 */
public class ArtistAdapter extends
        RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {

    private final PlaylistCallback listener;
    private List<Artist> artists;
    private Context context;
    /**
     * Echoed back with every selection so the receiver knows which list the tap came from.
     */
    private int sourceType;

    public ArtistAdapter(Context context, ArrayList<Artist> artists, PlaylistCallback listener, int type) {
        this.artists = artists;
        this.listener = listener;
        this.context = context;
        this.sourceType = type;
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // Reuses album_item, so the holder's view fields carry album-style names even though they
        // show artist data.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_item, parent, false);
        return new ArtistViewHolder(itemView);
    }

    /**
     * Replaces the backing list with a copy, so later changes to the argument are not seen.
     */
    public void setArtists(List<Artist> list) {
        artists = new ArrayList<>();
        artists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.artists.size();
    }

    @Override
    public void onBindViewHolder(final ArtistViewHolder holder,
                                 final int position) {
        // Set on each bind because holders are recycled; the click handler reads this field at tap
        // time rather than capturing the position.
        holder.artist = artists.get(position);

        // The art path loads asynchronously, with the album placeholder shown until it arrives.
        Picasso.with(context).
                load(holder.artist.getArtPath()).
                placeholder(R.drawable.ic_album_white_24).
                into(holder.albumArt);


        // The name comes from getName, and the label below is built from getSongCount.
        holder.albumName.setText(holder.artist.getName());


        // Only a trimmed "0" or "1" from getSongCount takes the singular label; null falls through
        // to the plural branch.
        if (holder.artist.getSongCount() != null && (holder.artist.getSongCount().trim().equals("0") || holder.artist.getSongCount().trim().equals("1"))) {
            holder.artistName.setText(holder.artist.getSongCount() + " song");
        } else {
            holder.artistName.setText(holder.artist.getSongCount() + " songs");
        }

        // Alternating backgrounds by position parity; rebinding resets the shade of a recycled
        // row.
        if (position % 2 == 0)
            holder.rootView.setBackgroundResource(R.drawable.finallight2);
        else
            holder.rootView.setBackgroundResource(R.drawable.finallight12);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when no listener was given.
                if (listener != null) {
                    listener.onArtistSelected(holder.artist, sourceType);
                }
            }
        });

    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {

        ImageView albumArt;
        TextView albumName;
        TextView artistName;
        public Artist artist;
        public final View rootView;

        public ArtistViewHolder(final View view) {
            super(view);
            rootView = view;
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            albumName = (TextView) view.findViewById(R.id.album_name);
            artistName = (TextView) view.findViewById(R.id.artist_name);
        }

    }
}
