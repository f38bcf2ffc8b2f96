package com.welnoto.ischool.interactive.model;

import com.welnoto.ischool.net.json.IJsonModel;

/** One option of a class question, with its result once answered. */
public class InteractiveOption implements IJsonModel {
    public String id;
    public String val;
    public boolean isRight;
    public String percentage;
    public int count;
}
