/*
 * Provides three layout resource ids as constants set in a static initializer.
 */
package app.res;

// Layout resource ids
public final class LayoutIds {
    public final static int frameLayout;
    public final static int listLayout;
    public final static int itemLayout;

    static {
        frameLayout = 2131558465;
        listLayout = 2131558466;
        itemLayout = 2131558468;
    }
}
