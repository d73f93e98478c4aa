package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

// Stand-in for the youth banner's ImageLoader: the app's code that puts one banner image (path) into
// the page's ImageView.
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
