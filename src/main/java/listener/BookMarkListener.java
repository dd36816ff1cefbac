package listener;

/**
 * Handed to the picture-in-picture views for bookmark events; they declare no callback of it.
 */
public interface BookMarkListener {
}
