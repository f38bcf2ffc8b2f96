/*
 * Adds nothing to MessageEvent; all four constructor values go to super.
 */
package com.welnoto.ischool.interactive.model.message;

public class TimerMessageEvent extends MessageEvent {
    public TimerMessageEvent(long filter, long type, long time, long pos) {
        super(filter, type, time, pos);
    }
}
