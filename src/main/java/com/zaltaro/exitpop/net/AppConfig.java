package com.zaltaro.exitpop.net;

/**
 * getApp.php 返回的配置
 */
public class AppConfig {

    // 弹窗类型: 1 画廊, 0 列表
    public int popupType;
    // 是否显示弹窗
    public boolean enabled;
}
