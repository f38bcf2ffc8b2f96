package com.welnoto.ischool.interactive.module;

/** A module's type (its metadata code) and the message kinds it takes (0: all). */
public class ModuleCore {
    public long mType;
    public long mFilter;

    public ModuleCore(long type, long filter) {
        mType = type;
        mFilter = filter;
    }
}
