package tabs;

import com.google.android.material.tabs.TabLayout;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The brush screen's tab icons (stamp, eraser, solid, pencil, glow), plain and selected.
 */
public class TabStyles {
    public static int[] unselectedIcons = {R.drawable.wic_brush_stamp, R.drawable.wic_brush_eraser,
            R.drawable.wic_brush_solid, R.drawable.wic_brush_pencil, R.drawable.wic_brush_glow};
    public static int[] selectedIcons = {R.drawable.wic_brush_stamp_select, R.drawable.wic_brush_eraser_select,
            R.drawable.wic_brush_solid_select, R.drawable.wic_brush_pencil_select, R.drawable.wic_brush_glow_select};

    // Gives every tab its icon, the selected one its selected icon.
    public static void setupIcons(int[] normal, int[] selected, TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount() && i < normal.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(tab.isSelected() ? selected[i] : normal[i]);
        }
    }
}
