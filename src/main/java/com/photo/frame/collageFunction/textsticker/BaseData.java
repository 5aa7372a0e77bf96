package com.photo.frame.collageFunction.textsticker;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * Data of a sticker or a text: its on-screen matrix, and the photo's matrix saved when a touch on
 * it ended.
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

    public void setImageSaveMatrix(Matrix matrix) {
        imageSaveMatrix = new MyMatrix(matrix);
    }
}
