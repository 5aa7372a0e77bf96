package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text in the app's own font (the one TextFontManager loads), as in screen headers.
 */
public class TextViewMainFont extends AppCompatTextView {

    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextFontManager.getInstance(context).typeface);
    }
}
