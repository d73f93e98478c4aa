package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the choice goes to the system's picker
 * (ACTION_GET_CONTENT), and its result becomes file paths; a picked content item is copied to the cache first.
 */
public final class Matisse {
    private static Context app;
    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
        app = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> types) {
        return new SelectionCreator(this, types);
    }

    /** The picked items' paths, in order. */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) paths.add("file".equals(uri.getScheme()) ? uri.getPath() : copy(uri));
        return paths;
    }

    /**
     * Matisse gives the picked file's own path; here each content item is read through the
     * resolver into a new cache file, named from the clock and the type's extension, and a failed
     * read throws IllegalStateException.
     */
    private static String copy(Uri uri) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(app.getContentResolver().getType(uri));
        File file = new File(app.getCacheDir(), "matisse_" + System.nanoTime() + (ext == null ? "" : "." + ext));
        try (InputStream in = app.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + uri, e);
        }
        return file.getPath();
    }
}
