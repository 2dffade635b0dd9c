/*
 * A Glide RequestManager that creates its request builders as ImageRequestBuilder through as, and
 * passes any target given to x through GlideRequestOptions first.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import k3.h_2;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, h_2 lifecycle, k3.m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // The casts in g, m, loadBitmap and loadUrl succeed only when their builders come from
        // this method.
        return new ImageRequestBuilder<>(this.n, this, resourceClass, this.o);
    }

    @Override
    public ImageRequestBuilder<Bitmap> g() {
        return (ImageRequestBuilder<Bitmap>) super.g();
    }

    @Override
    public ImageRequestBuilder<Drawable> m() {
        return (ImageRequestBuilder<Drawable>) super.m();
    }

    public ImageRequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>) super.load(bitmap);
    }

    public ImageRequestBuilder<Drawable> loadUrl(String url) {
        return (ImageRequestBuilder<Drawable>) super.load(url);
    }

    @Override
    public void x(n3.f_2 target) {
        // Targets already of type GlideRequestOptions pass through as they are; any other is
        // passed to a on a new GlideRequestOptions and that result is used instead.
        if (!(target instanceof GlideRequestOptions)) {
            target = new GlideRequestOptions().a(target);
        }
        super.x(target);
    }
}
