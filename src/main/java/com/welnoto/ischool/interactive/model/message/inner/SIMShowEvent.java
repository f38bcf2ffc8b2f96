package com.welnoto.ischool.interactive.model.message.inner;

/** Posted inside the class screen; carries nothing. */
public class SIMShowEvent {
}
