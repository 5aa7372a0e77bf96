package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu item of the overlay editor: an icon and a label (its ImageView and TextView children)
 * that switch to their selected icon and colour while the item is selected. An icon or colour
 * left unset (0) keeps what the layout gives.
 */
public class MenuConstrainLayout extends LinearLayout {
    private int resDrawableImv;
    private int resDrawableSelect;
    private int colorText;
    private int colorTextSelect;

    public MenuConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResDrawableImv(int resDrawableImv) {
        this.resDrawableImv = resDrawableImv;
        refresh();
    }

    public void setResDrawableSelect(int resDrawableSelect) {
        this.resDrawableSelect = resDrawableSelect;
        refresh();
    }

    public void setColorText(int colorText) {
        this.colorText = colorText;
        refresh();
    }

    public void setColorTextSelect(int colorTextSelect) {
        this.colorTextSelect = colorTextSelect;
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        int res = isSelected() ? resDrawableSelect : resDrawableImv;
        int color = isSelected() ? colorTextSelect : colorText;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView && res != 0) {
                ((ImageView) child).setImageResource(res);
            } else if (child instanceof TextView && color != 0) {
                ((TextView) child).setTextColor(color);
            }
        }
    }
}
