package com.welnoto.ischool.interactive.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * One module of an interactive class as the server describes it; type is the module code
 * (1 header, 8 replay, 32 slides …).
 */
public class Metadata implements IJsonModel {

    public long type;

    public long message_filter;

    // type 1
    public int version;
    public String title;
    public boolean share_enable;
    public String share_title;
    public String share_content;
    public String share_image;
    public String share_url;
    public int share_circle_type;
    public double rotateButtonY;
    public boolean fixedTitle;
    public String onExit;

    // 模块的布局："*" 占满余下高度，"@" 模块默认，其它为屏宽的比例
    public String height;
    public String style;
    public double videoHeightScale;
    public boolean canChangeStyle;
    public boolean visible;

    public String src;
    public String url;
    public String default_img;
    // type 512 的正文
    public String content;
    public int duration;
    public int buffer;
    public boolean timer_enable;
}
