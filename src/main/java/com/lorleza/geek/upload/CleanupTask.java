package com.lorleza.geek.upload;

/**
 * 清理信息的后台支线程
 */
public final class CleanupTask implements Runnable {
    final InitManager engine;

    public CleanupTask(InitManager engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // Makes sure the instance exists, then calls the static cleanup.
        WifiScanManager.getInstance();
        WifiScanManager.cleanup();
    }
}
