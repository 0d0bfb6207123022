/*
 * One callback type covers every request, so the receiver tells the results apart by their type.
 */
package com.zaltaro.exitpop.net;

/**
 * 请求结果回调: AdBatch、AppConfig 或 ErrorResponse
 */
public interface AdCallback {
    void onResponse(Object obj);
}
