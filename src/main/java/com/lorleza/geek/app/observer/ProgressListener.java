/*
 * Receives progress values from CallbackDispatcher; the start and finish hooks default to doing
 * nothing.
 */
package com.lorleza.geek.app.observer;

public interface ProgressListener {
    void onProgress(int progress);

    default void onProgressStarted() {
    }

    default void onProgressFinished() {
    }
}
