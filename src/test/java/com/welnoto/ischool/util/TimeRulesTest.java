/*
 * Checks date and time rules against times built relative to the current clock. Covered are the
 * conversation labels, stepping a date string by a day, the seven-day rule and moving a past send
 * time to now. Also covered is when a chat time bubble shows. Results that depend on today are
 * compared with the helpers' own formatting, not fixed strings.
 */
package com.welnoto.ischool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.im.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TimeRulesTest {

    /**
     * Builds a time in milliseconds for a clock time some days back from now; seconds and
     * milliseconds keep their current values, so two calls can differ slightly.
     */
    private static long at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void conversationTimeShowsClockTodayAndDayBefore() {
        assertEquals("08:05", DateTimeUtil.getLastTalkMessageDate(at(0, 8, 5)));
        // getLastServiceMessageDate takes seconds, hence the division by 1000, while
        // getLastTalkMessageDate takes milliseconds; a time yesterday must read 昨天.
        assertEquals("昨天", DateTimeUtil.getLastServiceMessageDate(at(1, 8, 5) / 1000));
        // A time 400 days back must show the full yyyy-MM-dd date.
        assertEquals(TimeUtils.millis2StringIschool(at(400, 8, 5), "yyyy-MM-dd"),
                DateTimeUtil.getLastTalkMessageDate(at(400, 8, 5)));
    }

    @Test
    public void dayStepsAndSevenDayRule() {
        // 2024 is a leap year, so the day before March 1 is February 29, and the day after
        // December 31 rolls into the next year.
        assertEquals("2024-02-29", TimeUtils.getSpecifiedDayBefore("2024-03-01"));
        assertEquals("2025-01-01", TimeUtils.getSpecifiedDayAfter("2024-12-31"));
        long week = 7L * 24 * 3600 * 1000;
        // Exactly seven days apart, 604800000 ms, counts as seven days later, while one
        // millisecond less does not.
        assertTrue(TimeUtils.is7DaysLater(0, week));
        assertFalse(TimeUtils.is7DaysLater(1, week));
    }

    @Test
    public void sendNowMovesAPastTimeToNow() {
        // A send time in the future is returned unchanged.
        assertEquals("2999-01-01 10:00:00", TimeUtils.getCorrectTime("2999-01-01 10:00:00"));
        // A past time must be replaced by the current time; the 2000 ms margin covers the run time
        // between the calls and the whole-second format.
        long corrected = TimeUtils.string2Millis(TimeUtils.getCorrectTime("2000-01-01 10:00:00"));
        assertTrue(Math.abs(System.currentTimeMillis() - corrected) < 2000);
    }

    @Test
    public void chatBubbleOnlyAfterFiveMinutes() {
        IMMessage a = new IMMessage(), b = new IMMessage(), c = new IMMessage();
        a.ts = at(0, 9, 0) / 1000;
        // b is 300 s after a and c is 301 s after b, so only the gap before c is over five
        // minutes.
        b.ts = a.ts + 300;
        c.ts = b.ts + 301;
        List<IMMessage> list = Arrays.asList(a, b, c);
        LayoutInflater inflater = LayoutInflater.from(App.getAppContext());
        LinearLayout bubble = new LinearLayout(App.getAppContext());
        // Position 1 (b) follows a by exactly 300 s, which is not enough to show the bubble.
        ChatTimeHelper.getTimeBubble(list, inflater, 1, bubble);
        assertEquals(View.GONE, bubble.getVisibility());
        ChatTimeHelper.getTimeBubble(list, inflater, 2, bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // The bubble's first child must show c's time in chat format, passed in milliseconds.
        assertEquals(DateTimeUtil.getChatTime(c.ts * 1000), ((TextView) bubble.getChildAt(0)).getText().toString());
    }
}
