/*
 * Accepts only regular files whose name ends in .apk; displayPopup uses it to find installer
 * packages in the external storage root.
 */
package com.zaltaro.exitpop;

import java.io.File;
import java.io.FileFilter;

// Filter for listing APK files on external storage
class ApkFileFilter implements FileFilter {
    final StartPopupController popup;

    ApkFileFilter(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public boolean accept(File pathname) {
        // Directories are rejected outright, and the name test is case-sensitive, so a file ending
        // in .APK does not match.
        if (pathname.isDirectory()) {
            return false;
        } else if (!pathname.getName().matches("^.*?\\.(apk)$")) {
            return false;
        }
        return true;
    }
}
