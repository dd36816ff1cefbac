/*
 * Receives either loaded image bytes, flagged as cached or fresh, or an error message.
 */
package image.loader;

public interface ImageListener {

	void onError(String error);

	void onLoaded(String url, byte[] imageBytes, Boolean fromCache);
}
