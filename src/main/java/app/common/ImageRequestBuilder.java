/*
 * Narrows Glide's RequestBuilder so each chained call returns ImageRequestBuilder instead of the
 * base type, letting callers keep chaining the methods this class adds. Each method forwards its
 * arguments to the superclass method of the same or a listed name and casts the result back; none
 * adds behaviour of its own. The casts succeed only while the superclass hands back an object of
 * this class.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Same arguments as the superclass constructor; ImageRequestManager.as creates instances with
     * the transcode class it is asked for.
     */
    public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> t0(n3.e_2<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.t0(listener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(n3.a_2<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    /**
     * Renamed forward to super.c(); the cast assumes the returned builder is still an
     * ImageRequestBuilder.
     */
    public ImageRequestBuilder<TranscodeType> asBitmapRequest() {
        return (ImageRequestBuilder<TranscodeType>) super.c();
    }

    /**
     * clone is narrowed too, so a copied request can keep chaining the methods of this class.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> f(Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.f(resourceClass);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> g(x2.j_2 strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.g(strategy);
    }

    /**
     * Renamed forward to super.i(), under the same cast rule as asBitmapRequest.
     */
    public ImageRequestBuilder<TranscodeType> asGifRequest() {
        return (ImageRequestBuilder<TranscodeType>) super.i();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> j(e3.m_2 transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.j(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> k(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.k(resourceId);
    }

    /**
     * Not an override: it takes the same listener type as t0 but forwards it to super.I0, so apply
     * and t0 reach different superclass methods.
     */
    public ImageRequestBuilder<TranscodeType> apply(n3.e_2<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.I0(listener);
    }

    /**
     * The three load overloads are chosen at compile time by argument type; a bare null literal
     * matches both the Bitmap and String versions and does not compile, so pass a typed variable
     * or a cast.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (ImageRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(String url) {
        return (ImageRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> V() {
        return (ImageRequestBuilder<TranscodeType>) super.V();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> W() {
        return (ImageRequestBuilder<TranscodeType>) super.W();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> X() {
        return (ImageRequestBuilder<TranscodeType>) super.X();
    }

    /**
     * c0 takes width then height and d0 a single size, each passed through unchanged.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> c0(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.c0(width, height);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> d0(int size) {
        return (ImageRequestBuilder<TranscodeType>) super.d0(size);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Generic so that value must match the option's type parameter Y at compile time.
     */
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> k0(u2.g_2<Y> option, Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.k0(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> l0(u2.f_2 key) {
        return (ImageRequestBuilder<TranscodeType>) super.l0(key);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> m0(float multiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.m0(multiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> n0(boolean enabled) {
        return (ImageRequestBuilder<TranscodeType>) super.n0(enabled);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> q0(u2.l_2<Bitmap> bitmapTransformation) {
        return (ImageRequestBuilder<TranscodeType>) super.q0(bitmapTransformation);
    }

    /**
     * Renamed forward to super.O0; the wildcard accepts options built for TranscodeType or any
     * supertype of it.
     */
    public ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.O0(transitionOptions);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> s0(boolean enabled) {
        return (ImageRequestBuilder<TranscodeType>) super.s0(enabled);
    }
}
