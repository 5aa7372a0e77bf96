package param;

/**
 * The number a filter preset carries; the "None" entry has 0.
 */
public class ParamValue {
    public final int value;

    public ParamValue(int value) {
        this.value = value;
    }
}
