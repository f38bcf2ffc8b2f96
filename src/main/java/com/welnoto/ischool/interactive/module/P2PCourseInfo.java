package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * The ids of a two-screen (master/slave) class.
 */
public class P2PCourseInfo implements IJsonModel {

    public String id;

    public String master_uuid;

    public String slave_uuid;
}
