/*
 * Shows color swatches in a RecyclerView, with the first cell kept as a picker button and every
 * later cell filled with its ColorItem's color. A tap on any cell reports its adapter position to
 * the ItemClickListener, stores it as selectedPosition and redraws every row so only that swatch
 * shows its marker. The picker button instead calls the OnColorChosenListener given through
 * setListener, which must be set before the button is tapped.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import choose.ItemClickListener;

import colors.ColorItem;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private ArrayList<ColorItem> colors;
    private ItemClickListener colorSelectListener;
    private OnColorChosenListener listener;
    /**
     * Adapter position of the last tapped swatch; -1 means none. Position 0 returns before the
     * marker check, so no marker is drawn there even when 0 is stored.
     */
    private int selectedPosition = -1;

    public ColorAdapter(ArrayList<ColorItem> arrayList, Context context, ItemClickListener colorSelectListener) {
        this.colors = arrayList;
        this.colorSelectListener = colorSelectListener;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder colorViewHolder, int i) {
        // Position 0 always renders as the picker cell on white, so the color string of
        // colors.get(0) is never parsed.
        if (i == 0) {
            colorViewHolder.pickerButton.setVisibility(View.VISIBLE);
            colorViewHolder.cardView.setCardBackgroundColor(Color.WHITE);
            colorViewHolder.chooseView.setVisibility(View.INVISIBLE);
            return;
        }
        colorViewHolder.pickerButton.setVisibility(View.INVISIBLE);
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on other strings, so every item past index 0 needs a parseable
        // color.
        colorViewHolder.cardView.setCardBackgroundColor(Color.parseColor(this.colors.get(i).getColor()));
        if (this.selectedPosition == i) {
            colorViewHolder.chooseView.setVisibility(View.VISIBLE);
        } else {
            colorViewHolder.chooseView.setVisibility(View.GONE);
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.witem_color, viewGroup, false);
        return new ColorViewHolder(inflate);
    }

    public void setListener(OnColorChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }

    public interface OnColorChosenListener {
        void onPickerClick();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private View chooseView;
        private ImageButton pickerButton;

        public ColorViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.item_layout);
            chooseView =  view.findViewById(R.id.v_choose);
            pickerButton = view.findViewById(R.id.btnPicker);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorAdapter.this.colorSelectListener.onItemClick(getAdapterPosition());
                    // The click listener above sees the position before the marker moves.
                    // notifyDataSetChanged then rebinds every row, which is how the previously
                    // marked swatch loses its marker.
                    ColorViewHolder.this.adapter().selectedPosition = ColorViewHolder.this.getAdapterPosition();
                    ColorAdapter.this.notifyDataSetChanged();
                }
            });
            this.pickerButton.setOnClickListener(button -> ColorViewHolder.this.onPickerClicked(button));
        }

        private void onPickerClicked(View view) {
            ColorAdapter.this.listener.onPickerClick();
        }

        final ColorAdapter adapter() {
            return ColorAdapter.this;
        }
    }
}
