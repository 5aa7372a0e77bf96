/*
 * An AppCompatEditText with only the two-argument constructor, the one used when it is inflated
 * from layout XML.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text editor's edit box.
 */
public class TextStickerEditText extends AppCompatEditText {

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
