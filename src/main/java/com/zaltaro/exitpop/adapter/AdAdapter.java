/*
 * Feeds the list popup one row per ad and tracks which rows are ticked in an int array indexed by
 * position. Rows are rebuilt on every getView call, so the tick state lives in selected rather
 * than in the views. When pendingRefresh is set, the next getCount swaps in the controller's
 * current adData and clears all ticks.
 */
package com.zaltaro.exitpop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaro.exitpop.BaseActivity;
import com.zaltaro.exitpop.model.AdBatch;
import com.zaltaro.exitpop.model.AdItem;

/**
 * 列表弹窗的适配器: 每行 图标、标题、勾选框
 */
public class AdAdapter extends BaseAdapter {

    private final BaseActivity popup;
    private AdBatch data;
    // 勾选的广告: 1 勾选, 0 未勾选
    public int[] selected;
    // 广告重新排序后置为 true: 下次绘制前按 adData 重建行与勾选
    public boolean pendingRefresh = false;

    public AdAdapter(BaseActivity popup, AdBatch data) {
        this.popup = popup;
        this.data = data;
        this.selected = new int[data.items.length];
    }

    @Override
    public int getCount() {
        // getCount is called before the list lays out rows, so the swap happens before any getView
        // reads the new data; the new selection array matches the new length.
        if (pendingRefresh) {
            data = popup.adData;
            selected = new int[data.items.length];
            pendingRefresh = false;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        AdItem item = data.items[position];
        Context ctx = parent.getContext();
        LinearLayout row = new LinearLayout(ctx);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(5, 5, 5, 5);

        ImageView icon = new ImageView(ctx);
        // Icons are fixed at 72 by 72 pixels, and the loader is asked to fall back to the default
        // image.
        row.addView(icon, new LinearLayout.LayoutParams(72, 72));
        popup.loadImage(item.iconUrl, icon, true, null);

        TextView title = new TextView(ctx);
        title.setText(item.title);
        title.setTextColor(Color.BLACK);
        title.setPadding(10, 0, 10, 0);
        row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        CheckBox tick = new CheckBox(ctx);
        // 勾选框不抢焦点, 行的点击仍然有效
        tick.setFocusable(false);
        tick.setChecked(selected[position] == 1);
        // The listener writes back by position, so a rebuilt row shows the same tick.
        tick.setOnCheckedChangeListener((button, checked) -> selected[position] = checked ? 1 : 0);
        row.addView(tick);
        return row;
    }
}
