package blur;

/**
 * What BlurEffect.blur makes: a width x height copy blurred with a Gaussian of the given radius,
 * in pixels of that copy.
 */
public class BlurParams {
    public int width;
    public int height;
    public int radius;
}
