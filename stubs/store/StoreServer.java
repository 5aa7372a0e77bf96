package store;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the app's pack store server, which cannot be had here. It serves the packs from
 * the placeholder images under assets/store/<kind>/<pack>/ (kind: stickers, frames, backgrounds),
 * with no network.
 */
public class StoreServer {

    private Context context;

    public StoreServer(Context context) {
        this.context = context;
    }

    // Names of the packs of this kind that the store offers.
    public List<String> getPacks(String kind) throws IOException {
        return new ArrayList<>(Arrays.asList(context.getAssets().list("store/" + kind)));
    }

    public List<String> getFiles(String kind, String pack) throws IOException {
        return new ArrayList<>(Arrays.asList(context.getAssets().list("store/" + kind + "/" + pack)));
    }

    public InputStream download(String kind, String pack, String file) throws IOException {
        return context.getAssets().open("store/" + kind + "/" + pack + "/" + file);
    }
}
