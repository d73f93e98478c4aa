/*
 * Checks that the app's FileProvider authority serves a file from four storage places: the files,
 * cache, external files and external cache directories. For each, readBack writes a file whose
 * content is the directory's own name, turns it into a content URI and reads it back through the
 * content resolver, so a matching name shows the URI led to that very file.
 */
package com.pelnelix.ventures.kanhujian.provider;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.pelnelix.ventures.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;

/** A file of the app handed to another app through the declared provider. */
public class CCBNFileProviderTest extends AppTestBase {

    private String readBack(File dir) throws Exception {
        File file = new File(dir, "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(dir.getName().getBytes("UTF-8"));
        }
        Uri uri = FileProvider.getUriForFile(app, "com.pelnelix.ventures.kanhujian.fileprovider", file);
        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] bytes = new byte[64];
            // A single read of up to 64 bytes; the count read sets the string's length, which
            // covers the short directory names written.
            return new String(bytes, 0, in.read(bytes), "UTF-8");
        }
    }

    @Test
    public void filesOfEachDeclaredPlaceAreServed() throws Exception {
        assertEquals(app.getFilesDir().getName(), readBack(app.getFilesDir()));
        assertEquals(app.getCacheDir().getName(), readBack(app.getCacheDir()));
        assertEquals(app.getExternalFilesDir(null).getName(), readBack(app.getExternalFilesDir(null)));
        assertEquals(app.getExternalCacheDir().getName(), readBack(app.getExternalCacheDir()));
    }
}
