/*
 * Shows BrushItem thumbnails in a RecyclerView, loading them with Picasso from app assets or from
 * files, and reports taps to an EditorCallback with the item and its position. The cell size is
 * worked out once in the constructor from the panel height. The item list is kept by reference,
 * not copied into a new list.
 */
package app.stickers.list;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.squareup.picasso.Picasso;

import items.BrushItem;

import java.io.File;
import java.util.List;

import callbacks.EditorCallback;
import display.DisplayInfo;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private Context context;
    private EditorCallback listener;
    private LinearLayout.LayoutParams itemParams;
    private List<BrushItem> items;

    public StickerAdapter(List<BrushItem> itemList, Context context, EditorCallback listener) {
        this.items = itemList;
        this.context = context;
        this.listener = listener;

        double itemWidth = DisplayInfo.getPanelHeight() / 2;
        double itemHeight = DisplayInfo.getPanelHeight() / 2;

        // The cell is 1.3 times as wide as it is tall; for example, a panel height of 300 gives
        // 195x150. This one params object is shared by every cell.
        itemParams = new LinearLayout.LayoutParams((int) (itemWidth * 1.3), (int) (itemHeight));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        BrushItem item = items.get(position);
        // 0: bundled asset, 2: file on external storage
        if (item.getType() == 0) {
            // Scales the image to 400 px wide with height in proportion, only when it is larger.
            // Tagging by context groups these requests, and a failed load shows the placeholder
            // colour.
            Picasso.get().load("file:///android_asset/" + items.get(position).getPath()).resize(400, 0).onlyScaleDown().tag(context).error(R.color.place_holder_even).into(holder.imageView);
        } else if (item.getType() == 2) {
            File imgFile = new File(item.getPath());
            // A file deleted since it was listed is skipped instead of loaded; its cell shows the
            // placeholder.
            if (imgFile.exists()) {
                Picasso.get().load(Uri.fromFile(imgFile)).resize(400, 0).onlyScaleDown().tag(context).error(R.color.place_holder_even).into(holder.imageView);
            } else {
                // Cancelling first stops an earlier request on a recycled holder from replacing
                // the placeholder later.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.color.place_holder_even);
            }
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.witem_sticker, parent, false);

        itemView.setLayoutParams(itemParams);

        return new StickerViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.img);

            LinearLayout layoutItem = (LinearLayout) itemView.findViewById(R.id.layout_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time rather than bind time, so it matches the
                    // current data.
                    int position = getAdapterPosition();
                    // A cell tapped while the list is being updated has no position yet.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(items.get(position), position);
                    }
                }
            });
        }
    }
}
