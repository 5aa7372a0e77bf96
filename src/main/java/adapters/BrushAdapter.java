/*
 * Shows BrushItems in a caller-chosen row layout. Each thumbnail comes from the first source
 * present: the "none" icon for row 0 when that option is on, then a resource id, then a bitmap,
 * then a path loaded by Picasso from disk or from assets. Flags set before binding show or hide
 * the title, download and lock views, and views the layout lacks are skipped. A tap first reports
 * the item to the listener, then, if selection is enabled, moves the single selection mark by
 * rebinding just the old and new rows. The list passed in is used directly, and removeItem changes
 * it.
 */
package adapters;

import android.content.Context;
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
 * Thumbnails of BrushItems in rows of the given layout (R.id.imvItem, and where the row has them
 * R.id.tvTitle, R.id.imvDownload, R.id.imvLock and the selection mark R.id.imvSelected).
 */
public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BrushItem item, int position);
    }

    private List<BrushItem> items;
    private Context context;
    private int layoutId;
    /**
     * The title also needs a non-null item.title to show; these three flags are read on every
     * bind, so changing one affects only rows bound afterwards.
     */
    private boolean showTitle = true;
    private boolean showLock = true;
    private boolean showDownload = true;
    /**
     * Off by default. When on, row 0 still holds a real item, and a tap on it still reports
     * items.get(0).
     */
    private boolean firstItemNone;
    private boolean selectionEnabled = true;
    /**
     * -1 means no row is marked.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public BrushAdapter(List<BrushItem> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    // Row 0 shows the "none" icon instead of its item.
    public void setFirstItemNone(boolean firstItemNone) {
        this.firstItemNone = firstItemNone;
    }

    // When enabled, a tap also selects the row, after the listener has run.
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // The old index is kept so both rows are rebound; moving from 1 to 4 calls
        // notifyItemChanged(1) and then notifyItemChanged(4).
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public BrushItem getItem(int position) {
        return items.get(position);
    }

    public void removeItem(int position) {
        // The item is removed from the shared list before notifying, so getItemCount already
        // matches the removal RecyclerView is told about.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BrushViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrushViewHolder holder, int position) {
        BrushItem item = items.get(position);
        // This check comes first, so a resource, bitmap or path on item 0 is not shown while the
        // option is on.
        if (firstItemNone && position == 0) {
            holder.image.setImageResource(R.drawable.wic_none_color);
        } else if (item.resId != -1) {
            holder.image.setImageResource(item.resId);
        } else if (item.getBitmap() != null) {
            holder.image.setImageBitmap(item.getBitmap());
        } else if (item.getPath() != null) {
            // thumbPath wins only when it is non-null and non-empty; a thumbPath of "" falls back
            // to getPath().
            String path = item.thumbPath != null && !item.thumbPath.equals("") ? item.thumbPath : item.getPath();
            File file = new File(path);
            // A path that does not exist on disk is taken as relative to the assets folder.
            if (file.exists()) {
                Picasso.get().load(file).into(holder.image);
            } else {
                Picasso.get().load("file:///android_asset/" + path).into(holder.image);
            }
        }
        // findViewById returns null for ids the row layout lacks, so each optional view is checked
        // before use.
        if (holder.title != null) {
            holder.title.setVisibility(showTitle && item.title != null ? View.VISIBLE : View.GONE);
            holder.title.setText(item.title);
        }
        if (holder.download != null) {
            holder.download.setVisibility(showDownload ? View.VISIBLE : View.GONE);
        }
        if (holder.lock != null) {
            holder.lock.setVisibility(showLock ? View.VISIBLE : View.GONE);
        }
        if (holder.selectionMark != null) {
            holder.selectionMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        View download;
        View lock;
        View selectionMark;

        public BrushViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imvItem);
            title = itemView.findViewById(R.id.tvTitle);
            download = itemView.findViewById(R.id.imvDownload);
            lock = itemView.findViewById(R.id.imvLock);
            selectionMark = itemView.findViewById(R.id.imvSelected);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or laid out; the tap is
                // then dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The listener runs before the selection moves, so getSelectedPosition inside the
                // callback still returns the previous row.
                if (listener != null) {
                    listener.onItemClick(items.get(position), position);
                }
                if (selectionEnabled) {
                    setSelectedPosition(position);
                }
            });
        }
    }
}
