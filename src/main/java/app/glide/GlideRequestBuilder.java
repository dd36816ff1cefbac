/*
 * Extends the superclass request builder so that each overridden chained method keeps returning
 * GlideRequestBuilder. Each override calls the same method on the superclass with the arguments
 * unchanged and casts the result back. Callers can therefore chain options, models, listeners and
 * transitions without losing this type. Instances are built by GlideRequestManager.a, which passes
 * itself as the owning manager. No fields are added here, so all settings and their rules live in
 * the superclass.
 */
package app.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import b2.j_2;

import com.bumptech.glide.h_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.m_2;
import com.bumptech.glide.n_2;

import i2.o_2;

import q2.g_2;

import options.f_2;

public class GlideRequestBuilder extends l_2{


    /**
     * Package-private, so code outside app.glide gets instances through GlideRequestManager.a,
     * which passes itself as the manager.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, m_2 requestManager, Class resultClass, Context context) {
        super(glide, requestManager,resultClass,context);
    }
    /**
     * Every cast in this class assumes the superclass returns an object whose runtime class is
     * GlideRequestBuilder. If it returned any other type, the cast would throw ClassCastException
     * at that line.
     */
    @Override
    public GlideRequestBuilder q0(g_2 transitionOptions) {
        return (GlideRequestBuilder)super.q0(transitionOptions);
    }


    @Override
    public GlideRequestBuilder b(q2.a_2 o) {
        return (GlideRequestBuilder)super.b(o);
    }

    /**
     * Returns the copy typed as this class, so a cloned builder can keep being chained with the
     * overrides below.
     */
    @Override
    public GlideRequestBuilder clone() {
        return (GlideRequestBuilder)super.clone();
    }

    @Override
    public GlideRequestBuilder e(Class clazz) {
        return (GlideRequestBuilder)super.e(clazz);
    }

    @Override
    public GlideRequestBuilder f(j_2 diskCacheStrategy) {
        return (GlideRequestBuilder)super.f(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder g() {
        return (GlideRequestBuilder)super.g();
    }

    @Override
    public GlideRequestBuilder h() {
        return (GlideRequestBuilder)super.h();
    }

    @Override
    public GlideRequestBuilder i(o_2 compressionFormat) {
        return (GlideRequestBuilder)super.i(compressionFormat);
    }

    @Override
    public GlideRequestBuilder j(int quality) {
        return (GlideRequestBuilder)super.j(quality);
    }

    @Override
    public GlideRequestBuilder k(int placeholderId) {
        return (GlideRequestBuilder)super.k(placeholderId);
    }

    @Override
    public GlideRequestBuilder l() {
        return (GlideRequestBuilder)super.l();
    }

    @Override
    public GlideRequestBuilder E0(g_2 transitionOptions) {
        return (GlideRequestBuilder)super.E0(transitionOptions);
    }

    @Override
    public GlideRequestBuilder F0(Drawable drawable) {
        return (GlideRequestBuilder)super.F0(drawable);
    }

    @Override
    public GlideRequestBuilder G0(Integer resourceId) {
        return (GlideRequestBuilder)super.G0(resourceId);
    }

    /**
     * H0 accepts any model object. F0, G0 and I0 are the typed variants for a Drawable, an Integer
     * resource id and a String, and all four only delegate and cast.
     */
    @Override
    public GlideRequestBuilder H0(Object model) {
        return (GlideRequestBuilder)super.H0(model);
    }

    @Override
    public GlideRequestBuilder I0(String url) {
        return (GlideRequestBuilder)super.I0(url);
    }


    @Override
    public GlideRequestBuilder R() {
        return (GlideRequestBuilder)super.R();
    }

    @Override
    public GlideRequestBuilder S() {
        return (GlideRequestBuilder)super.S();
    }

    @Override
    public GlideRequestBuilder T() {
        return (GlideRequestBuilder)super.T();
    }

    @Override
    public GlideRequestBuilder U() {
        return (GlideRequestBuilder)super.U();
    }

    /**
     * Both dimensions go to the superclass unchecked, so any range rule on width and height is
     * applied there, not here.
     */
    @Override
    public GlideRequestBuilder X(int width, int height) {
        return (GlideRequestBuilder)super.X(width, height);
    }

    @Override
    public GlideRequestBuilder Y(int priority) {
        return (GlideRequestBuilder)super.Y(priority);
    }

    @Override
    public GlideRequestBuilder Z(Drawable fallback) {
        return (GlideRequestBuilder)super.Z(fallback);
    }

    @Override
    public GlideRequestBuilder a0(h_2 target) {
        return (GlideRequestBuilder)super.a0(target);
    }


    /**
     * The option and its value are passed as an untyped pair, so nothing in this override checks
     * that the value fits the option.
     */
    @Override
    public GlideRequestBuilder g0(z1.g_2 option, Object y) {
        return (GlideRequestBuilder)super.g0(option, y);
    }

    @Override
    public GlideRequestBuilder h0(f_2 key) {
        return (GlideRequestBuilder)super.h0(key);
    }

    @Override
    public GlideRequestBuilder i0(float sizeMultiplier) {
        return (GlideRequestBuilder)super.i0(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder j0(boolean skipMemoryCache) {
        return (GlideRequestBuilder)super.j0(skipMemoryCache);
    }

    @Override
    public GlideRequestBuilder k0(Resources.Theme theme) {
        return (GlideRequestBuilder)super.k0(theme);
    }

    @Override
    public GlideRequestBuilder n0(z1.l_2 transformation) {
        return (GlideRequestBuilder)super.n0(transformation);
    }

    /**
     * Returns this type so a listener can be set in the middle of a chain.
     */
    @Override
    public GlideRequestBuilder N0(n_2 requestListener) {
        return (GlideRequestBuilder)super.N0(requestListener);
    }

    @Override
    public GlideRequestBuilder p0(boolean isTransformationRequired) {
        return (GlideRequestBuilder)super.p0(isTransformationRequired);
    }


}
