// Stand-in for the Google PAL SDK (com.google.android.gms:play-services-pal, not served by any registry): only the members the app calls.
package com.google.ads.interactivemedia.pal;

public final class ConsentSettings {
    private ConsentSettings() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder allowStorage(Boolean allowStorage) {
            return this;
        }

        public ConsentSettings build() {
            return new ConsentSettings();
        }
    }
}
