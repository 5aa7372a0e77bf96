package tool;

/**
 * A tool panel whose controls can be put back to their start state when its screen starts over.
 */
public interface ResettableTool {

    void reset();
}
