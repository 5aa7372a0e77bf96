/*
 * Provides a base view for deletable decorations whose query methods return fixed defaults (not
 * editable, no point contained, index -2.0f, null data) and whose setters do nothing, so a
 * subclass can override them. The only concrete behavior is showDeleteDialog, which asks for
 * confirmation and, on the positive button, detaches the given view from its parent, clears
 * selection and reports the removal. The touch-up listener is only stored here for subclasses to
 * use; nothing in this class calls it.
 */
package neon.horns.devil.photo.editor.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;

public class DeletableDecorateView extends View {

    /**
     * Stays null until setOnDecorateViewTouchUp is called, so any user must check it before
     * calling onTouchUp.
     */
    protected OnDecorateTouchUpListener touchUpListener;

    public DeletableDecorateView(Context context) {
        super(context);
    }

    public interface OnDecorateTouchUpListener {
        void onTouchUp(BaseData baseData);
    }

    public void setOnDecorateViewTouchUp(OnDecorateTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean containsPoint(float x, float y) {
        return false;
    }

    public float indexAt(float x, float y) {
        return -2.0f;
    }

    public void clearSelection() {
    }

    public BaseData getData() {
        return null;
    }

    public void setMatrix(MyMatrix scaleMatrix) {
    }

    public void setDecorateViewSelected(boolean selected) {
    }

    public void showDeleteDialog(Context context, View view, StickerView.ItemRemovedListener itemRemovedListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back or an outside tap dismisses the dialog like the negative button, leaving the view
        // in place.
        builder.setMessage(R.string.delete_image_message)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The parent is read only when the user confirms, so a view already
                        // detached by then has a null parent and the click does nothing, not even
                        // notifying the listener.
                        ViewGroup viewGroup = (ViewGroup) view.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeView(view);
                            clearSelection();
                            // The view must be a StickerView, because it is cast when the listener
                            // is told, after it has already been removed.
                            StickerView.ItemRemovedListener removedListener = itemRemovedListener;
                            if (removedListener != null) {
                                removedListener.onItemRemoved((StickerView) view);
                            }
                        }
                    }
                }).setNegativeButton(context.getString(R.string.negative_dialog_button), new DialogInterface.OnClickListener() {
            // Declining only closes the dialog; the view, selection and listener are untouched.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
