package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's Logger (an ad-SDK monitoring library that no registry serves): the traces
 * that its instrumentation writes before a start of an activity go to the Android log.
 */
public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
