/*
 * A MessageEvent with one extra text field, content, set by the constructor.
 */
package com.welnoto.ischool.interactive.model.message;

public class SysMessageEvent extends MessageEvent {
    public String content;

    public SysMessageEvent(long filter, long type, long time, long pos, String content) {
        super(filter, type, time, pos);
        this.content = content;
    }
}
