/*
 * Lazily created process-wide singleton around a cached thread pool, which starts threads on
 * demand and reuses idle ones.
 */
package com.welnoto.ischool.common;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的缓存线程池
 */
public class CachedThreadPool {
    private static CachedThreadPool mInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized CachedThreadPool getInstance() {
        if (mInstance == null) {
            mInstance = new CachedThreadPool();
        }
        return mInstance;
    }

    private CachedThreadPool() {
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    @SafeVarargs
    public final <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // Runs the AsyncTask on this pool instead of AsyncTask's default executor, so tasks can
        // run in parallel.
        task.executeOnExecutor(mExecutor, params);
    }
}
