/*
 * Wraps a decoded animation in a view-backed Drawable resource, choosing the view class from the
 * runtime type of the FrameSeqDecoder taken from the incoming provider. Each supported decoder
 * type gets its own view, which is set not to loop and to autoplay as the options say. The view is
 * returned inside a ViewTarget whose recycle stops it, whose resource class is Drawable and whose
 * size comes from the view. A decoder of any other type yields null.
 */
package app.animation;

import android.graphics.drawable.Drawable;

import app.view.CustomAppView;
import app.view2.ThemedView;
import app.webp.ViewConfig;

import apng.ApngDecoder;

import com.github.penfeizhou.animation.decode.FrameSeqDecoder;

import heif.HeifDecoder;

import heifview.HeifView;

import image.transform.ResourceTranscoder;

import options.Options;

import resource.PuidProvider;

import target.ViewTarget;

/**
 * Transcoder that converts animation decoders to Drawable views.
 */
class AnimationDrawableTranscoder implements ResourceTranscoder {

    @Override
    public PuidProvider transcode(PuidProvider toTranscode, Options options) {
        FrameSeqDecoder decoder = (FrameSeqDecoder) toTranscode.get();
        // AUTO_PLAY must be present in the options, because the cast value is unboxed and a
        // missing (null) entry throws NullPointerException before any branch runs.
        boolean isAutoPlay = (Boolean) options.get(DecoderKeys.AUTO_PLAY);
        
        // Checks run in this order: APNG, then ViewConfig, then HEIF. The first matching type
        // wins.
        if (decoder instanceof ApngDecoder) {
            ThemedView drawable = new ThemedView((ApngDecoder) decoder);
            drawable.setLoop(false);
            drawable.setAutoPlay(isAutoPlay);
            return new ViewTarget(drawable) {
                @Override
                public void recycle() {
                    drawable.stop();
                }

                @Override
                public Class getResourceClass() {
                    return Drawable.class;
                }

                @Override
                public int getSize() {
                    return drawable.getSize();
                }

                @Override
                public void initialize() {
                    super.initialize();
                }
            };
        } else if (decoder instanceof ViewConfig) {
            CustomAppView drawable = new CustomAppView((ViewConfig) decoder);
            drawable.setLoop(false);
            drawable.setAutoPlay(isAutoPlay);
            return new ViewTarget(drawable) {
                @Override
                public void recycle() {
                    drawable.stop();
                }

                @Override
                public Class getResourceClass() {
                    return Drawable.class;
                }

                @Override
                public int getSize() {
                    return drawable.getSize();
                }

                @Override
                public void initialize() {
                    super.initialize();
                }
            };
        } else if (decoder instanceof HeifDecoder) {
            HeifView drawable = new HeifView((HeifDecoder) decoder);
            drawable.setLoop(false);
            drawable.setAutoPlay(isAutoPlay);
            return new ViewTarget(drawable) {
                @Override
                public void recycle() {
                    drawable.stop();
                }

                @Override
                public Class getResourceClass() {
                    return Drawable.class;
                }

                @Override
                public int getSize() {
                    return drawable.getSize();
                }

                @Override
                public void initialize() {
                    super.initialize();
                }
            };
        }
        // Reached for decoder types outside the three above, so callers must expect a null
        // resource.
        return null;
    }
}
