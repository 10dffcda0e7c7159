package com.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.galvitec.quyicun.QuyiApplication;

/**
 * Keeps Glide's disk cache in QuyiApplication.getDirectory() (/quyicun/imgCache/), the folder the
 * settings screen measures and clears. Named in the manifest's meta-data.
 */
public class GlideCacheModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The cache size is Glide's default limit. Past it, the least recently used files are
        // evicted from this folder.
        builder.setDiskCache(new DiskLruCacheFactory(QuyiApplication.getInstance().getDirectory(),
                DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    /**
     * No custom components are registered, so Glide's default loaders and decoders apply.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
