package com.welnoto.ischool.scheme;

/**
 * 一个 scheme 命令（功能或页面）的名称与版本
 */
public class CommandInfo {
    public String commandName;
    public int commandVersion;

    public CommandInfo(String commandName, int commandVersion) {
        this.commandName = commandName;
        this.commandVersion = commandVersion;
    }
}
