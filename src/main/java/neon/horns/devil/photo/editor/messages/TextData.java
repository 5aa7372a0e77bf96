package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyPaint;

import java.io.Serializable;

import typefaces.TypefaceLoader;

/**
 * One text sticker: its message, paint, font, background and where it sits (xPos, yPos is the
 * top-left of the text under the canvas matrix).
 */
public class TextData extends BaseData implements Serializable {

    /** The background colour that means "no background". */
    public static int bgColorSentinel = Color.TRANSPARENT;

    public MyPaint textPaint = new MyPaint();
    public String message = "";
    public float xPos;
    public float yPos;
    private String fontPath;
    private int backgroundColor = bgColorSentinel;
    private int backgroundAlpha = 255;

    public TextData() {
        textPaint.setColor(Color.WHITE);
    }

    public TextData(float textSize) {
        this();
        textPaint.setTextSize(textSize);
    }

    public void set(TextData data) {
        textPaint.set(data.textPaint);
        message = data.message;
        xPos = data.xPos;
        yPos = data.yPos;
        fontPath = data.fontPath;
        backgroundColor = data.backgroundColor;
        backgroundAlpha = data.backgroundAlpha;
        canvasMatrix.set(data.canvasMatrix);
    }

    /** A text that was never moved or turned is drawn at its plain position. */
    public boolean getSnapMode() {
        return canvasMatrix.isIdentity();
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** The background colour with its alpha; transparent when there is no background. */
    public int getBackgroundColorFinal() {
        if (backgroundColor == bgColorSentinel) {
            return Color.TRANSPARENT;
        }
        return (backgroundColor & 0xFFFFFF) | (backgroundAlpha << 24);
    }

    /** Takes the colour and keeps the text's alpha; returns the colour as painted. */
    public int setTextColor(int color) {
        int alpha = textPaint.getAlpha();
        textPaint.setColor(color);
        textPaint.setAlpha(alpha);
        return textPaint.getColor();
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setTextFont(String assetPath, Context context) {
        fontPath = assetPath;
        Typeface typeface = TypefaceLoader.load(context, assetPath);
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
    }
}
