package background;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import uripath.UriPathResolver;

/**
 * Turns the image picked for a new background into a readable file path, off the UI thread.
 * The path is left in background; the callback brackets the work and then says it is ready.
 */
public class BackgroundImagePicker {

    public interface Callback {
        void onBackgroundReady();

        void onLoadingFinished();

        void onLoadingStarted();
    }

    public String background;
    private final Activity activity;
    private Callback callback;

    public BackgroundImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * data is the picker's result for requestCode; the caller has already checked both.
     */
    public void handleResult(Intent data, int requestCode) {
        new AsyncTask<Intent, Void, String>() {
            @Override
            protected void onPreExecute() {
                callback.onLoadingStarted();
            }

            @Override
            protected String doInBackground(Intent... params) {
                return UriPathResolver.resolvePath(activity, params[0].getData());
            }

            @Override
            protected void onPostExecute(String path) {
                background = path;
                callback.onLoadingFinished();
                callback.onBackgroundReady();
            }
        }.execute(data);
    }
}
