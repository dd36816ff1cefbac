/*
 * Subclass of the library request manager that makes the requests it starts produce
 * GlideRequestBuilder and keeps applied options in the GlideRequestOptions type. a is the factory
 * for builders of this manager. The casts in b, c, i, j and k hold only if the superclass obtains
 * its builders from a, since each one casts whatever the superclass returns.
 */
package app.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.m_2;
import com.bumptech.glide.manager.l_2;
import com.bumptech.glide.manager.s_2;

import q2.h_2;

public class GlideRequestManager extends m_2 {

    public GlideRequestManager(com.bumptech.glide.c_2 glide, l_2 lifecycle, s_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
    // Options of another type are copied into a GlideRequestOptions before being applied.
    @Override
    protected void p(h_2 options)
    {
        if (!(options instanceof GlideRequestOptions)) {
            options = new GlideRequestOptions().b(options);
        }
        super.p(options);
    }

    @Override
    public GlideRequestBuilder a(Class transcodeClass)
    {
        // Every builder this manager hands out is created here, and the casting overrides below
        // depend on that.
        return new GlideRequestBuilder(b, this,transcodeClass,c);
    }

    @Override
    public GlideRequestBuilder b() {
        return (GlideRequestBuilder)super.b();
    }

    @Override
    public GlideRequestBuilder c() {
        return (GlideRequestBuilder)super.c();
    }

    @Override
    public GlideRequestBuilder i(Drawable drawable) {
        return (GlideRequestBuilder)super.i(drawable);
    }

    @Override
    public GlideRequestBuilder j(Integer resourceId) {
        return (GlideRequestBuilder)super.j(resourceId);
    }

    @Override
    public GlideRequestBuilder k(String string) {
        return (GlideRequestBuilder)super.k(string);
    }

}
