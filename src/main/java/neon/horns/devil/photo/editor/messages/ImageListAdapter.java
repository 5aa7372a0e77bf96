/*
 * Shows PhotoItem thumbnails in a RecyclerView, loading them with Picasso and marking one selected
 * row by its background color. Each row created in onCreateViewHolder uses the adapter as its
 * click listener. onClick turns the tapped view into an adapter position through the RecyclerView
 * saved in onAttachedToRecyclerView, so attachment must come before any click. onItemClicked then
 * calls onItemAction with the item or onItemTapped with the position alone, depending on the
 * detailed-click flag, and can also move the highlight with updateSelection.
 */
package neon.horns.devil.photo.editor.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.squareup.picasso.Picasso;

import pattern.PhotoItem;
import recycler.SelectableAdapter;
import util.BitmapRecycler;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({"InflateParams"})
public class ImageListAdapter extends SelectableAdapter<ImageListAdapter.ImageViewHolder> implements View.OnClickListener {
    public ArrayList<PhotoItem> items;
    ItemClickListener listener;
    RecyclerView recyclerView;
    int normalColor;
    int selectedColor;
    // Starts at 0 as an int default, so the first row is highlighted until resetSelection or a
    // click changes it.
    int selectedPosition;
    private int itemLayoutRes;
    // Also decides whether holders force center-crop on their icons.
    boolean useDetailedClick = false;
    boolean selectOnClick = true;

    public ImageListAdapter(Context context, ArrayList<PhotoItem> items,
                            ItemClickListener listener, int defaultBkgColor, int selectedBkgColor,
                            boolean detailedClick, boolean selectOnClick, int itemLayoutRes) {
        this.items = items;
        this.listener = listener;
        this.normalColor = defaultBkgColor;
        this.selectedColor = selectedBkgColor;
        this.useDetailedClick = detailedClick;
        this.selectOnClick = selectOnClick;
        this.itemLayoutRes = itemLayoutRes;
        BitmapRecycler.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, 500.0F);
    }

    @Override
    public void resetSelection() {
        // No position equals -1, so no row is highlighted; nothing is notified, so rows on screen
        // keep their color until they are rebound.
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        loadImage(holder, item, position);
        // Both branches set a color because a recycled holder may still show the selected color
        // from an earlier row.
        if (selectedPosition == position) {
            holder.itemContainer.setBackgroundColor(this.selectedColor);
        } else {
            holder.itemContainer.setBackgroundColor(this.normalColor);
        }
    }

    public void onItemClicked(int position) {
        if (this.useDetailedClick) {
            this.listener.onItemAction(this.items.get(position), position);
        } else {
            this.listener.onItemTapped(position);
        }
        if (this.selectOnClick) {
            updateSelection(position);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        // With a null parent, the layout params on the item layout's root are not applied.
        View itemView = LayoutInflater.from(context).inflate(this.itemLayoutRes, null);
        ImageViewHolder imageViewHolder = new ImageViewHolder(itemView, this.useDetailedClick);
        itemView.setOnClickListener(this);
        return imageViewHolder;
    }

    public void setItems(ArrayList<PhotoItem> arrayList) {
        this.items = arrayList;
        // The selected position is kept, so the same index stays highlighted in the new list.
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemAction(PhotoItem photoItem, int position);

        void onItemTapped(int position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        private RelativeLayout itemContainer;

        public ImageViewHolder(View view, boolean detailed) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.image_view_collage_icon);
            this.itemContainer = (RelativeLayout) view.findViewById(R.id.itemView);
            // Detailed rows keep whatever scale type the item layout sets.
            if (!detailed) {
                this.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        // A row tapped while the list is being refreshed has no position yet.
        if (position != RecyclerView.NO_POSITION) {
            onItemClicked(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // A local item whose file is missing starts no load and shows the placeholder, so a recycled
    // holder doesn't keep its previous image.
    public void loadImage(ImageViewHolder imageViewHolder, PhotoItem photoItem, int position) {
        // Local items are loaded from their file only if it still exists
        if (photoItem.asset) {
            File file = new File(photoItem.path);
            if (file.exists()) {
                // Width 0 keeps the aspect ratio at 400 px wide, and onlyScaleDown leaves smaller
                // images alone: 1200x800 becomes 400x267, while 300x200 stays 300x200.
                Picasso.get().load(Uri.fromFile(file)).resize(400, 0).onlyScaleDown().placeholder(R.color.place_holder_even).into(imageViewHolder.icon);
                return;
            }
            // Stops a load still running for this holder from finishing later over the
            // placeholder.
            Picasso.get().cancelRequest(imageViewHolder.icon);
            imageViewHolder.icon.setImageResource(R.color.place_holder_even);
            return;
        }
        // Items that are not assets load from their resource id, without any existence check.
        Picasso.get().load(photoItem.resId).resize(400, 0).onlyScaleDown().placeholder(R.color.place_holder_even).into(imageViewHolder.icon);
    }

    public void updateSelection(int position) {
        // Rebinding the old row first turns it back to the normal color. Moving from 2 to 5
        // redraws both rows, and tapping the selected row rebinds it twice and it stays selected.
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(position);
    }
}
