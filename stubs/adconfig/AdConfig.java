package adconfig;

/**
 * Stand-in for the app's ad configuration (read from its ad service, which no registry serves):
 * ads count as switched on, so the banner slot is kept; the ad stand-ins fill nothing.
 */
public class AdConfig {

    public static boolean isAdEnabled() {
        return true;
    }
}
