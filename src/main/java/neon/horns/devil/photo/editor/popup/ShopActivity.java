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
 * backgrounds. Download copies a pack into the folder the editor reads that kind from and returns
 * is_download_completed with is_use_sticker = the pack; Use, on a pack already there, returns
 * is_use_sticker only.
 */
public class ShopActivity extends AppCompatActivity {

    private int request;
    private String kind;
    private StoreServer server;
    private List<String> packs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wactivity_shop);
        request = getIntent().getIntExtra("request", 2311);
        kind = request == 2312 ? "frames" : request == 2313 ? "backgrounds" : "stickers";
        server = new StoreServer(this);
        try {
            packs = server.getPacks(kind);
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView list = findViewById(R.id.rcv_shop_packs);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PackAdapter());
        findViewById(R.id.btn_shop_back).setOnClickListener(v -> finish());
    }

    // The editor's folder of downloaded packs of this kind.
    private File packFolder(String pack) {
        String dir = request == 2312 ? "/f/" : request == 2313 ? "/bg/" : "/s/";
        return new File(BitmapRecycler.getDirectory(this, dir, ""), pack);
    }

    private boolean isDownloaded(String pack) {
        String[] files = packFolder(pack).list();
        return files != null && files.length > 0;
    }

    private void download(String pack) {
        File folder = packFolder(pack);
        folder.mkdirs();
        try {
            List<String> files = server.getFiles(kind, pack);
            for (String file : files) {
                copy(server.download(kind, pack, file), new File(folder, file));
            }
            // A background pack shows in the editor's list by the thumbnail <pack>.dat beside it.
            if (request == 2313 && files.size() > 0) {
                copy(server.download(kind, pack, files.get(0)), new File(folder.getParentFile(), pack + ".dat"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.shop_download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("is_download_completed", true);
        result.putExtra("is_use_sticker", pack);
        setResult(RESULT_OK, result);
        finish();
    }

    private void use(String pack) {
        Intent result = new Intent();
        result.putExtra("is_use_sticker", pack);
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
            String pack = packs.get(position);
            holder.name.setText(pack);
            boolean downloaded = isDownloaded(pack);
            holder.action.setText(downloaded ? R.string.shop_use : R.string.shop_download);
            holder.action.setOnClickListener(v -> {
                if (downloaded) {
                    use(pack);
                } else {
                    download(pack);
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
