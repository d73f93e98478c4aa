package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.List;
import java.util.TreeMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

// Stand-in for ShareSDK's OnekeyShare: show() lists the platforms set up through
// ShareSDK.setPlatformDevInfo; for the one picked it fills the share params (the text and image
// path set here, then the app's customize callback), logs what goes out (no client takes it here) and
// reports completion with those params to the callback.
public class OnekeyShare {
    private String text;
    private String imagePath;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final List<Platform> platforms = ShareSDK.getPlatformList();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        share(platforms.get(which));
                    }
                })
                .show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        if (text != null) {
            params.setText(text);
        }
        if (imagePath != null) {
            params.setImagePath(imagePath);
        }
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        Log.i("OnekeyShare", platform.getName() + " " + new TreeMap<>(params.toMap()));
        if (callback != null) {
            callback.onComplete(platform, Platform.ACTION_SHARE, params.toMap());
        }
    }
}
