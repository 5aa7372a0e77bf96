/*
 * Shows one swatch per entry of colors and tracks a single selected index that counts from 1, with
 * 0 meaning none. A touch down on a swatch sends its colour to onColorPreview. A click then calls
 * setSelectedIndex with position + 1, which rebinds every swatch so only the chosen one shows its
 * marker and scrolls to it. After that, onColorSelected receives the index and the list length.
 */
package colors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * A row of colour swatches. Pressing one previews its colour; a click selects it. Indexes given
 * to and from the host count from 1 (0 is no colour).
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {

    public interface ColorSelectListener {
        void onColorPreview(int color);

        void onColorSelected(int index, int size);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final int[] colors;
    private ColorSelectListener listener;
    /**
     * This counts from 1: selectedIndex 3 marks colors[2], and 0 marks no swatch.
     */
    private int selectedIndex;

    public ColorAdapter(Context context, RecyclerView recyclerView, int[] colors) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.colors = colors;
    }

    public void setColorListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /** Marks the swatch of this index (0: none) and scrolls to it. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
        // Index 0 clears the marker without scrolling; index n scrolls to adapter position n - 1.
        if (index > 0) {
            recyclerView.scrollToPosition(index - 1);
        }
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SwatchHolder(LayoutInflater.from(context).inflate(R.layout.witem_color, parent, false));
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        holder.cardView.setCardBackgroundColor(colors[position]);
        holder.chooseView.setVisibility(position + 1 == selectedIndex ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class SwatchHolder extends RecyclerView.ViewHolder {

        final CardView cardView;
        final View chooseView;

        @SuppressWarnings("ClickableViewAccessibility")
        SwatchHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.item_layout);
            chooseView = view.findViewById(R.id.v_choose);
            view.findViewById(R.id.btnPicker).setVisibility(View.GONE);
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onColorPreview(colors[getAdapterPosition()]);
                }
                // Returning false leaves the event unconsumed, so the same press still reaches the
                // click listener.
                return false;
            });
            view.setOnClickListener(v -> {
                // Position 4 becomes index 5, and notifyDataSetChanged redraws both the old and
                // the new marker.
                setSelectedIndex(getAdapterPosition() + 1);
                if (listener != null) {
                    listener.onColorSelected(selectedIndex, colors.length);
                }
            });
        }
    }
}
