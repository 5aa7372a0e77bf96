/*
 * Builds the preset filters, each a BlurFilter holding one colour effect, with an added radius-2
 * blur for Dream, and numbers them by position through ParamValue.
 */
package filterrepo;

import android.content.Context;
import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

import effect.BlurEffect;
import effect.ColorEffect;
import filter.BlurFilter;
import param.ParamValue;

/**
 * The filter presets, numbered from 1 in list order. Every call builds a new list, so callers may
 * change it.
 */
public class FilterRepository {

    public static List<BlurFilter> getFilters(Context context) {
        List<BlurFilter> filters = new ArrayList<>();

        ColorMatrix mono = new ColorMatrix();
        // Saturation 0 turns each pixel into a weighted grey of its R, G and B.
        mono.setSaturation(0);
        filters.add(preset("Mono", new ColorEffect(mono)));

        ColorMatrix sepia = new ColorMatrix(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1f, 0});
        filters.add(preset("Sepia", new ColorEffect(sepia)));

        ColorMatrix warm = new ColorMatrix();
        // Raises red by 15% and lowers blue by 20%: white 255, 255, 255 becomes 255 (clamped from
        // 293), 255, 204.
        warm.setScale(1.15f, 1f, 0.8f, 1f);
        filters.add(preset("Warm", new ColorEffect(warm)));

        ColorMatrix cool = new ColorMatrix();
        cool.setScale(0.85f, 1f, 1.2f, 1f);
        filters.add(preset("Cool", new ColorEffect(cool)));

        ColorMatrix vivid = new ColorMatrix();
        vivid.setSaturation(1.6f);
        filters.add(preset("Vivid", new ColorEffect(vivid)));

        // Compresses each channel to 0.8 of its value and lifts it by 40, so black becomes 40 and
        // white becomes 244.
        ColorMatrix fade = new ColorMatrix(new float[]{0.8f, 0, 0, 0, 40, 0, 0.8f, 0, 0, 40, 0, 0, 0.8f, 0, 40, 0, 0, 0, 1f, 0});
        filters.add(preset("Fade", new ColorEffect(fade)));

        ColorMatrix bright = new ColorMatrix(new float[]{1, 0, 0, 0, 30, 0, 1, 0, 0, 30, 0, 0, 1, 0, 30, 0, 0, 0, 1f, 0});
        // Brightens each channel by 30 and then blurs; the effects run in the order they are
        // passed.
        filters.add(preset("Dream", new ColorEffect(bright), new BlurEffect(2)));

        // Params run from 1 to 7 in the order the presets are added, so reordering the adds
        // renumbers them.
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setParam(new ParamValue(i + 1));
        }
        return filters;
    }

    private static BlurFilter preset(String name, effect.ImageEffect... effects) {
        BlurFilter filter = new BlurFilter();
        filter.setName(name);
        for (effect.ImageEffect effect : effects) {
            filter.add(effect);
        }
        return filter;
    }
}
