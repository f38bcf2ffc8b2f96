/*
 * A MessageEvent that also holds one url string, set by its constructor.
 */
package com.welnoto.ischool.interactive.model.message;

public class WebMessageEvent extends MessageEvent {
    public String url;

    public WebMessageEvent(long filter, long type, long time, long pos, String url) {
        super(filter, type, time, pos);
        this.url = url;
    }
}
