/*
 * Builds each thumbnail lazily on its first bind and caches it by position until setBitmap clears
 * the cache for a new source. A click first stores the clicked position and redraws the list, then
 * tells indexListener, if one is set, and then selectionListener. Calling setSelectedIndex from
 * outside only moves the frame and notifies neither listener.
 */
package effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A strip of textures or light overlays, each shown screened over a thumbnail of the source
 * (item 0, "none", shows the source alone). The selected item is framed in selectedColorRes.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {
    public int maxIndex;
    private Bitmap source;
    private final int[] resIds;
    private final SelectionListener selectionListener;
    private IndexListener indexListener;
    private final int normalColor;
    private final int selectedColor;
    private final int thumbSize;
    private final int thumbWidth;
    private final Context context;
    /**
     * One cached thumbnail per resource id, null until first built; it has the same length as
     * resIds, so a position indexes both arrays.
     */
    private final Bitmap[] thumbs;
    /**
     * Starts at 0, the "none" item, until it is set.
     */
    private int selectedIndex;

    public interface SelectionListener {
        void onItemSelected(int pos);
    }

    public interface IndexListener {
        void onIndexChanged(int newIndex);
    }

    // thumbSize bounds the decoded size of each drawable; thumbWidth is the item's side.
    public EffectAdapter(Bitmap source, int[] resIds, SelectionListener selectionListener, int normalColorRes,
                         int selectedColorRes, int thumbSize, int thumbWidth, Context context, int maxIndex) {
        this.source = source;
        this.resIds = resIds;
        this.selectionListener = selectionListener;
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.thumbSize = thumbSize;
        this.thumbWidth = thumbWidth;
        this.context = context;
        this.maxIndex = maxIndex;
        this.thumbs = new Bitmap[resIds.length];
    }

    public void setOnIndexChangedListener(IndexListener listener) {
        indexListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
        java.util.Arrays.fill(thumbs, null);
        notifyDataSetChanged();
    }

    /**
     * With no source this returns null and caches nothing, so the thumbnail is built on a later
     * bind once a bitmap has been given.
     */
    private Bitmap thumbnail(int position) {
        if (thumbs[position] == null && source != null) {
            // The source is stretched into a thumbWidth square, whatever its aspect ratio.
            Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumb);
            Rect dst = new Rect(0, 0, thumbWidth, thumbWidth);
            canvas.drawBitmap(source, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
            if (position > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the drawable's dimensions, without decoding pixels, so
                // that a sample size can be chosen.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resIds[position], options);
                options.inSampleSize = 1;
                // Doubles the sample size until the larger side fits within thumbSize: a
                // 1000-pixel side with thumbSize 300 tries 1000, then 500, then 250, and ends at
                // 4.
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > thumbSize) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                Bitmap effect = BitmapFactory.decodeResource(context.getResources(), resIds[position], options);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                // SCREEN only lightens: black in the overlay leaves the thumbnail as it is, and
                // white turns it white.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                canvas.drawBitmap(effect, null, dst, paint);
                // The decoded overlay is needed only for this draw; the thumbnail keeps the
                // blended pixels.
                effect.recycle();
            }
            thumbs[position] = thumb;
        }
        return thumbs[position];
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout item = new FrameLayout(context);
        // The 4-pixel padding lets the background colour show as a border around the image, which
        // marks the selection.
        item.setPadding(4, 4, 4, 4);
        ImageView image = new ImageView(context);
        item.addView(image, new FrameLayout.LayoutParams(thumbWidth, thumbWidth));
        return new EffectHolder(item, image);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        holder.image.setImageBitmap(thumbnail(position));
        holder.itemView.setBackgroundColor(position == selectedIndex ? selectedColor : normalColor);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because the holder may have been rebound to
            // another item since this listener was set.
            int pos = holder.getAdapterPosition();
            // setSelectedIndex redraws every item, which moves the highlight from the old
            // selection to the new one.
            setSelectedIndex(pos);
            if (indexListener != null) {
                indexListener.onIndexChanged(pos);
            }
            selectionListener.onItemSelected(pos);
        });
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        EffectHolder(FrameLayout itemView, ImageView image) {
            super(itemView);
            this.image = image;
        }
    }
}
