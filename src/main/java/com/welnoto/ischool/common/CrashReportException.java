/*
 * Checked exception type whose two constructors pass a message, and optionally a cause, to
 * Exception.
 */
package com.welnoto.ischool.common;

/**
 * 主动上报给崩溃统计的异常
 */
public class CrashReportException extends Exception {

    public CrashReportException(String message) {
        super(message);
    }

    public CrashReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
