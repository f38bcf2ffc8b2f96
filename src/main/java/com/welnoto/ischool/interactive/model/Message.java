package com.welnoto.ischool.interactive.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * One message of an interactive class (live or from the replay script).
 */
public class Message implements IJsonModel {

    // 32 幻灯片，64 笔迹 …
    public long type;

    // 从回放开始的毫秒数
    public long position;

    // base64 的笔迹图片
    public String image;
}
