package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Stand-in for ProGuard's short name of the image loader: each call is handed on to Glide 3.
 * b(Context) is Glide.with, a(String) and a(int) are load; the request's a() is centerCrop,
 * b() fitCenter, a(int) placeholder, c() crossFade and a(ImageView) into.
 */
public class e {
    private final RequestManager manager;

    private e(RequestManager manager) {
        this.manager = manager;
    }

    public static e b(Context context) {
        return new e(Glide.with(context));
    }

    public Request a(String model) {
        return new Request(manager.load(model));
    }

    public Request a(int resourceId) {
        return new Request(manager.load(resourceId));
    }

    /** A load request being set up. */
    public static class Request {
        private final DrawableRequestBuilder<?> builder;

        Request(DrawableRequestBuilder<?> builder) {
            this.builder = builder;
        }

        public Request a() {
            return new Request(builder.centerCrop());
        }

        public Request b() {
            return new Request(builder.fitCenter());
        }

        public Request a(int placeholderId) {
            return new Request(builder.placeholder(placeholderId));
        }

        public Request c() {
            return new Request(builder.crossFade());
        }

        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
