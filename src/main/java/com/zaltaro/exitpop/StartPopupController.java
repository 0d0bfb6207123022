/*
 * Fetches recommended-app ads and shows them in a dialog, either as a checkable list or a
 * swipeable gallery chosen by popupMode. requestAds asks for the app config, and AppConfigCallback
 * then sends message 10 to messageHandler. That message either fetches ad pages through
 * AdRequestCallback or checks stored data, and both lead to message 1 and displayPopup. The
 * dialog's show, click and cancel listeners share adData, adapter and showCounts, which keeps
 * per-ad view and click counts that reportStatistics adds to the stored totals. Errors from any
 * thread go through postErrorMessage as code -1.
 */
package com.zaltaro.exitpop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kit.update.KitUtils;
import com.zaltaro.exitpop.adapter.AdPagerAdapter;
import com.zaltaro.exitpop.db.BitmapAssetLoader;
import com.zaltaro.exitpop.db.DownloadDbHelper;
import com.zaltaro.exitpop.db.EsLog;
import com.zaltaro.exitpop.db.FlingGallery;
import com.zaltaro.exitpop.net.AdCallback;
import com.zaltaro.exitpop.model.AdItem;
import com.zaltaro.exitpop.net.HttpRequester;

import java.io.File;
import java.util.HashMap;

/**
 * 弹出推荐应用窗口
 */
public class StartPopupController extends BaseActivity {

    /**
     * This is the gallery-mode indicator view, redrawn by PointSelectedListener. It stays null
     * until showGalleryDialog runs.
     */
    ImageView adImageView;
    /**
     * This is the gallery-mode close button, hidden at first and shown by ShowCloseButtonHandler.
     * List mode builds its own local close button instead.
     */
    Button closeButton;

    public StartPopupController(Context ctx) {
        super(ctx);
    }

    /**
     * displayPopup clears this when an installer already on storage matches an ad, switching the
     * list title to the install reminder. No shown code sets it back to true.
     */
    private boolean showRecommendTitle = true;

    /**
     * Created with the controller, so it binds to the constructing thread's looper. Every UI step
     * in the ad flow is queued through it by message code.
     */
    public Handler messageHandler = new PopupMessageHandler(this);

    /**
     * One instance is shared by every page request, so each page's result accumulates into the
     * same adData.
     */
    AdCallback adCallback = new AdRequestCallback(this);

    // --- Dialog event listeners ---

    DialogInterface.OnClickListener dialogClickListener = new DialogClickListener(this);

    DialogInterface.OnCancelListener dialogCancelListener = new DialogCancelListener(this);

    DialogInterface.OnShowListener dialogShowListener = new DialogShowListener(this);

    View.OnClickListener closeClickListener = new CloseClickListener(this);

    /**
     * Shared by the list and gallery views; it closes the dialog after a tap only when popupMode
     * is 0.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdItemClickListener(this);

    /**
     * Draws total dots in a row on a translucent white strip, using selectedName for the dot at
     * selected. Each slot is the dot width plus 10 pixels. For example, total 3 with a 12-pixel
     * dot gives an 88 by 22 bitmap, with dots at x 12, 34 and 56 and y 5.
     */
    final Bitmap buildIndicatorBitmap(int total, int selected, Context ctx, String normalName, String selectedName, int dpOffset) {
        Canvas canvas = new Canvas();

        Bitmap normalBmp = BitmapAssetLoader.loadAsset(ctx, normalName);
        Bitmap selectedBmp = BitmapAssetLoader.loadAsset(ctx, selectedName);

        // The selected image's width sets the slot size for both images.
        int dotSize = selectedBmp.getWidth();
        int bitmapWidth = (total + 1) * (dotSize + 10);
        int bitmapHeight = dotSize + 10;
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        // 0xaaffffff is white with alpha 0xaa, so the strip is partly transparent.
        canvas.drawColor(0xaaffffff);
        int yPos = 5;

        // The first dot starts one dot-width in, and the extra slot counted in the width leaves
        // room on the right.
        int xPos = dotSize;
        for (int i = 0; i < total; i++) {
            if (i == selected) {
                canvas.drawBitmap(selectedBmp, xPos, yPos, null);
            } else {
                canvas.drawBitmap(normalBmp, xPos, yPos, null);
            }
            xPos += dotSize + 10;
        }
        return result;
    }

