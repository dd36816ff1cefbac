// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, not served by any registry): only the members the app calls.
// The stand-in serves no ads: every ad request is answered, on the main looper as the SDK does,
// with a VAST_EMPTY_RESPONSE error to the loader's error listeners, so the app goes on to content.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class ImaSdkFactory {
    private static ImaSdkFactory instance;

    private ImaSdkFactory() {
    }

    public static synchronized ImaSdkFactory getInstance() {
        if (instance == null) {
            instance = new ImaSdkFactory();
        }
        return instance;
    }

    public static AdDisplayContainer createAdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        return new DisplayContainer();
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings() {
            @Override
            public void setLanguage(String language) {
            }
        };
    }

    public AdsRenderingSettings createAdsRenderingSettings() {
        return new AdsRenderingSettings() {
            @Override
            public void setBitrateKbps(int bitrate) {
            }

            @Override
            public void setMimeTypes(List<String> mimeTypes) {
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            @Override
            public void setAdTagUrl(String adTagUrl) {
            }

            @Override
            public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
            }
        };
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new NoAdLoader();
    }

    private static final class DisplayContainer implements AdDisplayContainer {
        private final List<FriendlyObstruction> obstructions = new ArrayList<>();

        @Override
        public void registerFriendlyObstruction(FriendlyObstruction friendlyObstruction) {
            obstructions.add(friendlyObstruction);
        }

        @Override
        public void unregisterAllFriendlyObstructions() {
            obstructions.clear();
        }
    }

    private static final class NoAdLoader implements AdsLoader {
        private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void addAdsLoadedListener(AdsLoadedListener listener) {
        }

        @Override
        public void removeAdsLoadedListener(AdsLoadedListener listener) {
        }

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            errorListeners.add(listener);
        }

        @Override
        public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            errorListeners.remove(listener);
        }

        @Override
        public void requestAds(AdsRequest request) {
            final AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "no ad");
            final AdErrorEvent event = new AdErrorEvent() {
                @Override
                public AdError getError() {
                    return error;
                }

                @Override
                public Object getUserRequestContext() {
                    return null;
                }
            };
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                        listener.onAdError(event);
                    }
                }
            });
        }

        @Override
        public void release() {
            errorListeners.clear();
        }
    }
}
