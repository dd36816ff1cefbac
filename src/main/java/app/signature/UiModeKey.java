/*
 * Builds a Glide cache key from the app version key plus the night-mode bits of the current
 * configuration, so light and dark renderings get different keys. The disk digest, equals and
 * hashCode all cover both parts.
 */
package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Key;

/**
 * Key combining the app version signature with the current night-mode bits.
 */
public final class UiModeKey implements Key {
    private final int uiMode;
    private final Key signature;

    public static Key create(Context context) {
        Key version = AppVersionSignature.getVersionSignature(context);
        // Masking keeps only the night-mode bits, so other uiMode bits, such as the device type,
        // do not change the key.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeKey(uiMode, version);
    }

    private UiModeKey(int uiMode, Key signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        signature.updateDiskCacheKey(messageDigest);
        // The mode goes into the digest after the version key's bytes, as four big-endian bytes,
        // ByteBuffer's default order.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        messageDigest.update(buffer.putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeKey) {
            UiModeKey other = (UiModeKey) o;
            return uiMode == other.uiMode && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(signature, uiMode);
    }
}
