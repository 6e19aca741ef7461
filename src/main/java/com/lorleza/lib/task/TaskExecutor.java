/*
 * Runs submitted Runnables on one process-wide cached thread pool, reached through a lazily
 * created singleton. The pool starts threads as needed and reuses idle ones, so tasks run at the
 * same time with no order between them. Nothing here shuts the pool down.
 */
package com.lorleza.lib.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器
 *
 * 执行指定任务
 */
public class TaskExecutor {

    private ExecutorService executor;

    private static volatile TaskExecutor instance;

    private TaskExecutor() {
        this.executor = Executors.newCachedThreadPool();
    }

    public static TaskExecutor getInstance() {
        if (TaskExecutor.instance == null) {
            synchronized (TaskExecutor.class) {
                if (TaskExecutor.instance == null) {
                    TaskExecutor.instance = new TaskExecutor();
                }
            }
        }
        return TaskExecutor.instance;
    }

    public final void execute(Runnable command) {
        // Returns at once; an exception thrown by the command goes to the worker thread's
        // uncaught-exception handler, not to the caller.
        this.executor.execute(command);
    }
}
