package app.resource;

import android.content.Context;

import engine.PuidProvider;

import java.security.MessageDigest;

import options.Transformation;

/**
 * A transformation, does not adjust the passed resource.
 */
public final class UnitTransformation implements Transformation {
    private static final Transformation instance = new UnitTransformation();

    /**
     * Returns the singleton instance of this class.
     */
    public static UnitTransformation getInstance() {
        return (UnitTransformation) instance;
    }

    private UnitTransformation() {
    }

    @Override
    public PuidProvider transform(Context context, PuidProvider resource, int outWidth, int outHeight) {
        // Returns the given resource itself, ignoring context and the requested output size.
        return resource;
    }

    /**
     * Nothing is added to the digest because this transformation never changes its input.
     */
    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Do nothing.
    }
}
