package colors;

/**
 * One swatch of a colour list: its colour as a hex string ("#RRGGBB"), and whether it starts
 * chosen.
 */
public class ColorItem {

    private final String color;
    public boolean selected;

    public ColorItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }
}