    /**
     * Renders the strip off the calling thread. The ImageSetHandler is built here, on the calling
     * thread, so the finished bitmap is set back on that thread.
     */
    final void loadIndicatorAsync(int total, int selected, Context ctx, ImageView targetView) {
        new PointBitmapThread(this, total, selected, ctx, new ImageSetHandler(this, targetView)).start();
    }

    /**
     * Only a message is sent, so worker and network callbacks can call this; the handler's default
     * branch shows the text.
     */
    void postErrorMessage(String message) {
        Message msg = messageHandler.obtainMessage();
        msg.what = -1;
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }

    /** Displays popup content based on popupMode — list or gallery */
    final void displayPopup() {
        // 插入广告
        if (adData != null && adData.items != null && adData.items.length > 0) {
            // Every ad is registered as a download task of type 0 before display, and each insert
            // result is only logged.
            DownloadDbHelper dbHelper = DownloadDbHelper.openByType(context, 0);
            for (int i = 0; i < adData.items.length; i++) {
                EsLog.info("StartpopupsActivity.handleMessage(insert):" + dbHelper.insertTask(adData.items[i]));
            }
        }

        // 这里刷新一下 适配器
        if (popupMode == 0) {
            // In list mode, adapter must already exist at this point, because its pendingRefresh
            // flag is set before the dialog is built.
            adapter.pendingRefresh = true;
        }

        switch (popupMode) {
            case 1: // Gallery mode
                showGalleryDialog();
                break;
            case 0: // List mode
                // Only the external storage root is scanned, not its subfolders, and listFiles can
                // return null when storage is unreadable.
                File[] cachedApks = Environment.getExternalStorageDirectory().listFiles(new ApkFileFilter(this));
                // 检测可能缓存的安装包
                if (cachedApks != null && cachedApks.length > 0) {
                    if (adData.items != null && adData.items.length > 0) {
                        // topIndex is the next front slot, and each ad whose installer is already
                        // on storage is swapped into it. For example, with A and C cached in [A,
                        // B, C], A stays in place and C swaps with B, giving [A, C, B].
                        int topIndex = 0;
                        for (int i = 0; i < adData.items.length; i++) {
                            if (adData.items[i].downloadUrl == null || adData.items[i].downloadUrl.length() < 1) {
                                continue;
                            }
                            // The installer name is the URL text after the last slash, compared
                            // exactly with file names; ads with no URL were skipped just above.
                            String apkName = adData.items[i].downloadUrl.substring(adData.items[i].downloadUrl.lastIndexOf('/') + 1);
                            for (int j = 0; j < cachedApks.length; j++) {
                                if (apkName.equals(cachedApks[j].getName())) {
                                    // 将缓存的放到前面
                                    if (topIndex != i) {
                                        AdItem temp = adData.items[topIndex];
                                        adData.items[topIndex] = adData.items[i];
                                        adData.items[i] = temp;
                                    }
                                    topIndex++;
                                    showRecommendTitle = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                // List mode reaches showListDialog whether or not an installer was found, while a
                // popupMode other than 0 or 1 shows nothing.
                showListDialog();
                break;
        }
    }

    /**
     * Builds the list popup in code: a black header with a title and close button, and a white
     * list area that takes the spare height. A confirm button sits at the bottom, and the whole
     * dialog is shown as a system alert window.
     */
    private void showListDialog() {
        LinearLayout rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout headerBar = new RelativeLayout(context);
        headerBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        headerBar.setBackgroundColor(Color.BLACK);

        TextView titleView = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.setMargins(10, 10, 30, 0);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setPadding(10, 5, 30, 0);
        titleView.setLayoutParams(titleParams);
        // The title depends on whether displayPopup found any cached installer.
        titleView.setText(showRecommendTitle ? "精品应用推荐" : "已经下载了以下应用，别忘了点击安装!");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setId(1);

        Button closeBtn = new Button(context);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.setMargins(10, 0, 10, 0);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtn.setLayoutParams(closeParams);
        closeBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);

        headerBar.addView(titleView);
        headerBar.addView(closeBtn);

        LinearLayout contentArea = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // 列表占余下的高度, 下面留给确定按钮
        contentParams.weight = 1;
        contentArea.setPadding(10, 2, 10, 2);
        contentArea.setLayoutParams(contentParams);
        contentArea.setBackgroundColor(Color.WHITE);

        closeBtn.setOnClickListener(closeClickListener);

        ListView adListView = new ListView(context);
        adListView.setOnItemClickListener(itemClickListener);

        // The adapter's selected array, not the list's own choice state, drives what the confirm
        // and close buttons count and download.
        adListView.setAdapter(adapter);
        contentArea.addView(adListView);

        rootLayout.addView(headerBar);
        rootLayout.addView(contentArea);

        // 确定: 下载勾选的应用
        Button confirmBtn = new Button(context);
        confirmBtn.setText("确定");
        // The confirm button reuses the dialog's positive-button handler with the current dialog.
        // It downloads checked ads, cancels the dialog and saves statistics.
        confirmBtn.setOnClickListener(v -> dialogClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        rootLayout.addView(confirmBtn);

        // 弹出
        isShowing = true;
        dialog = new Dialog(context, android.R.style.Theme_Dialog);
        // TYPE_SYSTEM_ALERT places the dialog in a system overlay window, which on Android needs
        // the system-alert-window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(dialogShowListener);
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.setCanceledOnTouchOutside(false);
        // Back presses and outside taps cannot dismiss it, so cancellation comes only from closeAd
        // or the confirm button.
        dialog.setCancelable(false);
        dialog.show();

        // The content is attached after show(), and then the window is centred with no dimming
        // behind it.
        dialog.addContentView(rootLayout, layoutParams);

        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.dimAmount = 0f;
        dialog.getWindow().setAttributes(windowParams);
    }

    /**
     * Builds the gallery popup: a full-size FlingGallery of ads, a close button that appears after
     * 2000 ms and an indicator strip at the bottom. The dialog window is sized to a centred
     * square.
     */
    private void showGalleryDialog() {
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(0x00ffffff);
        rootLayout.setId(10086);

        RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        galleryParams.setMargins(0, 10, 0, 10);
        FlingGallery gallery = new FlingGallery(context);
        gallery.setPadding(0, 10, 0, 10);
        gallery.setLayoutParams(galleryParams);

        int bgPadding = 10;
        gallery.setBackgroundColor(0xeeeeee);
        gallery.setFadingEdgeLength(0);
        // Items are spaced 3 * bgPadding = 30 pixels apart.
        gallery.setSpacing(3 * bgPadding);
        gallery.setUnselectedAlpha(1f);
        gallery.setAdapter(new AdPagerAdapter(this, adData));
        // Each selection redraws the strip in adImageView, which is assigned below before the
        // dialog is shown.
        gallery.setOnItemSelectedListener(new PointSelectedListener(this));
        gallery.setOnItemClickListener(itemClickListener);
        rootLayout.addView(gallery);

        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnParams.setMargins(10, 10, 10, 10);
        closeButton = new Button(context);
        closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(closeClickListener);
        // The button starts hidden; the delayed message below makes it visible after 2000 ms.
        closeButton.setVisibility(View.GONE);
        rootLayout.addView(closeButton, closeBtnParams);

        Handler closeBtnHandler = new ShowCloseButtonHandler(this);
        closeBtnHandler.sendMessageDelayed(closeBtnHandler.obtainMessage(), 2000);

        RelativeLayout.LayoutParams adSignParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adSignParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adSignParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adSignParams.setMargins(bgPadding, bgPadding, bgPadding, 50);
        adImageView = new ImageView(context);
        rootLayout.addView(adImageView, adSignParams);

        // 弹出
        isShowing = true;
        dialog = new Dialog(context, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootLayout);

        dialog.setOnShowListener(dialogShowListener);
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0xff0000));
        params.gravity = Gravity.CENTER;
        // The square's side is 80% of the display height in landscape and 80% of the display width
        // otherwise; for example, a 1920 by 1080 landscape display gives 864 by 864.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = (int) (display.getHeight() * 0.8);
            params.width = (int) (display.getHeight() * 0.8);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = (int) (display.getWidth() * 0.8);
            params.width = (int) (display.getWidth() * 0.8);
        } else {
            params.height = (int) (display.getWidth() * 0.8);
            params.width = (int) (display.getWidth() * 0.8);
        }
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Queues code 10, the entry point that either shows already-built ads or fetches or checks ad
     * data first.
     */
    final void sendLoadAdsMessage() {
        Message loadMsg = messageHandler.obtainMessage();
        loadMsg.what = 10;
        messageHandler.sendMessage(loadMsg);
    }

    /**
     * Queues code 1 to show the popup and clears the change flag in the KitUtils preferences.
     * commit writes synchronously on the calling thread, which may be a worker or network thread.
     */
    final void markPopupShown() {
        Message showMsg = messageHandler.obtainMessage();
        showMsg.what = 1;
        messageHandler.sendMessage(showMsg);
        KitUtils.getPrefs(context).edit().putBoolean("change", false).commit();
    }

    /** Closes the ad dialog */
    public void closeAd() {
        // Every ad still checked in the adapter counts as a click on close, as on confirm, but no
        // download starts.
        EsLog.info("StartpopupsActivity.closeAD()");
        for (int i = 0; i < adapter.selected.length; i++) {
            if (adapter.selected[i] == 1) {
                String adIdKey = adData.items[i].adId;
                // Each checked ad needs a showCounts entry, which DialogShowListener creates when
                // the dialog appears.
                showCounts.get(adIdKey)[1]++;
            }
        }
        // Cancelling fires DialogCancelListener, which calls onStop and onDestroy on this
        // controller.
        dialog.cancel();
        EsLog.info("com.zaltaro.exitpop.StartpopupsActivity.showDialog().(点击关闭按钮)");
        reportStatistics(); // 保存统计数据
    }

    /** Requests the app config from the remote API */
    public void requestAds() {
        // Without a network, only an error toast is posted and neither request is made.
        if (!BitmapAssetLoader.isNetworkAvailable(context)) {
            postErrorMessage("没有网络连接");
        } else {
            try {
                HttpRequester.request(context, 2, 1, "https://api.adserver.example:8001/getApp.php", null, new AppConfigCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The kit update check runs even if sending the config request threw.
            KitUtils.checkUpdate(context, true);
        }
    }

    /** Saves ad view/click statistics */
    public void reportStatistics() {
        // 数据的统计
        if (adData != null && adData.items != null && adData.items.length >= 1) {
            // Adds this session's counts to those stored for each ad and writes the sums back as
            // the view and click fields. For example, 1 view and 1 click now, with 4 and 2 stored,
            // writes view 5 and click 3.
            if (adapter != null && adapter.getCount() >= 1) {
                int adCount = adapter.getCount();
                DownloadDbHelper dbHelper = DownloadDbHelper.openByType(context, 0);
                HashMap<String, String> fields = new HashMap<>();
                for (int i = 0; i < adCount; i++) {
                    String adId = adData.items[i].adId;
                    // showCounts must hold an entry for each adapter row, which DialogShowListener
                    // creates when the dialog is shown.
                    int[] counts = showCounts.get(adId);
                    int[] dbCounts = dbHelper.getCounts(adId);
                    fields.put("view", String.valueOf(counts[0] + dbCounts[0]));
                    fields.put("click", String.valueOf(counts[1] + dbCounts[1]));
                    dbHelper.updateFields(adId, fields);
                    // One map is reused for every ad, so it is cleared after each update.
                    fields.clear();
                }
            }
        }
    }
}
