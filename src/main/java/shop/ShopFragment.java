package shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.google.android.material.tabs.TabLayout;

import app.filepicker.FileListFragment;
import app.pager.FragmentTabAdapter;

import display.DisplayInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.BitmapRecycler;

/**
 * The sticker panel: one tab per pack (assets/stickerDefault, each folder of assets/stickers and
 * each pack downloaded into the app's sticker folder), each page a FileListFragment grid.
 */
public class ShopFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabAdapter adapter;
    // The folder of each tab, in tab order.
    private List<String> packPaths = new ArrayList<>();

    /**
     * extras: the editor's extras, kept as arguments. downloadedFirst puts the downloaded packs
     * before the bundled ones.
     */
    public static ShopFragment newInstance(Bundle extras, boolean downloadedFirst) {
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putBoolean("downloadedFirst", downloadedFirst);
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wfragment_shop, container, false);
        tabLayout = view.findViewById(R.id.tab_shop);
        viewPager = view.findViewById(R.id.vp_shop);
        // A strip above the editor's footer: as high as one page's grid.
        viewPager.getLayoutParams().height = DisplayInfo.getPanelHeight();
        adapter = new FragmentTabAdapter(getChildFragmentManager());
        loadPacks();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        BitmapRecycler.styleTabLayout(tabLayout, getActivity());
        return view;
    }

    private void loadPacks() {
        if (getArguments() != null && getArguments().getBoolean("downloadedFirst")) {
            addDownloadedPacks();
            addAssetPacks();
        } else {
            addAssetPacks();
            addDownloadedPacks();
        }
    }

    private void addAssetPacks() {
        try {
            String[] defaults = getActivity().getAssets().list("stickerDefault");
            if (defaults != null && defaults.length > 0) {
                addPack(FileListFragment.newAssetsInstance("stickerDefault"), getString(R.string.shop_default_pack), "stickerDefault");
            }
            String[] packs = getActivity().getAssets().list("stickers");
            if (packs != null) {
                for (String pack : packs) {
                    addPack(FileListFragment.newAssetsInstance("stickers/" + pack), pack, "stickers/" + pack);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addDownloadedPacks() {
        File[] folders = BitmapRecycler.getDirectory(getActivity(), "/s/", "").listFiles();
        if (folders == null) {
            return;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            if (folder.isDirectory()) {
                addPack(FileListFragment.newSdcardInstance(folder.getAbsolutePath()), folder.getName(), folder.getAbsolutePath());
            }
        }
    }

    private void addPack(Fragment page, String title, String path) {
        adapter.addFragmentWithTitle(page, title);
        packPaths.add(path);
    }

    // Tab index of the pack with this name, or -1.
    public int indexOfPack(String name) {
        return adapter.indexOfTitle(name);
    }

    // Lists the packs again, e.g. after a download.
    public void refreshPacks() {
        adapter.clearItems();
        packPaths.clear();
        loadPacks();
        adapter.notifyDataSetChanged();
    }

    public void selectPack(int index) {
        if (index >= 0 && index < adapter.getCount()) {
            viewPager.setCurrentItem(index);
        }
    }

    public void usePack(String name) {
        selectPack(indexOfPack(name));
    }

    // Tab index of the pack whose folder is path, or -1.
    public int indexOfItem(String path) {
        return packPaths.indexOf(path);
    }

    // Leaves no tab marked.
    public void clearSelection() {
        tabLayout.selectTab(null);
    }

    // Marks the tab at index and shows its page; -1 leaves the selection as it is.
    public void selectIndex(int index) {
        if (index >= 0 && index < tabLayout.getTabCount()) {
            tabLayout.getTabAt(index).select();
        }
    }

    // Hides the panel (StickerPanel.hideIfShowing, on Back).
    public void hidePanel() {
        getParentFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }
}
