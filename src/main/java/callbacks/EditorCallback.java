package callbacks;

import items.BrushItem;

// The host of the sticker grids: a tapped sticker and its position.
public interface EditorCallback {

    void onItemClick(BrushItem item, int position);
}
