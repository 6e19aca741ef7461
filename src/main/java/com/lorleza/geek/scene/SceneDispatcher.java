/*
 * Posts a new CleanupTask to InitManager's first handler, but only after initialization has
 * completed. When that handler is null, nothing is posted and nothing is reported.
 */
package com.lorleza.geek.scene;

import android.os.Handler;

import com.lorleza.geek.upload.CleanupTask;
import com.lorleza.geek.upload.InitManager;

public class SceneDispatcher {

    public static void postUpdate() {
        InitManager dispatcher = InitManager.getInstance();
        if (!dispatcher.initialized) {
            return;
        }
        Handler ticker = dispatcher.getFirstHandler();
        if (ticker != null) {
            CleanupTask task = new CleanupTask(dispatcher);
            ticker.post(task);
        }
    }
}
