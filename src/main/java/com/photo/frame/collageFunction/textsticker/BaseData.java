package com.photo.frame.collageFunction.textsticker;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * Data of a sticker or a text: its on-screen matrix, and its place on the photo saved when a touch
 * on it ended.
 */
public class BaseData implements Serializable {

    public MyMatrix canvasMatrix = new MyMatrix();
    private MyMatrix imageSaveMatrix;

    public Matrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public MyMatrix getImageSaveMatrix() {
        return imageSaveMatrix;
    }

    // Its place on the photo: the on-screen matrix followed by the inverse of the photo's matrix.
    public void setImageSaveMatrix(Matrix matrix) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        imageSaveMatrix = new MyMatrix(canvasMatrix);
        imageSaveMatrix.postConcat(inverse);
    }
}
