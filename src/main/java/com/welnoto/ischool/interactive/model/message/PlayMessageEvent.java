/*
 * Adds nothing to MessageEvent; ClassVideoView starts playback when one passes its filter.
 */
package com.welnoto.ischool.interactive.model.message;

public class PlayMessageEvent extends MessageEvent {
    public PlayMessageEvent(long filter, long type, long time, long pos) {
        super(filter, type, time, pos);
    }
}
