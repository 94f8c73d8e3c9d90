/*
 * Initialization error codes, each pairing a fixed number with a message string.
 */
package com.tencent.klevin.core.error;

public enum ErrorCode {
    SDK_INIT_ERROR(1000, "SDK初始化失败"),
    SDK_INIT_CONFIG_ERROR(1001, "SDK初始化配置错误"),
    SDK_INIT_EXCEPTION(1002, "SDK初始化异常");

    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
