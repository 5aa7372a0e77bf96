package undo;

/**
 * Told by an editing view whenever its undo history becomes empty or gets its first step, so the
 * panel that owns the undo button can enable or disable it.
 */
public interface UndoStateListener {

    void onUndoStateChanged(boolean canUndo);
}
