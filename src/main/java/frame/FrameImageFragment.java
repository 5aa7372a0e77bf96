/*
 * Keeps the untouched photo in sourceBitmap and the current preview in resultBitmap; choosing a
 * frame draws it onto a fresh copy of the photo, so frames never stack. loadFrames rebuilds the
 * list, asset frames first and downloaded ones after, and needs the adapter from onCreateView, as
 * do loadPackage, refreshFrames and useFrame. Apply hands the current result to the ImageListener;
 * back only reports onFinish(false).
 */
package frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import adapter.LoadingIndicator;
import items.BrushItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import neon.horns.devil.photo.editor.popup.ShopActivity;
import util.BitmapRecycler;

/**
 * The frame tool: lists the frames of assets/frames/<pack>/ (type 3) and of the downloaded packs
 * in the app's frame folder (type 0), and draws the chosen one, stretched to the photo, over it.
 */
public class FrameImageFragment extends Fragment {

    public interface ImageListener {
        void onApply(Bitmap bitmap);

        void onFinish(boolean applied);
    }

    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private ImageListener listener;
    // The pack shown, or null for the frames of every pack.
    private String packageName;
    private List<BrushItem> frames = new ArrayList<>();
    private LoadingIndicator adapter;
    private ImageView preview;

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        // Until a frame is chosen, the preview shows the photo itself.
        resultBitmap = sourceBitmap;
        // preview exists only after onCreateView; before that, onCreateView shows resultBitmap
        // when it builds the view.
        if (preview != null) {
            preview.setImageBitmap(sourceBitmap);
        }
    }

    public void setImageListener(ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wfragment_frame_image, container, false);
        preview = view.findViewById(R.id.imv_frame_preview);
        preview.setImageBitmap(resultBitmap);
        RecyclerView list = view.findViewById(R.id.rcv_frame_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        adapter = new LoadingIndicator(frames, getActivity(), false, R.layout.witem_frame_02);
        adapter.setOnItemClickListener((item, index) -> setSelectedPosition(index));
        list.setAdapter(adapter);
        // Fills the list only after the adapter exists, since loadFrames notifies it.
        loadFrames();
        view.findViewById(R.id.btn_frame_apply).setOnClickListener(v -> {
            if (listener != null) {
                listener.onApply(resultBitmap);
            }
        });
        view.findViewById(R.id.btn_frame_back).setOnClickListener(v -> exitFrameImage());
        view.findViewById(R.id.btn_frame_store).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ShopActivity.class);
            intent.putExtra("request", 2312);
            // Started from the activity, whose onActivityResult handles 2312.
            getActivity().startActivityForResult(intent, 2312);
        });
        return view;
    }

    private void loadFrames() {
        frames.clear();
        try {
            // With no pack set, every subfolder of assets/frames is listed, and each name under a
            // pack becomes one asset frame with id -1.
            String[] packs = packageName != null ? new String[]{packageName} : getActivity().getAssets().list("frames");
            for (String pack : packs) {
                for (String file : getActivity().getAssets().list("frames/" + pack)) {
                    BrushItem item = new BrushItem(-1, "frames/" + pack + "/" + file);
                    item.setType(3);
                    frames.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File root = BitmapRecycler.getDirectory(getActivity(), "/f/", "");
        // listFiles gives null when the folder is missing, hence the null checks on both packs and
        // files.
        File[] packs = packageName != null ? new File[]{new File(root, packageName)} : root.listFiles();
        if (packs != null) {
            // listFiles promises no order, so sorting by path keeps the list order stable.
            Arrays.sort(packs);
            for (File pack : packs) {
                File[] files = pack.listFiles();
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                for (File file : files) {
                    // Only names that BitmapRecycler accepts as images are added, so other files
                    // in a pack folder are skipped.
                    if (BitmapRecycler.isImageFile(file.getName())) {
                        BrushItem item = new BrushItem(-1, file.getAbsolutePath());
                        item.setType(0);
                        frames.add(item);
                    }
                }
            }
        }
        // Asset frames come first and downloaded ones after, so adapter positions follow that
        // order.
        adapter.notifyDataSetChanged();
    }

    // Shows only the frames of this pack.
    public void loadPackage(String name) {
        packageName = name;
        loadFrames();
    }

    // Draws the frame at index over the photo; -1 or a position past the list shows the photo.
    public void setSelectedPosition(int index) {
        adapter.setSelectedPosition(index);
        // A null photo also falls back to this case, so drawFrame always has a source to copy.
        if (index < 0 || index >= frames.size() || sourceBitmap == null) {
            resultBitmap = sourceBitmap;
        } else {
            // Each choice starts again from the photo, so switching frames replaces the previous
            // one rather than adding to it.
            resultBitmap = drawFrame(frames.get(index));
        }
        preview.setImageBitmap(resultBitmap);
    }

    private Bitmap drawFrame(BrushItem item) {
        Bitmap frame = null;
        if (item.getType() == 3) {
            // Type 3 paths are asset paths; any other type is decoded as a file path.
            try (InputStream in = getActivity().getAssets().open(item.getPath())) {
                frame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            frame = BitmapFactory.decodeFile(item.getPath());
        }
        // A mutable ARGB_8888 copy is drawn on, which leaves sourceBitmap unchanged for the next
        // choice.
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // If decoding failed, the result is a plain copy of the photo.
        if (frame != null) {
            // The frame is stretched to the photo's exact size whatever the aspect ratios: a
            // 1000x1000 frame on a 1200x800 photo is drawn at 1200x800.
            new Canvas(result).drawBitmap(frame, null, new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    // Lists the frames again, e.g. after a download.
    public void refreshFrames() {
        loadFrames();
    }

    // Shows the pack the store just handed back, with its first frame on the photo.
    public void useFrame(String name) {
        loadPackage(name);
        // Index 0 is the first item of the rebuilt list, an asset frame if the pack has any; if
        // the list is empty, the photo is shown unchanged.
        setSelectedPosition(0);
    }

    public void exitFrameImage() {
        if (listener != null) {
            // false tells the listener that no frame was applied.
            listener.onFinish(false);
        }
    }
}
