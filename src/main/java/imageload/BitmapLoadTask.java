/*
 * Loads a PhotoItem's bitmap on a background thread and puts it into an ImageView only if that
 * view still belongs to this task. A TaskDrawable on the view links the view to its task, and
 * getTask reads that link back; shouldStart uses it to skip a duplicate load or to cancel a stale
 * one. Both links are weak references, so the task does not keep the view alive, nor does the
 * drawable keep the task alive.
 */
package imageload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.photo.frame.async.MyAsyncTask2;

import java.lang.ref.WeakReference;

import media.PhotoItem;

@SuppressLint("StaticFieldLeak")
public class BitmapLoadTask extends MyAsyncTask2<Long, Void, Bitmap> {

    private PhotoItem source;
	private final WeakReference<ImageView> imageViewRef;
	/**
	 * Id of the current load, set when doInBackground starts; 0 means none yet, and shouldStart
	 * never treats 0 as a match.
	 */
	private long loadId = 0;
	private boolean preferCache; //whether prefer CacheBitmap or Primary Bitmap
	private int sampleSize;
	private Context context;

	
	public BitmapLoadTask(Context context, ImageView imageView, PhotoItem source, boolean preferCache, int sampleSize) {
		super();
		this.imageViewRef = new WeakReference<>(imageView);
		this.source = source;
		this.preferCache = preferCache;
		this.context = context;
		this.sampleSize = sampleSize;
	}

	// Returns false when a task for the same id is already bound to the view; otherwise cancels any other bound task
	public static boolean shouldStart(long id, ImageView imageView) {
		BitmapLoadTask task = getTask(imageView);
		if (task == null) {
			return true;
		} else {
			final long taskId = task.loadId;
			if (taskId != 0 && taskId == id) {
				return false;
			} else {
				task.cancel(true);
				return true;
			}
		}
	}
	
	private static BitmapLoadTask getTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof TaskDrawable) {
				final TaskDrawable taskDrawable = (TaskDrawable) drawable;
				return taskDrawable.getTask();
			}
		}
		return null;
	}

	@Override
	public Bitmap doInBackground(Long... params) {
		loadId = params[0];
		
		Bitmap bitmap = null;
		try {
			// Uses the cached bitmap at sampleSize when a cache is preferred and one exists,
			// otherwise the full bitmap; any exception or OutOfMemoryError leaves the result null.
			if (preferCache && source.getCache() != null) {
				bitmap = source.getCacheBitmap(sampleSize);
			} else {
				bitmap = source.getBitmap();
			}
		} catch (OutOfMemoryError | Exception ignored) {
		}
		return bitmap;
	}

	@Override
	public void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();
		}
		// A cancelled task discards its result, so it cannot overwrite a newer image.
		if (isCancelled()) {
			bitmap = null;
		}
		if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
			final ImageView imageView = imageViewRef.get();
			final BitmapLoadTask task = getTask(imageView);
			// Identity check: if the view has been rebound to another task, this older result is
			// dropped.
			if (this == task && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	
	public static class TaskDrawable extends BitmapDrawable {
		private final WeakReference<BitmapLoadTask> taskRef;

		public TaskDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
			super(res, bitmap);
			taskRef = new WeakReference<>(task);
		}

		public BitmapLoadTask getTask() {
			return taskRef.get();
		}
	}
}
