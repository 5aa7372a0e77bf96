package filter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import effect.ImageEffect;
import param.ParamValue;

/**
 * A named filter: its effects run one after another on the bitmap given to apply.
 */
public class BlurFilter {
    private final List<ImageEffect> effects = new ArrayList<>();
    private String name = "";
    private ParamValue param;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setParam(ParamValue param) {
        this.param = param;
    }

    public void add(ImageEffect effect) {
        effects.add(effect);
    }

    // Changes a mutable bitmap in place; an immutable one is copied first.
    public Bitmap apply(Bitmap bitmap) {
        for (ImageEffect effect : effects) {
            bitmap = effect.process(bitmap);
        }
        return bitmap;
    }
}
