/*
 * Shows one row per drawable id in a fixed array and highlights the tapped row with a background
 * colour. The adapter is itself the click listener for every row. On a tap it finds the position
 * through the RecyclerView given at construction, reports it to the listener, stores it as the
 * selection and redraws all rows. resetSelection clears the stored index without redrawing.
 */
package background;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import recycler.SelectableAdapter;

/**
 * The colour section of the collage panel: one swatch per icon id, the tapped one highlighted.
 */
public class PatternSectionAdapter extends SelectableAdapter<PatternSectionAdapter.IconHolder> implements View.OnClickListener {
    private final Activity activity;
    private final RecyclerView recyclerView;
    private final int[] iconIds;
    private Listener listener;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public interface Listener {
        void onItemTapped(int position);

        void onItemAction(int position, int action);
    }

    public PatternSectionAdapter(Activity activity, RecyclerView recyclerView, int[] iconIds) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.iconIds = iconIds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void resetSelection() {
        // Nothing is redrawn here, so a highlight already on screen stays until the rows are
        // rebound.
        selectedPosition = -1;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.witem_collage_pattern, parent, false);
        // One shared listener serves every row, so holders do not store their position.
        view.setOnClickListener(this);
        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        holder.icon.setImageResource(iconIds[position]);
        // One of the two colours is set on every bind, so a recycled row never keeps another row's
        // highlight.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity,
                position == selectedPosition ? R.color.collage_item_selected : R.color.collage_item_normal));
    }

    @Override
    public int getItemCount() {
        return iconIds.length;
    }

    // The position is read from the RecyclerView this adapter is shown in.
    @Override
    public void onClick(View view) {
        // This is the RecyclerView passed to the constructor. If the view is not attached to it,
        // this returns -1, which then reaches the listener and clears the highlight.
        int position = recyclerView.getChildAdapterPosition(view);
        if (listener != null) {
            listener.onItemTapped(position);
        }
        selectedPosition = position;
        // Every row is rebound, because the previous index has already been overwritten and can't
        // be redrawn on its own.
        notifyDataSetChanged();
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        IconHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.image_view_collage_icon);
        }
    }
}
