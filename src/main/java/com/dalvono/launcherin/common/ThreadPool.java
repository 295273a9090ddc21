/*
 * A process-wide singleton that wraps a fixed pool of three threads. addTask queues a Task, and
 * the threads take tasks in the order they arrive, up to three at once.
 */
package com.dalvono.launcherin.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The process's pool of background threads (three) that run Tasks in the order they come.
 */
public class ThreadPool {
    private static final ThreadPool sInstance = new ThreadPool();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadPool");
            // Daemon threads do not keep the process's VM alive. The lower priority keeps this
            // work behind normal-priority threads.
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    });

    public static ThreadPool getInstance() {
        return sInstance;
    }

    private ThreadPool() {
    }

    public void addTask(Task task) {
        mExecutor.execute(task);
    }
}
