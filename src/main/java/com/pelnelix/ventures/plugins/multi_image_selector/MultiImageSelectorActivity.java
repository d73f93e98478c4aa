/*
 * Opens the system content picker for images as soon as it is created, allowing several picks
 * unless the single flag is set. When the picker answers, each chosen item's URI is copied into a
 * new file in the cache directory, and the absolute paths are returned in EXTRA_RESULT. A
 * cancelled answer or a missing intent returns RESULT_CANCELED with no data.
 */
package com.pelnelix.ventures.plugins.multi_image_selector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Hands on to the system image picker, copies the chosen images into the app's cache folder and
 * returns their paths.
 */
public class MultiImageSelectorActivity extends Activity {
    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the picker is already open, and its result is
        // still delivered here.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            // Multiple selection is the inverse of the single flag, which defaults to false.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra(EXTRA_SINGLE, false));
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Several picks arrive as ClipData items, while a single pick may arrive only through
        // getData().
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            try {
                // A URI that fails to copy is dropped. The list can therefore be shorter than the
                // selection, or even empty with RESULT_OK.
                paths.add(copyToFile(uri).getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    private File copyToFile(Uri uri) throws IOException {
        String type = getContentResolver().getType(uri);
        // The extension is the MIME subtype, so "image/png" gives "png". An unknown or non-image
        // type gives "jpg".
        String ext = type != null && type.startsWith("image/") ? type.substring("image/".length()) : "jpg";
        // The current time plus the URI's hash gives different names to items copied in the same
        // millisecond when their hashes differ.
        File file = new File(getCacheDir(), "select_" + System.currentTimeMillis() + "_" + uri.hashCode() + "." + ext);
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        // The finally block closes the streams after a failed copy too.
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
