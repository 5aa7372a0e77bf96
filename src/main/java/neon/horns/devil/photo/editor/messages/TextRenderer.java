/*
 * Keeps one TextEditFragment and the text stickers of one container in step. showTextEditor or
 * restoreState must run first, since they store the activity, container and container id that the
 * editor callback, a sticker tap and the close methods use. editingView records which sticker the
 * open editor changes; when it is null, a confirmed text becomes a new sticker. The static draw
 * and bounds both build their box from the same layout helper, so the selection frame and the
 * touch area match the drawn text exactly.
 */
package neon.horns.devil.photo.editor.messages;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.photo.frame.collageFunction.textsticker.MyPaint;

import java.util.ArrayList;

/**
 * The editor's texts: opens TextEditFragment in a container, puts each confirmed text on the
 * sticker layer as a TextStickerView (a tap on one opens it again), keeps the texts across
 * recreation and draws a text for the export.
 */
public class TextRenderer implements TextEditFragment.TextEditCallback {

    /**
     * The editor is added under this tag, and findEditor looks it up by the same tag, so closing
     * and reconnecting find only this fragment.
     */
    private static final String TAG = "textEditFragment";
    /**
     * Used by saveState and restoreState when they are given a null key, so the two must pass the
     * same key or both pass null.
     */
    private static final String KEY = "text_stickers";

    private FragmentActivity activity;
    private ViewGroup container;
    private int containerId;
    /**
     * The sticker the open editor is changing, or null when the editor adds a new text;
     * onTextConfirmed reads it once and then clears it.
     */
    private TextStickerView editingView;

    public void showTextEditor(FragmentActivity activity, ViewGroup container, int containerId) {
        this.activity = activity;
        this.container = container;
        this.containerId = containerId;
        openEditor(null);
    }

    private void openEditor(TextStickerView view) {
        editingView = view;
        TextEditFragment fragment = new TextEditFragment();
        Bundle args = new Bundle();
        if (view != null) {
            // Only an existing sticker passes its data, so the editor starts from that text; a new
            // text gets an empty bundle.
            args.putSerializable("text_data", view.getTextData());
        }
        fragment.setArguments(args);
        // The callback is set on the object rather than through the arguments, so after recreation
        // restoreState has to set it again.
        fragment.setCallback(this);
        // replace swaps out whatever fragment the container holds, and commitAllowingStateLoss
        // lets the change run even after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onTextConfirmed(TextData textData) {
        if (editingView != null) {
            // An edit keeps the same view and its place in the stacking order, and only swaps the
            // data it draws.
            editingView.setTextData(textData);
        } else {
            // A new sticker is added last, so it sits above every earlier sticker.
            container.addView(createView(textData));
        }
        // Cleared so that a later confirm which did not go through openEditor cannot overwrite
        // this sticker.
        editingView = null;
        closeTextPanel(activity);
    }

    private TextStickerView createView(TextData textData) {
        TextStickerView view = new TextStickerView(activity, textData);
        // The sticker fills the container, so getWidth is the wrap width; touches outside its text
        // are refused on ACTION_DOWN and can reach the views below.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap without a drag reaches this listener through performClick and opens the editor on
        // that sticker.
        view.setOnClickListener(v -> openEditor((TextStickerView) v));
        return view;
    }

    private static TextEditFragment findEditor(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // Null when no fragment has the tag or when it is of another type.
        return fragment instanceof TextEditFragment ? (TextEditFragment) fragment : null;
    }

    /**
     * Back inside the editor: an open font or colour grid gives way to the keyboard. True when a
     * grid was closed.
     */
    public boolean closeTextEditor(FragmentActivity activity) {
        TextEditFragment editor = findEditor(activity);
        // Checking the view first keeps the panel fields from being read while the fragment has no
        // view.
        if (editor != null && editor.getView() != null && (editor.fontGrid.getVisibility() == View.VISIBLE
                || editor.colorContainer.getVisibility() == View.VISIBLE || editor.bgColorContainer.getVisibility() == View.VISIBLE)) {
            editor.showPanel(0);
            // True tells the caller that Back was handled here.
            return true;
        }
        return false;
    }

