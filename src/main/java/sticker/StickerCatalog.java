package sticker;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import items.BrushItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The bundled overlay textures, by drawable id. Item 0 stands for "no overlay".
public class StickerCatalog {

    public static List<BrushItem> items = new ArrayList<>(Arrays.asList(
            new BrushItem(R.drawable.wic_none_color),
            new BrushItem(R.drawable.woverlay_texture_1),
            new BrushItem(R.drawable.woverlay_texture_2)));
}
