package com.normedex.lib;

import imageloader.BaseImageModule;

/**
 * All image-loading configuration comes from BaseImageModule; this class adds nothing.
 */
public class GlideAppModule extends BaseImageModule {}
