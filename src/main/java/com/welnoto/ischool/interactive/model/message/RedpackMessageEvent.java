/*
 * A MessageEvent that also carries an id and a text content, both set by the constructor.
 */
package com.welnoto.ischool.interactive.model.message;

public class RedpackMessageEvent extends MessageEvent {
    public String id;
    public String content;

    public RedpackMessageEvent(long filter, long type, long time, long pos, String id, String content) {
        super(filter, type, time, pos);
        this.id = id;
        this.content = content;
    }
}
