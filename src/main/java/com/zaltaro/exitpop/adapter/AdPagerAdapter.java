/*
 * Gives the gallery popup one new ImageView per call, showing the ad's large picture. Unlike
 * AdAdapter, it keeps the batch it was given and never rereads adData.
 */
package com.zaltaro.exitpop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zaltaro.exitpop.BaseActivity;
import com.zaltaro.exitpop.model.AdBatch;

/**
 * 画廊弹窗的适配器: 每页一张广告图片, 页的大小随图片
 */
public class AdPagerAdapter extends BaseAdapter {

    private final BaseActivity popup;
    private final AdBatch data;

    public AdPagerAdapter(BaseActivity popup, AdBatch data) {
        this.popup = popup;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.items.length;
    }

    @Override
    public Object getItem(int position) {
        return data.items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView picture = new ImageView(parent.getContext());
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each page first fills the gallery; the options callback then resizes it to the decoded
        // bitmap's own width and height, for example 320 by 200.
        picture.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        popup.loadImage(data.items[position].picUrl, picture, true,
                options -> picture.setLayoutParams(new Gallery.LayoutParams(options.outWidth, options.outHeight)));
        return picture;
    }
}
