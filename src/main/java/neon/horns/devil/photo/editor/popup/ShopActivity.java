package neon.horns.devil.photo.editor.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import store.StoreServer;
import util.BitmapRecycler;

/**
 * The pack store. The "request" extra picks the kind: 2311 stickers, 2312 frames, 2313
 * backgrounds; without it (the home) the packs of all three are offered. Download copies a pack
 * into the folder the editor reads that kind from and returns is_download_completed with
 * is_use_sticker = the pack; Use, on a pack already there, returns is_use_sticker only. Both also
 * return the pack as the editor's start reads it: typeItem (its kind) and package.
 */
public class ShopActivity extends AppCompatActivity {

    private static final String[] KINDS = {"stickers", "frames", "backgrounds"};
    private static final String[] TYPE_ITEMS = {"sticker", "frame", "background"};
    private static final String[] DIRS = {"/s/", "/f/", "/bg/"};

    private StoreServer server;
    private List<String> packs = new ArrayList<>();
    // The index in KINDS of each pack's kind.
    private List<Integer> packKinds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wactivity_shop);
        int request = getIntent().getIntExtra("request", 0);
        server = new StoreServer(this);
        for (int kind = 0; kind < KINDS.length; kind++) {
            if (request == 0 || request == 2311 + kind) {
                try {
                    for (String pack : server.getPacks(KINDS[kind])) {
                        packs.add(pack);
                        packKinds.add(kind);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        RecyclerView list = findViewById(R.id.rcv_shop_packs);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PackAdapter());
        findViewById(R.id.btn_shop_back).setOnClickListener(v -> finish());
    }

    // The editor's folder of downloaded packs of the pack's kind.
    private File packFolder(int position) {
        return new File(BitmapRecycler.getDirectory(this, DIRS[packKinds.get(position)], ""), packs.get(position));
    }

    private boolean isDownloaded(int position) {
        String[] files = packFolder(position).list();
        return files != null && files.length > 0;
    }

    private void download(int position) {
        String kind = KINDS[packKinds.get(position)], pack = packs.get(position);
        File folder = packFolder(position);
        folder.mkdirs();
        try {
            List<String> files = server.getFiles(kind, pack);
            for (String file : files) {
                copy(server.download(kind, pack, file), new File(folder, file));
            }
            // A background pack shows in the editor's list by the thumbnail <pack>.dat beside it.
            if (kind.equals("backgrounds") && files.size() > 0) {
                copy(server.download(kind, pack, files.get(0)), new File(folder.getParentFile(), pack + ".dat"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.shop_download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        use(position, true);
    }

    // A sticker pack is found in the editor's sticker panel by its folder, the others by name.
    private void use(int position, boolean downloaded) {
        int kind = packKinds.get(position);
        Intent result = new Intent();
        if (downloaded) {
            result.putExtra("is_download_completed", true);
        }
        result.putExtra("is_use_sticker", packs.get(position));
        result.putExtra("typeItem", TYPE_ITEMS[kind]);
        result.putExtra("package", kind == 0 ? packFolder(position).getAbsolutePath() : packs.get(position));
        setResult(RESULT_OK, result);
        finish();
    }

    private static void copy(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackHolder> {

        @Override
        public PackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PackHolder(LayoutInflater.from(ShopActivity.this).inflate(R.layout.witem_shop_pack, parent, false));
        }

        @Override
        public void onBindViewHolder(PackHolder holder, int position) {
            holder.name.setText(getString(R.string.shop_pack_name, getResources().getStringArray(R.array.shop_kinds)[packKinds.get(position)], packs.get(position)));
            boolean downloaded = isDownloaded(position);
            holder.action.setText(downloaded ? R.string.shop_use : R.string.shop_download);
            holder.action.setOnClickListener(v -> {
                if (downloaded) {
                    use(position, false);
                } else {
                    download(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return packs.size();
        }

        class PackHolder extends RecyclerView.ViewHolder {

            TextView name;
            Button action;

            PackHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_pack_name);
                action = itemView.findViewById(R.id.btn_pack_action);
            }
        }
    }
}
