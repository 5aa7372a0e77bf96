package neon.horns.devil.photo.editor.trailing.server;

import com.photo.frame.collageFunction.textsticker.BaseData;

/**
 * A bitmap sticker's data: its on-screen matrix and where its saved bitmap is drawn under that
 * matrix (an effect that grows the bitmap moves it up and left).
 */
public class StickerData extends BaseData {

    public float xPos;
    public float yPos;
}
