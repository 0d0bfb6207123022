/*
 * Redraws the indicator strip whenever the gallery settles on a new item. It passes the item count
 * and the selected position, so that dot is highlighted.
 */
package com.zaltaro.exitpop;

import android.view.View;
import android.widget.AdapterView;

class PointSelectedListener implements AdapterView.OnItemSelectedListener {
    final StartPopupController popup;

    PointSelectedListener(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        popup.loadIndicatorAsync(parent.getCount(), position, popup.context, popup.adImageView);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
