package spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import photo.PhotoItem;

/**
 * Album names for the album spinner.
 */
public class SpinnerAlbumAdapter extends BaseAdapter {
    private final List<PhotoItem> items;
    private final LayoutInflater inflater;

    // A null inflater takes the context's own.
    public SpinnerAlbumAdapter(Context context, List<PhotoItem> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater != null ? inflater : LayoutInflater.from(context);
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
        return bindName(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindName(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bindName(int layout, int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        view.setText(items.get(position).toString());
        return view;
    }
}
