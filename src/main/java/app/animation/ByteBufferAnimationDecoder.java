/*
 * Detects animated WebP, APNG and HEIF data in a ByteBuffer and turns it into a matching
 * FrameSeqDecoder wrapped as a resource. handles runs checkFormat, which honours the per-format
 * disable options. decode runs decodeBuffer, which probes the same formats without reading those
 * options, so the flags only take effect when handles is consulted first.
 */
package app.animation;

import app.animation.source.ByteBufferReaderSource;
import app.webp.ViewConfig;
import app.webp.WebpParser;

import apng.ApngDecoder;
import apng.ApngParser;

import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.io.ByteBufferReader;

import heif.HeifDecoder;
import heif.HeifParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import options.Options;
import options.ResourceDecoder;

import resource.PuidProvider;

/**
 * Decoder for animations held in a ByteBuffer.
 */
public class ByteBufferAnimationDecoder implements ResourceDecoder {

    @Override
    public boolean handles(Object source, Options options) {
        return checkFormat((ByteBuffer) source, options);
    }

    @Override
    public PuidProvider decode(Object source, int width, int height, Options options) {
        return decodeBuffer((ByteBuffer) source, width, height, options);
    }

    public PuidProvider decodeBuffer(ByteBuffer buffer, int width, int height, Options options) {
        // Every getBuffer call rewinds the shared buffer to position 0, so each read starts at the
        // first byte however far earlier reads moved it.
        ByteBufferReaderSource source = new ByteBufferReaderSource() {
            @Override
            public ByteBuffer getBuffer() {
                ((Buffer) buffer).position(0);
                return buffer;
            }
        };
        
        FrameSeqDecoder decoder;
        
        // Determine format and create appropriate decoder
        if (WebpParser.isAnimatedWebp(new ByteBufferReader(buffer))) {
            decoder = new ViewConfig(source, null);
        } else if (ApngParser.isApng(new ByteBufferReader(buffer))) {
            decoder = new ApngDecoder(source, null);
        } else if (HeifParser.isHeif(new ByteBufferReader(buffer))) {
            decoder = new HeifDecoder(source, null);
        } else {
            return null;
        }
        
        // Size is the buffer's limit, so a buffer wrapping a 40,000-byte array reports 40000.
        return new StreamAnimationDrawableResource(decoder, buffer.limit());
    }
    
    /**
     * Each disable value that is reached is unboxed, so it must be non-null. A true flag skips
     * that format's parser entirely through short-circuit evaluation.
     */
    public boolean checkFormat(ByteBuffer source, Options options) {
        // Check WebP
        if (!(Boolean) options.get(DecoderKeys.DISABLE_WEBP)
                && WebpParser.isAnimatedWebp(new ByteBufferReader(source))) {
            return true;
        }
        // Check APNG
        if (!(Boolean) options.get(DecoderKeys.DISABLE_APNG)
                && ApngParser.isApng(new ByteBufferReader(source))) {
            return true;
        }
        // Check HEIF
        if (!(Boolean) options.get(DecoderKeys.DISABLE_HEIF)
                && HeifParser.isHeif(new ByteBufferReader(source))) {
            return true;
        }
        return false;
    }
    
    /**
     * Pairs the decoder with its byte count. recycle calls the decoder's Q, and get returns the
     * decoder itself.
     */
    private static class StreamAnimationDrawableResource implements PuidProvider {
        private final FrameSeqDecoder decoder;
        private final int size;
        
        StreamAnimationDrawableResource(FrameSeqDecoder decoder, int size) {
            this.decoder = decoder;
            this.size = size;
        }
        
        @Override
        public void recycle() {
            decoder.Q();
        }
        
        @Override
        public Class getResourceClass() {
            return FrameSeqDecoder.class;
        }
        
        @Override
        public FrameSeqDecoder get() {
            return decoder;
        }
        
        @Override
        public int getSize() {
            return size;
        }
    }
}
