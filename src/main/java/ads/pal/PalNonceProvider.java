/*
 * Replaces a "[paln]" placeholder in an ad URL with a nonce from the PAL nonce loader, and reports
 * the outcome through a callback that takes the URL and the nonce. initialize must run first to
 * create the loader. Without a loader, replacePalPlaceholder returns the URL unchanged with an
 * empty nonce. Each replace call builds a NonceRequest from channel, player and size data. On
 * success, NonceCallback substitutes the nonce and stores the latest NonceManager in this
 * provider; on failure, the callback gets the original URL and an empty nonce. release frees the
 * loader and drops the stored manager and consent settings.
 */
package ads.pal;

import android.content.Context;

import com.google.ads.interactivemedia.pal.ConsentSettings;
import com.google.ads.interactivemedia.pal.NonceLoader;
import com.google.ads.interactivemedia.pal.NonceManager;
import com.google.ads.interactivemedia.pal.NonceRequest;
import com.google.android.gms.tasks.Task;
import com.normedex.lib.utils.Log;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public class PalNonceProvider {

    public static final Companion Companion = new Companion();

    private NonceLoader nonceLoader;

    private NonceManager nonceManager;

    private ConsentSettings consentSettings;

    private void setNonceManager(NonceManager nonceManager) {
        this.nonceManager = nonceManager;
    }

    public void replacePalPlaceholder(
            String url,
            String channelKey,
            String cType,
            String idfa,
            String playerType,
            String playerVersion,
            Integer width,
            Integer height,
            final Function2<? super String, ? super String, Unit> callback
    ) {
        // With no callback there is nobody to receive the result, so nothing is logged or
        // requested.
        if (callback == null) {
            return;
        }

        // A null URL is reported back as an empty string, not as null.
        if (url == null || url.length() == 0) {
            Log.info("SSAIMicrosReplaceUtils", " ignore replace ([paln]), url = " + url);
            callback.invoke("", "");
            return;
        }

        // The match ignores case, so "[PALN]" also counts. A URL without the placeholder skips the
        // nonce request entirely.
        if (!StringsKt.contains(url, "[paln]", true)) {
            Log.info("SSAIMicrosReplaceUtils", " ignore replace ([paln]), url = " + url);
            callback.invoke(url, "");
            return;
        }

        // Content id and type are appended only when both channelKey and cType are non-empty; if
        // either is missing, the bare watch page is used.
        String descriptionUrl = ((channelKey == null || channelKey.length() == 0) || (cType == null || cType.length() == 0)) ? "https://www.streaming.example/channel/watch.do" : "https://www.streaming.example/channel/watch.do?content_id=" + channelKey + "&content_type=" + cType;

        try {
            // Null player type, version and ppid become empty strings, while width and height are
            // passed as given. Every call gets a fresh random session id.
            NonceRequest nonceRequest = NonceRequest.builder()
                    .descriptionURL(descriptionUrl)
                    .playerType(playerType == null ? "" : playerType)
                    .playerVersion(playerVersion == null ? "" : playerVersion)
                    .videoPlayerWidth(width) // 播放器寬度
                    .videoPlayerHeight(height) // 播放器高度
                    .sessionId(String.valueOf(UUID.randomUUID()))
                    .ppid(idfa == null ? "" : idfa)
                    .willAdAutoPlay(Boolean.TRUE)
                    .willAdPlayMuted(Boolean.TRUE)
                    .build();
            // Captures the URL, size and callback so the success listener can do the substitution
            // later, when the nonce arrives.
            NonceCallback nonceCallback = new NonceCallback(url, width, height, callback);
            Task<NonceManager> task = null;
            NonceLoader loader = nonceLoader;
            if (loader != null) {
                // The success listener routes through dispatchSuccess into NonceCallback.invoke,
                // and the failure listener returns the URL untouched.
                Task<NonceManager> loadTask = loader.loadNonceManager(nonceRequest);
                if (loadTask != null) {
                    Task<NonceManager> successTask = loadTask
                            .addOnSuccessListener(it -> dispatchSuccess(nonceCallback, it));
                    if (successTask != null) {
                        task = successTask
                                .addOnFailureListener(it -> onNonceFailure(callback, url, it));
                    }
                }
            }
            // no loader or no task: hand back the url unchanged
            if (task == null) {
                callback.invoke(url, "");
            }

        } catch (Exception e) {
            // Any exception while building the request or registering listeners ends the same way
            // as a missing loader: the original URL with an empty nonce.
            e.printStackTrace();
            Log.error("PalSdk", "pal sdk request exception " + e.getMessage());
            callback.invoke(url, "");
        }

    }

    /**
     * Storage is disallowed in the consent settings. The loader and settings are assigned only if
     * both builds succeed; after an exception they keep their earlier values.
     */
    public void initialize(Context context) {
        try {
            ConsentSettings settings = ConsentSettings.builder()
                    .allowStorage(Boolean.FALSE)
                    .build();
            nonceLoader = new NonceLoader(context, settings);
            consentSettings = settings;
        } catch (Exception e) {
            Log.error("PalSdk", "init pal sdk exception : " + e.getMessage());
        }

    }

    /**
     * Called before initialize, this finds no loader and only clears the two fields.
     */
    public void release() {
        NonceLoader loader = nonceLoader;
        if (loader != null) {
            loader.release();
        }

        if (nonceManager != null) {
            nonceManager = null;
        }

        if (consentSettings != null) {
            consentSettings = null;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Logs under both tags and gives the caller the original URL and an empty nonce, as when no
     * loader exists.
     */
    private static final void onNonceFailure(
            final Function2<? super String, ? super String, Unit> callback,
            String url,
            Exception error
    ) {
        Log.error("PalSdk", "loadNonceManager exception : " + error.getMessage());

        Log.info("SSAIMicrosReplaceUtils", " ignore replace ([paln]), cause by pal sdk exception : " + error.getMessage());
        callback.invoke(url, "");
    }

    /**
     * Extends the Kotlin Lambda base with arity 1 so it works as a Function1. Being non-static, it
     * can store the manager on the enclosing provider.
     */
    final class NonceCallback
            extends Lambda
            implements Function1 {

        private final String url;

        private final Integer width;

        private final Integer height;

        private final Function2<? super String, ? super String, Unit> callback;

        NonceCallback(String url, Integer width, Integer height,
                      Function2<? super String, ? super String, Unit> callback) {
            super(1);
            this.url = url;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        /**
         * Stores the manager on the provider so release can clear it. Every placeholder occurrence
         * is replaced regardless of case; for example, "v?p=[PALN]" with nonce "N" becomes
         * "v?p=N".
         */
        public void onNonceLoaded(NonceManager nonceManager) {
            String nonce = nonceManager.getNonce();
            setNonceManager(nonceManager);

            Log.info("PalSdk", "nonce = " + nonce);

            // 將 [paln] 取代為 nonce
            String newVideoURL = StringsKt.replace(url, "[paln]", nonce, true);


            Log.debug("SSAIMicrosReplaceUtils", " replace ( [paln] ) to ( " + nonce + " ), player dimension (" + width + ", " + height + ")" +
                    ", \nnewVideoURL = " + newVideoURL);
            callback.invoke(newVideoURL, nonce);
        }

        @Override
        public Object invoke(Object obj) {
            // The argument is cast to NonceManager, so any other type throws ClassCastException.
            // Unit.INSTANCE is the Kotlin "no value" result.
            onNonceLoaded((NonceManager) obj);
            return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Passes the task result to the Function1 unchanged, adapting the success listener to
     * NonceCallback.
     */
    private static final void dispatchSuccess(
            Function1 onSuccess,
            Object result
    ) {
        onSuccess.invoke(result);
    }
}
