/*
 * Adds nothing to MessageEvent; AudioPlayBackSurfaceView2 posts one with the seek target as pos.
 */
package com.welnoto.ischool.interactive.model.message;

public class SeekMessageEvent extends MessageEvent {
    public SeekMessageEvent(long filter, long type, long time, long pos) {
        super(filter, type, time, pos);
    }
}
