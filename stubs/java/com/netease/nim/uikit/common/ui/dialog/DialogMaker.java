/*
 * Stand-in for DialogMaker of the NetEase NIM UIKit (not served here): the UIKit's shared progress
 * dialog. The app only closes it and never shows one, so there is none to close.
 */
package com.netease.nim.uikit.common.ui.dialog;

public class DialogMaker {

    public static void dismissProgressDialog() {
    }
}
