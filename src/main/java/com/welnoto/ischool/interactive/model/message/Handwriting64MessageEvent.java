/*
 * A handwriting event that carries its image inline as base64 text; MessageEventPoster builds it
 * for type 64.
 */
package com.welnoto.ischool.interactive.model.message;

public class Handwriting64MessageEvent extends MessageEvent {
    public String image;

    public Handwriting64MessageEvent(long filter, long type, long time, long pos, String image) {
        super(filter, type, time, pos);
        this.image = image;
    }
}
