/*
 * Keeps receivers with their filters in a static list. sendBroadcast matches an intent against
 * each filter and calls onReceive directly, on the main thread, passing the context from Utils. A
 * receiver stays in the list until unregisterReceiver removes it.
 */
package com.welnoto.ischool.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内广播：只在本进程内的已注册接收者之间传递
 */
public class BroadcastUtil {

    /**
     * Each entry is {receiver, filter}. A receiver registered twice has two entries and is called
     * twice for a matching intent.
     */
    private static final List<Object[]> sReceivers = new ArrayList<>();

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (sReceivers) {
            sReceivers.add(new Object[]{receiver, filter});
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (sReceivers) {
            // Walks backwards so that removing by index does not skip the entry that moves into
            // the freed slot. It removes every entry for the receiver, compared by identity.
            for (int i = sReceivers.size() - 1; i >= 0; i--) {
                if (sReceivers.get(i)[0] == receiver) {
                    sReceivers.remove(i);
                }
            }
        }
    }

    /**
     * Delivers to every receiver whose filter matches, on the main thread.
     */
    public static void sendBroadcast(final Intent intent) {
        // Off the main thread, the call re-posts itself to the main looper and returns. Delivery
        // is therefore asynchronous from other threads but synchronous on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> sendBroadcast(intent));
            return;
        }
        // Matches are collected under the lock and called after it is released. A receiver can
        // therefore register or unregister from onReceive without a
        // ConcurrentModificationException.
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (sReceivers) {
            for (Object[] entry : sReceivers) {
                IntentFilter filter = (IntentFilter) entry[1];
                // IntentFilter.match returns a negative code when there is no match. The last
                // argument is only a log tag.
                if (filter.match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                        intent.getCategories(), "BroadcastUtil") >= 0) {
                    targets.add((BroadcastReceiver) entry[0]);
                }
            }
        }
        for (BroadcastReceiver receiver : targets) {
            receiver.onReceive(Utils.getContext(), intent);
        }
    }
}
