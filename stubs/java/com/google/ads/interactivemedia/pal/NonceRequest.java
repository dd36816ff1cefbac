// Stand-in for the Google PAL SDK (com.google.android.gms:play-services-pal, not served by any registry): only the members the app calls.
package com.google.ads.interactivemedia.pal;

public final class NonceRequest {
    private NonceRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder descriptionURL(String descriptionURL) {
            return this;
        }

        public Builder playerType(String playerType) {
            return this;
        }

        public Builder playerVersion(String playerVersion) {
            return this;
        }

        public Builder videoPlayerWidth(Integer width) {
            return this;
        }

        public Builder videoPlayerHeight(Integer height) {
            return this;
        }

        public Builder sessionId(String sessionId) {
            return this;
        }

        public Builder ppid(String ppid) {
            return this;
        }

        public Builder willAdAutoPlay(Boolean willAdAutoPlay) {
            return this;
        }

        public Builder willAdPlayMuted(Boolean willAdPlayMuted) {
            return this;
        }

        public NonceRequest build() {
            return new NonceRequest();
        }
    }
}
