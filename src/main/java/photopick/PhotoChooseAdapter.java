/*
 * Grid adapter that shows FileItem photos as square cells one third of the screen wide, marks
 * selected items with a check view and reports taps by position to an ItemClickListener. Images
 * load through Picasso, from getPosition() for asset items and from the file path otherwise.
 */
package photopick;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.model.FileItem;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import choose.ItemClickListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import display.DisplayInfo;

public class PhotoChooseAdapter extends RecyclerView.Adapter<PhotoChooseAdapter.PhotoViewHolder> {

    private ArrayList<FileItem> items;
    private Context context;
    /**
     * Shared by every cell and built once in the constructor as a square of
     * DisplayInfo.screenWidth / 3, e.g. a screen 1080 px wide gives 360 x 360.
     */
    private LinearLayout.LayoutParams itemParams;
    private ItemClickListener listener;

    public PhotoChooseAdapter(ArrayList<FileItem> itemList, Context context, int recyclerHeight, ItemClickListener listener) {
        this.items = itemList;
        this.context = context;
        this.listener = listener;
        itemParams = new LinearLayout.LayoutParams(DisplayInfo.screenWidth / 3, DisplayInfo.screenWidth / 3);
        new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        // Visibility is set in both branches because holders are reused and may still show a
        // previous item's mark.
        if (items.get(position).isSelected()) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else{
            holder.checkMark.setVisibility(View.GONE);
        }

        RequestCreator creator = null;
        FileItem fileItem = items.get(position);
        if (fileItem.isAsset()) {
            creator = Picasso.get().load(fileItem.getPosition());
        } else {
            File file = new File(fileItem.getPath());
            // A path whose file no longer exists loads null, which shows the placeholder instead of
            // the recycled cell's old photo.
            creator = Picasso.get().load(file.exists() ? file : null);
        }
        if (creator != null) {
            // The same color serves as placeholder and error image; tagging with the context lets
            // Picasso requests be paused or cancelled by that tag.
            creator.placeholder(R.color.place_holder_even).tag(context).error(R.color.place_holder_even);
            // fit() sizes the decode to the ImageView's laid-out size, and centerCrop fills the
            // square cell by cropping the overflow.
            creator.fit().centerCrop();
            creator.into(holder.image);
        }
        holder.layoutItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // Reports the position captured when this holder was bound.
                            listener.onItemClick(position);
                        }
                    }
                });
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.witem_choose_photo, parent, false);
        // Replaces the inflated layout params with the shared square ones, so each cell is one
        // third of the screen wide.
        view.setLayoutParams(itemParams);
        return new PhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private View layoutItem;
        private ImageView image;
        private View checkMark;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.layout_item);
            image = (ImageView) itemView.findViewById(R.id.img);
            checkMark = itemView.findViewById(R.id.choose);
        }
    }

}
