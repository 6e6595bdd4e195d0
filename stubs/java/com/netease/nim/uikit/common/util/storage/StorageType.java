/*
 * Stand-in for StorageType of the NetEase NIM UIKit (not served here): the kinds of files the
 * UIKit keeps, each in its own folder under StorageUtil's root.
 */
package com.netease.nim.uikit.common.util.storage;

public enum StorageType {
    TYPE_LOG("log");

    private final String folder;

    StorageType(String folder) {
        this.folder = folder;
    }

    String getFolder() {
        return folder;
    }
}
