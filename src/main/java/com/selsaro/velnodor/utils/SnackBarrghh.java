/*
 * Sends every message to ToastUtil. Plain and error messages show the same toast and differ only
 * in name, while the generic-error and no-connection calls use ToastUtil's own texts.
 */
package com.selsaro.velnodor.utils;

import android.content.Context;

import app.common.ToastUtil;

/**
 * Short messages as toasts, so any context (the application's too) can show them.
 */
public class SnackBarrghh {
    public static void showMessage(Context context, String message) {
        ToastUtil.instance.showToast(context, message);
    }

    public static void showErrorMessage(Context context, String message) {
        ToastUtil.instance.showToast(context, message);
    }

    public static void showAnErrorOccurredMessage(Context context) {
        ToastUtil.instance.showGenericError(context);
    }

    public static void showNoInternetError(Context context) {
        ToastUtil.instance.showNoInternetToast(context);
    }
}
