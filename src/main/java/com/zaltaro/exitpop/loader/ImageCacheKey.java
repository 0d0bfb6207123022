package com.zaltaro.exitpop.loader;

/**
 * 图片的地址; 缓存文件以地址最后的文件名命名
 */
public class ImageCacheKey {

    public final String url;

    public ImageCacheKey(String url) {
        this.url = url;
    }

    /**
     * Takes the last path segment, so .../files/pic101.png gives pic101.png; with no slash, the
     * whole URL is used.
     */
    String fileName() {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
