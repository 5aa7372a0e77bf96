/*
 * Builds a new list on each call holding a single brush item made from the app's watermark
 * drawable.
 */
package app.watermark;

import android.content.Context;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

import items.BrushItem;

public class WatermarkProvider {

    public static List<BrushItem> getWatermarks(Context context) {
        List<BrushItem> watermarkList = new ArrayList<>();
        watermarkList.add(new BrushItem(R.drawable.wwatermark_app));
        return watermarkList;
    }
}
