/*
 * Holds the kit version string that KitUtils compares with the stored one.
 */
package com.kit.update;

/**
 * 套件的文件与版本
 */
public class KitFiles {

    public static final String VERSION = "1.0.0";

    public static String getVersion() {
        return VERSION;
    }
}
