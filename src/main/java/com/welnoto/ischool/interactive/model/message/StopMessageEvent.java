/*
 * Adds nothing to MessageEvent; ClassVideoView pauses and rewinds to 0 on one.
 */
package com.welnoto.ischool.interactive.model.message;

public class StopMessageEvent extends MessageEvent {
    public StopMessageEvent(long filter, long type, long time, long pos) {
        super(filter, type, time, pos);
    }
}
