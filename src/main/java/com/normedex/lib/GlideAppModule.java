package com.normedex.lib;

import com.bumptech.glide.module.AppGlideModule;

/**
 * All image-loading configuration comes from AppGlideModule; this class adds nothing.
 */
public class GlideAppModule extends AppGlideModule {}
