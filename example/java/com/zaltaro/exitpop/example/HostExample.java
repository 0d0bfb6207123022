/*
 * Runs the popup from a bare Robolectric activity and prints the resulting dialog's view tree to
 * standard output. showStartPopup builds the controller on the activity and calls requestAds. It
 * then alternates main-looper time with real sleeps until a dialog exists, and print walks the
 * dialog's decor view recursively. If no dialog appears, the latest toast text is printed instead.
 */
package com.zaltaro.exitpop.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltaro.exitpop.StartPopupController;
import com.zaltaro.exitpop.model.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The host's part: an Activity creates the popup controller with its context and asks for ads,
 * then lets its looper run. Prints what the popup shows. Needs the ad server (or its stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void showStartPopup() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StartPopupController popup = new StartPopupController(host);
        popup.requestAds();

        // Requests run on their own threads and post back to the main looper, so each pass both
        // advances looper time and sleeps in real time; 300 passes of 50 ms cap the wait at about
        // 15 s.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Three more seconds of looper time let delayed posts on the shown dialog run before the
        // tree is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            System.out.println("no popup; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return;
        }
        print(dialog.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // An adapter-backed list is printed by its items rather than its child views, and the walk
        // stops there; each item is cast to AdItem.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(line + " with " + list.getAdapter().getCount() + " ads:");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "  - " + ((AdItem) list.getAdapter().getItem(i)).title);
            }
            return;
        }
        // A hidden view's own line is skipped, yet its children are still visited below.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
