package stateadapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.state.ImageState;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import statelistener.StateSelectListener;

/**
 * The filter list: each state's thumbnail with its filter's name; the selected one is framed.
 */
public class StateAdapter extends RecyclerView.Adapter<StateAdapter.StateHolder> {
    private final List<ImageState> states;
    private final Context context;
    private final StateSelectListener listener;
    private int selectedPosition = 0;

    public StateAdapter(List<ImageState> states, Context context, StateSelectListener listener) {
        this.states = states;
        this.context = context;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public StateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.thumb_save_size);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(4, 4, 4, 4);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setTextColor(ContextCompat.getColor(context, R.color.crop_text_color));
        item.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StateHolder(item, image, name);
    }

    @Override
    public void onBindViewHolder(StateHolder holder, int position) {
        ImageState state = states.get(position);
        holder.image.setImageBitmap(state.bitmap);
        holder.name.setText(state.options.getName());
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.red_main) : 0);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            setSelectedPosition(pos);
            listener.onStateSelected(states.get(pos), states.get(pos).options, pos);
        });
    }

    @Override
    public int getItemCount() {
        return states.size();
    }

    static class StateHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        StateHolder(LinearLayout itemView, ImageView image, TextView name) {
            super(itemView);
            this.image = image;
            this.name = name;
        }
    }
}
