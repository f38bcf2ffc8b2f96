/*
 * Maps each class Message to its MessageEvent subclass by exact type value and posts it on the
 * default EventBus. toEvent copies time and pos unchanged, rewrites the filter, and picks the
 * fields each kind of event needs. An unknown type yields null, and then post() sends nothing.
 */
package com.welnoto.ischool.interactive.model.message;

import com.welnoto.ischool.interactive.model.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns a class message (live or replayed) into its event by type and posts it on the EventBus.
 * The types are bits, so a module's message_filter can name the kinds it takes.
 */
public class MessageEventPoster {
    /**
     * Each type is a distinct power of two, so types can be OR-ed into a module's message_filter;
     * slides plus chat is 32 | 256 = 288.
     */
    public static final long TYPE_PLAY = 2;
    public static final long TYPE_PAUSE = 4;
    public static final long TYPE_SEEK = 8;
    public static final long TYPE_STOP = 16;
    public static final long TYPE_SLIDE = 32;
    public static final long TYPE_HANDWRITING64 = 64;
    public static final long TYPE_HANDWRITING_URL = 128;
    public static final long TYPE_CHAT = 256;
    public static final long TYPE_SLIDE_VIDEO = 512;
    public static final long TYPE_SLIDE_VIDEO_SEEK = 1024;
    public static final long TYPE_TIMER = 2048;
    public static final long TYPE_SYS = 4096;
    public static final long TYPE_REDPACK = 8192;
    public static final long TYPE_QUESTION = 16384;
    public static final long TYPE_WEB = 32768;

    public static void post(Message msg) {
        MessageEvent event = toEvent(msg);
        // A message whose type matches no constant is dropped here.
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    static MessageEvent toEvent(Message m) {
        // A filter of 0 in the message means all modules and is stored as -1, the all-modules
        // value of MessageEvent.
        long f = m.filter == 0 ? -1L : m.filter;
        // Types are matched exactly, so a combined value such as 32 | 64 = 96 matches none and
        // yields null.
        long t = m.type;
        if (t == TYPE_PLAY) return new PlayMessageEvent(f, t, m.time, m.pos);
        if (t == TYPE_PAUSE) return new PauseMessageEvent(f, t, m.time, m.pos);
        if (t == TYPE_SEEK) return new SeekMessageEvent(f, t, m.time, m.pos);
        if (t == TYPE_STOP) return new StopMessageEvent(f, t, m.time, m.pos);
        if (t == TYPE_TIMER) return new TimerMessageEvent(f, t, m.time, m.pos);
        if (t == TYPE_SLIDE) return new SlideMessageEvent(f, t, m.time, m.pos, m.src);
        if (t == TYPE_HANDWRITING64) return new Handwriting64MessageEvent(f, t, m.time, m.pos, m.image);
        if (t == TYPE_HANDWRITING_URL) return new HandwritingUrlMessageEvent(f, t, m.time, m.pos, m.image_api);
        if (t == TYPE_SLIDE_VIDEO) return new SlideVideoMessageEvent(f, t, m.time, m.pos, m.id, m.url);
        if (t == TYPE_SLIDE_VIDEO_SEEK) return new SlideVideoSeekMessageEvent(f, t, m.time, m.pos, m.id);
        if (t == TYPE_SYS) return new SysMessageEvent(f, t, m.time, m.pos, m.content);
        if (t == TYPE_REDPACK) return new RedpackMessageEvent(f, t, m.time, m.pos, m.id, m.content);
        if (t == TYPE_WEB) return new WebMessageEvent(f, t, m.time, m.pos, m.url);
        // Chat and question events take their fields by assignment. The chat event's filePath and
        // isReaded keep their defaults.
        if (t == TYPE_CHAT) {
            ChatMessageEvent e = new ChatMessageEvent(f, t, m.time, m.pos);
            e.from = m.from;
            e.name = m.name;
            e.contentType = m.contentType;
            e.content = m.content;
            e.url = m.url;
            e.duration = m.duration;
            return e;
        }
        if (t == TYPE_QUESTION) {
            QuestionMessageEvent e = new QuestionMessageEvent(f, t, m.time, m.pos);
            e.id = m.id;
            e.content = m.content;
            e.url = m.url;
            // The event shares the message's options list; it is not copied.
            e.options = m.options;
            return e;
        }
        return null;
    }
}
