/*
 * Shows BrushItem thumbnails in a RecyclerView through Picasso, loading type 0 items from a file
 * on disk and any other type from the app's assets, and in folder mode labels rows from a separate
 * list of folder names matched by position. One row at a time carries a selection mark. A tap
 * reports the item at the row's current adapter position. A selection change either rebinds the
 * old and new rows or, when a selection listener is set, is handed to that listener instead. The
 * list passed to the constructor is kept as given, so getItemCount follows that list.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.squareup.picasso.Picasso;

import items.BrushItem;

import java.io.File;
import java.util.List;

/**
 * The background list: thumbnails of frames (type 3 asset path, type 0 file path), or in folder
 * mode one row per folder with its name. Rows hold R.id.imvItem, R.id.imvSelected and, for
 * folders, R.id.tvTitle.
 */
public class LoadingIndicator extends RecyclerView.Adapter<LoadingIndicator.ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(BrushItem item, int index);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int oldIndex, int newIndex);
    }

    private List<BrushItem> items;
    private Activity activity;
    private boolean folderMode;
    private int layoutId;
    private List<String> folderNames;
    /**
     * -1 means no row is marked; onBindViewHolder compares each bound position against this value.
     */
    private int selectedPosition = -1;
    private OnItemClickListener itemClickListener;
    private OnSelectionChangedListener selectionChangedListener;

    public LoadingIndicator(List<BrushItem> items, Activity activity, boolean folderMode, int layoutId) {
        this.items = items;
        this.activity = activity;
        this.folderMode = folderMode;
        this.layoutId = layoutId;
    }

    public void setFolderNames(List<String> folderNames) {
        this.folderNames = folderNames;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // With this listener set, the host moves the marks of the visible rows itself.
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    // -1 selects nothing.
    public void setSelectedPosition(int position) {
        // The previous index is kept so that only the two affected rows are redrawn; moving from 2
        // to 5 rebinds rows 2 and 5.
        int old = selectedPosition;
        selectedPosition = position;
        // With a listener set, no notify call is made here; rows bound later still read
        // selectedPosition, so the field is updated in both branches.
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(old, position);
        } else {
            if (old >= 0) {
                notifyItemChanged(old);
            }
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row inflates the one layout given at construction.
        return new ItemHolder(LayoutInflater.from(activity).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        BrushItem item = items.get(position);
        if (item.getType() == 0) {
            Picasso.get().load(new File(item.getPath())).into(holder.image);
        } else {
            Picasso.get().load("file:///android_asset/" + item.getPath()).into(holder.image);
        }
        // The title is set only in folder mode and only when the names list reaches this position;
        // otherwise the TextView is left as it is.
        if (folderMode && folderNames != null && position < folderNames.size()) {
            holder.name.setText(folderNames.get(position));
        }
        // INVISIBLE rather than GONE keeps the mark's space, so the row's size stays the same
        // whether or not it is selected.
        holder.selectionMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * Public, unlike the other views, so code outside the adapter can reach the mark on a
         * holder.
         */
        public View selectionMark;
        ImageView image;
        TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imvItem);
            name = itemView.findViewById(R.id.tvTitle);
            selectionMark = itemView.findViewById(R.id.imvSelected);
            itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than captured at bind time, so rows that
                // have moved report their current index; NO_POSITION during a pending layout
                // change is ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(position), position);
                }
            });
        }
    }
}
