/*
 * Video cache service, initialized with a context and a cache directory.
 */
package com.tencent.klevin.service;

import android.content.Context;

import java.io.File;

public interface VideoCacheService {

    void init(Context context, File cacheDir);
}
