package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import io.l_2;

import options.f_2;

/**
 * Key combining the app version signature with the current night-mode bits.
 */
public final class UiModeKey implements f_2 {
    private final int uiMode;
    private final f_2 signature;

    public static f_2 create(Context context) {
        f_2 version = AppVersionSignature.getVersionSignature(context);
        // Only the night bits are kept, so a change in UI mode type alone still yields an equal
        // key.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeKey(uiMode, version);
    }

    private UiModeKey(int uiMode, f_2 signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @Override
    public void b(MessageDigest messageDigest) {
        // Digest order is the version signature first, then uiMode as 4 big-endian bytes;
        // UI_MODE_NIGHT_YES (0x20) adds 00 00 00 20.
        signature.b(messageDigest);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        messageDigest.update(buffer.putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeKey) {
            UiModeKey other = (UiModeKey) o;
            // Compares the same two fields that b() digests, so equal keys always produce equal
            // digests.
            return uiMode == other.uiMode && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return l_2.p(signature, uiMode);
    }
}
