package com.welnoto.ischool.interactive.model.message;

/** Seeks the slide video id to pos (ms). */
public class SlideVideoSeekMessageEvent extends MessageEvent {
    public String id;

    public SlideVideoSeekMessageEvent(long filter, long type, long time, long pos, String id) {
        super(filter, type, time, pos);
        this.id = id;
    }
}