    /**
     * Removes the editor. True when it was open.
     */
    public boolean closeTextPanel(FragmentActivity activity) {
        TextEditFragment editor = findEditor(activity);
        if (editor != null) {
            // The editor is removed whether or not a text was confirmed; editingView is left as it
            // is.
            activity.getSupportFragmentManager().beginTransaction().remove(editor).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * True when a text was selected.
     */
    public static boolean deselectTexts(ViewGroup container) {
        boolean deselected = false;
        // The loop runs to the end, so every selected sticker is cleared, not only the first one.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && ((TextStickerView) child).isTextSelected()) {
                ((TextStickerView) child).clearSelection();
                deselected = true;
            }
        }
        return deselected;
    }

    /**
     * Saves the container's texts under key (null: the default key).
     */
    public void saveState(Bundle bundle, ViewGroup container, String key) {
        // Texts are collected in child order, so restoring them rebuilds the same stacking order.
        ArrayList<TextData> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView) {
                texts.add(((TextStickerView) child).getTextData());
            }
        }
        bundle.putSerializable(key != null ? key : KEY, texts);
    }

    /**
     * Puts the saved texts back into the container (replacing texts already there) and
     * reconnects an editor that the activity brought back.
     */
    @SuppressWarnings("unchecked")
    public void restoreState(FragmentActivity activity, Bundle bundle, ViewGroup container, int containerId, String key) {
        // These are replaced with the recreated activity and container, so that later callbacks
        // reach live objects.
        this.activity = activity;
        this.container = container;
        this.containerId = containerId;
        ArrayList<TextData> texts = (ArrayList<TextData>) bundle.getSerializable(key != null ? key : KEY);
        if (texts == null) {
            // With nothing saved under the key the container is left alone and the editor is not
            // reconnected either.
            return;
        }
        // The loop walks backwards so that removeViewAt does not shift the indices still to be
        // visited.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof TextStickerView) {
                container.removeViewAt(i);
            }
        }
        for (TextData textData : texts) {
            if (textData.getFontPath() != null) {
                // Loading the font again from its saved path gives the paint its typeface back.
                textData.setTextFont(textData.getFontPath(), activity);
            }
            container.addView(createView(textData));
        }
        TextEditFragment editor = findEditor(activity);
        if (editor != null) {
            // An editor that was brought back with the activity gets this renderer as its callback
            // again.
            editor.setCallback(this);
        }
    }

    /**
     * Draws the text with its background at (xPos, yPos), wrapped at viewWidth.
     */
    public static void draw(Canvas canvas, TextData textData, int viewWidth) {
        StaticLayout layout = layout(textData, viewWidth);
        canvas.save();
        // The layout and its background start at (xPos, yPos); any canvas matrix the caller set is
        // already applied.
        canvas.translate(textData.xPos, textData.yPos);
        int background = textData.getBackgroundColorFinal();
        // Both the no-background value and a background alpha of 0 give alpha 0, so in either case
        // no rectangle is drawn.
        if (Color.alpha(background) != 0) {
            Paint paint = new Paint();
            paint.setColor(background);
            // The background covers the whole layout box, which is the wrapped width by the height
            // of all the lines.
            canvas.drawRect(0, 0, layout.getWidth(), layout.getHeight(), paint);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    static RectF bounds(TextData textData, int viewWidth) {
        StaticLayout layout = layout(textData, viewWidth);
        // The box is in text coordinates, before the canvas matrix; TextStickerView maps touches
        // into this space.
        return new RectF(textData.xPos, textData.yPos, textData.xPos + layout.getWidth(), textData.yPos + layout.getHeight());
    }

    private static StaticLayout layout(TextData textData, int viewWidth) {
        // A copy, so that forcing LEFT below does not change the text's own paint.
        TextPaint paint = new TextPaint(textData.textPaint);
        // The layout aligns the lines; the paint itself draws from the left.
        Layout.Alignment[] alignments = {Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};
        // The index from MyPaint.alignValue picks normal, centre or opposite alignment for the
        // layout.
        Layout.Alignment alignment = alignments[MyPaint.alignValue(paint)];
        // Set to LEFT so the paint does not shift the lines a second time after the layout has
        // aligned them.
        paint.setTextAlign(Paint.Align.LEFT);
        // The width of the unwrapped text. For example, with a desired width of 300 and a
        // viewWidth of 200, the result is 200 and the text wraps; a viewWidth of 0 leaves it at
        // 300.
        int width = (int) Math.ceil(Layout.getDesiredWidth(textData.message, paint));
        if (viewWidth > 0) {
            width = Math.min(width, viewWidth);
        }
        // The minimum of 1 covers an empty message, whose desired width is 0.
        return StaticLayout.Builder.obtain(textData.message, 0, textData.message.length(), paint, Math.max(1, width))
                .setAlignment(alignment).build();
    }
}
