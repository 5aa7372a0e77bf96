/*
 * Loads a typeface for each file name under font_text/ once, in the constructor, and keeps them in
 * items. A null name array leaves the list empty. The font grid then shows one reused row per
 * item, with its sample text drawn in that typeface.
 */
package neon.horns.devil.photo.editor.messages;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import java.util.ArrayList;

import typefaces.TypefaceLoader;

/**
 * The font grid: one sample per file of assets/font_text/, written in that font.
 */
public class FontListAdapter extends BaseAdapter {

    public ArrayList<Typeface> items = new ArrayList<>();
    private final Activity activity;
    private final int rowLayout;

    public FontListAdapter(Activity activity, int rowLayout, String[] fontFiles) {
        this.activity = activity;
        this.rowLayout = rowLayout;
        if (fontFiles != null) {
            for (String fontFile : fontFiles) {
                items.add(TypefaceLoader.load(activity, "font_text/" + fontFile));
            }
        }
    }

    @Override
    public int getCount() {
        // Counts 0 when items is null and the size of the list otherwise.
        return items == null ? 0 : items.size();
    }

    @Override
    public Typeface getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused and only its typeface changes, so rowLayout must hold a
        // TextView with id text_font_sample.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(rowLayout, parent, false);
        }
        TextView sample = view.findViewById(R.id.text_font_sample);
        sample.setTypeface(items.get(position));
        return view;
    }
}
