package com.welnoto.ischool.scheme;

/**
 * 由 scheme uri 解析出的一个动作：调用功能或打开页面
 */
public abstract class ISchoolActioin {
    /** "function" 或 "page" */
    public String actionName;
    public String commandName;
    public CommandArgument commandArgs;

    public abstract void execute();
}
