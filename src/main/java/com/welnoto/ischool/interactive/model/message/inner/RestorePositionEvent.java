package com.welnoto.ischool.interactive.model.message.inner;

/** Carries a replay position (ms). */
public class RestorePositionEvent {
    public long mPosition;

    public RestorePositionEvent(long position) {
        mPosition = position;
    }
}
