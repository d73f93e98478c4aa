/*
 * Turns a bitmap into text: JPEG at quality 100 into memory, then Base64 with NO_WRAP so no line
 * breaks are inserted.
 */
package com.pelnelix.ventures.tools;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class TMBase64 {

    /**
     * The bitmap as JPEG, Base64 encoded on one line.
     */
    public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
