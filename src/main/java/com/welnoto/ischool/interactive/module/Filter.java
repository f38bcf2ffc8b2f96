package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.interactive.model.message.MessageEvent;

/** Whether a module takes a message: the message is meant for its type and is a kind it takes. */
public class Filter {
    public static boolean canProcess(MessageEvent event, ModuleCore core) {
        return (event.filter & core.mType) != 0 && (core.mFilter == 0 || (core.mFilter & event.type) != 0);
    }
}
