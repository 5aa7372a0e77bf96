/*
 * Supplies a grid of round color swatches. Entry 0 is a "no color" cell holding the constructor's
 * whichPosition value, followed by six 16-step hue ramps and a gray ramp. getView reuses
 * RoundedImageView cells sized from colorGridColumnWidth and sets each cell's id to its position.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorGridAdapter extends BaseAdapter {
    int columnWidth;
    private List<Integer> colorList = new ArrayList<>();
    private Context context;

    public ColorGridAdapter(Context context, int whichPosition) {
        this.context = context;
        // Slot 0 keeps this value, but getView shows the none drawable there instead of painting
        // it as a color.
        this.colorList.add(whichPosition);

        this.columnWidth = (int) context.getResources().getDimension(R.dimen.colorGridColumnWidth);
        // Each ramp steps one channel by 16: ascending loops give 0, 16 … 240 and descending ones
        // 255, 239 … 15, 16 values each. The six ramps run red, yellow, green, cyan, blue, magenta
        // and back toward red, 96 colors in all.
        for (int i = 0; i <= 255; i += 16) {
            this.colorList.add(Color.rgb(255, i, 0));
        }
        for (int b = 255; b >= 0; b -= 16) {
            this.colorList.add(Color.rgb(b, 255, 0));
        }
        for (int r = 0; r <= 255; r += 16) {
            this.colorList.add(Color.rgb(0, 255, r));
        }
        for (int b = 255; b >= 0; b -= 16) {
            this.colorList.add(Color.rgb(0, b, 255));
        }
        for (int r = 0; r <= 255; r += 16) {
            this.colorList.add(Color.rgb(r, 0, 255));
        }
        for (int g = 255; g >= 0; g -= 16) {
            this.colorList.add(Color.rgb(255, 0, g));
        }

        // Grays run 255, 244 … 2 in steps of 11, which is 24 values and brings the total with slot
        // 0 to 121.
        for (int i = 255; i >= 0; i -= 11) {
            this.colorList.add(Color.rgb(i, i, i));
        }
    }

    @Override
    public Integer getItem(int i) {
        return this.colorList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so positions, not ids, tell swatches apart.
        return 0;
    }

    @Override
    public int getCount() {
        return this.colorList.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RoundedImageView imageView;
        // Size, corner radius and oval shape are set once on a new cell; a reused cell already has
        // them.
        if (view == null) {
            imageView = new RoundedImageView(this.context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(this.columnWidth, this.columnWidth));
            imageView.setCornerRadius(60.0f);
            imageView.mutateBackground(true);
            imageView.setOval(true);
        } else {
            imageView = (RoundedImageView) view;
        }

        if (i == 0) {
            imageView.setImageResource(R.drawable.wic_none_color);
            imageView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparent));
        } else {
            // Setting a transparent image clears the none drawable that a reused cell may still
            // show from position 0.
            imageView.setImageResource(R.color.transparent);
            imageView.setBackgroundColor(this.colorList.get(i));
        }

        imageView.setId(i);
        return imageView;
    }
}
