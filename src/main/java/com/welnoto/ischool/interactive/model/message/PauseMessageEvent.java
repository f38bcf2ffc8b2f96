/*
 * A pause event with no fields of its own, built for type 4 messages.
 */
package com.welnoto.ischool.interactive.model.message;

public class PauseMessageEvent extends MessageEvent {
    public PauseMessageEvent(long filter, long type, long time, long pos) {
        super(filter, type, time, pos);
    }
}
