/*
 * Registers the app's Glide configuration through the GlideModule annotation, adding no options of
 * its own.
 */
package com.selsaro.velnodor;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

}
