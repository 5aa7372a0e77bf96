/*
 * Follows the line between the first two pointers and adds each change in its direction to one
 * running angle. handleTouch must receive the view's whole event stream: a second finger landing
 * starts tracking, each move adds a turn and notifies the listener, and any finger leaving stops
 * tracking. The angle is never reset.
 */
package neon.horns.devil.photo.editor.messages;

import android.view.MotionEvent;

/**
 * Two-finger rotation. The angle (degrees) adds up over every gesture; it grows as the fingers
 * turn anticlockwise on screen.
 */
public class RotationDetector {

    public interface RotationListener {
        void onRotate(RotationDetector detector);
    }

    private final RotationListener listener;
    private float angle;
    /**
     * Direction in degrees (-180 to 180) of the pointer 0 to pointer 1 line at the last move.
     */
    private float lastLine;
    private boolean rotating;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starts only as the second finger lands; a third finger does not reset the
                // reference line.
                if (event.getPointerCount() == 2) {
                    lastLine = line(event);
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    float line = line(event);
                    // Example: the line goes from 170 to -170 degrees. The raw delta is 340, which
                    // folds to -20, a 20 degree clockwise turn.
                    float delta = lastLine - line;
                    // The turn between two moves is small; a jump across ±180 is the same turn.
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta < -180) {
                        delta += 360;
                    }
                    angle += delta;
                    lastLine = line;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger, or a cancel, ends the gesture; moves after that add nothing
            // until two fingers are down again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
    }

    private static float line(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
