/*
 * Adds spacing around items in a grid RecyclerView so that every gap between columns comes out
 * equal. Each item takes a share of the spacing that depends on its column. With includeEdge the
 * outer edges get full spacing too; without it they get none.
 */
package neon.horns.devil.photo.editor.messages;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With spanCount 3 and spacing 30, columns get left/right of 30/10, 20/20 and 10/30,
            // so each inner gap is 10+20 = 30. Integer division can round by a pixel.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = ((column + 1) * spacing) / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets a top margin; every row gets a bottom one, so rows are
            // separated by one spacing.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Same example without edges: 0/20, 10/10, 20/0, so the outer edges are flush and
            // inner gaps are still 30.
            outRect.left = (column * spacing) / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - ((column + 1) * spacing) / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
