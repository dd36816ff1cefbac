/*
 * Lets InputStream sources use the buffer decoder. decodeStream reads the whole stream into
 * memory, wraps the bytes in a ByteBuffer and passes them, with the requested size and options, to
 * the delegate given at construction. checkFormat probes the stream with the same three parsers
 * and disable options as the buffer path.
 */
package app.animation;

import app.webp.WebpParser;

import apng.ApngParser;

import com.github.penfeizhou.animation.io.StreamReader;

import heif.HeifParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import options.Options;
import options.ResourceDecoder;

import resource.PuidProvider;

/**
 * Decoder for InputStream that converts to ByteBuffer and delegates to ByteBuffer decoder.
 */
public class InputStreamAnimationDecoder implements ResourceDecoder {

    private final ResourceDecoder decoder;

    public InputStreamAnimationDecoder(ResourceDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Reads in 16 KiB chunks until end of stream; for example, a 40,000-byte stream arrives as
     * 16384, 16384 and 7232 bytes. Any IOException discards what was read and returns null.
     */
    private static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream result = new ByteArrayOutputStream(16 * 1024);
        byte[] buffer = new byte[16 * 1024];
        try {
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            result.flush();
        } catch (IOException e) {
            return null;
        }
        return result.toByteArray();
    }

    @Override
    public boolean handles(Object source, Options options) {
        return checkFormat((InputStream) source, options);
    }

    @Override
    public PuidProvider decode(Object source, int width, int height, Options options) throws IOException {
        return decodeStream((InputStream) source, width, height, options);
    }

    public PuidProvider decodeStream(InputStream source, int width,
                                     int height, Options options)
            throws IOException {
        byte[] bytes = readStream(source);
        // A failed read becomes a null resource rather than an exception.
        if (bytes == null) {
            return null;
        }
        // wrap shares the array without copying, so the buffer starts at position 0 with its limit
        // equal to the byte count.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        return decoder.decode(byteBuffer, width, height, options);
    }

    public boolean checkFormat(InputStream source, Options options) {
        // Check WebP
        if (!(Boolean) options.get(DecoderKeys.DISABLE_WEBP)
                && WebpParser.isAnimatedWebp(new StreamReader(source))) {
            return true;
        }
        // Check APNG
        if (!(Boolean) options.get(DecoderKeys.DISABLE_APNG)
                && ApngParser.isApng(new StreamReader(source))) {
            return true;
        }
        // Check HEIF
        if (!(Boolean) options.get(DecoderKeys.DISABLE_HEIF)
                && HeifParser.isHeif(new StreamReader(source))) {
            return true;
        }
        return false;
    }
}
