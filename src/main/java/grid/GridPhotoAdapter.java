package grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import java.util.List;

import photo.PhotoItem;

/**
 * Cells of the photo grid. items is swapped by the gallery when another album opens. A photo cell
 * shows how many times it is picked and the chosen mark; an album cell shows its photo count.
 */
public class GridPhotoAdapter extends BaseAdapter {
    public List<PhotoItem> items;
    private final LayoutInflater inflater;
    private final GridView gridView;

    public GridPhotoAdapter(Context context, List<PhotoItem> items, GridView gridView) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : inflater.inflate(R.layout.witem_gallery_photo, gridView, false);
        PhotoItem item = items.get(position);
        ((ImageView) cell.findViewById(R.id.imageViewPhoto)).setImageBitmap(item.getThumbnail());
        TextView countText = cell.findViewById(R.id.textViewSelectedItemCount);
        countText.setText("" + item.getCount());
        countText.setVisibility(item.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        cell.findViewById(R.id.choose).setVisibility(item.getCount() > 0 && !item.isAlbum() ? View.VISIBLE : View.GONE);
        return cell;
    }
}
