package com.pelnelix.ventures;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's compiler writes GlideApp, the app's generated Glide entry, from it.
 */
@GlideModule
public final class TMGlideModule extends AppGlideModule {
}
