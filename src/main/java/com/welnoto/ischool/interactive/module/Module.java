package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;

/** One part of a class screen, built from one metadata entry. */
public interface Module {
    void initModule(ActivityBase activity, Metadata metadata);

    void initModule(Metadata metadata);

    void destroyModule();
}
