package com.welnoto.ischool.interactive.model.message;

import com.welnoto.ischool.interactive.model.InteractiveOption;

import java.util.List;

/** A question put to the class: its id, text, options, and where the answer goes. */
public class QuestionMessageEvent extends MessageEvent {
    public String id;
    public String content;
    public String url;
    public List<InteractiveOption> options;

    public QuestionMessageEvent(long filter, long type, long time, long pos) {
        super(filter, type, time, pos);
    }
}
