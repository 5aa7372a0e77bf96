package neon.horns.devil.photo.editor.integration.home.pojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * A bitmap sticker drawn at its on-screen matrix. The cut screen's eraser edits stickerBitmap in
 * place and redraws it here. The handles (delete and zoom icons) and the pack source (flag,
 * filePath) are only used by the editor's sticker tools, which the cut screen does not show.
 */
public class StickerView extends View {

    public Bitmap stickerBitmap;
    private final Matrix matrix = new Matrix();

    /**
     * The matrix argument places the sticker (null keeps it at the origin). flag and filePath
     * tell where a pack sticker came from; the cut screen passes null for both.
     */
    public StickerView(Context context, Bitmap bitmap, Matrix initialMatrix, Bitmap deleteIcon, Bitmap zoomIcon, String flag, String filePath) {
        super(context);
        this.stickerBitmap = bitmap;
        if (initialMatrix != null) {
            matrix.set(initialMatrix);
        }
    }

    public void setMatix(Matrix matrix) {
        this.matrix.set(matrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            canvas.drawBitmap(stickerBitmap, matrix, null);
        }
    }
}
