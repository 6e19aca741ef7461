package com.lorleza.geek.upload;

/**
 * 开始配置数据
 */
public final class StartTask implements Runnable {
    final InitManager engine;

    public StartTask(InitManager engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // Runs the load, apply and request sequence on whatever thread runs this task.
        engine.start();
    }
}
