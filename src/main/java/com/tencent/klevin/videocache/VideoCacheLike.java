/*
 * Video cache module. onStart registers this instance with ServiceRouter as the VideoCacheService;
 * init then keeps the application context and the cache directory, and creates the directory and
 * any missing parents if it does not exist.
 */
package com.tencent.klevin.videocache;

import android.content.Context;

import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.service.VideoCacheService;

import java.io.File;

/**
 * 视频缓存模块：保存 context 与缓存目录，目录不存在时创建。
 */
public class VideoCacheLike implements IModuleLike, VideoCacheService {
    private volatile Context context;
    private volatile File cacheDir;

    @Override
    public void onStart() {
        ServiceRouter.getInstance().register(VideoCacheService.class, this);
    }

    @Override
    public void init(Context context, File cacheDir) {
        this.context = context.getApplicationContext();
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
