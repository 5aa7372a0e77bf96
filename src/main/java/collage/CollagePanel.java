/*
 * Drives a collage screen's pattern picker and loads the user's chosen photo. setup builds the
 * section strip patternAdapter from PatternData defaults, shows a PatternIconAdapter, then
 * buildPatternLists fills adapters with one pattern list per section; onSectionSelected depends on
 * both, so setup runs first. Choosing a section swaps the RecyclerView to that section's adapter,
 * and a pattern action decodes the image and passes it to onPatternBitmap. onActivityResult
 * decodes a picked photo into sourceBitmap and reports it through onBitmapReady.
 */
package collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import background.PatternSectionAdapter;
import bitmap.BitmapDecoder;
import progress.ProgressListener;
import pattern.PhotoItem;
import recycler.SelectableAdapter;
import neon.horns.devil.photo.editor.messages.ImageListAdapter;
import neon.horns.devil.photo.editor.messages.PatternIconAdapter;
import assets.PatternData;
import util.BitmapRecycler;

import java.util.ArrayList;

public class CollagePanel {

    /**
     * Pattern adapters in section order: strip position p (p >= 1) of patternAdapter shows
     * adapters.get(p - 1), and adapters.get(0) is the icon section.
     */
    ArrayList<SelectableAdapter> adapters = new ArrayList<>();

    static {
        new ArrayList<>();
    }

    /**
     * Photo from the latest successful decode, also passed to onBitmapReady; a failed decode
     * leaves it unchanged.
     */
    public Bitmap sourceBitmap;
    LinearLayout secondaryPanel, primaryPanel;
    RecyclerView recyclerView;
    /**
     * Section strip: position 0 clears the pattern and each later position selects a section; it
     * is built in setup and trimmed in buildPatternLists.
     */
    public ImageListAdapter patternAdapter;
    /**
     * May be null; onSectionSelected returns early when it is.
     */
    CollageListener listener;

    private int rotation;

    Activity activity;

    /**
     * Host callbacks: onPatternBitmap gets index 0 with a decoded pattern, or -1 with null to
     * clear the pattern.
     */
    public interface CollageListener {
        void onBitmapReady(Bitmap bitmap);

        void onPatternSelected(int patternIndex);

        void onPatternBitmap(int pos, Bitmap bitmap);

        void onClosed();

    }

    public CollagePanel(FragmentActivity activity, CollageListener listener,
                        LinearLayout secondaryPanel, LinearLayout primaryPanel,
                        RecyclerView recyclerView, int imageWidth, int imageHeight) {
        this.listener = listener;
        this.primaryPanel = primaryPanel;
        this.secondaryPanel = secondaryPanel;
        this.recyclerView = recyclerView;
        new ProgressListener(activity);
        new ArrayList<>();
        this.activity = activity;
    }

    public static boolean isAvailable(FragmentActivity activity) {
        return false;
    }

    private void loadAndDeliver(String uri) {
        // Target size is 800 dip converted through BitmapRecycler.toPixels, or a plain 800 when no
        // activity is set; decodeBitmap halves it, so 800 asks for 400.
        int requiredSize = activity != null ? BitmapRecycler.toPixels(activity, TypedValue.COMPLEX_UNIT_DIP, 800.0F) : 800;
        final Bitmap bitmap = decodeBitmap(uri, requiredSize);
        if (bitmap != null) listener.onBitmapReady(bitmap);
    }

    /**
     * Clears and refills adapters: the icon section first, then one list per asset folder entry
     * that has patterns, then one per PatternData group. It reads patternAdapter.items, so
     * patternAdapter must exist first.
     */
    private void buildPatternLists(Activity activity, int iw, int ih) {
        int categoryCount = PatternData.groups.length;
        adapters.clear();
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);

        // Becomes adapters.get(0), reached from strip position 1; taps and actions both report the
        // position through onPatternSelected.
        PatternSectionAdapter bgIconAdapter = new PatternSectionAdapter(this.activity, recyclerView, PatternIconAdapter.ICON_IDS);
        bgIconAdapter.setListener(new PatternSectionAdapter.Listener() {
            @Override
            public void onItemTapped(int position) {
                if (listener != null) {
                    listener.onPatternSelected(position);
                }
            }

            @Override
            public void onItemAction(int position, int action) {
                // Passes the position, like onItemTapped.
                if (listener != null) {
                    listener.onPatternSelected(position);
                }
            }
        });
        adapters.add(bgIconAdapter);

        int defaultPatternCount = patternAdapter.items.size();
        for (int i = 0; i < defaultPatternCount; i++) {
            // Entries that are not asset folders get no adapter here and stay in the strip.
            if (!patternAdapter.items.get(i).asset) {
                continue;
            }
            ArrayList<PhotoItem> photosFromFolder = PatternData.getPatterns(patternAdapter.items.get(i).path, patternAdapter.items.get(i).getCategory());
            // A null or empty folder adds no adapter, so its entry is dropped from the section
            // strip; otherwise every later section would be shifted.
            if (photosFromFolder != null && !photosFromFolder.isEmpty()) {
                adapters.add(new ImageListAdapter(activity, photosFromFolder, new ImageListAdapter.ItemClickListener() {
                    @Override
                    public void onItemAction(PhotoItem src, int action) {
                        if (listener != null) {
                            // Asset items decode from their file path, others from their resource
                            // id; the bitmap is sent with index 0.
                            final Bitmap bmp = src.asset ? BitmapFactory.decodeFile(src.path) : BitmapFactory.decodeResource(activity.getResources(), src.resId);
                            listener.onPatternBitmap(0, bmp);
                        }
                    }

                    @Override
                    public void onItemTapped(int position) {

                    }
                }, ContextCompat.getColor(activity, R.color.collage_item_normal), ContextCompat.getColor(activity, R.color.collage_item_selected), true, true, R.layout.witem_collage_pattern));
            } else {
                // Removal shifts the next entry into slot i, so i steps back and the bound drops.
                // E.g. with 5 entries and an empty folder at 2, old entry 3 is checked next as
                // index 2, and the loop ends at 4.
                patternAdapter.items.remove(i--);
                defaultPatternCount--;
            }
        }

