/*
 * Plugs into Glide as the loader for GlideUrl models: each URL is rewritten through
 * VolleyUtil.getServerUrl, then fetched by Glide's stock HttpUrlGlideUrlLoader. The Factory builds
 * a new loader each time and holds nothing, so teardown has nothing to release.
 */
package cn.renrevik.easyencryption.utils;

import android.content.Context;

import cn.renrevik.easyencryption.application.BaseApplication;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

/**
 * Glide's picture downloads (avatars), through the "server" setting as VolleyUtil's calls are. The
 * setting is read from the running app, as Glide outlives it.
 */
public class ServerGlideUrlLoader implements StreamModelLoader<GlideUrl> {

    /**
     * Does the actual download; this class only changes the address.
     */
    private final HttpUrlGlideUrlLoader http = new HttpUrlGlideUrlLoader();

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return http.getResourceFetcher(new GlideUrl(VolleyUtil.getServerUrl(BaseApplication.app, model.toStringUrl())), width, height);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ServerGlideUrlLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
