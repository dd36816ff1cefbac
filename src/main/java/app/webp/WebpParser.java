/*
 * Reads a WebP file's RIFF container as a sequence of typed chunks. Both public entry points check
 * the "RIFF" tag, skip the 4-byte size field and check the "WEBP" tag. They then call readChunk
 * until the reader has no bytes left. readChunk reads each chunk header, picks a chunk class by
 * its fourcc and lets that chunk parse itself from the shared reader, so each loop ends only
 * because parsing moves the reader forward. isAnimatedWebp stops at the first ExtendedChunk and
 * returns its animation flag, while parseChunks collects every chunk.
 */
package app.webp;

import app.animation.codec.ChunkReader;
import com.github.penfeizhou.animation.io.Reader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class WebpParser {
    public static boolean isAnimatedWebp(Reader reader) {
        // An existing ChunkReader is reused so that its position is shared with the caller.
        ChunkReader chunkReader = reader instanceof ChunkReader ? (ChunkReader) reader : new ChunkReader(reader);

        try {
            if (chunkReader.matchesTag("RIFF")) {
                chunkReader.skip(4L);
                if (chunkReader.matchesTag("WEBP")) {
                    while (chunkReader.available() > 0) {
                        WebpChunk chunk = WebpParser.readChunk(chunkReader);
                        if (chunk instanceof ExtendedChunk) {
                            // Only the first ExtendedChunk decides the result; a file with none
                            // returns false after all chunks are read.
                            return ((ExtendedChunk) chunk).isAnimated();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Format errors return false silently; other I/O errors are printed and also return
            // false.
            if (!(e instanceof WebpFormatException)) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static List parseChunks(ChunkReader chunkReader) throws IOException {
        if (chunkReader.matchesTag("RIFF")) {
            chunkReader.skip(4L);
            if (chunkReader.matchesTag("WEBP")) {
                List chunks = new ArrayList();
                while (chunkReader.available() > 0) {
                    chunks.add(WebpParser.readChunk(chunkReader));
                }
                return chunks;
            }
        }
        // Thrown when either tag does not match, so callers can tell input that is not WebP from a
        // read failure.
        throw new WebpFormatException();
    }

    static WebpChunk readChunk(ChunkReader chunkReader) throws IOException {
        // Taken before the header is read, so offset points at the chunk's fourcc rather than its
        // body.
        int offset = chunkReader.position();
        int fourcc = chunkReader.readInt32();
        int size = chunkReader.readUInt32();

        WebpChunk chunk;

        if (ExtendedChunk.fourcc == fourcc) {
            chunk = new ExtendedChunk();
        } else if (AlphaChunk.fourcc == fourcc) {
            chunk = new AlphaChunk();
        } else if (AnimationChunk.fourcc == fourcc) {
            chunk = new AnimationChunk();
        } else if (ExifChunk.fourcc == fourcc) {
            chunk = new ExifChunk();
        } else if (FrameChunk.fourcc == fourcc) {
            chunk = new FrameChunk();
        } else if (Vp8Chunk.fourcc == fourcc) {
            chunk = new Vp8Chunk();
        } else if (Vp8lChunk.fourcc == fourcc) {
            chunk = new Vp8lChunk();
        } else if (XmpChunk.fourcc == fourcc) {
            chunk = new XmpChunk();
        } else if (IccChunk.fourcc == fourcc) {
            chunk = new IccChunk();
        } else {
            // Unknown fourccs get a plain WebpChunk, so parsing continues past chunk types not
            // listed here.
            chunk = new WebpChunk();
        }

        // Header fields are filled in before parse, so subclasses can rely on size while reading
        // their body.
        chunk.fourcc = fourcc;
        chunk.size = size;
        chunk.offset = offset;
        chunk.parse(chunkReader);

        return chunk;
    }

    static class WebpFormatException extends IOException {
        WebpFormatException() {
            super("WebP Format error");
        }
    }
}
