// Stand-in for the Google PAL SDK (com.google.android.gms:play-services-pal, not served by any registry): only the members the app calls.
// The stand-in makes no nonce: each load fails, so the app keeps its URL as given and plays on.
package com.google.ads.interactivemedia.pal;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class NonceLoader {
    public NonceLoader(Context context, ConsentSettings consentSettings) {
    }

    public Task<NonceManager> loadNonceManager(NonceRequest request) {
        return Tasks.forException(new IllegalStateException("PAL nonce is not available"));
    }

    public void release() {
    }
}
