/*
 * BaseActivity serializes the whole batch to disk, items included.
 */
package com.zaltaro.exitpop.model;

import java.io.Serializable;

/**
 * 一次或多次 getAds.php 请求得到的广告
 */
public class AdBatch implements Serializable {

    public AdItem[] items;
    // 已查询的种类数
    public int count;
    // 种类总数
    public int total;

    /**
     * Needs items to be non-null; keeps order, so 2 existing items plus 3 more give 5, with the
     * new ones last.
     */
    public void addItems(AdItem[] more) {
        AdItem[] all = new AdItem[items.length + more.length];
        System.arraycopy(items, 0, all, 0, items.length);
        System.arraycopy(more, 0, all, items.length, more.length);
        items = all;
    }
}
