/*
 * The queue is guarded by its own monitor. Only one message is ever outstanding for a non-empty
 * queue, and each handled message runs one runnable and then requests the next.
 */
package com.dalvono.launcherin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

/**
 * Runs posted runnables on the main thread one at a time, in the order posted, each in its own
 * message, so the main thread can draw and handle input between two of them (the loader posts
 * its binds here).
 */
public class DeferredHandler {
    private final LinkedList<Runnable> mQueue = new LinkedList<Runnable>();
    private final Impl mHandler = new Impl();

    private class Impl extends Handler {
        Impl() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Extra or stale messages find the queue empty and do nothing.
            Runnable r;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    return;
                }
                r = mQueue.removeFirst();
            }
            // The runnable runs outside the lock, so it can itself call post without deadlocking.
            // Its new runnable joins the tail.
            r.run();
            synchronized (mQueue) {
                scheduleNextLocked();
            }
        }
    }

    /** Queues runnable to run on the main thread after those posted before. */
    public void post(Runnable runnable) {
        synchronized (mQueue) {
            mQueue.add(runnable);
            // A message is sent only when the queue goes from empty to one item. For example,
            // posting A then B sends one message. Handling it runs A and sends the message for B.
            if (mQueue.size() == 1) {
                scheduleNextLocked();
            }
        }
    }

    private void scheduleNextLocked() {
        if (mQueue.size() > 0) {
            mHandler.sendEmptyMessage(1);
        }
    }
}
