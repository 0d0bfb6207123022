/*
 * Each ad points back to its batch, so serializing either one writes both; Java serialization
 * handles the cycle.
 */
package com.zaltaro.exitpop.model;

import java.io.Serializable;

/**
 * 一条广告
 */
public class AdItem implements Serializable {

    public final AdBatch batch;
    public String adId;
    public String packageName;
    public String title;
    // 安装包地址
    public String downloadUrl;
    // 大图(画廊) 与 图标(列表)
    public String picUrl;
    public String iconUrl;
    public String downloadState;

    public AdItem(AdBatch batch) {
        this.batch = batch;
    }
}
