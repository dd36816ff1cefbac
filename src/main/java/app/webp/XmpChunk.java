/*
 * Chunk type that readChunk selects when a chunk's fourcc matches "XMP ".
 */
package app.webp;

public class XmpChunk extends WebpChunk {
    static final int fourcc = WebpChunk.fourccOf("XMP ");
}
