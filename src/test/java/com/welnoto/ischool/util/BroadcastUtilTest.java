/*
 * Checks that BroadcastUtil delivers an intent only to receivers registered with a matching
 * action, and to none after unregistering. The receiver records the errStr extra of every intent
 * it gets, so the final list shows exactly which sends reached it.
 */
package com.welnoto.ischool.util;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welnoto.ischool.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BroadcastUtilTest {

    @Test
    public void onlyRegisteredMatchingReceiversGetTheIntent() {
        final List<String> got = new ArrayList<>();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getStringExtra("errStr"));
            }
        };
        BroadcastUtil.registerReceiver(r, new IntentFilter("a.share_result"));
        BroadcastUtil.sendBroadcast(new Intent("a.share_result").putExtra("errStr", "ok"));
        // Action a.other does not match the filter, so this send must not be recorded.
        BroadcastUtil.sendBroadcast(new Intent("a.other").putExtra("errStr", "other"));
        BroadcastUtil.unregisterReceiver(r);
        // Sent after unregistering, so it must not be recorded either; only the first send's "ok"
        // is expected.
        BroadcastUtil.sendBroadcast(new Intent("a.share_result").putExtra("errStr", "late"));
        assertEquals(List.of("ok"), got);
    }
}
