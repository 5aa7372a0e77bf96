/*
 * Binds PhotoItem entries into witem_gallery_album rows, using each item's thumbnail bitmap as the
 * cover, toString as the name and getCount as the photo count. One click listener is attached per
 * holder when it is created. It reads the holder's adapter position at tap time and passes it to
 * the album listener, which must be non-null because it is called without a check.
 */
package albumlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import java.util.List;

import photo.PhotoItem;

/**
 * The album list: cover, name and number of photos per album. A tap reports the album's position.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumHolder> {
    private final List<PhotoItem> items;
    private final LayoutInflater inflater;
    private final OnAlbumSelectedListener listener;

    public interface OnAlbumSelectedListener {
        void onAlbumSelected(int position);
    }

    // A null inflater takes the context's own.
    public AlbumListAdapter(Context context, List<PhotoItem> items, LayoutInflater inflater, OnAlbumSelectedListener listener) {
        this.items = items;
        // Falls back to the context's inflater when none is supplied.
        this.inflater = inflater != null ? inflater : LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AlbumHolder holder = new AlbumHolder(inflater.inflate(R.layout.witem_gallery_album, parent, false));
        // Attaching the listener at creation means a recycled holder keeps one listener across
        // binds, which works because the position is read on each click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is passed on unchecked, so during a pending layout change the
                // listener can receive RecyclerView.NO_POSITION.
                listener.onAlbumSelected(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        PhotoItem item = items.get(position);
        holder.cover.setImageBitmap(item.getThumbnail());
        // The album's name comes from PhotoItem.toString.
        holder.name.setText(item.toString());
        holder.count.setText(String.valueOf(item.getCount()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;

        AlbumHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.imageAlbumCover);
            name = view.findViewById(R.id.textAlbumName);
            count = view.findViewById(R.id.textAlbumCount);
        }
    }
}
