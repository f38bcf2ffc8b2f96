/*
 * A handwriting event that carries the image_api address of the picture instead of inline data;
 * MessageEventPoster builds it for type 128.
 */
package com.welnoto.ischool.interactive.model.message;

public class HandwritingUrlMessageEvent extends MessageEvent {
    public String image_api;

    public HandwritingUrlMessageEvent(long filter, long type, long time, long pos, String image_api) {
        super(filter, type, time, pos);
        this.image_api = image_api;
    }
}
