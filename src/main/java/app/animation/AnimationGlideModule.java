/*
 * Adds the animation pipeline after the superclass setup runs. One byte-buffer decoder is passed
 * to registry.o for ByteBuffer sources and, wrapped by the stream decoder, for InputStream
 * sources. The Drawable and Bitmap transcoders are passed to registry.s for FrameSeqDecoder
 * results.
 */
package app.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;

import java.io.InputStream;
import java.nio.ByteBuffer;

import module.BaseGlideModule;

/**
 * Glide module that registers the animation decoders and transcoders.
 */
public class AnimationGlideModule extends BaseGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // Shared so that stream input, once buffered, goes through the same checks and decoding as
        // buffer input.
        ByteBufferAnimationDecoder byteBufferDecoder = new ByteBufferAnimationDecoder();
        registry.o(InputStream.class, FrameSeqDecoder.class, new InputStreamAnimationDecoder(byteBufferDecoder));
        registry.o(ByteBuffer.class, FrameSeqDecoder.class, byteBufferDecoder);
        registry.s(FrameSeqDecoder.class, Drawable.class, new AnimationDrawableTranscoder());
        registry.s(FrameSeqDecoder.class, Bitmap.class, new AnimationBitmapTranscoder(glide.f()));
    }
}
