/*
 * Stand-in for the native image library "NativeImageProcessor", which FrameEditorActivity loads
 * when its class loads (System.loadLibrary). No Java code calls into it, so this library exports
 * nothing: it only lets the class load on this machine and under Robolectric.
 */
int native_image_processor_stand_in = 0;
