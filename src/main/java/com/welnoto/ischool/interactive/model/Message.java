package com.welnoto.ischool.interactive.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.util.List;

/**
 * One message of an interactive class (live or from the replay script); MessageEventPoster turns it
 * into its event by type.
 */
public class Message implements IJsonModel {

    // 32 幻灯片，64 笔迹 … (MessageEventPoster.TYPE_*)
    public long type;

    // 能处理它的模块类型，0 为全部
    public long filter;

    // 从回放开始的毫秒数
    public long position;

    public long time;

    // base64 的笔迹图片
    public String image;

    public String image_api;
    public String src;
    public String id;
    public String url;

    // 跳转、视频跳转的毫秒数
    public long pos;

    // 聊天：发送者、内容类型、内容、语音秒数
    public String from;
    public String name;
    public int contentType;
    public String content;
    public int duration;

    // 提问的选项
    public List<InteractiveOption> options;
}
