/*
 * Turns a decoded animation resource into a static Bitmap resource. It takes the FrameSeqDecoder
 * held by the incoming provider, calls u(0) on it, and wraps the resulting bitmap with the pool
 * given at construction.
 */
package app.animation;

import android.graphics.Bitmap;

import bitmap.BitmapResources;

import com.github.penfeizhou.animation.decode.FrameSeqDecoder;

import image.transform.ResourceTranscoder;

import java.io.IOException;

import options.Options;

import pool.BitmapPool;

import resource.PuidProvider;

/**
 * Transcoder that converts animation decoders to static Bitmaps.
 */
class AnimationBitmapTranscoder implements ResourceTranscoder {
    
    private final BitmapPool bitmapPool;
    
    AnimationBitmapTranscoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }
    
    @Override
    public PuidProvider transcode(PuidProvider toTranscode, Options options) {
        FrameSeqDecoder d = (FrameSeqDecoder) toTranscode.get();
        Bitmap bitmap = null;
        try {
            // Get the first frame as a static bitmap
            bitmap = d.u(0);
        } catch (IOException e) {
            // Any IOException from the decoder ends the conversion with a null resource after the
            // trace is printed.
            e.printStackTrace();
            return null;
        }
        return BitmapResources.wrap(bitmap, bitmapPool);
    }
}
