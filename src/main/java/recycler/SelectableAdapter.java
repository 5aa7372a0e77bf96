package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list with one highlighted row; the collage panel swaps these into one RecyclerView.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void resetSelection();

    // Clears the highlight and redraws every row.
    public void refresh() {
        resetSelection();
        notifyDataSetChanged();
    }
}
