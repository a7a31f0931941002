/*
 * Lists saved playlists with cover art, title and song count, lets a row be deleted after a yes/no
 * dialog, and reports row taps to PlaylistCallback. A delete removes the playlist from the
 * adapter's own list, then passes its id and the new count to onPlaylistDeleted. Row taps send the
 * playlist, the sourceType from construction and the adapter's current list.
 */
package com.quameza.bass.musicplayergold.equalizer.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quameza.bass.musicplayergold.equalizer.R;
import com.quameza.bass.musicplayergold.equalizer.listener.PlaylistCallback;
import com.quameza.bass.musicplayergold.equalizer.model.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends
        RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    private final PlaylistCallback listener;
    private List<Playlist> playlists;
    private Context context;
    /**
     * Dialogs are built with this context, separate from the one Picasso loads images with.
     */
    private Context dialogContext;
    private int sourceType;

    public PlaylistAdapter(Context context, Context dialogContext, ArrayList<Playlist> playlists, PlaylistCallback listener, int type) {
        this.playlists = playlists;
        this.listener = listener;
        this.context = context;
        this.dialogContext = dialogContext;
        this.sourceType = type;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_item, parent, false);
        PlaylistViewHolder playlistViewHolder = new PlaylistViewHolder(view);
        return playlistViewHolder;
    }

    /**
     * Copies the entries, so deletions change only the adapter's copy.
     */
    public void setPlaylists(List<Playlist> list) {
        this.playlists = new ArrayList<>();
        this.playlists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.playlists.size();
    }

    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder,
                                 final int position) {
        holder.playlist = playlists.get(position);
        Picasso.with(context).load(holder.playlist.getArtPath())
                .placeholder(R.drawable.ic_album_white_24)
                .into(holder.coverArt);
        holder.nameView.setText(holder.playlist.getTitle());

        // A null count shows "no song"; otherwise a trimmed "0" or "1" takes the singular, e.g. "1
        // song" and "5 songs".
        if (holder.playlist.getSongCount() == null) {
            holder.countView.setText("no song");
        } else {

            if (holder.playlist.getSongCount().trim().equals("0") || holder.playlist.getSongCount().trim().equals("1")) {
                holder.countView.setText(holder.playlist.getSongCount() + " song");
            } else {
                holder.countView.setText(holder.playlist.getSongCount() + " songs");
            }
        }

        // Alternating row shades by parity, reapplied on every bind for recycled rows.
        if (position % 2 == 0)
            holder.rootView.setBackgroundResource(R.drawable.finallight2);
        else
            holder.rootView.setBackgroundResource(R.drawable.finallight12);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the support AlertDialog with a platform dialog theme; nothing is removed
                // unless yes is pressed.
                new AlertDialog.Builder(dialogContext, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                        .setTitle(R.string.do_u_really_want_to_delete)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Looked up when yes is pressed, not captured at bind, because
                                // earlier deletions shift positions.
                                int index = playlists.indexOf(holder.playlist);
                                // Another dialog for this row may have deleted it already.
                                if (index == -1) return;
                                playlists.remove(index);
                                notifyItemRemoved(index);
                                // The count passed is taken after removal, e.g. 3 playlists become
                                // 2.
                                listener.onPlaylistDeleted(holder.playlist.getId(), playlists.size());
                            }
                        })
                        .show();
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Passes the adapter's own list object, not a copy.
                    listener.onPlaylistSelected(holder.playlist, sourceType, playlists);
                }
            }
        });
    }

    /**
     * Maps the playlist_item views; the name and count reuse the album_name and artist_name ids.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        ImageView coverArt;
        ImageView deleteButton;
        TextView nameView;
        TextView countView;

        public Playlist playlist;
        public final View rootView;

        public PlaylistViewHolder(final View view) {
            super(view);

            rootView = view;
            coverArt = (ImageView) view.findViewById(R.id.album_art);
            deleteButton = (ImageView) view.findViewById(R.id.delete);
            nameView = (TextView) view.findViewById(R.id.album_name);
            countView = (TextView) view.findViewById(R.id.artist_name);
        }
    }
}
