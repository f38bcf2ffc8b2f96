/*
 * A MessageEvent that also carries one source string, src, set at construction.
 */
package com.welnoto.ischool.interactive.model.message;

public class SlideMessageEvent extends MessageEvent {
    public String src;

    public SlideMessageEvent(long filter, long type, long time, long pos, String src) {
        super(filter, type, time, pos);
        this.src = src;
    }
}
