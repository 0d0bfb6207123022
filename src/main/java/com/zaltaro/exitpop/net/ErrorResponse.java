/*
 * Carries a failure from HttpRequester, either the server's error text or a generic message, with
 * the status or exception kept for the log.
 */
package com.zaltaro.exitpop.net;

/**
 * 请求失败: message 提示给用户, reason 写入日志
 */
public class ErrorResponse {

    public final String message;
    public final String reason;

    public ErrorResponse(String message, String reason) {
        this.message = message;
        this.reason = reason;
    }
}
