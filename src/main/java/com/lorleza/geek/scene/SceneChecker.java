/*
 * Runs a one-shot check of Wi-Fi, initialization and the shared ConnectManager singleton, then
 * either queues a ResetTask or posts a ConnectTask. It reads the manager's connecting flag and
 * reads and writes its autoConnect flag. Any failed precondition returns silently, with no report.
 */
package com.lorleza.geek.scene;

import android.os.Handler;

import com.lorleza.geek.upload.ConnectManager;
import com.lorleza.geek.upload.ConnectTask;
import com.lorleza.geek.upload.InitManager;
import com.lorleza.geek.upload.ResetTask;
import com.lorleza.geek.upload.WifiController;
import com.lorleza.lib.task.TaskExecutor;

/**
 * Device status and environment checker
 */
public final class SceneChecker {

    /**
     * Returns nothing; its effects are only reportCode calls, queued tasks and changes to
     * autoConnect.
     */
    public static void runSceneCheck() {

        // Wi-Fi status check
        WifiController wifiController = WifiController.getInstance();
        if (!wifiController.isWifiEnabled()) {
            // No Wi-Fi
            return;
        }

        // Environment check
        InitManager context = InitManager.getInstance();
        if (!context.initialized) {
            // Initialization is incomplete
            return;
        }

        ConnectManager mgr = ConnectManager.getInstance();

        // Without isReady() nothing is reported or queued, whatever the connecting flag holds.
        if (mgr.isReady()) {
            if (mgr.connecting) {
                // The connection is ongoing
                mgr.reportCode(4011);

                // The reset goes through TaskExecutor rather than a Handler, so it needs no
                // handler to be present.
                ResetTask query = new ResetTask(mgr);
                TaskExecutor.getInstance().execute(query);
            } else if (mgr.isReady()) {
                mgr.reportCode(4001);

                // The flag is set before the post, so while it stays true, later runs skip posting
                // a second ConnectTask.
                if (!mgr.autoConnect) {
                    mgr.autoConnect = true;

                    Handler processor = InitManager.getInstance().getSecondHandler();
                    if (processor != null) {
                        ConnectTask connect = new ConnectTask(mgr);
                        processor.post(connect);
                    } else {
                        // Reset the status
                        mgr.reportCode(2);
                        // Clearing the flag when no handler exists lets a later run try the post
                        // again.
                        mgr.autoConnect = false;
                    }
                }
            }
        }
    }
}
