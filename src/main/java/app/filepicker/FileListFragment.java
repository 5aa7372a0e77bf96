/*
 * Lists images in a five-column grid, taken either from a directory on external storage or from a
 * folder in the app's assets. The factory methods store the source in the fragment arguments, and
 * initViews reads them back to build BrushItem entries for a StickerAdapter. Taps reach the host
 * activity through EditorCallback, which is captured in onAttach.
 */
package app.filepicker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import app.stickers.list.StickerAdapter;

import items.BrushItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import neon.horns.devil.photo.editor.messages.BaseFragment;

import callbacks.EditorCallback;
import util.BitmapRecycler;

public class FileListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private EditorCallback listener;

    /**
     * Stores only the "assets" key; initViews uses the asset branch whenever no non-empty "sdcard"
     * value is present.
     */
    public static FileListFragment newAssetsInstance(String assetPath) {
        Bundle d = new Bundle();
        d.putString("assets", assetPath);

        FileListFragment f = new FileListFragment();
        f.setArguments(d);

        return f;
    }

    public static FileListFragment newSdcardInstance(String sdcardPath) {
        Bundle d = new Bundle();
        d.putString("sdcard", sdcardPath);

        FileListFragment f = new FileListFragment();
        f.setArguments(d);

        return f;
    }

    @Override
    protected void initViews(View rootView) {

        // Assumes the fragment was built through a factory; without arguments, getArguments()
        // returns null.
        String assets = getArguments().getString("assets");
        String sdcard = getArguments().getString("sdcard");

        List<BrushItem> list = new ArrayList<>();

        if (sdcard != null && !sdcard.equals("")) {
            File file = new File(sdcard);
            if (file.isDirectory()) {
                // listFiles returns null if the directory cannot be read, which leaves the list
                // empty. Sorting File objects orders them by path name, giving a stable grid
                // order.
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    Arrays.sort(files);
                    for (int i = 0; i < files.length; i++) {
                        // Only names accepted by isImageFile are listed; asset entries below are
                        // added without any filter.
                        if (BitmapRecycler.isImageFile(files[i].getName())) {
                            list.add(new BrushItem(files[i].getAbsolutePath(), "", "", ""));
                        }
                    }
                }
            }
        } else {
            try {
                String[] fileList = getActivity().getAssets().list(assets);
                for (String fileName : fileList) {
                    list.add(new BrushItem(-1, assets + "/" + fileName));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        adapter = new StickerAdapter(list, context, listener);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_data);
        recyclerView.getLayoutParams().height = display.DisplayInfo.getPanelHeight();
        // GridLayoutManager extends LinearLayoutManager; here it lays out five columns that scroll
        // vertically.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(context, 5);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wlayout_list_frame;
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement EditorCallback, listener stays null and the adapter
        // ignores taps.
        try {
            listener = (EditorCallback) context;
        } catch (ClassCastException e) {
        }
    }
}
