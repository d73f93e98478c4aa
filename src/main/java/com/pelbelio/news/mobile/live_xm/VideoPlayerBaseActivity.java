package com.pelbelio.news.mobile.live_xm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the player screens: sets the status bar up when created, and checks the storage permission
 * that screenshots need.
 */
public class VideoPlayerBaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
    }

    /**
     * Screens shade the status bar their own way.
     */
    protected void setStatusBar() {
    }

    /**
     * True when files may be written to shared storage; otherwise the permission is asked for and it is false.
     */
    public boolean isStoragePermissionOK() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }
}