        // One adapter per PatternData group, with one PhotoItem per element of that group's row;
        // these follow the folder adapters.
        for (int groupIndex = 0; groupIndex < categoryCount; groupIndex++) {
            ArrayList<PhotoItem> photos = new ArrayList<>();
            int len = PatternData.groups[groupIndex].length;
            for (int photoIndex = 0; photoIndex < len; photoIndex++) {
                photos.add(new PhotoItem(PatternData.groups[groupIndex][photoIndex]));
            }
            adapters.add(new ImageListAdapter(activity, photos, new ImageListAdapter.ItemClickListener() {
                @Override
                public void onItemAction(PhotoItem src, int action) {
                    final Bitmap bmp = src.asset ? BitmapFactory.decodeFile(src.path) : BitmapFactory.decodeResource(activity.getResources(), src.resId);
                    listener.onPatternBitmap(0, bmp);
                }

                @Override
                public void onItemTapped(int position) {

                }
            }, ContextCompat.getColor(activity, R.color.collage_item_normal), ContextCompat.getColor(activity, R.color.collage_item_selected), true, true, R.layout.witem_collage_pattern));
        }
        // The strip expects its clear entry at 0 plus one entry per adapter, e.g. 4 adapters need
        // 5 entries; on any mismatch it is reset to the PatternData defaults.
        if (patternAdapter.items.size() != adapters.size() + 1) {
            patternAdapter.setItems(PatternData.getDefaults(activity));
        }
    }

    private Bitmap decodeBitmap(String filePath, int requiredSize) {
        Uri mImageUri = Uri.parse(filePath);
        Bitmap bitmap = BitmapDecoder.decode(activity, mImageUri, rotation, requiredSize / 2);
        if (bitmap == null) return null;
        // The previous source bitmap is recycled only once a new one replaces it, so nothing else
        // may still draw it.
        if (sourceBitmap != null) sourceBitmap.recycle();
        sourceBitmap = bitmap;
        return sourceBitmap;
    }

    /**
     * Acts only on a successful result that carries a data Uri; rotation is read before decoding
     * because decodeBitmap applies it.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            rotation = BitmapDecoder.readRotation(activity, data.getData());
            loadAndDeliver(BitmapDecoder.pathFromIntent(data));
        }
    }


    /**
     * Must run before onSectionSelected, which indexes the patternAdapter and adapters built here;
     * tapping a patternAdapter entry calls onSectionSelected with its position.
     */
    public void setup(FragmentActivity activity, final int itemWidth, final int itemHeight){
        ArrayList<PhotoItem> defaults = PatternData.getDefaults(activity);
        patternAdapter = new ImageListAdapter(activity, defaults, new ImageListAdapter.ItemClickListener() {
            @Override
            public void onItemTapped(int position) {
                onSectionSelected(position);
            }

            @Override
            public void onItemAction(PhotoItem src, int action) {

            }
        }, ContextCompat.getColor(activity, R.color.collage_item_normal), ContextCompat.getColor(activity, R.color.collage_item_selected), false, false, R.layout.witem_collage_pattern);

        patternAdapter.refresh();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new PatternIconAdapter(new ImageListAdapter.ItemClickListener() {
            @Override
            public void onItemTapped(int iconIndex) {
                if (listener != null){
                    listener.onPatternSelected(iconIndex);
                }
            }

            @Override
            public void onItemAction(PhotoItem src, int action) {

            }
        }, itemWidth, itemHeight));

        buildPatternLists(activity, itemWidth, itemHeight);
    }

    /**
     * Maps a strip position to a section: 0 clears the pattern with onPatternBitmap(-1, null), and
     * p >= 1 shows adapters.get(p - 1). onClosed is sent first in both cases.
     */
    public void onSectionSelected(int i) {
        if (listener == null) {
            return;
        }
        listener.onClosed();
        if (i == 0) {
            listener.onPatternBitmap(-1, null);
        } else {


            if (adapters == null || adapters.isEmpty()) return;
            i--;  // position 0 clears the pattern, so sections start at 1

            // A new adapter is installed only when it differs from the current one; reselecting
            // the same section just refreshes and redraws it.
            if (adapters.get(i) != recyclerView.getAdapter()) {
                recyclerView.setAdapter(adapters.get(i));
                // adapters.get(0), the icon section, gets vertical padding from
                // padding_collage_background_color; every other section clears the padding so none
                // carries over from it.
                if (i == 0) {
                    int padding = (int) activity.getResources().getDimension(R.dimen.padding_collage_background_color);
                    recyclerView.setPadding(0, padding, 0, padding);
                } else {
                    recyclerView.setPadding(0, 0, 0, 0);
                }
                adapters.get(i).refresh();
            } else {
                adapters.get(i).refresh();
                adapters.get(i).notifyDataSetChanged();
            }

            if (primaryPanel != null)
                primaryPanel.setVisibility(View.VISIBLE);

            if (secondaryPanel != null)
                secondaryPanel.setVisibility(View.GONE);
        }
    }

}
