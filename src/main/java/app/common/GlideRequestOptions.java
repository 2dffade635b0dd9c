/*
 * A RequestOptions subclass that re-declares the inherited builder methods with
 * GlideRequestOptions as the return type, so a chain of calls keeps this type. Every override
 * calls the superclass method with the same arguments and casts its result, adding no logic of its
 * own.
 */
package app.common;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;

import e3.DownsampleStrategy;

import n3.BaseRequestOptions;
import n3.RequestOptions;

import u2.Option;
import u2.Transformation;

import x2.DiskCacheStrategy;

public final class GlideRequestOptions extends RequestOptions {
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions f(Class<?> resourceClass) {
        return (GlideRequestOptions) super.f(resourceClass);
    }

    @Override
    public GlideRequestOptions g(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.g(strategy);
    }

    @Override
    public GlideRequestOptions j(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.j(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions k(int resourceId) {
        return (GlideRequestOptions) super.k(resourceId);
    }

    @Override
    public GlideRequestOptions U() {
        return (GlideRequestOptions) super.U();
    }

    @Override
    public GlideRequestOptions V() {
        return (GlideRequestOptions) super.V();
    }

    @Override
    public GlideRequestOptions W() {
        return (GlideRequestOptions) super.W();
    }

    @Override
    public GlideRequestOptions X() {
        return (GlideRequestOptions) super.X();
    }

    @Override
    public GlideRequestOptions c0(int width, int height) {
        return (GlideRequestOptions) super.c0(width, height);
    }

    @Override
    public GlideRequestOptions d0(int resourceId) {
        return (GlideRequestOptions) super.d0(resourceId);
    }

    @Override
    public GlideRequestOptions e0(Priority priority) {
        return (GlideRequestOptions) super.e0(priority);
    }

    @Override
    public <Y> GlideRequestOptions k0(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.k0(option, value);
    }

    @Override
    public GlideRequestOptions l0(u2.f_2 value) {
        return (GlideRequestOptions) super.l0(value);
    }

    @Override
    public GlideRequestOptions m0(float sizeMultiplier) {
        return (GlideRequestOptions) super.m0(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions n0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.n0(skipMemoryCache);
    }

    @Override
    public GlideRequestOptions q0(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.q0(transformation);
    }

    @Override
    public GlideRequestOptions s0(boolean isTransformationRequired) {
        return (GlideRequestOptions) super.s0(isTransformationRequired);
    }

    @Override
    public GlideRequestOptions a(BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }
}
