/*
 * Shows a short toast with BaseKit's application context, so BaseKit.init must have run first.
 */
package com.pelbelio.news.mobile.base.util;

import android.widget.Toast;

import com.pelbelio.news.mobile.base.kit.BaseKit;

public class ToastUtil {
    public static void showToast(String text) {
        Toast.makeText(BaseKit.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
