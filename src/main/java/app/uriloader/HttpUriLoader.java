/*
 * Adapts http and https Uris to a loader of UrlModel objects. The Factory asks the registry for
 * the UrlModel-to-InputStream loader, handles accepts a Uri by its scheme alone, and buildLoadData
 * turns the Uri's string form into a UrlModel and delegates.
 */
package app.uriloader;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import options.Options;

/**
 * An {@link ModelLoader} for http/https {@link Uri}s that wraps an {@link ModelLoader} for
 * {@link UrlModel}s.
 */
public class HttpUriLoader implements ModelLoader<Uri, InputStream> {
    private static final Set<String> SUPPORTED_SCHEMES =
            Collections.unmodifiableSet(new HashSet<String>(
                    Arrays.asList("http", "https")));
    private final ModelLoader<UrlModel, InputStream> urlLoader;

    /**
     * Factory for loading {@link InputStream}s from http/https {@link Uri}s.
     */
    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        @Override
        public ModelLoader<Uri, InputStream> build(ModelRegistry registry) {
            return new HttpUriLoader(
                    registry.build(UrlModel.class, InputStream.class));
        }
    }

    public HttpUriLoader(ModelLoader<UrlModel, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public boolean handles(Uri uri) {
        return hasSupportedScheme(uri);
    }

    @Override
    public LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
        return loadUri(uri, width, height, options);
    }

    /**
     * Does no scheme check itself; any Uri string is wrapped and passed on.
     */
    public LoadData<InputStream> loadUri(Uri uri, int width, int height, Options options) {
        UrlModel urlMode = new UrlModel(uri.toString());
        return urlLoader.buildLoadData(urlMode, width, height, options);
    }

    /**
     * Matching is exact and case-sensitive against the lowercase set; a Uri without a scheme gives
     * null, which the set does not contain, so it is not handled.
     */
    public boolean hasSupportedScheme(Uri uri) {
        return SUPPORTED_SCHEMES.contains(uri.getScheme());
    }
}
