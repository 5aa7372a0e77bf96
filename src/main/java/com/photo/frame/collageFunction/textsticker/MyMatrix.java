/*
 * Matrix is not Serializable, so writeObject stores the nine values from getValues as a float
 * array, and readObject hands that array back to setValues.
 */
package com.photo.frame.collageFunction.textsticker;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Matrix that survives serialization: its nine values are written and read back.
 */
public class MyMatrix extends Matrix implements Serializable {

    public MyMatrix() {
        super();
    }

    public MyMatrix(Matrix src) {
        super(src);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        float[] values = new float[9];
        getValues(values);
        // The values are written as one object, so readObject must read them back with a single
        // readObject cast to float[].
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setValues((float[]) in.readObject());
    }
}
