package com.photo.frame.collageFunction.textsticker;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The text paint of a TextData. Colour, alpha, size and alignment survive serialization; the
 * typeface is loaded again from the text's font path.
 */
public class MyPaint extends Paint implements Serializable {

    public MyPaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }


    /**
     * 0 left, 1 centre, 2 right.
     */
    public static int alignValue(Paint paint) {
        if (paint.getTextAlign() == Align.CENTER) {
            return 1;
        }
        if (paint.getTextAlign() == Align.RIGHT) {
            return 2;
        }
        return 0;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getColor());
        out.writeFloat(getTextSize());
        out.writeInt(alignValue(this));
    }

    private void readObject(ObjectInputStream in) throws IOException {
        setFlags(Paint.ANTI_ALIAS_FLAG);
        setColor(in.readInt());
        setTextSize(in.readFloat());
        setTextAlign(Align.values()[in.readInt()]);
        setTypeface(Typeface.DEFAULT);
    }
}
