package com.pelbelio.news.mobile.base.uicore.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.network.API;

/**
 * Loads pictures of the app's server into views; a path without a host is on the app's server.
 */
public class ImageLoadUtil {

    private static String full(String url) {
        return url == null || url.startsWith("http") ? url : API.globalBaseAPI() + url;
    }

    public static void loadCommonImg(ImageView view, String url) {
        Glide.with(view).load(full(url)).into(view);
    }

    /**
     * Cropped to the view, with corners of the radius in pixels.
     */
    public static void loadRadiuImg(ImageView view, String url, int radius) {
        Glide.with(view).load(full(url))
                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius)))
                .into(view);
    }
}
