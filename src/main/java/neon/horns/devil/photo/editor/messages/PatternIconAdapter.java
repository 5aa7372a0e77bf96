/*
 * Feeds a RecyclerView of the drawables in ICON_IDS, one fixed-size icon per item. Each tap passes
 * the tapped position to the ItemClickListener, and CollageArtActivity uses that same number to
 * index ICON_IDS again.
 */
package neon.horns.devil.photo.editor.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * Background colour icons of the collage panel, each itemWidth by itemHeight. A tap reports the
 * icon's index.
 */
public class PatternIconAdapter extends RecyclerView.Adapter<PatternIconAdapter.IconHolder> {
    /**
     * Shared with CollageArtActivity.onPatternSelected, which reads entries by the tapped index,
     * so order matters here.
     */
    public static int[] ICON_IDS = {
            R.drawable.wcolor_white, R.drawable.wcolor_black, R.drawable.wcolor_red,
            R.drawable.wcolor_yellow, R.drawable.wcolor_teal, R.drawable.wcolor_pink
    };

    private final ImageListAdapter.ItemClickListener listener;
    private final int itemWidth;
    private final int itemHeight;

    public PatternIconAdapter(ImageListAdapter.ItemClickListener listener, int itemWidth, int itemHeight) {
        this.listener = listener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final IconHolder holder = new IconHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.witem_collage_pattern, parent, false));
        // Overrides the inflated icon's layout size with the sizes passed to the constructor
        // before the holder is first bound.
        holder.icon.getLayoutParams().width = itemWidth;
        holder.icon.getLayoutParams().height = itemHeight;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured when the holder is made, so it
                // follows rebinding. RecyclerView gives NO_POSITION (-1) if the holder is no
                // longer in the adapter.
                listener.onItemTapped(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        holder.icon.setImageResource(ICON_IDS[position]);
    }

    @Override
    public int getItemCount() {
        return ICON_IDS.length;
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        IconHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.image_view_collage_icon);
        }
    }
}
