package com.welnoto.ischool.interactive.model.message.inner;

/** Carries a replay position (ms). */
public class SendRestoreImgMsgEvent {
    public long mPosition;

    public SendRestoreImgMsgEvent(long position) {
        mPosition = position;
    }
}
