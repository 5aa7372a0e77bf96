package spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

import photo.PhotoItem;

/**
 * Album names for the album spinner; the callers' inflater is always null, and the context's own
 * inflater serves.
 */
public class SpinnerAlbumAdapter extends ArrayAdapter<PhotoItem> {

    public SpinnerAlbumAdapter(Context context, List<PhotoItem> items, LayoutInflater inflater) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
