/*
 * A MessageEvent that also carries an id and a url, both given to the constructor.
 */
package com.welnoto.ischool.interactive.model.message;

public class SlideVideoMessageEvent extends MessageEvent {
    public String id;
    public String url;

    public SlideVideoMessageEvent(long filter, long type, long time, long pos, String id, String url) {
        super(filter, type, time, pos);
        this.id = id;
        this.url = url;
    }
}
