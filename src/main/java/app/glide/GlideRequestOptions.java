/*
 * Final subclass of the library request options whose overrides only call the superclass and cast
 * the result back, so chained option calls keep returning GlideRequestOptions. It adds no fields,
 * so every setting is stored by the superclass. GlideRequestManager.p converts any other options
 * object into this type through b before passing it on, so options applied by that manager always
 * have this type.
 */
package app.glide;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import b2.j_2;

import i2.o_2;

import q2.h_2;

import options.f_2;
import options.g_2;
import options.l_2;

/**
 * Marked final, so the casts below never meet a deeper subclass. They throw ClassCastException
 * only when the superclass returns an object that is not of this class.
 */
public final class GlideRequestOptions  extends h_2 {
    @Override
    public GlideRequestOptions i(o_2 compressionFormat) {
        return (GlideRequestOptions)super.i(compressionFormat);
    }

    @Override
    public GlideRequestOptions j(int quality) {
        return (GlideRequestOptions)super.j(quality);
    }

    @Override
    public GlideRequestOptions k(int placeholderId) {
        return (GlideRequestOptions)super.k(placeholderId);
    }

    @Override
    public GlideRequestOptions m(z1.b_2 strategy) {
        return (GlideRequestOptions)super.m(strategy);
    }

    @Override
    public GlideRequestOptions R() {
        return (GlideRequestOptions)super.R();
    }

    @Override
    public GlideRequestOptions S() {
        return (GlideRequestOptions)super.S();
    }

    @Override
    public GlideRequestOptions T() {
        return (GlideRequestOptions)super.T();
    }

    @Override
    public GlideRequestOptions U() {
        return (GlideRequestOptions)super.U();
    }

    @Override
    public GlideRequestOptions X(int width, int height) {
        return (GlideRequestOptions)super.X(width, height);
    }

    @Override
    public GlideRequestOptions Y(int priority) {
        return (GlideRequestOptions)super.Y(priority);
    }

    @Override
    public GlideRequestOptions Z(Drawable fallback) {
        return (GlideRequestOptions)super.Z(fallback);
    }

    @Override
    public GlideRequestOptions a0(com.bumptech.glide.h_2 target) {
        return (GlideRequestOptions)super.a0(target);
    }


    /**
     * Option and value are forwarded as an untyped pair, with no check here that they match.
     */
    @Override
    public GlideRequestOptions g0(g_2 option, Object y) {
        return (GlideRequestOptions)super.g0(option, y);
    }

    @Override
    public GlideRequestOptions h0(f_2 key) {
        return (GlideRequestOptions)super.h0(key);
    }

    @Override
    public GlideRequestOptions i0(float sizeMultiplier) {
        return (GlideRequestOptions)super.i0(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions j0(boolean skipMemoryCache) {
        return (GlideRequestOptions)super.j0(skipMemoryCache);
    }

    @Override
    public GlideRequestOptions k0(Resources.Theme theme) {
        return (GlideRequestOptions)super.k0(theme);
    }

    @Override
    public GlideRequestOptions n0(l_2 transformation) {
        return (GlideRequestOptions)super.n0(transformation);
    }

    @Override
    public GlideRequestOptions p0(boolean isTransformationRequired) {
        return (GlideRequestOptions)super.p0(isTransformationRequired);
    }


    /**
     * b takes another options object and returns the result typed as this class.
     * GlideRequestManager.p calls it on a new instance to bring options of another type into this
     * type.
     */
    @Override
    public GlideRequestOptions b(q2.a_2 o) {
        return (GlideRequestOptions)super.b(o);
    }

    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions)super.c();
    }

    /**
     * clone returns this type, so a copy can be chained directly without a cast at the caller.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions)super.clone();
    }

    @Override
    public GlideRequestOptions e(Class clazz) {
        return (GlideRequestOptions)super.e(clazz);
    }

    @Override
    public GlideRequestOptions f(j_2 diskCacheStrategy) {
        return (GlideRequestOptions)super.f(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions h() {
        return (GlideRequestOptions)super.h();
    }
}
