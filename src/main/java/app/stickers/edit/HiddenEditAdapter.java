/*
 * Binds cells exactly as BrushAdapter does, then hides the imvEditText view in every cell.
 */
package app.stickers.edit;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import items.BrushItem;
import adapters.BrushAdapter;

import java.util.List;

public class HiddenEditAdapter extends BrushAdapter {

    public HiddenEditAdapter(List<BrushItem> itemList, Context context, int type) {
        super(itemList, context, type);
    }

    @Override
    public void onBindViewHolder(BrushViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // This runs after the base binding, so GONE overrides whatever visibility the base set.
        // Rebinding a recycled holder hides it again.
        RelativeLayout imageView = (RelativeLayout) holder.itemView.findViewById(R.id.imvEditText);
        imageView.setVisibility(View.GONE);
    }
}
