/*
 * Adds nothing to MessageEvent; its four constructor values pass straight to it.
 */
package com.welnoto.ischool.interactive.model.message;

public class StartMessageEvent extends MessageEvent {
    public StartMessageEvent(long filter, long type, long time, long pos) {
        super(filter, type, time, pos);
    }
}
