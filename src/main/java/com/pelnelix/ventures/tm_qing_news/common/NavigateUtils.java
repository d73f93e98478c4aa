/*
 * Decides which screen a news item opens and which category label it carries. `navigate` checks an
 * external URL first, then branches on the item's type and module name to open a web page, a photo
 * gallery, a service screen, or a video screen that is looked up by class name at runtime.
 * `getNavigateType` follows the same branches but yields only a name and icon for video, topic and
 * gallery items, or null. Adapters call both, so the label shown on an item matches the screen it
 * opens.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.web.H5Activity;

import java.lang.reflect.Method;

public class NavigateUtils {

    /**
     * A null item is only logged. A non-empty `url` wins over every type and opens an external
     * page.
     */
    public static void navigate(Context context, Information information) {
        if (information == null) {
            Logger.e("navigate information is null");
            return;
        }
        if (!TextUtils.isEmpty(information.url)) {
            navigate2ExternalH5(context, information.informationTitle, information.url, information.thumbnail);
            return;
        }
        // Types outside 0–3, and type 0 with an unmatched module name, open nothing.
        switch (information.type) {
            case 0:
                if ("fcvideo".equals(information.moduleName)) {   //视频
                    navigate2Video(context, information.used_id);
                    return;
                } else if ("fcfind".equals(information.moduleName)) {   //服务
                    TMNewsNavigateActivity.navigate2Service(context, information.used_id);
                    return;
                } else if ("fcinformation_theme".equals(information.moduleName)) {   //专题
                    navigate2H5(context, information.informationTitle, information.h5url, information.thumbnail);
                    return;
                }
                break;
            case 1:
                navigate2H5(context, information.informationTitle, information.h5url, information.thumbnail);
                break;
            case 2: //图集
                navigate2Pic(context, information.informationId, 1);
                break;
            // Banner items route on the `banner*` fields instead of `moduleName`/`used_id`; any
            // unmatched module falls back to the item's `h5url` page.
            case 3: //轮播图
                if ("fcvideo".equals(information.bannerModuleName)) {   //视频
                    navigate2Video(context, information.bannerUsedId);
                } else if ("fcfind".equals(information.bannerModuleName)) {   //服务
                    TMNewsNavigateActivity.navigate2Service(context, information.bannerUsedId);
                } else if ("fcinformation".equals(information.bannerModuleName) && information.bannerUsedType == 2) {    //图集
                    navigate2Pic(context, information.bannerUsedId, 1);
                } else if ("fcinformation".equals(information.bannerModuleName) && information.bannerUsedType == 1) {    //资讯
                    navigate2H5(context, information.informationTitle, information.h5url, information.thumbnail);
                } else if ("fcinformation_theme".equals(information.bannerModuleName)) {    //专题
                    navigate2H5(context, information.informationTitle, information.h5url, information.thumbnail);
                } else {
                    navigate2H5(context, information.informationTitle, information.h5url, information.thumbnail);
                }
                break;
        }
    }

    /**
     * Returns null for type 1, service items, plain information banners and unknown types, so
     * those show no label. A null item throws here.
     */
    public static Type getNavigateType(Information information) {
        Type type = null;
        switch (information.type) {
            case 0:
                if ("fcvideo".equals(information.moduleName)) {   //视频
                    type = new Type("视频", R.mipmap.tm_qing_news_shipin);
                } else if ("fcinformation_theme".equals(information.moduleName)) {   //专题
                    type = new Type("专题", R.mipmap.tm_qing_news_zhuanti);
                }
                break;
            case 2: //图集
                type = new Type("图集", R.mipmap.tm_qing_news_tuji);
                break;
            case 3: //轮播图
                if ("fcvideo".equals(information.bannerModuleName)) {   //视频
                    type = new Type("视频", R.mipmap.tm_qing_news_shipin);
                } else if ("fcinformation".equals(information.bannerModuleName) && information.bannerUsedType == 2) {    //图集
                    type = new Type("图集", R.mipmap.tm_qing_news_tuji);
                } else if ("fcinformation_theme".equals(information.bannerModuleName)) {    //专题
                    type = new Type("专题", R.mipmap.tm_qing_news_zhuanti);
                }
                break;
        }
        return type;
    }

    /**
     * The title is passed both as the page title and as the fourth argument of `startH5`.
     */
    public static void navigate2H5(Context context, String title, String url, String imgUrl) {
        H5Activity.startH5(context, title, url, title, imgUrl);
    }

    public static void navigate2ExternalH5(Context context, String title, String url, String imgUrl) {
        H5Activity.startExternalH5(context, title, url, title, imgUrl);
    }

    /**
     * Gallery ids and a type travel as the "information_id" and "information_type" extras;
     * `navigate` always passes type 1.
     */
    public static void navigate2Pic(Context context, int informationId, int informationType) {
        Intent intent = new Intent(context, TMNewsPhotosActivity.class);
        intent.putExtra("information_id", informationId);
        intent.putExtra("information_type", informationType);
        context.startActivity(intent);
    }

    /**
     * Reflection lets this module open the video screen without a compile-time reference to its
     * class; a missing class, missing method or error thrown inside it all end in the toast.
     */
    public static void navigate2Video(Context context, int id) {
        try {
            Class<?> clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startVideoActivity", Context.class, int.class);
            method.invoke(method, context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "视频跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Label text and mipmap icon id for an item category; created only within this package.
     */
    public static class Type {
        public int resId;
        public String name;

        Type(String name, int resId) {
            this.resId = resId;
            this.name = name;
        }
    }

}
